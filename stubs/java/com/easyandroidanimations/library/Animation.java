// Stand-in for the EasyAndroidAnimations library's Animation: the base of the view animations; holds the
// view, the duration and the listener, and tells the listener when the animation has finished.
package com.easyandroidanimations.library;

import android.view.View;

public abstract class Animation {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_UP = 3;
    public static final int DIRECTION_DOWN = 4;

    protected final View view;
    protected long duration = 500;
    protected AnimationListener listener;

    protected Animation(View view) {
        this.view = view;
    }

    public abstract void animate();

    public View getView() {
        return view;
    }

    protected void finished() {
        if (listener != null) {
            listener.onAnimationEnd(this);
        }
    }
}
