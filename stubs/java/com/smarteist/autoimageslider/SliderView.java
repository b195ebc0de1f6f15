// Stand-in for the autoimageslider library's SliderView: shows the pages of a SliderViewAdapter with a row of
// page dots, and once started moves to the next page every few seconds, going round from the last to the first.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {

    private final ViewPager pager;
    private final Dots dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderViewAdapter<?> adapter;
    private long scrollTimeMillis = 2000;
    private boolean cycling;
    private boolean attached;
    private int autoCycleDirection;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, scrollTimeMillis);
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dots.setCount(adapter.getCount());
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new Dots(context);
        LayoutParams dotParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(16 * context.getResources().getDisplayMetrics().density), Gravity.BOTTOM);
        addView(dots, dotParams);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dots.select(position);
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        pager.setAdapter(adapter);
        dots.setCount(adapter.getCount());
    }

    /** The dots always move straight to the new page. */
    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    /** Pages always slide sideways. */
    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    /** Kept as given; the stand-in always cycles forwards and wraps round. */
    public void setAutoCycleDirection(int direction) {
        this.autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        dots.selectedColor = color;
        dots.invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        dots.unselectedColor = color;
        dots.invalidate();
    }

    public void setIndicatorVisibility(boolean visible) {
        dots.setVisibility(visible ? VISIBLE : GONE);
    }

    public View getPagerIndicator() {
        return dots;
    }

    public void setScrollTimeInSec(int seconds) {
        this.scrollTimeMillis = seconds * 1000L;
        restartCycle();
    }

    public void startAutoCycle() {
        cycling = true;
        restartCycle();
    }

    private void restartCycle() {
        handler.removeCallbacks(cycle);
        if (cycling && attached) {
            handler.postDelayed(cycle, scrollTimeMillis);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    /** A row of dots, one per page, the current one in the selected colour. */
    private static class Dots extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int selectedColor = Color.WHITE;
        int unselectedColor = Color.GRAY;
        private int count;
        private int selected;

        Dots(Context context) {
            super(context);
        }

        void setCount(int count) {
            this.count = count;
            if (selected >= count) {
                selected = Math.max(0, count - 1);
            }
            invalidate();
        }

        void select(int selected) {
            this.selected = selected;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (count < 2) {
                return;
            }
            float radius = getHeight() / 4f;
            float gap = radius * 3;
            float start = (getWidth() - gap * (count - 1)) / 2f;
            for (int i = 0; i < count; i++) {
                paint.setColor(i == selected ? selectedColor : unselectedColor);
                canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
            }
        }
    }
}
