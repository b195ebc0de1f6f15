/*
 * Stand-in for Android Upload Service's UploadService (net.gotev:uploadservice 3.x, not served by any registry).
 * Only the global HTTP stack the app sets; the uploads themselves run in MultipartUploadRequest.
 */
package net.gotev.uploadservice;

import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

public class UploadService {

    /** The stack every upload goes through. */
    public static OkHttpStack HTTP_STACK = new OkHttpStack(new OkHttpClient());

    private UploadService() {
    }
}
