/*
 * Formats chart axis labels as the nearest whole number: 2.6 becomes "3", and a half rounds up, so
 * 2.5 also becomes "3".
 */
package com.norvivia.newlms.Utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Labels the day axis of the monthly charts: the entries are numbered from 1, one a day, so the
 * label is the whole number ("3.0" becomes "3").
 */
public class MyAxisValueFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.valueOf(Math.round(value));
    }
}
