/*
 * Stand-in for PRDownloader's Status: where a download stands. UNKNOWN is an id this process has not seen.
 */
package com.downloader;

public enum Status {
    QUEUED,
    RUNNING,
    PAUSED,
    COMPLETED,
    FAILED,
    UNKNOWN
}
