/*
 * Stand-in for Android Upload Service's OkHttpStack (net.gotev:uploadservice-okhttp 3.x, not served by any
 * registry): the okhttp3 client through which uploads are sent.
 */
package net.gotev.uploadservice.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpStack {

    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    /** The client that MultipartUploadRequest sends with. */
    public OkHttpClient getClient() {
        return client;
    }
}
