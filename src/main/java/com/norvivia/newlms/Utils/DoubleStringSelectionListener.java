/*
 * Callback that delivers a three-string selection, or reports cancellation.
 */
package com.norvivia.newlms.Utils;

public interface DoubleStringSelectionListener {
    public void onSelection(String s, String s1, String s2);

    void onCancel();
}
