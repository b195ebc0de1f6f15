/*
 * Callback with one method that receives an error message string.
 */
package com.norvivia.newlms.Utils;

public interface OnErrorListener {
    void onError(String error);
}
