// Stand-in for MPAndroidChart's LineChart: draws each series as a line through its points, with a dot on
// each point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawDataSet(Canvas canvas, DataSet<? extends Entry> set, RectF area) {
        Path path = new Path();
        boolean first = true;
        float radius = seriesPaint.getStrokeWidth() * 1.5f;
        // No value labels are drawn at the points here, while MPAndroidChart draws them unless a
        // data set turns them off.
        for (Entry e : set.getValues()) {
            float x = xToPixel(e.getX(), area);
            float y = yToPixel(minY + (e.getY() - minY) * phase, area);
            if (first) {
                path.moveTo(x, y);
                first = false;
            } else {
                path.lineTo(x, y);
            }
            seriesPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, radius, seriesPaint);
        }
        seriesPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, seriesPaint);
    }
}
