/*
 * Dialog that shows one image in a zoomable view. It tries three sources in turn. An existing
 * local file at fileUrl is loaded with Glide. Otherwise, when isOffline is set, the path is
 * decoded straight into a bitmap. Failing both, the image is fetched from the web through the
 * app's Global helper, and the progress bar is hidden when that finishes.
 */
package com.norvivia.newlms.Timeline;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.otaliastudios.zoom.ZoomImageView;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.GlideApp;

import java.io.File;

public class DialogImageViewer extends Dialog {
    ZoomImageView imageView;


    int zoomFactor;
    ManagedActivity activity;
    Global global;
    String fileUrl;
    boolean isOffline = false;


    public DialogImageViewer(ManagedActivity activity, String fileUrl) {
        this(activity, fileUrl, false,0);
    }

    public DialogImageViewer(ManagedActivity activity, String fileUrl, boolean isOffline, int zoomFactor) {
        super(activity);


        // The window feature must be requested before content is set in onCreate. The background
        // is made fully transparent, leaving only the layout visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        this.activity = activity;
        this.fileUrl = fileUrl;
        this.isOffline = isOffline;
        this.zoomFactor = zoomFactor;

        // The application context is cast to Global, so the app's Application class must be Global
        // or this throws.
        global = (Global) activity.getApplicationContext();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blue_searchimageviewer);

        imageView = (ZoomImageView) findViewById(R.id.image);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        // Any exception while checking the local file is ignored, and the offline or web path is
        // tried instead.
        try {

            File file = new File(fileUrl);
            if (file.exists()) {
                progressBar.setVisibility(View.GONE);
                // The local-file branch hides the progress bar before loading, since no network
                // wait is expected.
                GlideApp.with(activity).load(file).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        // Returning false in both callbacks lets Glide carry on with its default
                        // handling, such as placing the drawable into the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(imageView);;
                return;


            }

        } catch (Exception e) {

        }
        if (isOffline) {
            // Offline mode treats fileUrl as a local path and decodes it on the calling thread.
            Bitmap myBitmap = BitmapFactory.decodeFile(fileUrl);
            imageView.setImageBitmap(myBitmap);
        } else {

            // The web load's callback is what hides the progress bar in the online case.
            activity.global.loadWebImage(imageView, fileUrl, activity, result -> {
                progressBar.setVisibility(View.GONE);
            });
        }


    }


}
