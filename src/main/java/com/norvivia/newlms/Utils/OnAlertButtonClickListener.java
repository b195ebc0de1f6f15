/*
 * Callback with two methods, one for selecting and one for cancelling.
 */
package com.norvivia.newlms.Utils;

public interface OnAlertButtonClickListener {
    void onSelect();
    void onCancel();
}
