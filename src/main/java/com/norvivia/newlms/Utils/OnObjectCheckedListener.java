/*
 * Callback that receives an object and whether it was added.
 */
package com.norvivia.newlms.Utils;

public interface OnObjectCheckedListener {
    void onObjectChecked(Object object, Boolean isAdded);
}
