/*
 * start(boolean) resets the decrypted copy in setUpFiles and runs decrypt on a daemon thread.
 * decrypt reads the encrypted file in 256 KiB chunks and writes them through a decrypting
 * CipherOutputStream. Once past INTIAL_KB_BUFFER bytes it calls startServer, which launches the
 * inherited server once and fires the ready callbacks. The overrides make requests serve
 * decryptedVideo, report the encrypted file's length as the total, and treat isDecryptionComplete
 * as the end signal, so players wait for bytes still being decrypted. stop clears keepWriting to
 * end decrypt, closes the server and may delete the copy.
 */
package com.norvivia.streamingplayer;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plays an encrypted video file: decrypts it into a private copy (getDecryptPath) on a background
 * thread and serves that copy on the loopback streaming server while it grows, so the player can
 * start before decryption ends. The media files are encrypted with AES in CTR mode (a stream
 * cipher: the encrypted and decrypted files have the same length, and any chunk size works);
 * getEncCipher encrypts and getCipher decrypts, the app's downloader uses the same pair.
 */
public class VideoStreamingServer extends LocalFileStreamingServer {
    private static final String TAG = "VideoStreamingServer";
    private static final String MEDIA_KEY_SOURCE = "com.norvivia.streamingplayer/media";

    /**
     * Bytes that must be decrypted before the server starts serving.
     */
    public static final long INTIAL_KB_BUFFER = 512 * 1024;

    protected Context mContext;
    protected File encryptedVideo;
    protected File decryptedVideo;
    protected String decryptPath = "";
    protected boolean createDecryptedFile;
    /**
     * Volatile because decrypt writes it on its own thread while client threads read it through
     * isFileComplete.
     */
    protected volatile boolean isDecryptionComplete = false;
    /**
     * Cleared by stop. The decrypt loop checks it before each chunk.
     */
    protected volatile boolean keepWriting = true;
    /**
     * Running count of bytes written. It is compared with INTIAL_KB_BUFFER and used for the
     * percentage.
     */
    protected long totalSizeDecrypted = 0;
    private int bufferingPercentage = 0;

    protected OnStreamProgressChangedListener onStreamProgressChangedListener;
    protected OnDecryptionCompleteListener onDecryptionCompleteListener;
    protected OnBufferingListener onBufferingListener;
    protected OnFileReadyListener onFileReadyListener;

    /**
     * @param createDecryptedFile true to keep the decrypted copy when the server stops (the player
     *                            switches to it once decryption is complete); false removes it
     */
    public VideoStreamingServer(Context context, File encryptedVideo, boolean createDecryptedFile) {
        super(encryptedVideo);
        this.mContext = context;
        this.encryptedVideo = encryptedVideo;
        this.createDecryptedFile = createDecryptedFile;
        if (context != null) {
            // Stored as the application context in the shared static that every server's toast
            // uses.
            toastContext = context.getApplicationContext();
        }
    }

    public static Cipher getCipher() {
        return createCipher(Cipher.DECRYPT_MODE);
    }

    public static Cipher getEncCipher() {
        return createCipher(Cipher.ENCRYPT_MODE);
    }

    private static Cipher createCipher(int mode) {
        try {
            // SHA-256 gives 32 bytes: the first 16 become the AES-128 key and the last 16 the IV.
            // Every call therefore builds the same key and IV, and getCipher reverses
            // getEncCipher.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(MEDIA_KEY_SOURCE.getBytes(StandardCharsets.UTF_8));
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            System.arraycopy(digest, 0, key, 0, 16);
            System.arraycopy(digest, 16, iv, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (Exception e) {
            // Wrapped as an unchecked exception so callers need no try. decrypt's catch still logs
            // it.
            throw new IllegalStateException("AES/CTR is not available", e);
        }
    }

    public void setOnStreamProgressChangedListener(OnStreamProgressChangedListener onStreamProgressChangedListener) {
        this.onStreamProgressChangedListener = onStreamProgressChangedListener;
    }

    public void setOnDecryptionCompleteListener(OnDecryptionCompleteListener onDecryptionCompleteListener) {
        this.onDecryptionCompleteListener = onDecryptionCompleteListener;
    }

    public void setOnBufferingListener(OnBufferingListener onBufferingListener) {
        this.onBufferingListener = onBufferingListener;
    }

    public void setOnFileReadyListener(OnFileReadyListener onFileReadyListener) {
        this.onFileReadyListener = onFileReadyListener;
    }

    public void setBufferingPercentage(int bufferingPercentage) {
        this.bufferingPercentage = bufferingPercentage;
    }

    public int getBufferingPercentage() {
        return bufferingPercentage;
    }

    public boolean isDecryptionComplete() {
        return isDecryptionComplete;
    }

    /**
     * The private place of the decrypted copy of this video (in the app's cache).
     */
    public String getDecryptPath(Context context) {
        Context c = context != null ? context : mContext;
        File dir = new File(c.getCacheDir(), "streams");
        // An encrypted file with an empty name falls back to "video". Example: "lesson1.enc" maps
        // to cache/streams/lesson1.enc.play.
        String name = encryptedVideo == null || encryptedVideo.getName().length() == 0 ? "video" : encryptedVideo.getName();
        return new File(dir, name + ".play").getAbsolutePath();
    }

    /**
     * Prepares an empty decrypted copy to be written.
     */
    protected void setUpFiles() {
        decryptPath = getDecryptPath(mContext);
        decryptedVideo = new File(decryptPath);
        File parent = decryptedVideo.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An old copy is deleted because senders use the file's length. Leftover bytes would be
        // served before this run had decrypted them.
        if (decryptedVideo.exists()) {
            decryptedVideo.delete();
        }
        // Reset so a restarted server waits on this run's decryption, not on an earlier
        // completion.
        isDecryptionComplete = false;
        keepWriting = true;
        totalSizeDecrypted = 0;
    }

    @Override
    protected File getServedFile() {
        // Falls back to the computed path so a request made before setUpFiles still names the same
        // file.
        return decryptedVideo != null ? decryptedVideo : new File(getDecryptPath(mContext));
    }

    @Override
    protected long getTotalLength() {
        // CTR mode: the decrypted video is exactly as long as the encrypted one
        return encryptedVideo.length();
    }

    @Override
    protected boolean isFileComplete() {
        return isDecryptionComplete;
    }

    /**
     * Starts serving the decrypted copy, then tells the player the URL can be opened.
     */
    protected void startServer() {
        // decrypt calls this after every chunk past the buffer and once more at the end. Only the
        // first call starts the server and fires the callbacks.
        if (isRunning) {
            return;
        }
        super.start();
        if (onBufferingListener != null) {
            onBufferingListener.onBufferLoaded();
        }
        if (onFileReadyListener != null) {
            onFileReadyListener.onFileReady();
        }
    }

    @Override
    public void start() {
        // A plain start decrypts and streams at the same time.
        start(false);
    }

    /**
     * Decrypts the video on a background thread and starts the server as soon as
     * INTIAL_KB_BUFFER bytes are ready, or only once the whole file is decrypted when
     * waitForFullDecryption is set.
     */
    public void start(final boolean waitForFullDecryption) {
        // Runs on the caller's thread before the decrypter starts, so decryptedVideo is set before
        // any write or request uses it.
        setUpFiles();
        if (onBufferingListener != null) {
            onBufferingListener.onBufferingStarted();
        }
        Thread decrypter = new Thread(() -> decrypt(waitForFullDecryption), TAG);
        decrypter.setDaemon(true);
        decrypter.start();
    }

    private void decrypt(boolean waitForFullDecryption) {
        long total = encryptedVideo.length();
        try (InputStream in = new FileInputStream(encryptedVideo);
             OutputStream out = new CipherOutputStream(new FileOutputStream(decryptedVideo), getCipher())) {
            byte[] buffer = new byte[256 * 1024];
            int read;
            int lastProgress = -1;
            while (keepWriting && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                // Flushed after each chunk so the bytes reach the file, where a sender reopening
                // it can read them.
                out.flush();
                totalSizeDecrypted += read;
                // Percent of the encrypted bytes processed: 786,432 of 10,485,760 gives 7, and an
                // empty file counts as 100. The listener hears 100 only after completion.
                int progress = total > 0 ? (int) (totalSizeDecrypted * 100 / total) : 100;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    setBufferingPercentage(progress);
                    if (onStreamProgressChangedListener != null && progress < 100) {
                        onStreamProgressChangedListener.onProgressChanged(progress);
                    }
                }
                // The check is strictly greater than 524,288. With 256 KiB chunks the second chunk
                // reaches exactly 524,288, so the server starts after the third chunk, at 786,432
                // bytes.
                if (!waitForFullDecryption && totalSizeDecrypted > INTIAL_KB_BUFFER) {
                    startServer();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not decrypt " + encryptedVideo, e);
            // On an error it returns without marking completion or firing any completion callback.
            return;
        }
        // Stopped early, so the partial copy is never marked complete.
        if (!keepWriting) {
            return;
        }
        // Set before startServer, so with waitForFullDecryption the server starts with the file
        // already complete. Either way, waiting senders now end at the file's end.
        isDecryptionComplete = true;
        setBufferingPercentage(100);
        startServer();
        if (onStreamProgressChangedListener != null) {
            onStreamProgressChangedListener.onProgressChanged(100);
            onStreamProgressChangedListener.onProgressCompleted();
        }
        if (onDecryptionCompleteListener != null) {
            onDecryptionCompleteListener.onDecryptionComplete();
        }
        if (onBufferingListener != null) {
            onBufferingListener.onBufferingCompleted();
        }
    }

    @Override
    public void stop() {
        // Cleared first so the decrypt loop stops at its next chunk. The copy is then deleted
        // unless createDecryptedFile asks to keep it.
        keepWriting = false;
        super.stop();
        if (!createDecryptedFile && decryptedVideo != null) {
            decryptedVideo.delete();
        }
    }
}
