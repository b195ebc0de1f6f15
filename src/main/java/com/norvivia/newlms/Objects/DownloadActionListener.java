/*
 * Callbacks that a download list row makes, one per action it offers, each carrying the Fetch
 * download id; the implementer carries out the pause, resume, removal or retry.
 */
package com.norvivia.newlms.Objects;

/**
 * What a row of the download list can ask for, by Fetch download id.
 */
public interface DownloadActionListener {
    void onPauseDownload(int id);

    void onResumeDownload(int id);

    void onRemoveDownload(int id);

    void onRetryDownload(int id);
}
