// Stand-in for the EasyAndroidAnimations library's SlideOutAnimation: slides the view out towards the side
// given by the direction (Animation.DIRECTION_*), then leaves it invisible back in its place.
package com.easyandroidanimations.library;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class SlideOutAnimation extends Animation {

    private int direction = DIRECTION_LEFT;
    private TimeInterpolator interpolator;

    public SlideOutAnimation(View view) {
        super(view);
    }

    public SlideOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SlideOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public SlideOutAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public SlideOutAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public void animate() {
        view.animate().cancel();
        float[] end = offscreen(view, direction);
        ViewPropertyAnimator animator = view.animate().translationX(end[0]).translationY(end[1]).setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.withEndAction(() -> {
            view.setVisibility(View.INVISIBLE);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            finished();
        }).start();
    }

    /** Translation that puts the view just outside its parent on the given side. */
    static float[] offscreen(View view, int direction) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : view;
        float width = Math.max(parent.getWidth(), view.getWidth());
        float height = Math.max(parent.getHeight(), view.getHeight());
        switch (direction) {
            case DIRECTION_RIGHT:
                return new float[]{width, 0f};
            case DIRECTION_UP:
                return new float[]{0f, -height};
            case DIRECTION_DOWN:
                return new float[]{0f, height};
            default:
                return new float[]{-width, 0f};
        }
    }
}
