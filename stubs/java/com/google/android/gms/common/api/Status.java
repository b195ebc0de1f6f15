/*
 * Stand-in for Play services' Status (com.google.android.gms.common.api; sign-in, so a plain stand-in): the
 * outcome of a call.
 */
package com.google.android.gms.common.api;

public final class Status {

    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
