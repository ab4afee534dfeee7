/*
 * Draws a bar chart with a grey x axis line, grey grid lines with right-aligned ySteps labels on
 * the left, one bar per aniProgress value scaled against maxValue, and centred xWeeks labels
 * underneath. Callers fill the chart through the setters, and onDraw renders nothing while xWeeks
 * is empty. The xWeeks count sets the column width that onDraw and onTouchEvent both use. A tap
 * inside a column marks that column in the text array and triggers a redraw, and onDraw then
 * prints that column's value above its bar.
 */
package com.zenmevel.widget.statisticalchart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenmevel.R;

public class HistogramNewView extends View {
    private Paint xLinePaint, hLinePaint, titlePaint;
    private Bitmap bitmap;
    private Paint paint;
    private String[] ySteps;
    private String[] xWeeks;
    /**
     * Per-column tap markers: an entry equal to TRUE means that column's value is printed;
     * onTouchEvent leaves at most one entry set because its column ranges do not overlap.
     */
    private int[] text;
    private float[] aniProgress;
    private final int TRUE = 1;
    /**
     * Value that fills the whole plot height; with the default 10000, a value of 5000 draws a
     * half-height bar.
     */
    private float maxValue = 10000;
    /**
     * Pixel sizes computed from dp when the object is built; rectWith is recomputed and clamped on
     * every draw.
     */
    private int leftWidh = dp2px(25), rightWidh = dp2px(25), rectWith = dp2px(30);
    public HistogramNewView(Context context) {
        super(context);
        init();
    }

    public HistogramNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setySteps(String[] ySteps) {
        this.ySteps = ySteps;
    }

    public void setxWeeks(String[] xWeeks) {
        this.xWeeks = xWeeks;
        // Resizes the tap markers to the new column count, which also clears any earlier
        // selection.
        this.text = new int[xWeeks.length];
    }

    public void setAniProgress(float[] aniProgress) {
        this.aniProgress = aniProgress;
    }

    public void init() {
        ySteps = new String[0];
        xWeeks = new String[0];
        text = new int[]{0, 0, 0, 0, 0, 0, 0};
        aniProgress = new float[0];
        xLinePaint = new Paint();
        hLinePaint = new Paint();
        titlePaint = new Paint();
        paint = new Paint();
        titlePaint.setColor(Color.parseColor("#797979"));
        xLinePaint.setColor(Color.LTGRAY);
        hLinePaint.setColor(Color.LTGRAY);
        // Default bar fill, stretched to each bar rectangle; setRectBitmap replaces it.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_green_bg);
    }

    private int flag;

    public void start(int flag) {
        this.flag = flag;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (xWeeks.length == 0) {
            return;
        }
        int width = getWidth();
        // Reserves 30dp at the bottom for the x labels; the axis line sits 3dp below this height.
        int height = getHeight() - dp2px(30);
        canvas.drawLine(leftWidh, height + dp2px(3), width - rightWidh, height + dp2px(3), xLinePaint);
        int leftHeight = height - dp2px(3);
        // Spacing between ySteps labels: 5 labels over a leftHeight of 400 px gives 100 px, so
        // label baselines fall at 13dp plus 0, 100, 200, 300 and 400 px.
        int hPerHeight = leftHeight / (ySteps.length - 1);
        hLinePaint.setTextAlign(Paint.Align.CENTER);
        int i;
        // One grid line per gap between labels, so there is one fewer line than labels.
        for (i = 0; i < ySteps.length - 1; i++) {
            canvas.drawLine(leftWidh, dp2px(10) + i * hPerHeight, width - rightWidh, dp2px(10) + i * hPerHeight, hLinePaint);
        }
        titlePaint.setTextAlign(Paint.Align.RIGHT);
        titlePaint.setTextSize(sp2px(12));
        titlePaint.setAntiAlias(true);
        titlePaint.setStyle(Paint.Style.FILL);
        for (i = 0; i < ySteps.length; i++) {
            canvas.drawText(ySteps[i], leftWidh - dp2px(5), dp2px(13) + i * hPerHeight, titlePaint);
        }

        int xAxisLength = width - leftWidh - rightWidh;

        int step;
        if (xWeeks.length == 0) {
            step = dp2px(30);
        } else {
            // Equal integer share of the space between the margins, e.g. 700 px across 7 labels
            // gives a step of 100.
            step = xAxisLength / xWeeks.length;
        }

        if (aniProgress != null && aniProgress.length > 0) {
            for (i = 0; i < aniProgress.length; i++) {
                float value = aniProgress[i];

                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(sp2px(12));
                paint.setColor(Color.parseColor("#797979"));
                Rect rect = new Rect();
                rectWith = dp2px(30);
                // Bars are 30dp wide unless that would leave less than 7dp of gap in the column,
                // in which case they shrink to step minus 7dp.
                if (rectWith > step - dp2px(7)) {
                    rectWith = step - dp2px(7);
                }
                // Centres the bar in its column: with step 100 and width 80, distance is 10, so
                // bar 2 spans 210 to 290 past the left margin.
                int distance = (step - rectWith) / 2;
                rect.left = step * i + leftWidh + distance;
                rect.right = rectWith + rect.left;
                // rh is the empty space above the bar: value 2500 of 10000 on a 400 px plot gives
                // rh 300, and the bar bottom sits on the axis line.
                int rh = (int) (leftHeight - leftHeight * (value / maxValue));
                rect.top = dp2px(10) + rh;
                rect.bottom = dp2px(3) + height;

                // Zero values draw no bar, but a selected column still gets its value label.
                if (value != 0) {
                    canvas.drawBitmap(bitmap, null, rect, paint);
                }
                if (text[i] == TRUE) {
                    // The label is the float as Java prints it, such as 2500.0, centred across the
                    // column with its baseline 2dp above the bar top.
                    float txtWidth = paint.measureText(value + "");
                    float dis = (step - txtWidth) / 2;

                    canvas.drawText(value + "", leftWidh + step * i + dis, dp2px(8) + rh, paint);
                }
            }
        }

        for (i = 0; i < xWeeks.length; i++) {
            float txtWidth = titlePaint.measureText(xWeeks[i]);
            // titlePaint is right-aligned, so x is the text's right edge; adding txtWidth to half
            // the spare space centres the label in its column.
            float distance = (step - txtWidth) / 2 + txtWidth;
            canvas.drawText(xWeeks[i], leftWidh + step * i + distance, height + dp2px(20), titlePaint);
        }
    }

    /**
     * Rounds to the nearest pixel using screen density, e.g. 25dp at density 2.0 gives 50 px.
     */
    private int dp2px(int value) {
        float v = getContext().getResources().getDisplayMetrics().density;
        return (int) (((float) value) * v + 0.5f);
    }

    /**
     * Same rounding with the font-scaled density, so text follows the user's font size setting.
     */
    private int sp2px(int value) {
        float v = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (((float) value) * v + 0.5f);
    }

    public void setRectBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int xAxisLength = getWidth() - leftWidh - rightWidh;

        int step;
        if (xWeeks.length == 0) {
            step = dp2px(30);
        } else {
            step = xAxisLength / xWeeks.length;
        }

        int x = (int) event.getX();
        for (int i = 0; i < xWeeks.length; i++) {
            // Strict bounds: a tap exactly on a column edge or inside a margin matches no column
            // and leaves the previous selection unchanged.
            if (x > step * i + leftWidh && x < step * (i + 1) + leftWidh) {
                text[i] = TRUE;
                for (int j = 0; j < text.length; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }
                // invalidate may only be called on the UI thread; from any other thread the redraw
                // is posted instead.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
