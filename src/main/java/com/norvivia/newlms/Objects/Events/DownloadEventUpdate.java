/*
 * Bundles a Fetch library Download with its estimated time remaining and its current speed, so the
 * three values travel as one object. Each field has both a getter and a setter, so any holder of
 * the object can replace a value after construction.
 */
package com.norvivia.newlms.Objects.Events;

import com.tonyodev.fetch2.Download;

public class DownloadEventUpdate {
    Download download;
    /**
     * Remaining time in milliseconds; it is stored exactly as passed, with no range check.
     */
    long etaInMilliSeconds;
    /**
     * Current transfer speed in bytes per second; it is stored exactly as passed, with no range
     * check.
     */
    long downloadedBytesPerSecond;

    public DownloadEventUpdate(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        this.download = download;
        this.etaInMilliSeconds = etaInMilliSeconds;
        this.downloadedBytesPerSecond = downloadedBytesPerSecond;
    }

    public Download getDownload() {
        return download;
    }

    public void setDownload(Download download) {
        this.download = download;
    }

    public long getEtaInMilliSeconds() {
        return etaInMilliSeconds;
    }

    public void setEtaInMilliSeconds(long etaInMilliSeconds) {
        this.etaInMilliSeconds = etaInMilliSeconds;
    }

    public long getDownloadedBytesPerSecond() {
        return downloadedBytesPerSecond;
    }

    public void setDownloadedBytesPerSecond(long downloadedBytesPerSecond) {
        this.downloadedBytesPerSecond = downloadedBytesPerSecond;
    }
}
