/*
 * A JazzyViewPager subclass that adds nothing to it. The two constructors serve creation from code
 * and inflation from XML.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of step-by-step screens (the advert set-up): a JazzyViewPager whose swiping the screen
 * switches off so that the user moves on with its own buttons.
 */
public class CustomViewPager extends JazzyViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
