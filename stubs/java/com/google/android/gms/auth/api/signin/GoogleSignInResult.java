/*
 * Stand-in for Play services' GoogleSignInResult (sign-in, so a plain stand-in): the outcome of a sign-in, with
 * the account when it succeeded.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
