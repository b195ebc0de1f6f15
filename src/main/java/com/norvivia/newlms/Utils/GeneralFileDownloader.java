/*
 * Downloads one url to a local file by either of two paths. start() asks for file permission,
 * prepares the parent folder, and keeps or deletes an existing file according to overWrite. It
 * then hands the url and path to FetchDownloadManager along with the progress and completion
 * listeners. downloadFileDirect() instead runs DownloadUpdateFileFromURL, which streams into a
 * ".tmp" sibling, reports percent progress to a dialog, the listener and the activity's download
 * tracker, and renames the file on success. Only the streaming task reads the shouldDownload flag
 * that cancelDownload clears, and the static latest instance is what getInstance and
 * isDownloadingThisUrl see.
 */
package com.norvivia.newlms.Utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.FetchDownloadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Each download started with a url, file and listeners gets its own downloader, so two downloads
 * in flight keep their own; the latest one is kept for the overloads that check or cancel.
 */
public class GeneralFileDownloader {

    ManagedActivity managedActivity;
    ProgressDialog pDialog;
    /**
     * updateFile is the output file's absolute path; the streaming task writes to this path plus
     * ".tmp" and then renames onto it.
     */
    String message, updateFile;
    /**
     * Set true by the constructor; when false, the dialog is neither shown nor dismissed and no
     * failure alert appears.
     */
    boolean showProgress;
    boolean overWrite;
    File outputFile;
    String url;
    OnActionCompleteListener onActionCompleteListener;
    OnStreamProgressChangedListener onStreamProgressChangedListener;
    /**
     * Reset to true by start and downloadFileDirect and cleared by cancelDownload; only the
     * streaming loop reads it, so downloads queued through FetchDownloadManager do not consult it.
     */
    private boolean shouldDownload = true;
    /**
     * Latest instance, shared by every caller of getInstance and isDownloadingThisUrl.
     */
    static GeneralFileDownloader generalFileDownloader;
    /**
     * Alert text for a failed or cancelled streamed download; setMessage replaces it.
     */
    String errorMsg = "Could not download file. Try again.";

    /**
     * Returns the latest instance, creating it with no url or file on first use; later calls leave
     * the current url and listeners untouched.
     */
    public static GeneralFileDownloader getInstance(ManagedActivity managedActivity) {
        if (generalFileDownloader == null) {
            generalFileDownloader = new GeneralFileDownloader(managedActivity, null, null, null, null);
        }
        // Rebinds the activity on every call, so later tracker, alert and dialog calls use the
        // caller's activity.
        generalFileDownloader.managedActivity = managedActivity;
        return generalFileDownloader;
    }

    /**
     * Unlike the one-argument overload, an existing instance keeps its activity and url here; u is
     * used only when no instance exists yet, and since no file is passed the listeners stay null.
     */
    public static GeneralFileDownloader getInstance(ManagedActivity activity, String u) {
        if (generalFileDownloader == null) {
            generalFileDownloader = new GeneralFileDownloader(activity, u, null, null, null);
        }
        return generalFileDownloader;
    }

    /**
     * Unlike the other overloads, this one always makes a new instance (then the latest) for its
     * arguments, so a download already in flight keeps its own url, file and listeners.
     */
    public static GeneralFileDownloader getInstance(ManagedActivity managedActivity, String url, File outputFile, OnStreamProgressChangedListener onStreamProgressChangedListener, OnActionCompleteListener onActionCompleteListener) {
        generalFileDownloader = new GeneralFileDownloader(managedActivity, url, outputFile, onStreamProgressChangedListener, onActionCompleteListener);
        return generalFileDownloader;
    }

    private GeneralFileDownloader(ManagedActivity activity, String url, File outputFile, OnStreamProgressChangedListener onStreamProgressChangedListener, OnActionCompleteListener onActionCompleteListener) {
        setParams(activity, url, outputFile, onStreamProgressChangedListener, onActionCompleteListener);
        showProgress = true;
        Log.d("xxxxxxxxxxxxxx", "downloading from>>>>>>" + url);
    }

    /**
     * The url is always set, but the file, listeners and dialog only when outputFile is non-null,
     * so a null file leaves them unset.
     */
    private void setParams(ManagedActivity activity, String url, File outputFile, OnStreamProgressChangedListener onStreamProgressChangedListener, OnActionCompleteListener onActionCompleteListener) {
        managedActivity = activity;
        this.url = url;
        if (outputFile != null) {
            updateFile = outputFile.getAbsolutePath();
            this.onActionCompleteListener = onActionCompleteListener;
            pDialog = new ProgressDialog(managedActivity);
            this.onStreamProgressChangedListener = onStreamProgressChangedListener;
            this.outputFile = outputFile;
            this.onActionCompleteListener = onActionCompleteListener;
        }
    }

    /**
     * Expects an instance made with a file and listeners, because the permission callback
     * dereferences outputFile and both listeners. The message is stored only for the streaming
     * path's dialog, which start itself never shows.
     */
    public void start(String message, boolean overWrite) {
        this.message = message;
        this.overWrite = overWrite;

        // Clears any earlier cancellation on this instance.
        shouldDownload = true;
        Log.d("yyyyyyyy>>>", managedActivity.getMyAccountSingleton().getId());
        // Registers the url with the download tracker before the permission request, so this
        // happens even when permission is denied.
        managedActivity.getDownloadTracker().saveDownload(url,"");
        managedActivity.getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {

                managedActivity.runOnUiThread(() -> {

                });
                File parentFile = outputFile.getParentFile();

                // Creates the folder when it is missing or when something that is not a directory
                // sits at that path.
                if (!parentFile.exists() || (parentFile.exists() && !parentFile.isDirectory())) {
                    parentFile.mkdirs();
                }
                // When the file exists and overWrite is false, the listener gets that file and
                // nothing is downloaded; with overWrite true it is deleted and fetched again.
                if (outputFile.exists()) {
                    if (!overWrite) {

                        onActionCompleteListener.onComplete(outputFile);
                        return;
                    }
                    outputFile.delete();
                }
                // Forwards progress for this url to the stream listener, dropping the key.
                // Completion goes straight to onActionCompleteListener, and unlike the streaming
                // path this code never marks the tracker completed or failed.
                FetchDownloadManager.getInstance(managedActivity).addProgressListener(url, (key, progress) -> onStreamProgressChangedListener.onProgressChanged(progress));
                FetchDownloadManager.getInstance(managedActivity).addDownload(url, outputFile.getAbsolutePath(), onActionCompleteListener);
            }

            // On denial nothing is downloaded and no listener is called.
            @Override
            public void onDenied() {

            }
        });


    }

    /**
     * The tracker entry for uuid is always marked failed, but the loop stops only when uuid
     * matches this instance's url, ignoring case. Because the flag belongs to one instance,
     * cancelling through the latest instance does not stop a task started by an earlier one.
     */
    public void cancelDownload(String uuid) {
        managedActivity.getDownloadTracker().setFailed(uuid);
        if (url.equalsIgnoreCase(uuid)) {
            shouldDownload = false;
        }
    }

    /**
     * Compares against the latest instance's url case-sensitively, unlike cancelDownload. A null
     * url throws inside the try and yields false. With no instance yet, one is created with a null
     * url, so the answer is false.
     */
    public static boolean isDownloadingThisUrl(ManagedActivity activity, String url) {
        try {
            return getInstance(activity).url.equals(url);
        } catch (Exception e) {
            return false;
        }
    }

    public void downloadFileDirect() {
        shouldDownload = true;
        // run(), not start(), executes the lambda on the calling thread, so execute() and
        // onPreExecute happen there; AsyncTask then moves only doInBackground to a worker thread.
        new Thread(() -> new DownloadUpdateFileFromURL().execute(url)).run();
    }

    /**
     * Returns "OK" when the transfer finishes and null when it fails or is cancelled;
     * onPostExecute branches on that value.
     */
    class DownloadUpdateFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // A fresh dialog is built on each run; the max of 100 matches the percentage computed
            // in doInBackground.
            pDialog = new ProgressDialog(managedActivity);
            pDialog.setMessage(message);
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(false);
            managedActivity.getDownloadTracker().setDownloading(url);
            if (showProgress) {
                pDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {

                Log.d("xxxxxxxxxxxx", "initiating download form " + f_url[0] + " to >>" + updateFile);
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // Used only as the divisor for progress. A value of -1 (unknown length) gives
                // negative percentages, and 0 makes the division throw, which the catch turns into
                // a null result.
                int lenghtOfFile = conection.getContentLength();

                // The data comes from a second openStream() on the same URL, not from the
                // connection above, and is read in 32768-byte chunks.
                InputStream input = new BufferedInputStream(url.openStream(), 8192 * 4);
                // Bytes go to the temp sibling, so the final path changes only after a full
                // transfer.
                File tempFile = new File(updateFile+".tmp");
                File file = new File(updateFile);


                OutputStream output = new FileOutputStream(tempFile);

                byte data[] = new byte[8192 * 4];

                long total = 0;

                while ((count = input.read(data)) != -1) {

                    // once cancelled, the rest of the stream is read but no longer written
                    if (shouldDownload) {
                        total += count;

                        // total is a long, so total*100 does not overflow on large files; for
                        // example, 16384 of 65536 bytes gives 1638400/65536 = 25.
                        int progress = (int) ((total * 100) / lenghtOfFile);
                        publishProgress("" + progress);
                        managedActivity.getDownloadTracker().setProgress(GeneralFileDownloader.this.url, String.valueOf(progress));
                        output.write(data, 0, count);
                    }
                }


                output.flush();

                output.close();
                input.close();
                // A cancelled run deletes its partial temp file and reports null, which takes
                // onPostExecute's failure branch.
                if (!shouldDownload) {
                    tempFile.delete();
                    return null;
                }
                tempFile.renameTo(file);

                // onPostExecute passes this literal, not the file path, to onComplete.
                return "OK";

            } catch (Exception e) {
                // Any exception, including a failure of the division above, ends the task with
                // null.
                Log.d("gggggggggggggg", "error in generatl file download " + e.toString());
                return null;
            }
        }

        protected void onProgressUpdate(String... progress) {

            try {
                pDialog.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception e) {
            }
            // The dialog update above is guarded, but this listener call is not, so it needs
            // onStreamProgressChangedListener to be set.
            onStreamProgressChangedListener.onProgressChanged(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {

            // On success the listener is called first, then the tracker is marked completed.
            if (file_url != null) {
                onActionCompleteListener.onComplete(file_url);
                managedActivity.getDownloadTracker().setCompleted(url);
            } else {
                // Deletes the ".tmp" file, so an earlier copy at the final path is kept.
                File deleteFile = new File(updateFile + ".tmp");
                deleteFile.delete();
                onActionCompleteListener.onComplete(null);
                if (showProgress) {
                    managedActivity.showAlert(errorMsg);
                }
                managedActivity.getDownloadTracker().setFailed(url);
            }
            if (showProgress) {
                pDialog.dismiss();
            }
        }

    }


    /**
     * Sets the dialog text and the failure alert text, returning this for chaining before
     * downloadFileDirect; start overwrites message with its own argument.
     */
    public GeneralFileDownloader setMessage(String message,String errorMsg) {
        this.message = message;
        this.errorMsg=errorMsg;
        return this;
    }


    /**
     * Passing false suppresses both the dialog and the failure alert.
     */
    public GeneralFileDownloader setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }
}
