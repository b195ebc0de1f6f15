/*
 * Callback with one method that receives an Object result.
 */
package com.norvivia.newlms.Utils;

public interface OnActionCompleteListener {
    void onComplete(Object result);
}
