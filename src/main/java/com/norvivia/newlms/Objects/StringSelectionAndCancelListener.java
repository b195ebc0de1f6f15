/*
 * Callback for a chosen string id, or a cancellation that carries a default value.
 */
package com.norvivia.newlms.Objects;

public interface StringSelectionAndCancelListener {
    void onSelection(String id);
     void onCancel(String defaultValue);
}
