/*
 * Compresses an image off the main thread and returns a file to use in its place. doInBackground
 * passes the path to ImageLoadingUtils.compressImage with a side limit chosen by highQuality. It
 * writes the returned JPEG bytes into a "compressed" folder under the cache directory and returns
 * that file to onPostExecute. When compression yields nothing or writing fails, it returns a File
 * for the original path, so the caller always gets a file.
 */
package com.norvivia.newlms.Utils;

import android.os.AsyncTask;

import com.norvivia.newlms.Global;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Compresses the image at the path given to execute() into a JPEG in the app's cache folder, in
 * the background, and hands the new file to onPostExecute (overridden by the caller to upload
 * it). If the image cannot be compressed, the original file is handed over instead.
 */
public class ImageCompressionAsyncTask extends AsyncTask<String, Void, File> {

    /** Longest side, in pixels, kept for lesson images, which must stay readable. */
    static final float HIGH_QUALITY_MAX_SIZE = 2048f;

    private final String fileName;
    private final boolean highQuality;

    public ImageCompressionAsyncTask() {
        this(null, false);
    }

    public ImageCompressionAsyncTask(String fileName) {
        this(fileName, false);
    }

    /**
     * @param fileName    name of the compressed file (the picked file's name); a timestamped name
     *                    when null or empty
     * @param highQuality keeps a larger image, for lesson content
     */
    public ImageCompressionAsyncTask(String fileName, boolean highQuality) {
        this.fileName = fileName;
        this.highQuality = highQuality;
    }

    @Override
    protected File doInBackground(String... paths) {
        String path = paths[0];
        // Both sides get the same limit, so only the longest side is bounded: 2048 px for lesson
        // images, otherwise ImageLoadingUtils' default.
        float maxSize = highQuality ? HIGH_QUALITY_MAX_SIZE : ImageLoadingUtils.DEFAULT_MAX_SIZE;
        byte[] bytes = ImageLoadingUtils.compressImage(path, maxSize, maxSize);
        // An empty array is how compressImage reports a file it could not decode.
        if (bytes.length == 0) {
            return new File(path);
        }
        try {
            File folder = new File(Global.getInstance().getCacheDir(), "compressed");
            // The result of mkdirs is not checked; a folder that cannot be created makes the
            // stream below fail, which falls back to the original file.
            folder.mkdirs();
            String name = (fileName == null || fileName.length() < 1) ? "IMG_" + System.currentTimeMillis() : fileName;
            // The extension is replaced by ".jpg", so "photo.png" becomes "photo.jpg". A name
            // starting with its only dot (dot == 0) is kept whole. A repeated name overwrites the
            // earlier file in the folder.
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            File out = new File(folder, name + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                stream.write(bytes);
            } finally {
                stream.close();
            }
            return out;
        } catch (Exception e) {
            return new File(path);
        }
    }
}
