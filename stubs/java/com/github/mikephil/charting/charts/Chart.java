// Stand-in for MPAndroidChart's Chart: the base of the chart views; holds the data and the axes, works out
// the value ranges, draws the axes, their labels and a legend, and leaves the series to LineChart/BarChart.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint seriesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    /**
     * Only a left axis exists in this stub, while MPAndroidChart's bar and line charts also draw a
     * right y axis by default, reached through getAxisRight.
     */
    private final YAxis axisLeft = new YAxis();
    private T data;
    /** Share of the values drawn, 0..1, raised by animateXY. */
    protected float phase = 1f;
    protected float minX, maxX, minY, maxY;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * density);
        seriesPaint.setStrokeWidth(2 * density);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Grows the values from nothing to their full size over the given milliseconds. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // A single phase runs over the longer of the two durations and only scales the values'
        // heights, while MPAndroidChart animates the x and y phases separately, each over its own
        // duration.
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private boolean computeRanges() {
        boolean any = false;
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        float lowY = 0f, highY = 0f;
        if (data != null) {
            for (DataSet<? extends Entry> set : data.getDataSets()) {
                for (Entry e : set.getValues()) {
                    any = true;
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                    lowY = Math.min(lowY, e.getY());
                    highY = Math.max(highY, e.getY());
                }
            }
        }
        if (!any) {
            return false;
        }
        minX = xAxis.getAxisMinimum(minX);
        maxX = xAxis.getAxisMaximum(maxX);
        minY = axisLeft.getAxisMinimum(lowY);
        maxY = axisLeft.getAxisMaximum(highY);
        if (maxY <= minY) {
            maxY = minY + 1f;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!computeRanges()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float textHeight = textPaint.getTextSize();
        int yLabels = axisLeft.getLabelCount();
        float labelWidth = 0;
        for (int i = 0; i < yLabels; i++) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(axisLeft.format(minY + (maxY - minY) * i / (yLabels - 1))));
        }
        RectF area = new RectF(getPaddingLeft() + labelWidth + textHeight,
                getPaddingTop() + textHeight * 2, getWidth() - getPaddingRight() - textHeight,
                getHeight() - getPaddingBottom() - textHeight * 2);
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        canvas.drawLine(area.left, area.top, area.left, area.bottom, axisPaint);
        canvas.drawLine(area.left, area.bottom, area.right, area.bottom, axisPaint);

        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < yLabels; i++) {
            float value = minY + (maxY - minY) * i / (yLabels - 1);
            canvas.drawText(axisLeft.format(value), area.left - textHeight / 2, yToPixel(value, area) + textHeight / 3, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        float lastLabelEnd = -Float.MAX_VALUE;
        for (Entry e : getData().getDataSets().get(0).getValues()) {
            String label = xAxis.format(e.getX());
            float x = xToPixel(e.getX(), area);
            float half = textPaint.measureText(label) / 2;
            if (x - half > lastLabelEnd) {
                // The x labels go below the plot area here, while MPAndroidChart's XAxis puts them
                // on top unless its position is changed.
                canvas.drawText(label, x, area.bottom + textHeight * 1.3f, textPaint);
                lastLabelEnd = x + half + textHeight / 2;
            }
        }

        float legendX = area.left;
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (DataSet<? extends Entry> set : getData().getDataSets()) {
            seriesPaint.setStyle(Paint.Style.FILL);
            seriesPaint.setColor(set.getColor());
            canvas.drawRect(legendX, textHeight * 0.4f, legendX + textHeight, textHeight * 1.4f, seriesPaint);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, legendX + textHeight * 1.5f, textHeight * 1.3f, textPaint);
            legendX += textHeight * 3 + textPaint.measureText(label);
        }
        for (DataSet<? extends Entry> set : getData().getDataSets()) {
            seriesPaint.setColor(set.getColor());
            drawDataSet(canvas, set, area);
        }
    }

    /** Draws one series inside the plot area. */
    protected abstract void drawDataSet(Canvas canvas, DataSet<? extends Entry> set, RectF area);

    /** Horizontal room kept at each end of the x range (bars need half a bar width). */
    protected float xPadding() {
        return 0.5f;
    }

    protected float xToPixel(float x, RectF area) {
        float low = minX - xPadding();
        float high = maxX + xPadding();
        return area.left + (x - low) / (high - low) * area.width();
    }

    protected float yToPixel(float y, RectF area) {
        return area.bottom - (y - minY) / (maxY - minY) * area.height();
    }
}
