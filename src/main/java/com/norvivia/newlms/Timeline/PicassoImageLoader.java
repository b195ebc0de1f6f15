/*
 * Adapts one image URL to ScrollGalleryView's MediaLoader interface. Both the full image and the
 * thumbnail are loaded through Application.loadWebImage with the owning gallery activity. Only the
 * full-image load reports success back to the gallery.
 */
package com.norvivia.newlms.Timeline;

import android.content.Context;
import android.widget.ImageView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

public class PicassoImageLoader implements MediaLoader {

    private String url;
    NewGalleryActivity activity;

    public PicassoImageLoader(NewGalleryActivity activity,String url) {
        this.activity=activity;
        this.url = url;
    }

    @Override
    public boolean isImage() {
        // Every entry is treated as an image, never as video.
        return true;
    }

    @Override
    public void loadMedia(Context context, ImageView imageView, final SuccessCallback callback) {
        // The gallery's success callback fires when loadWebImage reports completion.
        Application.getInstance().loadWebImage(imageView,url,activity,o-> callback.onSuccess());

    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView, final SuccessCallback callback) {
        // The thumbnail uses a blurred placeholder drawable and size 100, and the gallery's
        // callback is never invoked here.
        Application.getInstance().loadWebImage(thumbnailView,url,activity, R.drawable.one_direction_blur,100);
    }

}
