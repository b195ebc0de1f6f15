/*
 * Only onSelection is abstract, so a lambda can serve; onCancel does nothing unless overridden.
 */
package com.norvivia.newlms.Utils;

/**
 * Receives the text a user typed or picked; onCancel when the dialog is dismissed without a choice.
 */
@FunctionalInterface
public interface StringSelectionListener {
    void onSelection(String selection);

    default void onCancel() {
    }
}
