/*
 * Stand-in for Play services' ConnectionResult (com.google.android.gms.common; sign-in, so a plain stand-in): why
 * a GoogleApiClient could not connect. The stand-in client never reports a failed connection; sign-in itself
 * fails instead.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private ConnectionResult() {
    }
}
