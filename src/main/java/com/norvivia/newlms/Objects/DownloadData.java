/*
 * A mutable holder that the list updates in place. setDownload swaps in each new Fetch snapshot,
 * while eta and speed are set separately from it and keep their values until set again.
 */
package com.norvivia.newlms.Objects;

import com.tonyodev.fetch2.Download;

/**
 * A row of the download list: the latest snapshot of a download with its time left (-1 while not
 * known) and its speed (0 while not measured).
 */
public class DownloadData {
    private Download download;
    /**
     * -1 marks an unknown time; DownloadUtils.getETAString returns "" for any negative value.
     */
    private long eta = -1;
    /**
     * 0 while unmeasured shows as "0 b/s", not as an empty text.
     */
    private long downloadedBytesPerSecond = 0;

    public DownloadData(Download download) {
        this.download = download;
    }

    public Download getDownload() {
        return download;
    }

    public void setDownload(Download download) {
        this.download = download;
    }

    public long getEta() {
        return eta;
    }

    public void setEta(long eta) {
        this.eta = eta;
    }

    public long getDownloadedBytesPerSecond() {
        return downloadedBytesPerSecond;
    }

    public void setDownloadedBytesPerSecond(long downloadedBytesPerSecond) {
        this.downloadedBytesPerSecond = downloadedBytesPerSecond;
    }
}
