/*
 * Draws a pie chart from parallel arrays of values and names, with each slice sweeping its share
 * of 360 degrees clockwise from the top and its label placed just outside the middle of the slice.
 * setData only stores the arrays, and start triggers the redraw.
 */
package com.zenmevel.widget.statisticalchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenmevel.util.AppUtil;

/**
 * 饼图：各项按占比画成扇形，名称和百分比写在扇形外侧
 */
public class PinChart extends View {
    /**
     * Slice colours cycle by index, so a sixth value reuses the first colour.
     */
    private static final int[] COLORS = {Color.parseColor("#4A90E2"), Color.parseColor("#FF9800"),
            Color.parseColor("#8BC34A"), Color.parseColor("#E91E63"), Color.parseColor("#9C27B0")};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] values = new float[0];
    private String[] names = new String[0];
    private int flag;

    public PinChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.parseColor("#677077"));
        textPaint.setTextSize(AppUtil.sp2px(context, 12));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(float[] values, String[] names) {
        this.values = values;
        this.names = names;
    }

    public void start(int flag) {
        this.flag = flag;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sum = 0;
        for (float value : values) {
            sum += value;
        }
        // An empty array or a total of zero or less draws nothing, which also keeps the divisions
        // below from using a zero sum.
        if (sum <= 0) {
            return;
        }
        // Leaves two text heights of margin for the outside labels; a 300 by 400 px view with 24
        // px text gets a radius of 102.
        float radius = Math.min(getWidth(), getHeight()) / 2f - textPaint.getTextSize() * 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is the top, because drawArc measures clockwise from three o'clock.
        float angle = -90;
        for (int i = 0; i < values.length; i++) {
            // Values 1 and 3 sweep 90 and 270 degrees.
            float sweep = values[i] / sum * 360;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, angle, sweep, true, paint);
            // Mid-angle of the slice; the label centre sits one text height beyond the rim along
            // it.
            double middle = Math.toRadians(angle + sweep / 2);
            float labelRadius = radius + textPaint.getTextSize();
            // names needs at least as many entries as values; each percentage is rounded on its
            // own, so 1, 1, 1 show 33% each.
            canvas.drawText(names[i] + " " + Math.round(values[i] / sum * 100) + "%",
                    cx + (float) Math.cos(middle) * labelRadius, cy + (float) Math.sin(middle) * labelRadius, textPaint);
            angle += sweep;
        }
    }
}
