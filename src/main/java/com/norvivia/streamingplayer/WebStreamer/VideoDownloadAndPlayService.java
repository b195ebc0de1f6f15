/*
 * Downloads a video into a directory while a local streaming server serves that directory, so
 * playback can begin before the download ends. startServer starts the download, builds the server
 * over the target directory, and starts it on a background thread that passes the server's file
 * URL to the callback. The returned object starts or stops that same server.
 */
package com.norvivia.streamingplayer.WebStreamer;

import android.content.Context;

import com.norvivia.streamingplayer.OnStreamProgressChangedListener;

import java.io.File;

public class VideoDownloadAndPlayService {

    /**
     * Static, so every instance shares one server, and each startServer call replaces it.
     */
    private static LocalFileStreamingServer server;
    /**
     * Set to false the first time progress exceeds 4 percent: 5 clears it, 4 does not.
     */
    public static boolean serverIsNotStarted = true;

    public VideoDownloadAndPlayService(LocalFileStreamingServer server) {
        this.server = server;
    }

    public static VideoDownloadAndPlayService startServer(final Context context, String video_url, String directoryNameToSaveTo, final String ipOfServer, final VideoStreamInterface callback, final OnStreamProgressChangedListener onStreamProgressChangedListener) {
        VideoDownloader task = new VideoDownloader(new OnStreamProgressChangedListener() {
            @Override
            public void onProgressChanged(int percent) {
                // Once a few percent have been downloaded, playback can begin
                if (serverIsNotStarted && percent > 4) {
                    serverIsNotStarted = false;
                }
                // Each progress value is forwarded to the caller's listener, whether or not the
                // flag changed.
                onStreamProgressChangedListener.onProgressChanged(percent);
            }

            @Override
            public void onProgressCompleted() {

            }
        });
        task.execute(video_url, directoryNameToSaveTo);


        server = new LocalFileStreamingServer(new File(directoryNameToSaveTo));
        server.setSupportPlayWhileDownloading(true);


        // init and start run off the calling thread, and the callback fires on this thread only
        // after start returns.
        Thread localFileServer = new Thread(new Runnable() {
            @Override
            public void run() {

                server.init(ipOfServer);
                server.start();

                callback.onServerStart(server.getFileUrl());
            }
        });
        localFileServer.start();
        return new VideoDownloadAndPlayService(server);

    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    public interface VideoStreamInterface {
        void onServerStart(String urlFromServer);
    }
}
