// Stand-in for the daimajia slider library's BaseSliderView: one slide (an image from a URL and a
// description) with its scale type and click listener; subclasses build the slide's view.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class BaseSliderView {

    public enum ScaleType {
        CenterCrop, FitCenterCrop
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    private String description;
    private String imageUrl;
    private ScaleType scaleType = ScaleType.CenterCrop;
    private OnSliderClickListener onSliderClickListener;

    protected BaseSliderView(Context context) {
        this.mContext = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView image(String url) {
        this.imageUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return imageUrl;
    }

    public Context getContext() {
        return mContext;
    }

    /** The view shown for this slide. */
    public abstract View getView();

    /** Loads the image into the target with the chosen scale type and wires the click listener. */
    protected void bindEventAndShow(View slideView, ImageView target) {
        slideView.setOnClickListener(v -> {
            if (onSliderClickListener != null) {
                onSliderClickListener.onSliderClick(BaseSliderView.this);
            }
        });
        target.setScaleType(scaleType == ScaleType.FitCenterCrop ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        if (imageUrl != null && imageUrl.length() > 0) {
            Glide.with(mContext).load(imageUrl).into(target);
        }
    }
}
