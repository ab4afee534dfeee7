/*
 * The same chart as LineChartNewView under a second class name, with only the attribute
 * constructor.
 */
package com.zenmevel.widget.statisticalchart;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 健康页近7天的折线图：与 LineChartNewView 同一个图表
 */
public class LineChartView extends LineChartNewView {

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
