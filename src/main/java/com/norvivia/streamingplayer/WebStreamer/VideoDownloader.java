/*
 * Fetches one address into a file on a background thread, writing and flushing each chunk before
 * raising readb, so a reader never counts bytes that are not yet on disk. onPreExecute resets the
 * static state, doInBackground fills it, and isDataReady turns it into a dataStatus for the
 * reader. Progress goes to the listener as whole percents on the UI thread. Because the state is
 * static, a second task started while one runs resets the first one's counters.
 */
package com.norvivia.streamingplayer.WebStreamer;

import android.os.AsyncTask;
import android.util.Log;

import com.norvivia.streamingplayer.OnStreamProgressChangedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video (execute(url, file path)) while a reader plays or decrypts it. The state of
 * the download is shared statically with that reader: readb is the number of bytes written so far,
 * consumedb the number the reader has used, fileLength the size of the video (-1 until known), and
 * dataStatus what isDataReady last found: 1 data ready, 2 data not ready yet, 3 all data consumed,
 * 4 data not available (the download failed or has not started).
 */
public class VideoDownloader extends AsyncTask<String, Integer, String> {
    private static final String TAG = "VideoDownloader";
    public static final int DATA_READY = 1;
    public static final int DATA_NOT_READY = 2;
    public static final int DATA_CONSUMED = 3;
    public static final int DATA_NOT_AVAILABLE = 4;

    public static volatile int dataStatus = DATA_NOT_AVAILABLE;
    public static volatile long readb = 0;
    public static volatile long consumedb = 0;
    public static volatile long fileLength = -1;
    /**
     * Set only after a read loop that ran to its end without cancellation; downloadFailed is set
     * on a non-2xx reply or on any exception.
     */
    private static volatile boolean downloadComplete = false;
    private static volatile boolean downloadFailed = false;

    private final OnStreamProgressChangedListener onStreamProgressChangedListener;

    public VideoDownloader(OnStreamProgressChangedListener onStreamProgressChangedListener) {
        this.onStreamProgressChangedListener = onStreamProgressChangedListener;
    }

    public static boolean isDownloadComplete() {
        return downloadComplete;
    }

    /**
     * True when downloaded bytes are waiting to be read; otherwise dataStatus says why not.
     */
    public static boolean isDataReady() {
        // Unread bytes win over every other state, so a reader can finish what is on disk even
        // after the download has ended or failed.
        if (readb > consumedb) {
            dataStatus = DATA_READY;
        } else if (downloadComplete) {
            dataStatus = DATA_CONSUMED;
        } else if (downloadFailed || readb == 0) {
            dataStatus = DATA_NOT_AVAILABLE;
        } else {
            dataStatus = DATA_NOT_READY;
        }
        return dataStatus == DATA_READY;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the background work starts from zeroed
        // counters and a length of -1.
        readb = 0;
        consumedb = 0;
        fileLength = -1;
        downloadComplete = false;
        downloadFailed = false;
        dataStatus = DATA_NOT_AVAILABLE;
    }

    @Override
    protected String doInBackground(String... params) {
        String videoUrl = params[0];
        File outFile = new File(params[1]);
        HttpURLConnection connection = null;
        try {
            File parent = outFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) new URL(videoUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.connect();
            // Any status outside 200 to 299 fails; for example 404 / 100 gives 4.
            if (connection.getResponseCode() / 100 != 2) {
                downloadFailed = true;
                return null;
            }
            // This is -1 when the server sends no length; it then stays -1 until the loop ends and
            // becomes the byte count.
            fileLength = connection.getContentLength();
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while (!isCancelled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    // Flushing before raising readb keeps readb from counting bytes still held in
                    // the stream's buffer.
                    out.flush();
                    readb += read;
                    if (fileLength > 0) {
                        // Example: 1,500,000 of 6,000,000 bytes gives 25; publishing only on
                        // change keeps updates to about one per percent.
                        int progress = (int) (readb * 100 / fileLength);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            publishProgress(progress);
                        }
                    }
                }
            }
            if (fileLength <= 0) {
                fileLength = readb;
            }
            // A cancelled loop leaves downloadComplete false but still returns the path; AsyncTask
            // then calls onCancelled instead of onPostExecute.
            downloadComplete = !isCancelled();
            return outFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Could not download " + videoUrl, e);
            downloadFailed = true;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (onStreamProgressChangedListener != null) {
            onStreamProgressChangedListener.onProgressChanged(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // A null path means the download failed, so the listener hears no completion in that case.
        if (path != null && onStreamProgressChangedListener != null) {
            onStreamProgressChangedListener.onProgressChanged(100);
            onStreamProgressChangedListener.onProgressCompleted();
        }
    }
}
