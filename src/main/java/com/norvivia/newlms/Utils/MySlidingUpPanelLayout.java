/*
 * Lets a screen register its inner ScrollView with SlidingUpPanelLayout. As the panel's scrollable
 * view, it is scrolled by the library before the panel itself is dragged.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The app's sliding-up panel; its panel may hold a ScrollView (a note, a comment list) that
 * scrolls its content before the panel itself is dragged.
 */
public class MySlidingUpPanelLayout extends SlidingUpPanelLayout {
    public MySlidingUpPanelLayout(Context context) {
        super(context);
    }

    public MySlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes this ScrollView the panel's scrollable view.
     */
    public void setScrollViewInside(ScrollViewInsideSlidingUpPanelLayout scrollView) {
        setScrollableView(scrollView);
    }
}
