/*
 * Stand-in for Play services' OnSuccessListener (com.google.android.gms.tasks; cloud, so a plain stand-in).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
