// Stand-in for the EasyAndroidAnimations library's BlinkAnimation: fades the view out and in a number of
// times over the duration, ending fully shown.
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public class BlinkAnimation extends Animation {

    private int numOfBlinks = 2;

    public BlinkAnimation(View view) {
        super(view);
    }

    public BlinkAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BlinkAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public BlinkAnimation setNumOfBlinks(int numOfBlinks) {
        this.numOfBlinks = numOfBlinks;
        return this;
    }

    @Override
    public void animate() {
        view.setVisibility(View.VISIBLE);
        float[] values = new float[numOfBlinks * 2 + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = i % 2 == 0 ? 1f : 0f;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, values);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(1f);
                finished();
            }
        });
        animator.start();
    }
}
