/*
 * Installs one private scroll listener at construction. That listener turns each onScroll into a
 * direction or top-of-list call, then passes the event on to the listener a caller set.
 * setOnScrollListener is overridden to store the caller's listener instead of replacing the
 * private one. detectScroll keeps the last first-visible row and its top, so each event is
 * compared with the one before.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports the direction it scrolls in, and when it is back at the top, to an
 * OnDetectScrollListener. A scroll listener set with setOnScrollListener still gets every call.
 */
public class ScrollManagedListView extends ListView {

    public interface OnDetectScrollListener {
        void onUpScrolling();

        void onDownScrolling();

        void isAtTopOfList();
    }

    private OnDetectScrollListener onDetectScrollListener;
    private OnScrollListener delegate;
    private int oldTop;
    private int oldFirstVisibleItem;

    public ScrollManagedListView(Context context) {
        super(context);
        init();
    }

    public ScrollManagedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollManagedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Goes through super because this class's own setOnScrollListener only stores a delegate;
        // the private listener must be installed on the parent.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (delegate != null) {
                    delegate.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Detection runs before the delegate is called, on every scroll event.
                detectScroll(view, firstVisibleItem);
                if (delegate != null) {
                    delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setOnDetectScrollListener(OnDetectScrollListener onDetectScrollListener) {
        this.onDetectScrollListener = onDetectScrollListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The parent keeps the private listener; passing null just stops the forwarding.
        this.delegate = listener;
    }

    private void detectScroll(AbsListView view, int firstVisibleItem) {
        if (onDetectScrollListener == null) {
            return;
        }
        View first = view.getChildAt(0);
        // With no child views, as in an empty list, the top reads as 0, so firstVisibleItem 0 then
        // counts as the top of the list.
        int top = first == null ? 0 : first.getTop();
        // Row 0 with its top at or below the list's top edge means nothing is scrolled off,
        // whatever the direction of the last move.
        if (firstVisibleItem == 0 && top >= 0) {
            onDetectScrollListener.isAtTopOfList();
        } else if (firstVisibleItem == oldFirstVisibleItem) {
            // Same first row: its top moving up means the list moved down its content.
            if (top < oldTop) {
                onDetectScrollListener.onDownScrolling();
            } else if (top > oldTop) {
                onDetectScrollListener.onUpScrolling();
            }
        } else if (firstVisibleItem > oldFirstVisibleItem) {
            onDetectScrollListener.onDownScrolling();
        } else {
            onDetectScrollListener.onUpScrolling();
        }
        // Stored after every call, including the top-of-list case, so the next call compares with
        // this one; before the first event both values are 0.
        oldTop = top;
        oldFirstVisibleItem = firstVisibleItem;
    }
}
