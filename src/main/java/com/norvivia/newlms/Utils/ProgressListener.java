/*
 * Lets one lambda serve both callback kinds: the lambda implements onProgressUpdate, and the
 * default onProgressChanged forwards the tracker's url and percent to it unchanged.
 */
package com.norvivia.newlms.Utils;

/**
 * Progress of a file download, identified by its URL, in percent. It is also a
 * DownloadTracker.DownloadProgressChangedListener, so the same listener can follow a download in
 * either tracker.
 */
@FunctionalInterface
public interface ProgressListener extends DownloadTracker.DownloadProgressChangedListener {
    void onProgressUpdate(String fileUrl, int progress);

    @Override
    default void onProgressChanged(String url, int progress) {
        onProgressUpdate(url, progress);
    }
}
