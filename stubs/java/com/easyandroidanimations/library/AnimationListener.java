// Stand-in for the EasyAndroidAnimations library's AnimationListener: told when an animation has finished.
package com.easyandroidanimations.library;

public interface AnimationListener {
    void onAnimationEnd(Animation animation);
}
