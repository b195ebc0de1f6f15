/*
 * Callback with a single no-argument click method.
 */
package com.norvivia.newlms.Utils;

public interface OnSideClickListener {
    void onClick();
}
