/*
 * Callback that receives four strings, named A to D, when a selection updates.
 */
package com.norvivia.newlms.Objects;

public interface MCQSelectionListener {
    void onUpdate(String A, String B, String C, String D);
}
