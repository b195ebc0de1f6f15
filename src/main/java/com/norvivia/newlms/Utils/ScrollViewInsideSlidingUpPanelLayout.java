/*
 * Adds nothing to ScrollView's behaviour beyond the code and XML-inflation constructors; what sets
 * it apart is its type.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView placed inside the panel of a MySlidingUpPanelLayout (see setScrollViewInside).
 */
public class ScrollViewInsideSlidingUpPanelLayout extends ScrollView {
    public ScrollViewInsideSlidingUpPanelLayout(Context context) {
        super(context);
    }

    public ScrollViewInsideSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
