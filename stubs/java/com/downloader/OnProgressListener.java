/*
 * Stand-in for PRDownloader's OnProgressListener (com.mindorks.android:prdownloader, not served by any registry):
 * the bytes downloaded so far, reported on the main thread.
 */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
