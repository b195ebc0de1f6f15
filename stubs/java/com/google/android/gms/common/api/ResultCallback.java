/*
 * Stand-in for Play services' ResultCallback (com.google.android.gms.common.api; sign-in, so a plain stand-in).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
