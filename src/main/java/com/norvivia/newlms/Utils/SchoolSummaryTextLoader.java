/*
 * Each method wraps the values in the chart library's data set, sets the axes, attaches the data
 * and redraws. The loader keeps no chart state of its own, so one shared instance serves every
 * screen and every chart.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

/**
 * Fills the summary charts of the analytics screens: line charts of daily counts and the bar chart
 * of a poll's votes.
 */
public class SchoolSummaryTextLoader {
    private static SchoolSummaryTextLoader instance;

    public static SchoolSummaryTextLoader getInstance() {
        // Created on the first call and returned on every later one.
        if (instance == null) instance = new SchoolSummaryTextLoader();
        return instance;
    }

    /**
     * Shows the values as one line labelled label, with the vertical axis running from yMinimum to
     * yMaximum in yLabelCount labels, and the horizontal axis labelled by xFormatter.
     */
    public void setUpLineChart(Context context, LineChart chart, ArrayList<Entry> values, String label,
                               float yMaximum, float yMinimum, IAxisValueFormatter xFormatter, int yLabelCount) {
        LineDataSet dataSet = new LineDataSet(values, label);
        chart.getXAxis().setValueFormatter(xFormatter);
        chart.getAxisLeft().setAxisMinimum(yMinimum);
        chart.getAxisLeft().setAxisMaximum(yMaximum);
        chart.getAxisLeft().setLabelCount(yLabelCount);
        // setData replaces whatever the chart showed before, so a second call shows only the new
        // line rather than adding one; invalidate then redraws the chart.
        chart.setData(new LineData(dataSet));
        chart.invalidate();
    }

    /**
     * Shows one bar per entry, labelled label, with the bars named by xFormatter (for a poll,
     * "Option A" to "Option E"); the vertical axis starts at zero.
     */
    public void setUpBarChart(Context context, BarChart barChart, ArrayList<BarEntry> values, String label,
                              IAxisValueFormatter xFormatter) {
        // label names the data set as a whole, while xFormatter turns each bar's x value into that
        // bar's name.
        BarDataSet dataSet = new BarDataSet(values, label);
        barChart.getXAxis().setValueFormatter(xFormatter);
        barChart.getAxisLeft().setAxisMinimum(0f);
        barChart.setData(new BarData(dataSet));
        // Without invalidate the new bars would only appear at the view's next redraw.
        barChart.invalidate();
    }
}
