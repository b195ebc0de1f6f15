/*
 * Wraps one anti-aliased, round-capped stroke Paint and also keeps its colour as "#RRGGBB" text
 * and its width as a float. Each setter updates the Paint and the mirrored value together.
 */
package com.obrolin.touchdraw;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * The paint a stroke of TouchDrawView is drawn with: a colour (kept as "#RRGGBB" text, which
 * TouchDrawView parses back with Color.parseColor) and a stroke width.
 */
public class Pen {
    private static final float DEFAULT_STROKE_WIDTH = 6f;

    private final Paint paint;
    private String paint_color = "#000000";
    private float stroke_width = DEFAULT_STROKE_WIDTH;

    public Pen() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Matches the "#000000" text default, so both forms of the colour agree before any setter
        // is called.
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(stroke_width);
    }

    public Paint getPen() {
        return paint;
    }

    public String getPaint_color() {
        return paint_color;
    }

    /**
     * Keeps the colour with its alpha on the paint and as "#RRGGBB" text.
     */
    public void setPaint_color(int color) {
        paint.setColor(color);
        // Only the low 24 bits are formatted; for example 0x80FF0000 gives "#FF0000", so the text
        // drops the alpha that the paint keeps.
        paint_color = String.format("#%06X", (0xFFFFFF & color));
    }

    public float getStroke_width() {
        return stroke_width;
    }

    public void setStrokeWidth(float width) {
        stroke_width = width;
        paint.setStrokeWidth(width);
    }
}
