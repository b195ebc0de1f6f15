/*
 * Stand-in for Fast Android Networking's AndroidNetworking entry point (com.amitshekhar.android:android-networking,
 * not served by any registry). Requests really go over HTTP through okhttp3; written from the app's callers
 * (Utils/InternetReader, Objects/FileDownloader).
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Starts a multipart POST to url.
     */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    /**
     * Starts a GET of url that is saved as dirPath/fileName.
     */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
