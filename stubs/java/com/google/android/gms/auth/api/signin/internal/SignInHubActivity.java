/*
 * Stand-in for Play services' sign-in screen (sign-in, so a plain stand-in). There are no Play services here, so
 * it closes at once: with RESULT_OK and the account a test's own call gave (GoogleSignInApi.signInNextAs), or
 * with RESULT_CANCELED when none was given.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = GoogleSignInApi.takeNextAccount();
        if (account == null) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putExtra("givenName", account[0])
                .putExtra("familyName", account[1]).putExtra("email", account[2]));
        finish();
    }
}
