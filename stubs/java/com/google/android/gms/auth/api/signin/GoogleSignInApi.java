/*
 * Stand-in for Play services' GoogleSignInApi (sign-in, so a plain stand-in). Nobody is signed in unless a test's
 * own call (signInNextAs) gives the account the next sign-in hands back; otherwise the sign-in screen closes at once
 * as cancelled, and the sign-in result is a failure.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    private static String[] nextAccount;

    /** A test's own call: the next sign-in hands back this account (given name, family name, email). */
    public static void signInNextAs(String givenName, String familyName, String email) {
        nextAccount = new String[]{givenName, familyName, email};
    }

    /** The account given for the next sign-in, taken once; null when none was given. */
    public static String[] takeNextAccount() {
        String[] account = nextAccount;
        nextAccount = null;
        return account;
    }

    /** The intent of the sign-in screen, to start for a result. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    /** The account the sign-in screen handed back in its result, or a failure when it handed back none. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) return new GoogleSignInResult(null);
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("givenName"),
                data.getStringExtra("familyName"), data.getStringExtra("email"), null));
    }

    /** Signing out is done at once. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(true));
    }
}
