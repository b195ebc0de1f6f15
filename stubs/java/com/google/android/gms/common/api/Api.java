/*
 * Stand-in for Play services' Api (com.google.android.gms.common.api; sign-in, so a plain stand-in): an API a
 * GoogleApiClient can be built with, taking options of type O.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
