// Stand-in for the EasyAndroidAnimations library's SlideInAnimation: makes the view visible and slides it
// into place from the side given by the direction (Animation.DIRECTION_*).
package com.easyandroidanimations.library;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class SlideInAnimation extends Animation {

    private int direction = DIRECTION_LEFT;
    private TimeInterpolator interpolator;

    public SlideInAnimation(View view) {
        super(view);
    }

    public SlideInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SlideInAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public SlideInAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public SlideInAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public void animate() {
        view.animate().cancel();
        float[] start = SlideOutAnimation.offscreen(view, direction);
        view.setTranslationX(start[0]);
        view.setTranslationY(start[1]);
        view.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = view.animate().translationX(0f).translationY(0f).setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.withEndAction(this::finished).start();
    }
}
