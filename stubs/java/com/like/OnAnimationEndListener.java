// Stand-in for the LikeButton library's OnAnimationEndListener: told when the like animation has finished.
package com.like;

public interface OnAnimationEndListener {
    void onAnimationEnd(LikeButton likeButton);
}
