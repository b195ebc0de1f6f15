/*
 * Makes a LinearLayout's background blink. setColor picks the colour, startBlink runs an endless
 * ObjectAnimator on the background, and stopBlink cancels it and clears the background. The
 * animated view is the one given to init, or this layout when init was never called or got null.
 * Only one animator is held at a time, because startBlink stops the previous one first.
 */
package com.norvivia.newlms.Objects;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.norvivia.newlms.ManagedActivity;

/**
 * A layout that draws attention to itself by blinking: its background fades between its colour
 * and transparent until stopBlink.
 */
public class BlinkLayout extends LinearLayout {
    /**
     * Milliseconds for one fade. With REVERSE, a full blink (colour to clear and back) takes twice
     * this.
     */
    private static final int BLINK_DURATION = 500;

    ManagedActivity activity;
    BlinkLayout blinkLayout;
    private int color = Color.YELLOW;
    private ObjectAnimator animator;

    public BlinkLayout(Context context) {
        super(context);
    }

    public BlinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view to animate is passed in separately from this instance.
     */
    public void init(ManagedActivity managedActivity, BlinkLayout blinkLayout) {
        this.activity = managedActivity;
        this.blinkLayout = blinkLayout;
    }

    /**
     * Takes a colour resource (R.color.x) or a colour value (Color.rgb(...)).
     */
    public void setColor(int color) {
        try {
            // A raw colour value such as Color.YELLOW is not a resource id, so getColor throws
            // NotFoundException and the value is kept as given.
            this.color = ContextCompat.getColor(getContext(), color);
        } catch (Resources.NotFoundException notAResource) {
            this.color = color;
        }
    }

    public void startBlink() {
        // Without this, a second call would leave the first animator running on the same view.
        stopBlink();
        BlinkLayout target = blinkLayout != null ? blinkLayout : this;
        animator = ObjectAnimator.ofInt(target, "backgroundColor", color, Color.TRANSPARENT);
        // ArgbEvaluator blends each colour channel separately. The default int evaluator would
        // step through unrelated colours between the packed ints.
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(BLINK_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    public void stopBlink() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        BlinkLayout target = blinkLayout != null ? blinkLayout : this;
        // Clears whatever colour the animation stopped on, including any background the view had
        // before blinking.
        target.setBackgroundColor(Color.TRANSPARENT);
    }
}
