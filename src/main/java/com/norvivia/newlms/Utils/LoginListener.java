/*
 * Receives the outcome of a login: success, or failure with its reason as text.
 */
package com.norvivia.newlms.Utils;

/**
 * Result of ManagedActivity.Login: the account was read back from the server and saved, or the reason it was not.
 */
public interface LoginListener {
    void onLoggedIn();

    void onFail(String message);
}
