/*
 * Stand-in for Fetch's FetchListener: changes of each download, called on the main thread.
 */
package com.tonyodev.fetch2;

public interface FetchListener {
    void onAdded(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onCompleted(Download download);

    void onError(Download download, Error error, Throwable throwable);

    void onPaused(Download download);

    void onResumed(Download download);

    void onRemoved(Download download);

    /**
     * Fetch's own listener also has onCancelled, among other callbacks.
     */
    void onDeleted(Download download);
}
