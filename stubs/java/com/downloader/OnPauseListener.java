/*
 * Stand-in for PRDownloader's OnPauseListener (com.mindorks.android:prdownloader, not served by any registry): called on the
 * main thread when the download is paused.
 */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
