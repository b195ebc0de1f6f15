// Stand-in for MPAndroidChart's YAxis: the vertical axis of a chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
