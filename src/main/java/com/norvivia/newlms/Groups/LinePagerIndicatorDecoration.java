/*
 * Draws a line-style page indicator under a horizontally paged RecyclerView and reports page
 * changes. onDrawOver runs after the items are drawn. It draws up to five grey lines centred near
 * the bottom, then works out the first visible item and how far it has been swiped. From those
 * values, drawHighlights draws a blue highlight that slides between lines. getItemOffsets reserves
 * space below each item, and the layout manager must be a LinearLayoutManager.
 */
package com.norvivia.newlms.Groups;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {


    public interface OnPositionChangeListener {
        void onChange(int position, int totalCount);
    }

    /**
     * Screen density from system resources, used to turn dp sizes into pixels; at density 2, the
     * 16dp lengths below become 32px.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;
    private int colorActive = 0xFFFFFFFF;
    private int colorInactive = 0x66FFFFFF;

    /**
     * Height of the space the indicator takes up at the bottom of the view.
     */
    private final int mIndicatorHeight = (int) (DP * 16);

    /**
     * Indicator stroke width.
     */
    private final float mIndicatorStrokeWidth = DP * 2;

    /**
     * Length of each indicator.
     */
    private final float mIndicatorItemLength = DP * 16;
    /**
     * Padding between indicators.
     */
    private final float mIndicatorItemPadding = DP * 4;

    /**
     * Some more natural animation interpolation
     */
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    private final Paint mPaint = new Paint();
    OnPositionChangeListener onPositionChangeListener;

    /**
     * Passed unchanged to the listener; drawing does not use it.
     */
    int totalCount = 1;
    /**
     * Last position reported to the listener; it starts at 0, so page 0 is not reported on the
     * first draw.
     */
    int currentPosition = 0;
    ManagedActivity activity;

    public LinePagerIndicatorDecoration(ManagedActivity activity) {

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        this.activity = activity;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // The indicator has at most five lines, however many items the adapter holds.
        final int itemCount = Math.min(parent.getAdapter().getItemCount(), 5);

        // center horizontally, calculate width and subtract half from center
        float totalLength = mIndicatorItemLength * itemCount;
        float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        // Example at density 2 with 8 items: five 32px lines plus four 8px gaps give 192px, so on
        // a 1080px-wide view the row starts at x = 444.
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // center vertically in the allotted space
        float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2F;

        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

        // find active page (which should be highlighted)
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // find offset of active page (if the user is scrolling)
        final View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        float progress = mInterpolator.getInterpolation(left * -1 / (float) width);

        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);
    }

    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        mPaint.setColor(ContextCompat.getColor(activity, R.color.grey_500));

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        float start = indicatorStartX;
        for (int i = 0; i < itemCount; i++) {
            c.drawLine(start, indicatorPosY, start + mIndicatorItemLength, indicatorPosY, mPaint);
            start += itemWidth;
        }
    }

    public void setOnPositionChangeListener(int totalCount, OnPositionChangeListener onPositionChangeListener) {
        this.onPositionChangeListener = onPositionChangeListener;
        this.totalCount = totalCount;
    }

    /**
     * Before drawing, calls the listener whenever the first visible position differs from the last
     * one reported. It then draws either a full line at that position or, during a swipe, a line
     * split between that slot and the next.
     */
    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY,
                                int highlightPosition, float progress, int itemCount) {
        if (highlightPosition != currentPosition) {
            if (onPositionChangeListener != null) {
                onPositionChangeListener.onChange(highlightPosition, totalCount);
            }
            currentPosition = highlightPosition;

        }
        Log.d("fffffff", highlightPosition+">>"+progress+">>"+itemCount);
        mPaint.setColor(ContextCompat.getColor(activity, R.color.blue));
        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        if (progress == 0F) {
            // no swipe, draw a normal indicator
            float highlightStart = indicatorStartX + itemWidth * highlightPosition;
            // Only slots 0–4 exist, so a position of 5 or more gets no highlight.
            if (highlightPosition < 5) {
                c.drawLine(highlightStart, indicatorPosY, highlightStart + mIndicatorItemLength,
                        indicatorPosY, mPaint);
            }

        } else {
            // Limited to positions 0–3 because the swipe highlight also draws into the next slot,
            // and slot 4 has no slot after it.
            if(highlightPosition < 4) {
                float highlightStart = indicatorStartX + itemWidth * highlightPosition;
                // With a 32px line and progress 0.5, the current slot keeps its last 16px and the
                // next slot gets its first 16px.
                float partialLength = mIndicatorItemLength * progress;

                // draw the cut off highlight
                c.drawLine(highlightStart + partialLength, indicatorPosY,
                        highlightStart + mIndicatorItemLength, indicatorPosY, mPaint);
                if (highlightPosition < itemCount - 1) {
                    // draw the highlight overlapping to the next item as well
                    c.drawLine(highlightStart + itemWidth, indicatorPosY,
                            highlightStart + itemWidth + partialLength, indicatorPosY, mPaint);
                }
            }

        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adds 30 raw pixels, not dp, under every item, which leaves room for the indicator.
        outRect.bottom = 30;
    }


}
