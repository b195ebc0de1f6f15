/*
 * Stand-in for PRDownloader's OnStartOrResumeListener (com.mindorks.android:prdownloader, not served by any registry): called on the
 * main thread when the download starts or resumes.
 */
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
