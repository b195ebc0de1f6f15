package com.norvivia.newlms.Game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

/**
 * A player's token on the snake-and-ladder board. It walks to a square in a slide animation, then
 * follows the ladder or snake found there; the listener hears when it stops. Reaching square 100
 * completes the stage.
 */
public class PlayerObject extends AppCompatImageView {

    private static final int SIZE_DP = 24;
    private static final long STEP_DURATION = 400;

    SnakeGameActivity activity;
    private String uniqueId = "";
    private boolean isMine = false;
    private int currentPosition = 1;
    private OnPlayerDestinationReachedListener onPlayerDestinationReachedListener;
    /**
     * Squares still to walk to, in order; the token is moving while this is not empty.
     */
    private final ArrayList<Integer> pendingMoves = new ArrayList<>();
    private boolean isMoving = false;

    public PlayerObject(Context context) {
        super(context);
        int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new RelativeLayout.LayoutParams(size, size));
    }

    /**
     * Puts the token back on square 1 of the activity's board.
     */
    public void init(SnakeGameActivity snakeGameActivity) {
        this.activity = snakeGameActivity;
        pendingMoves.clear();
        isMoving = false;
        animate().cancel();
        currentPosition = 1;
        // The board may not be laid out yet; placing waits for it.
        activity.parentLayout.post(() -> place(currentPosition));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void place(int square) {
        Coordinate coordinate = Coordinate.getCoordinateFromPoint(activity.parentLayout, square);
        setTranslationX(coordinate.getxAxis());
        setTranslationY(coordinate.getyAxis());
    }

    /**
     * Walks to the square. A move past 100 is not made (the token stays and the listener is told
     * at once); square 100 ends the stage.
     */
    public void moveplayer(int destination) {
        if (destination > 100 || destination < 1) {
            queue(currentPosition);
            return;
        }
        currentPosition = destination;
        queue(destination);
    }

    /**
     * Applied after an answer: a right answer takes the ladder or snake at the square reached; a
     * wrong one, from stage 3 on, sends the token back by the last roll.
     */
    public void modifier(boolean answer) {
        if (answer) {
            int next = followSnakeOrLadder(currentPosition);
            if (next != currentPosition) {
                currentPosition = next;
                queue(next);
            }
        } else if (activity.stage > 2) {
            int back = Math.max(1, currentPosition - activity.lastGenerated);
            if (back != currentPosition) {
                currentPosition = back;
                queue(back);
            }
        }
    }

    /**
     * The square a ladder foot or a snake head at this square leads to; the square itself when
     * there is neither.
     */
    private int followSnakeOrLadder(int square) {
        int[] ladderStart = activity.getLadderStart();
        int[] ladderEnd = activity.getLadderEnd();
        for (int i = 0; i < ladderStart.length && i < ladderEnd.length; i++) {
            if (ladderStart[i] == square) return ladderEnd[i];
        }
        int[] snakeHead = activity.getSnakehead();
        int[] snakeTail = activity.getSnaketail();
        for (int i = 0; i < snakeHead.length && i < snakeTail.length; i++) {
            if (snakeHead[i] == square) return snakeTail[i];
        }
        return square;
    }

    private void queue(int square) {
        pendingMoves.add(square);
        if (!isMoving) {
            nextMove();
        }
    }

    private void nextMove() {
        if (pendingMoves.isEmpty()) {
            isMoving = false;
            if (currentPosition == 100) {
                // The stage is won: the next board starts (updateStage puts the token back on 1).
                activity.stage++;
                activity.updateStage();
            }
            if (onPlayerDestinationReachedListener != null) {
                onPlayerDestinationReachedListener.onDestinationReached();
            }
            return;
        }
        isMoving = true;
        int square = pendingMoves.remove(0);
        Coordinate coordinate = Coordinate.getCoordinateFromPoint(activity.parentLayout, square);
        animate().translationX(coordinate.getxAxis())
                .translationY(coordinate.getyAxis())
                .setDuration(STEP_DURATION)
                .withEndAction(this::nextMove)
                .start();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId == null ? "" : uniqueId;
    }

    public boolean isMine() {
        return isMine;
    }

    /**
     * My token is blue, the others orange.
     */
    public void setIsMine(boolean isMine) {
        this.isMine = isMine;
        ShapeDrawable token = new ShapeDrawable(new OvalShape());
        token.getPaint().setColor(isMine ? Color.rgb(21, 101, 192) : Color.rgb(239, 108, 0));
        setImageDrawable(token);
    }

    public void setOnPlayerDestinationReachedListener(OnPlayerDestinationReachedListener onPlayerDestinationReachedListener) {
        this.onPlayerDestinationReachedListener = onPlayerDestinationReachedListener;
    }
}
