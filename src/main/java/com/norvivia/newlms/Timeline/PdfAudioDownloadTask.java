/*
 * Downloads a post's audio attachment off the main thread for PdfViewerActivity and reports back
 * to it. doInBackground runs FileDownloader for the attachment URL into the attachment's download
 * path. The completion, failure and progress callbacks each post their work to the UI thread.
 * Completion clears the downloading flag and plays the file through playLocalFile. Failure clears
 * the flag, hides both progress bars, shows the message and marks playback paused. Progress shows
 * a determinate bar.
 */
package com.norvivia.newlms.Timeline;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.norvivia.newlms.Objects.FileDownloader;
import com.norvivia.newlms.Utils.Attachment;

import java.io.File;

class PdfAudioDownloadTask extends AsyncTask<Void, Void, Void> {
     /**
      * The activity's post, progress bars and playback methods are used directly from the
      * callbacks.
      */
     final PdfViewerActivity activity;
    final Attachment attachment;
    PdfAudioDownloadTask(PdfViewerActivity activity, Attachment attachment){
        this.activity=activity;
        this.attachment=attachment;
    }
    @Override
    protected Void doInBackground(Void... params) {


        // Callback order is completion (s is the saved file path), then failure (s is the
        // message), then progress (l is the percentage).
        new FileDownloader(activity, attachment.getImageUrl(),(o,s)->{
            activity.runOnUiThread(()->{
                Log.d("dajfasdfjasd","audio download progress is complete");
                attachment.setDownloading(false);
                activity.playLocalFile(activity.post,new File(s));
            });
        }, (s)->{
            activity.runOnUiThread(()->{
                attachment.setDownloading(false);
                activity.mProgressBar.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.GONE);
                Log.d("xxxxx failed",attachment.getImageUrl());
                activity.toast(s);
                activity.setMediaPaused();
            });

        }, (l)->{
            activity.runOnUiThread(()-> {
                Log.d("dajfasdfjasd","audio download progress is >>>"+l);
                // Example: l = 42 hides the indeterminate bar and shows progressBar at 42. l = 0
                // changes nothing. l = 100 or more hides progressBar.
                if ((l >= 1) && (l < 100)) {
                    activity.mProgressBar.setVisibility(View.GONE);
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.progressBar.setProgress((int) l);
                }


                if (l >= 100) {
                    activity.progressBar.setVisibility(View.GONE);

                }
            });
        },true,false).setHttp(true).setPath(attachment.getDownloadPath().getAbsolutePath()).run();
        // The AsyncTask result is unused; all results travel through the callbacks.
        return null;
    }
}
