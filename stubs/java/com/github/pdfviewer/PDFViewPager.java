// Stand-in for the PdfViewer library's PDFViewPager: the ViewPager that pages through a document.
package com.github.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class PDFViewPager extends ViewPager {

    private int swipeOrientation = LinearLayout.HORIZONTAL;

    public PDFViewPager(Context context) {
        super(context);
    }

    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** LinearLayout.HORIZONTAL, the pager's own sideways swipe, is the only orientation the app asks for. */
    public void setSwipeOrientation(int orientation) {
        this.swipeOrientation = orientation;
    }
}
