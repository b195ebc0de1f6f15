/*
 * Stand-in for Fast Android Networking's DownloadProgressListener (bytes written so far and the length the server
 * gave, -1 if it gave none), delivered on the main thread.
 */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
