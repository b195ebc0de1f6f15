/*
 * Callback with three methods: select, neutral and cancel.
 */
package com.norvivia.newlms.Utils;

public interface OnTrippleButtonClickListener {
    void onSelect();
    void onNeutral();
    void onCancel();
}
