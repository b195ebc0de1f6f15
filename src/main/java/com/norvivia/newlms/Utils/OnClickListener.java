/*
 * Callback with a single no-argument item click method.
 */
package com.norvivia.newlms.Utils;

public interface OnClickListener {
    void onItemClicked();
}
