/*
 * A LinearLayout that the user can drag with one finger, kept inside the activity's width and
 * height. Every constructor calls init, which makes the view its own touch listener, so each touch
 * goes through the static DragVideoLayout. Other views can also call that method directly. The
 * grab offset is kept in static fields, so all callers share one value.
 */
package com.norvivia.newlms.SmartLesson;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norvivia.newlms.ManagedActivity;

public class DraggableView extends LinearLayout implements View.OnTouchListener {
    public DraggableView(Context context) {
        super(context);
        init(context);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    void init(Context context) {
        setOnTouchListener(this);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        return DragVideoLayout(view, motionEvent);
    }

    /**
     * Offset from the finger's raw screen position to the view's x and y. It is set on ACTION_DOWN
     * and reused on each ACTION_MOVE, so the view keeps the point where it was grabbed.
     */
    static float dX, dY;
    static int lastAction;

    /**
     * Returns true for down, move and up, so the rest of the gesture keeps arriving here; any
     * other action returns false.
     */
    public static boolean DragVideoLayout(View view, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // Example: a view at x=100 touched at raw x=150 gives dX=-50; a move to raw x=200
                // then places it at x=150.
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                lastAction = MotionEvent.ACTION_DOWN;
                break;

            case MotionEvent.ACTION_MOVE:
                view.setY(event.getRawY() + dY);
                view.setX(event.getRawX() + dX);
                // Any coordinate below 1, not only a negative one, snaps to 0.
                if (view.getX() < 1) {
                    view.setX(0);
                }
                if (view.getY() < 1) {
                    view.setY(0);
                }
                // keep the view inside the activity's bounds
                int width = ManagedActivity.getInstance().getWidth() - view.getWidth();
                // The largest allowed coordinate is the activity size minus the view size, e.g.
                // width 1080 and view width 300 caps x at 780. This check runs after the clamp to
                // 0, so a view larger than the activity ends up at a negative position.
                int height = ManagedActivity.getInstance().getHeight() - view.getHeight();
                if (view.getX() > width) {
                    view.setX(width);
                }
                if (view.getY() > height) {
                    view.setY(height);
                }
                Log.d("asdfasjflkajsdfasd", view.getX() + ">>>>" + ManagedActivity.getInstance().getWidth() + ">>>>" + width);
                lastAction = MotionEvent.ACTION_MOVE;
                break;

            case MotionEvent.ACTION_UP:
                // NO-OP
                break;

            default:
                return false;
        }
        return true;
    }
}
