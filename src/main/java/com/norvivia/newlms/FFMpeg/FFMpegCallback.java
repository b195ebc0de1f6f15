/*
 * Callback contract reporting success, failure with a code and message, or cancellation, each
 * passing a string array.
 */
package com.norvivia.newlms.FFMpeg;

public interface FFMpegCallback {
    void onSuccess(String[] result);
    void onFailed(String[] result, int code, String message);
    void onCancel(String[] result);
}
