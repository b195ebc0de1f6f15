/*
 * Callback with one method that receives a loaded Object.
 */
package com.norvivia.newlms.Utils;

public interface OnObjectLoadedListener {
    void onObjectLoaded(Object object);
}
