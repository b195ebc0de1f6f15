/*
 * Forwards every scroll change to one listener, which may be null and is then skipped, so another
 * view can follow the editor's scroll position.
 */
package com.norvivia.newlms.NoteManager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view around the note editor; it tells its listener whenever it scrolls.
 */
public class EditScrollView extends ScrollView {
    private OnScrollChangedListener onScrollChangedListener;

    public EditScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The view's own scroll handling runs first, and the listener is only told afterwards.
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int currentHorizontal, int currentVertical, int oldHorizon, int oldVertical);
    }
}
