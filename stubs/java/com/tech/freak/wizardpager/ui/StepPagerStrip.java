// Stand-in for the WizardPager library's StepPagerStrip: a row of bars, one per wizard step, the current step
// highlighted and earlier steps marked as done; tapping a bar reports that step to the listener.
package com.tech.freak.wizardpager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StepPagerStrip extends View {

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPageSelectedListener onPageSelectedListener;
    private int pageCount;
    private int currentPage;

    public StepPagerStrip(Context context) {
        this(context, null);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.onPageSelectedListener = listener;
    }

    public void setPageCount(int count) {
        this.pageCount = count;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    private float tabWidth() {
        float gap = gap();
        return pageCount == 0 ? 0 : (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (pageCount - 1)) / pageCount;
    }

    private float gap() {
        return 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(8 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = tabWidth();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? 0xff33b5e5 : i < currentPage ? 0xff19718f : 0x40000000);
            float left = getPaddingLeft() + i * (width + gap());
            canvas.drawRect(left, top, left + width, bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onPageSelectedListener != null && pageCount > 0) {
            int position = (int) ((event.getX() - getPaddingLeft()) / (tabWidth() + gap()));
            if (position >= 0 && position < pageCount) {
                onPageSelectedListener.onPageStripSelected(position);
            }
        }
        return true;
    }
}
