// Stand-in for MPAndroidChart's BarChart: draws each entry as a bar up from the bottom of the value range,
// with its value above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawDataSet(Canvas canvas, DataSet<? extends Entry> set, RectF area) {
        seriesPaint.setStyle(Paint.Style.FILL);
        // Bars are always 0.8 x units wide in this stub, while MPAndroidChart's BarData defaults
        // to 0.85 and lets the width be set.
        float halfBar = (xToPixel(minX + 0.4f, area) - xToPixel(minX, area));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : set.getValues()) {
            float x = xToPixel(e.getX(), area);
            float top = yToPixel(minY + (e.getY() - minY) * phase, area);
            float bottom = yToPixel(minY, area);
            canvas.drawRect(x - halfBar, Math.min(top, bottom), x + halfBar, Math.max(top, bottom), seriesPaint);
            canvas.drawText(e.getY() == Math.round(e.getY()) ? String.valueOf(Math.round(e.getY())) : String.valueOf(e.getY()), x, Math.min(top, bottom) - textPaint.getTextSize() / 3, textPaint);
        }
    }
}
