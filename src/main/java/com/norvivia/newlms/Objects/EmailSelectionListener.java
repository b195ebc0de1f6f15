/*
 * A single-method callback, so a lambda taking the address and the message can be passed in.
 */
package com.norvivia.newlms.Objects;

/**
 * Receives the e-mail address and message typed into FunctionCaller's e-mail dialog.
 */
@FunctionalInterface
public interface EmailSelectionListener {
    void onCompleted(String email, String message);
}
