// Stand-in for the daimajia slider library's SliderLayout: shows its slides in a pager with a row of
// page dots, moves to the next slide every "duration" milliseconds, and reports page changes.
package com.daimajia.slider.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        Fade
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    private final ViewPagerEx pager;
    private final Dots dots;
    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final List<ViewPagerEx.OnPageChangeListener> pageListeners = new ArrayList<>();
    private final SparseArray<View> shownViews = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DescriptionAnimation descriptionAnimation;
    private long duration = 4000;
    private boolean attached;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // This stub keeps cycling while the user drags the pages. The library pauses its auto
            // cycle on touch and resumes it later.
            if (sliders.size() > 1) {
                // From the last slide the modulo sends the pager back to slide 0, so it scrolls
                // backwards through every slide. The library's pager is endless and keeps moving
                // forwards.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % sliders.size(), true);
            }
            handler.postDelayed(this, duration);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = sliders.get(position).getView();
            container.addView(view);
            shownViews.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            if (shownViews.get(position) == object) {
                shownViews.remove(position);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPagerEx(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new Dots(context);
        LayoutParams dotParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(16));
        dotParams.addRule(ALIGN_PARENT_BOTTOM);
        dotParams.bottomMargin = dp(4);
        addView(dots, dotParams);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (ViewPagerEx.OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                    l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                dots.select(position);
                showDescription(position);
                for (ViewPagerEx.OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                    l.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPagerEx.OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        adapter.notifyDataSetChanged();
        dots.setCount(sliders.size());
    }

    public void removeAllSliders() {
        sliders.clear();
        shownViews.clear();
        adapter.notifyDataSetChanged();
        dots.setCount(0);
    }

    public void setPresetTransformer(Transformer transformer) {
        if (transformer == Transformer.Fade) {
            pager.setPageTransformer(false, (page, position) -> {
                page.setTranslationX(-position * page.getWidth());
                page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
            });
        }
    }

    /** The dots always sit centred at the bottom, the one preset the app uses. */
    public void setPresetIndicator(PresetIndicators indicator) {
        dots.setVisibility(View.VISIBLE);
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        this.descriptionAnimation = animation;
    }

    /** Time between automatic moves to the next slide, in milliseconds. */
    public void setDuration(long duration) {
        this.duration = duration;
        restartCycle();
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        pageListeners.add(listener);
    }

    public int getCurrentPosition() {
        // Here the pager's item is the slide index itself. The library takes the item modulo the
        // slide count, because its pager is endless.
        return pager.getCurrentItem();
    }

    private void showDescription(int position) {
        View slide = shownViews.get(position);
        if (descriptionAnimation == null || slide == null) {
            return;
        }
        View description = slide.findViewWithTag("description");
        if (description != null && description.getVisibility() == View.VISIBLE) {
            descriptionAnimation.onDescriptionShown(description);
        }
    }

    private void restartCycle() {
        handler.removeCallbacks(cycle);
        if (attached) {
            handler.postDelayed(cycle, duration);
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

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** A row of dots, the selected one white, the others grey. */
    private static class Dots extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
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
                paint.setColor(i == selected ? Color.WHITE : Color.GRAY);
                canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
            }
        }
    }
}
