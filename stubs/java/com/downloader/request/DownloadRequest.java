/*
 * Stand-in for PRDownloader's DownloadRequest. start() really downloads the URL over HTTP (okhttp3) into
 * dirPath/fileName on a background thread; the listeners are called on the main thread. pause() stops after the
 * current chunk and keeps the bytes; resume() asks the server for the rest (Range) and appends it, or starts over
 * if the server sends the whole file.
 */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.internal.DownloadRequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId;
    private Object tag;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private volatile Status status = Status.UNKNOWN;
    private volatile boolean pauseRequested;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.downloadId = (url + File.separator + dirPath + File.separator + fileName).hashCode();
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    /** Kept for the caller; the app never cancels, so it is never called. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /**
     * The tag is only stored, whereas the library reads it in PRDownloader.cancel(tag), which this
     * stub does not offer.
     */
    public DownloadRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Starts the download from the first byte and returns its id (the same for the same URL and file). */
    public int start(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        pauseRequested = false;
        status = Status.QUEUED;
        DownloadRequestQueue.add(this);
        DownloadRequestQueue.execute(() -> download(false));
        return downloadId;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Status getStatus() {
        return status;
    }

    /** Stops a queued or running download, keeping what it has written. */
    public void pause() {
        if (status == Status.QUEUED || status == Status.RUNNING) {
            pauseRequested = true;
        }
    }

    /** Goes on with a paused download. */
    public void resume() {
        if (status == Status.PAUSED) {
            pauseRequested = false;
            status = Status.QUEUED;
            DownloadRequestQueue.execute(() -> download(true));
        }
    }

    private void download(boolean resuming) {
        if (pauseRequested) {
            paused();
            return;
        }
        status = Status.RUNNING;
        OnStartOrResumeListener startListener = onStartOrResumeListener;
        if (startListener != null) {
            onMain(startListener::onStartOrResume);
        }
        File file = new File(dirPath, fileName);
        long existing = resuming && file.isFile() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url).get();
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
        }
        Request request;
        try {
            request = builder.build();
        } catch (RuntimeException e) {
            failed(new Error(false, String.valueOf(e.getMessage())));
            return;
        }
        try (Response response = DownloadRequestQueue.client().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                failed(new Error(true, "HTTP " + response.code() + " " + response.message()));
                return;
            }
            boolean append = existing > 0 && response.code() == 206;
            long done = append ? existing : 0;
            long length = response.body().contentLength();
            long total = length < 0 ? -1 : done + length;
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                long reported = done;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (pauseRequested) {
                        out.flush();
                        paused();
                        return;
                    }
                    long step = total > 0 ? Math.max(total / 100, 1) : 64 * 1024;
                    if (done - reported >= step || done == total) {
                        reported = done;
                        progress(done, total);
                    }
                }
                if (reported != done) {
                    progress(done, total);
                }
            }
            status = Status.COMPLETED;
            OnDownloadListener listener = onDownloadListener;
            if (listener != null) {
                onMain(listener::onDownloadComplete);
            }
        } catch (IOException e) {
            failed(new Error(false, String.valueOf(e.getMessage())));
        }
    }

    private void progress(long done, long total) {
        OnProgressListener listener = onProgressListener;
        if (listener != null) {
            Progress progress = new Progress(done, total);
            onMain(() -> listener.onProgress(progress));
        }
    }

    private void paused() {
        status = Status.PAUSED;
        OnPauseListener listener = onPauseListener;
        if (listener != null) {
            onMain(listener::onPause);
        }
    }

    private void failed(Error error) {
        status = Status.FAILED;
        OnDownloadListener listener = onDownloadListener;
        if (listener != null) {
            onMain(() -> listener.onError(error));
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
