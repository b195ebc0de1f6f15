/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served by any registry). Files are really
 * downloaded over HTTP (okhttp3) to the given folder and name; a paused download resumes from the bytes already
 * in the file. Downloads are known for the life of the process only.
 */
package com.downloader;

import android.content.Context;

import com.downloader.internal.DownloadRequestQueue;
import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
        DownloadRequestQueue.initialize(config);
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = DownloadRequestQueue.get(downloadId);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    public static void pause(int downloadId) {
        DownloadRequest request = DownloadRequestQueue.get(downloadId);
        if (request != null) {
            request.pause();
        }
    }

    public static void resume(int downloadId) {
        DownloadRequest request = DownloadRequestQueue.get(downloadId);
        if (request != null) {
            request.resume();
        }
    }
}
