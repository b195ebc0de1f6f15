// Stand-in for the SlidingUpPanel library's SlidingUpPanelLayout: its first child is the main content, its
// second child a panel that shows "panel height" pixels at the bottom when collapsed and the whole panel
// when expanded (or anchored); dragging the panel moves it, and listeners hear the offset and state changes.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private PanelState state = PanelState.COLLAPSED;
    private int panelHeight;
    private View scrollableView;
    /** How far the panel is open: 0 collapsed, 1 fully expanded. */
    private float slideOffset;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        panelHeight = Math.round(68 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        // A null or DRAGGING state is silently ignored here, whereas the library's layout throws
        // IllegalArgumentException for it.
        if (newState == null || newState == PanelState.DRAGGING) {
            return;
        }
        float offset = newState == PanelState.EXPANDED || newState == PanelState.ANCHORED ? 1f
                : newState == PanelState.HIDDEN ? -1f : 0f;
        // The panel jumps straight to its new position, whereas the library's layout animates it
        // there and reports slide offsets along the way.
        applyOffset(offset);
        changeState(newState);
    }

    public void setPanelHeight(int height) {
        this.panelHeight = height;
        requestLayout();
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    /** The view inside the panel that scrolls; while it can scroll up, a downward drag scrolls it instead. */
    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void changeState(PanelState newState) {
        if (newState == state) {
            return;
        }
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener l : new ArrayList<>(listeners)) {
            l.onPanelStateChanged(panel(), previous, newState);
        }
    }

    private void applyOffset(float offset) {
        slideOffset = offset;
        requestLayout();
        for (PanelSlideListener l : new ArrayList<>(listeners)) {
            l.onPanelSlide(panel(), offset);
        }
    }

    /** Top of the panel for the current offset. */
    private int panelTop() {
        View panel = panel();
        int height = getMeasuredHeight() - getPaddingBottom();
        if (panel == null) {
            return height;
        }
        if (slideOffset < 0) {
            return height;
        }
        int collapsedTop = height - panelHeight;
        int expandedTop = height - panel.getMeasuredHeight();
        return Math.round(collapsedTop + (expandedTop - collapsedTop) * slideOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childHeight = innerHeight;
            if (i == 0) {
                childHeight = innerHeight - (state == PanelState.HIDDEN ? 0 : panelHeight);
            } else if (child.getLayoutParams().height >= 0) {
                childHeight = Math.min(child.getLayoutParams().height, innerHeight);
            }
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int top = i == 1 ? panelTop() : getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = panel();
        if (panel == null || state == PanelState.HIDDEN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downOffset = slideOffset;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                boolean onPanel = downY >= panel.getTop();
                boolean innerScrolls = scrollableView != null && dy > 0 && scrollableView.canScrollVertically(-1);
                if (onPanel && !innerScrolls && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = panel();
        if (panel == null || !dragging) {
            return false;
        }
        int range = Math.max(1, panel.getMeasuredHeight() - panelHeight);
        float offset = Math.max(0f, Math.min(1f, downOffset - (ev.getY() - downY) / range));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                applyOffset(offset);
                changeState(PanelState.DRAGGING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // On release, the new state depends only on how far the panel moved from where the
                // drag began, not on the fling speed that the library's layout also weighs.
                setPanelState(offset > downOffset ? (offset > 0.1f ? PanelState.EXPANDED : PanelState.COLLAPSED)
                        : (offset < 0.9f ? PanelState.COLLAPSED : PanelState.EXPANDED));
                return true;
            default:
                return true;
        }
    }
}
