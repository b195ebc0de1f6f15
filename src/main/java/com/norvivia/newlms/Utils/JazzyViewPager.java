/*
 * Adds per-page fading and a swipe lock to ViewPager. The adapter registers each position's
 * fragment or view in a map. onPageScrolled looks up the current and next positions there and sets
 * their alpha from the scroll offset before the normal slide. The touch overrides drop all input
 * when paging is off. The stored transition effect has only the standard slide as a value.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

/**
 * A ViewPager with a page transition effect and optional fading between pages. The pages' objects
 * are registered by the adapter (setObjectForPosition) so the pager can find the view of each
 * position while it animates. Paging by swipe can be switched off.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard
    }

    /**
     * Entries are only added or replaced, never removed, so a position keeps the last object
     * registered for it.
     */
    private final HashMap<Integer, Object> objects = new HashMap<>();
    private TransitionEffect effect = TransitionEffect.Standard;
    private boolean fadeEnabled = false;
    private boolean pagingEnabled = true;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    /**
     * When on, the page being left fades out while the next one fades in.
     */
    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
    }

    /**
     * When off, the user cannot swipe between pages; setCurrentItem still moves the pager.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    /**
     * The view of the page registered for this position: a fragment's view or the view itself.
     */
    public View findViewFromObject(int position) {
        Object object = objects.get(position);
        // A fragment whose view is not created yet gives null, as does an unregistered position;
        // onPageScrolled skips nulls.
        if (object instanceof Fragment) {
            return ((Fragment) object).getView();
        }
        if (object instanceof View) {
            return (View) object;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps swipes from reaching the pager, so dragging
        // does nothing while paging is off.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (fadeEnabled) {
            // offset runs from 0 to 1 as the page at position gives way to position + 1. At 0.25
            // the left page gets alpha 0.75 and the right page 0.25. At exactly 0 the right page
            // is set fully opaque, so a page that later settles there is not left invisible.
            View left = findViewFromObject(position);
            View right = findViewFromObject(position + 1);
            if (left != null) {
                left.setAlpha(1 - offset);
            }
            if (right != null) {
                right.setAlpha(offset == 0 ? 1 : offset);
            }
        }
        // The Standard effect is the plain ViewPager slide: no further transformation.
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
