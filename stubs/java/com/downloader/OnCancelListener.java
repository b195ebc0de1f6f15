/*
 * Stand-in for PRDownloader's OnCancelListener (com.mindorks.android:prdownloader, not served by any registry): called on the
 * main thread when the download is cancelled.
 */
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
