// Stand-in for the RoundedHorizontalProgress library's RoundedHorizontalProgressBar: a horizontal progress
// bar (0-100) drawn as a rounded track with a rounded fill, in colours that can be changed.
package com.sasank.roundedhorizontalprogress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

public class RoundedHorizontalProgressBar extends ProgressBar {

    private final GradientDrawable track = new GradientDrawable();
    private final GradientDrawable fill = new GradientDrawable();

    public RoundedHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public RoundedHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
        float radius = 8 * context.getResources().getDisplayMetrics().density;
        track.setColor(Color.LTGRAY);
        track.setCornerRadius(radius);
        fill.setColor(0xff4caf50);
        fill.setCornerRadius(radius);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        setProgressDrawable(layers);
    }

    /** Colours of the track and of the filled part. */
    public void setProgressColors(int backgroundColor, int progressColor) {
        track.setColor(backgroundColor);
        fill.setColor(progressColor);
        invalidate();
    }
}
