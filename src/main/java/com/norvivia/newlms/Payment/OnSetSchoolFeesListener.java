/*
 * Callback for the add-fee dialog: the entered values, or a cancel.
 */
package com.norvivia.newlms.Payment;

public interface OnSetSchoolFeesListener {
    void onSetSchoolFees(String amount, String type, String description);

    void onCancel();
}
