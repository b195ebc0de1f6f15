/*
 * Starts paged loading from list scrolling. onScroll calls loadMore when the last visible row
 * comes within visibleThreshold of the end. The loading flag blocks further calls until
 * notifyLoadingStopped or stopLoading clears it. stopLoading parks the scroller: the next onScroll
 * records the item count, and any later change in that count resumes paging. Every onScroll also
 * updates scrolledDown and reports a new first visible position to the optional PositionListener.
 */
package com.norvivia.newlms.Utils;

import android.widget.AbsListView;

/**
 * Scroll listener of a paged list: when no more than visibleThreshold rows are left below the
 * visible ones, it asks for the next page (loadMore) once, until the owner reports the page loaded
 * (notifyLoadingStopped). After stopLoading (a page that added nothing) it asks no more until the
 * list's size changes. It also reports the first visible position to a PositionListener.
 */
public abstract class InfiniteScroller implements AbsListView.OnScrollListener {

    public interface PositionListener {
        void onPositionChanged(int position);
    }

    private final int visibleThreshold;
    /**
     * Incremented before each loadMore, so the first request passes page 1.
     */
    private int currentPage = 0;
    private boolean loading = false;
    private boolean stopped = false;
    /**
     * -1 means the count has not been recorded yet. stopLoading resets it so the baseline is taken
     * from the next onScroll.
     */
    private int countWhenStopped = -1;
    private boolean scrolledDown = false;
    private int lastPosition = -1;
    private PositionListener positionListener;

    public InfiniteScroller(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * Asks for the next page.
     */
    public abstract void loadMore(int currentPage, int totalItemsCount);

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Whether the list is scrolled away from its top.
     */
    public boolean hasScrolledDown() {
        return scrolledDown;
    }

    /**
     * The page asked for has arrived (or failed): another may be asked for.
     */
    public void notifyLoadingStopped() {
        loading = false;
    }

    /**
     * The last page added nothing: there is no more to load.
     */
    public void stopLoading() {
        loading = false;
        stopped = true;
        countWhenStopped = -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True only when a row other than the first is at the top; a partly scrolled first row
        // still counts as the top.
        scrolledDown = firstVisibleItem > 0;
        // The listener fires only on a change. lastPosition starts at -1, so the first onScroll
        // always reports.
        if (positionListener != null && firstVisibleItem != lastPosition) {
            positionListener.onPositionChanged(firstVisibleItem);
        }
        lastPosition = firstVisibleItem;

        if (stopped) {
            // The list was refilled (a refresh) since the end was reached: paging starts again.
            if (countWhenStopped == -1) {
                // The first onScroll after stopLoading records the list's size. Any later size,
                // larger or smaller, re-enables paging below.
                countWhenStopped = totalItemCount;
            } else if (totalItemCount != countWhenStopped) {
                stopped = false;
            }
            if (stopped) {
                return;
            }
        }
        // Nothing to scroll through yet: the owner makes the first load itself.
        if (visibleItemCount == 0 || totalItemCount <= visibleItemCount) {
            return;
        }
        // With 10 as the first visible row, 5 rows visible, a threshold of 5 and 20 rows in all,
        // 10 + 5 + 5 = 20 >= 20, so the next page is requested.
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            currentPage++;
            loadMore(currentPage, totalItemCount);
        }
    }
}
