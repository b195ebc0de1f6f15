/*
 * Reports the served file's length and completeness from VideoDownloader's shared state while a
 * download is still running, so the base server can serve a file that is still growing. Once
 * play-while-downloading is off or the download has ended, the file on disk is taken as final.
 */
package com.norvivia.streamingplayer.WebStreamer;

import java.io.File;

/**
 * Serves the file that VideoDownloader is writing, on the loopback streaming server, so the player
 * can start while the download goes on: bytes past what is downloaded are waited for until the
 * download ends.
 */
public class LocalFileStreamingServer extends com.norvivia.streamingplayer.LocalFileStreamingServer {

    public LocalFileStreamingServer(File file) {
        super(file);
    }

    @Override
    protected long getTotalLength() {
        if (!supportPlayWhileDownloading || VideoDownloader.isDownloadComplete()) {
            return getServedFile().length();
        }
        // -1 (unknown) until the download has reported the size of the video
        return VideoDownloader.fileLength;
    }

    @Override
    protected boolean isFileComplete() {
        return !supportPlayWhileDownloading || VideoDownloader.isDownloadComplete();
    }
}
