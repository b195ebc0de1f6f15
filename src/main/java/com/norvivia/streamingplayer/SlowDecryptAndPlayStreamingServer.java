/*
 * Extends VideoStreamingServer to report decryption progress and to start serving once enough
 * decrypted data exists. start prepares the files and runs HttpAsyncTask, which signals that
 * buffering has started on the UI thread and that the buffer is loaded from a worker thread.
 * DownloadedFileDecrypter copies the downloaded file through the cipher in 1 MiB reads. It waits
 * on VideoDownloader's shared static status until data is ready and adds each read to
 * VideoDownloader.consumedb. After every write it calls testMediaBuffer, which updates the
 * percentage, starts the server past the initial size threshold and fires the completion listeners
 * at 100 percent.
 */
package com.norvivia.streamingplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvivia.streamingplayer.WebStreamer.VideoDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.CipherOutputStream;

public class SlowDecryptAndPlayStreamingServer extends VideoStreamingServer {
    private static final String TAG = com.norvivia.streamingplayer.SlowDecryptAndPlayStreamingServer.class.getName();

    /**
     * When true, each decrypter pass waits for VideoDownloader to report data and adds the bytes
     * it reads to VideoDownloader.consumedb.
     */
    private boolean supportPlayWhileDownloading = true;
    boolean isDecrypting = false;

    public SlowDecryptAndPlayStreamingServer(Context mContext, File videoUrl, boolean createDecryptedFile) {
        super(mContext, videoUrl, createDecryptedFile);
    }

    public void start() {
        // setUpFiles must run first so that encryptedVideo is set before its path is passed to the
        // task.
        setUpFiles();
        isDecrypting = true;
        new HttpAsyncTask().execute(encryptedVideo.getPath());

    }

    /**
     * Runs its body directly on the calling thread, despite wrapping it in a Runnable. Each
     * listener call sits in its own try, so an unset or failing listener does not block the server
     * start or the later completion calls.
     */
    void testMediaBuffer(final int progress) {

        Runnable r = new Runnable() {

            @Override
            public void run() {
                setBufferingPercentage(progress);
                try {
                    onStreamProgressChangedListener.onProgressChanged(progress);
                } catch (Exception ex) {
                }

                // Start the server once enough video is decrypted to start
                // playing
                if (decryptedVideo.length() > INTIAL_KB_BUFFER
                        && !isRunning) {
                    toast("final size is " + decryptedVideo.length());
                    startServer();

                }
                // At 100 percent or more, it marks decryption complete and fires
                // progress-completed, decryption-complete and buffering-completed, in that order.
                if (progress >= 100) {
                    isDecryptionComplete = true;
                    try {
                        onStreamProgressChangedListener.onProgressCompleted();
                    } catch (Exception ex) {
                    }
                    try {
                        onDecryptionCompleteListener.onDecryptionComplete();
                    } catch (Exception ex) {

                    }
                    try {
                        onBufferingListener.onBufferingCompleted();
                    } catch (Exception ex) {

                    }
                }

            }
        };
        r.run();

    }

    public class HttpAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background step.
            if (onBufferingListener != null) {
                onBufferingListener.onBufferingStarted();
            }

        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs on a worker thread, so listeners must post their own UI work; it only signals
            // and then returns the path unchanged.
            if (onBufferingListener != null) {
                onBufferingListener.onBufferLoaded();
            }
            return urls[0];
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

    }

    /**
     * Reads the downloaded file and writes its bytes through the cipher to
     * the decrypt path.
     *
     */
    public class DownloadedFileDecrypter implements Runnable {

        InputStream is;
        OutputStream os;
        String downloadedFile = "";

        /**
         * Opens the downloaded file for reading, creates the decrypt file if it is absent, and
         * wraps its output in a CipherOutputStream from getCipher. Any failure is swallowed, which
         * leaves is or os null.
         */
        public DownloadedFileDecrypter(
                String downloadedFile) {

            this.downloadedFile = downloadedFile;
            try {
                is = new FileInputStream(this.downloadedFile);
                File decryptFile = new File(decryptPath);
                if (!decryptFile.exists()) {
                    try {
                        decryptFile.createNewFile();
                    } catch (Exception ex) {

                    }
                }
                os = new CipherOutputStream(new FileOutputStream(decryptPath), getCipher());
            } catch (Exception ex) {

            }
        }

        @Override
        public void run() {
            try {
                int readBytes = 0;
                // Loops until isRunning is cleared or the end of input is reached.
                while (isRunning) {
                    // writing decrypted bytes to the disk in a loop
                    if (supportPlayWhileDownloading) {
                        /**
                         * Waiting if not enough data received to continue
                         * decrypting.
                         */
                        while (!VideoDownloader.isDataReady()) {
                            if (VideoDownloader.dataStatus == VideoDownloader.DATA_READY) {
                                Log.e(TAG,
                                        "error in reading bytess**********(Data ready)");
                                break;

                            } else if (VideoDownloader.dataStatus == VideoDownloader.DATA_CONSUMED) {
                                Log.e(TAG,
                                        "error in reading bytess**********(All Data consumed)");
                                break;
                            } else if (VideoDownloader.dataStatus == VideoDownloader.DATA_NOT_READY) {
                                Log.e(TAG,
                                        "error in reading bytess**********(Data not ready)");
                            } else if (VideoDownloader.dataStatus == VideoDownloader.DATA_NOT_AVAILABLE) {
                                Log.e(TAG,
                                        "error in reading bytess**********(Data not available)");
                            }
                            synchronized (this) {
                                Thread.sleep(1000);
                            }
                        }
                        Log.e(TAG,
                                "error in reading bytess**********(Data ready)");
                        if (onBufferingListener != null) {
                            onBufferingListener.onBufferLoaded();
                        }
                        // Failures in this block are swallowed, so the outer loop carries on for
                        // as long as isRunning stays true.
                        try {
                            // A new 1,048,576-byte buffer is allocated for every read.
                            byte buf[] = new byte[1024 * 1024];

                            // While keepWriting is false, no read happens, but the outer loop
                            // keeps cycling.
                            if (keepWriting) {
                                int red = is.read(buf);
                                totalSizeDecrypted = totalSizeDecrypted + red;
                                // A result of -1 marks the end of input, so both streams are
                                // closed and the loop ends.
                                if (red == -1) {
                                    os.close();
                                    is.close();
                                    Log.e(TAG,
                                            "readybytes are -1 and this is simulate streaming, close the ips and create another  ");
                                    break;
                                }
                                os.write(buf, 0,
                                        red);
                                // Percentage of the encrypted file processed so far; for example,
                                // 3,145,728 bytes of a 12,582,912-byte file gives 314,572,800 /
                                // 12,582,912 = 25.
                                testMediaBuffer((int) (totalSizeDecrypted * 100 / encryptedVideo
                                        .length()));
                                readBytes = readBytes + red;
                                if (supportPlayWhileDownloading) {
                                    // Adds the bytes just read to VideoDownloader's shared static
                                    // consumedb counter.
                                    VideoDownloader.consumedb = VideoDownloader.consumedb
                                            + red;

                                }

                            }

                        } catch (Exception ex) {

                        }

                    }
                }
                // Reached once the loop ends; if nothing was read at all, it pauses one second
                // before the thread finishes.
                if (readBytes == 0) {
                    Log.e(TAG, "Blocking until more data appears");
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error streaming file content.", e);
            }
        }
    }

}
