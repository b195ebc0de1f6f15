package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norvivia.newlms.R;

import java.util.ArrayList;

/**
 * ListView that asks its LoadMoreListener for the next page when scrolled near the end or when the
 * footer is tapped.
 */
public class EndlessListView extends ScrollManagedListView {
    // this class implements a listview that is capable of loading more items itself
    //more content added upon reaching end of page
    View footer, loadMoreText;
    ProgressBar footerProgress;
    LinearLayout errorLayout;
    Context context;
    LoadMoreListener loadMoreListener;
    int currentPosition = 0;
    InfiniteScroller infiniteScroller;
    //this keeps previous count to check when all data is loaded
    int previousCount = 0;
    //data count is the number of entries that this view loads at a single time
    int dataCount = 10;
    //this boolean is used to manually disable automatic load operation
    private boolean isAutoLoadDisabled = false;

    public EndlessListView(Context context) {
        super(context);
        setUpView(context);
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView(context);
    }

    public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpView(context);
    }

    void setUpView(Context context) {
        this.context = context;
        //inflating footer view
        footer = inflate(context, R.layout.footer_progress, null);
        //getting footer objects
        loadMoreText = footer.findViewById(R.id.loadmoretext);
        footerProgress = (ProgressBar) footer.findViewById(R.id.progressBar2);
        errorLayout = (LinearLayout) footer.findViewById(R.id.errorlay);
        //adding footer to the list
        addFooterView(footer);
        //setting up on click listener for the text
        loadMoreText.setOnClickListener(v -> {
            //showing progress
            showFooterProgress();
            //load more
            processData();
        });


        errorLayout.setOnClickListener(v -> {
            //showing progress
            showFooterProgress();
            processData();
        });

        Log.d("xxxxxxxxx", "adding listener");
        // Starts loading when about 5 items remain beyond the visible ones.
        infiniteScroller = new InfiniteScroller(5) {
            @Override
            public void loadMore(int currentPage, int totalItemsCount) {

                if (isAutoLoadDisabled) {
                    return;
                }
                showFooterProgress();
                processData();
                Log.d("xxxxxxxxx", "process data called");
            }
        };
        this.setOnScrollListener(infiniteScroller);
    }

    public void setLoadMoreAction(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public String getPosition() {
        return String.valueOf(currentPosition);
    }

    public void resetPosition() {
        //data loading start position is reset
        currentPosition = 0;
    }

    /**
     * resets the position to the start and loads the data again
     */
    public void refreshList() {
        currentPosition = 0;
        // The listener should read currentPosition as the offset, which is now 0.
        processData();
    }

    /**
     * @return returns the data count
     */
    public String getDataCount() {
        return String.valueOf(dataCount);
    }

    // sets the number of entries loaded at a time
    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public int getDataCountInt() {
        return dataCount;
    }

    public int getPositionInt() {
        return currentPosition;
    }

    public boolean hasScrolledDown() {
        return infiniteScroller.hasScrolledDown();
    }

    /**
     * Disables loading more data automatically when the list is scrolled down.
     */
    public void disableAutoLoad() {
        isAutoLoadDisabled = true;
    }

    //asks the listener to load more data
    void processData() {
        if (loadMoreListener != null) {
            loadMoreListener.loadMore();
            Log.d("xxxxxxxxx", "more itemes loaded");
        }
    }

    void showFooterProgress() {
        try {
            footerProgress.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            loadMoreText.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Call before adding data: at position 0 the list is emptied, and its size is recorded to
     * detect when a page adds nothing.
     */
    public void notifyLoadingStarted(ArrayList<?> arrayList) {
        //notify loading started and clear list if position is 0
        if (arrayList != null && currentPosition == 0) {
            arrayList.clear();
        }
        // A null list reaches this line and throws, despite the check above.
        previousCount = arrayList.size();
    }

    public void onLoadingComplete(ArrayList<?> arrayList) {
        //dismiss progress bar
        try {
            footerProgress.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            loadMoreText.setVisibility(View.GONE);
        } catch (Exception e) {
        }
        //increment list position by data count
        currentPosition = currentPosition + dataCount;
        try {
            infiniteScroller.notifyLoadingStopped();
        } catch (Exception e) {
        }
        //stop loading if no more data was added
        if (previousCount == arrayList.size()) {
            //stopping loading
            infiniteScroller.stopLoading();
        }
    }

    public void showLoadingError() {
        //changing visibility of objects
        try {
            footerProgress.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            loadMoreText.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    /**
     * allows you to place a position and offset listener
     *
     * @param positionListener a listener that you have implemented
     *                         returns position and offset
     *                         you can use the values passed on to correctly restore the position of your list
     */
    public void setPositionListener(InfiniteScroller.PositionListener positionListener) {
        //registering listener to infinite scroller
        infiniteScroller.setPositionListener(positionListener);
    }

    /* Listener method that triggers load more action*/
    public interface LoadMoreListener {
        void loadMore();
    }
}
