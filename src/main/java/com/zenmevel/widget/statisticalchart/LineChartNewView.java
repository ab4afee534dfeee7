/*
 * Plots up to three series (text, text2, text3) as dotted polylines, or as vertical sticks when
 * type is 1, plus optional bitmap bars from textBar, over grid lines labelled from strY with strX
 * labels and a unit caption underneath. Grid lines and labels are drawn straight onto the view's
 * canvas, while bars, dots and lines go onto an offscreen bitmap the size of the view. Before that
 * bitmap is copied on top, everything right of preX plus 30dp is erased. start runs an 8-second
 * HistogramAnimation; when flag is 2 it sweeps preX from left to right and invalidates every
 * frame, revealing the series progressively, and otherwise it reveals the full width. Until the
 * animation has run, preX is 0, so only the leftmost 30dp of the layer shows.
 */
package com.zenmevel.widget.statisticalchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zenmevel.R;
import com.zenmevel.util.LogUtil;

public class LineChartNewView extends View {
    /**
     * Y labels listed from the top row down; only their count affects layout, since heights come
     * from maxValue.
     */
    private int[] strY = {160, 140, 120, 80, 40, 0};

    private String color1 = "#ffffdf00";
    private String color2 = "#ff90ff00";
    private String color3 = "#ffff7200";
    private String unit = "";
    /**
     * Sample values shown until setText replaces them.
     */
    private float[] text = {90, 75, 75, 60, 100, 95, 110};

    private float[] text2;
    private float[] text3;

    private Paint hLinePaint, titlePaint, linePaint, paint, unitPaint, rectPaint;
    /**
     * 1 draws each value as a vertical stick from the baseline; any other value joins the points
     * into a line.
     */
    private int type = 0;
    /**
     * Offscreen layer, rebuilt on every draw so erasing from earlier frames does not carry over.
     */
    private Bitmap mBitmap;
    private Bitmap bitmap;

    public LineChartNewView(Context context) {
        super(context);
        init(context, null);
    }

    public LineChartNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        ani = new HistogramAnimation();
        // Length of the left-to-right reveal in milliseconds.
        ani.setDuration(8000);
        rectPaint = new Paint();
        titlePaint = new Paint();
        unitPaint = new Paint();
        unitPaint.setTextSize(sp2px(10));
        unitPaint.setColor(Color.parseColor("#FFFFFFFF"));
        LogUtil.i("LineChart-->init");
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue2_bg);

    }

    private String[] strX = {"x", "x", "x", "x", "x", "x", "x"};
    /**
     * Value mapped to the top of the chart; 80 of 160 on a 600 px chart puts the point at y 300.
     */
    private int maxValue = 160;
    private float[] textBar;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight() - dp2px(50);
        linePaint = new Paint();
        paint = new Paint();
        titlePaint.setAntiAlias(true);
        Rect bounds = new Rect();

        hLinePaint = new Paint();
        int leftX = dp2px(30);
        int leftValue = dp2px(40);
        int bottomY = dp2px(30);

        // Bottom of the plot: the view height minus 30dp for the x labels.
        int heightChart = getHeight() - bottomY;
        int widthChart = getWidth() - leftX;
        // Columns sit a fixed 45dp apart rather than being fitted to the width, so a long series
        // can run past the right edge.
        int perWidth = dp2px(45);
        // Rows divide the chart height evenly by the strY count; label i sits on the line at (i+1)
        // times hPerHeight.
        int hPerHeight = heightChart / strY.length;
        rectPaint.setColor(Color.WHITE);
        Path path = new Path();
        // A bitmap cannot be created with a zero dimension, so nothing is drawn before the view
        // has been laid out.
        if (getWidth() > 0 && getHeight() > 0) {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mBitmap);
            if (textBar != null) {
                // 画出柱状图
                for (int i = 0; i < textBar.length; i++) {
                    // Bar centres use the same x as points of the same index, so bars line up
                    // under the dots.
                    x = i * perWidth + leftX + leftValue + dp2px(8);
                    y = heightChart - textBar[i] * heightChart / maxValue;
                    Rect rect = new Rect();
                    rectWith = dp2px(30);
                    rect.left = (int) (x - rectWith / 2);
                    rect.right = (int) (x + rectWith / 2);
                    // The bar top is scaled against height, which reserves 50dp: value 80 of 160
                    // on a height of 500 gives rh 250, so the top sits 10dp plus 250 px down.
                    int rh = (int) (height - height * (textBar[i] / maxValue));
                    rect.top = dp2px(10) + rh;

                    // Bars stand on the lowest grid line.
                    rect.bottom = ((int) (strY.length * hPerHeight));
                    if (textBar[i] != 0) {
                        mCanvas.drawBitmap(bitmap, null, rect, null);// 在Y軸正對的X軸上畫圖表裡的圖片
                    }
                }
            }


            for (int i = 0; i < strY.length; i++) {
                hLinePaint.setTextAlign(Paint.Align.CENTER);

                hLinePaint.setColor(Color.parseColor("#FFE2E2E2"));
                hLinePaint.setStrokeWidth(1);
                y = (i + 1) * hPerHeight;
                // Grid lines run from 5dp to the full width, under every label.
                canvas.drawLine(dp2px(5), y, getWidth(), y, hLinePaint);
            }
            for (int i = 0; i < strY.length; i++) {
                // 繪製左側Y軸數值
                y = (i + 1) * hPerHeight;

                titlePaint.setTextSize(sp2px(12));
                titlePaint.setColor(Color.parseColor("#FFFFFFFF"));
                titlePaint.getTextBounds(strY[i] + "", 0, (strY[i] + "").length(),
                        bounds);
                // Labels start a third of the way into the left margin, 2dp above their grid line.
                canvas.drawText(strY[i] + "", leftX / 3, y - dp2px(2), titlePaint);
            }
            if (unit != null) {
                // Caption placed at the left of the x label row.
                canvas.drawText(unit, dp2px(5), heightChart + dp2px(17), unitPaint);
            }

            final Paint paintText = new Paint();
            // Labels are drawn per value of text, up to the number of entries in strX.
            for (int i = 0; text != null && i < text.length && i < strX.length; i++) {
                // Measured with a default Paint; half the width shifts the label right of the
                // column x.
                float strwidth = paintText.measureText(strX[i], 0, strX[i].length());

                LogUtil.i("lineChart-->strwidth:" + strwidth);
                x = i * perWidth + leftX + leftValue + strwidth / 2;
                // 繪製底部X軸標值
                canvas.drawText(strX[i], x, heightChart + dp2px(17), titlePaint);
            }
            if (text != null) {
                for (int i = 0; i < text.length; i++) {
                    x = i * perWidth + leftX + leftValue + dp2px(8);
                    // Screen y grows downward, so maxValue maps to 0 and 0 maps to heightChart.
                    y = heightChart - text[i] * heightChart / maxValue;
                    if (type == 1) {
                        path.moveTo(x, heightChart);
                        path.lineTo(x, y);
                    } else {
                        // The first point starts a new contour and later points extend it.
                        if (i == 0) {
                            path.moveTo(x, y);
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                    linePaint.setColor(Color.parseColor(color1));
                    linePaint.setAntiAlias(true);
                    paint.setColor(Color.parseColor(color1));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp2px(1));
                    paint.setAntiAlias(true);
                    linePaint.setStyle(Paint.Style.FILL);
                    linePaint.setStrokeWidth(dp2px(5));
                    // 3dp dot marking each point.
                    mCanvas.drawCircle(x, y, dp2px(3), linePaint);
                    // DST_OVER paints the path only behind pixels already in the layer, so lines
                    // stay under the dots and bars.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                    // The whole path so far is redrawn after each new point.
                    mCanvas.drawPath(path, paint);
                }
            }

            // path is not reset between series: each series adds its own contours, and DST_OVER
            // keeps the colour painted first wherever contours overlap.
            if (text2 != null) {
                for (int i = 0; i < text2.length; i++) {
                    x = i * perWidth + leftX + leftValue + dp2px(8);
                    y = heightChart - text2[i] * heightChart / maxValue;
                    if (type == 1) {
                        path.moveTo(x, heightChart);
                        path.lineTo(x, y);
                    } else {
                        if (i == 0) {
                            path.moveTo(x, y);
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                    linePaint.setColor(Color.parseColor(color2));
                    linePaint.setAntiAlias(true);
                    paint.setColor(Color.parseColor(color2));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp2px(1));
                    paint.setAntiAlias(true);
                    linePaint.setStyle(Paint.Style.FILL);
                    linePaint.setStrokeWidth(dp2px(5));
                    mCanvas.drawCircle(x, y, dp2px(3), linePaint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                    mCanvas.drawPath(path, paint);
                }
            }
            if (text3 != null) {
                for (int i = 0; i < text3.length; i++) {
                    x = i * perWidth + leftX + leftValue + dp2px(8);
                    y = heightChart - text3[i] * heightChart / maxValue;
                    if (type == 1) {
                        path.moveTo(x, heightChart);
                        path.lineTo(x, y);
                    } else {
                        if (i == 0) {
                            path.moveTo(x, y);
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                    linePaint.setColor(Color.parseColor(color3));
                    linePaint.setAntiAlias(true);
                    paint.setColor(Color.parseColor(color3));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp2px(1));
                    paint.setAntiAlias(true);
                    linePaint.setStyle(Paint.Style.FILL);
                    linePaint.setStrokeWidth(dp2px(5));
                    mCanvas.drawCircle(x, y, dp2px(3), linePaint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                    mCanvas.drawPath(path, paint);
                }
            }

            // 擦除動畫進度右側的部分
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setStyle(Paint.Style.FILL);
            // The 30dp lead keeps the first column visible at the start: with preX 0 at density 2,
            // everything from x 60 to the right edge is cleared.
            float rightX1 = preX + dp2px(30);
            mCanvas.drawRect(rightX1, 0, getWidth(), getHeight(), paint);
            // The layer is composed over the grid and labels already drawn on the canvas.
            canvas.drawBitmap(mBitmap, 0, 0, null);

        }
    }

    /**
     * dp to whole pixels, rounded half up.
     */
    private int dp2px(int value) {
        float v = getContext().getResources().getDisplayMetrics().density;
        return (int) (((float) value) * v + 0.5f);
    }

    /**
     * sp to pixels, following the user's font scale.
     */
    private int sp2px(int s) {
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (s * scale + 0.5f);
    }

    private HistogramAnimation ani;
    /**
     * 2 selects the animated reveal in HistogramAnimation.
     */
    private int flag;
    /**
     * Bar width in pixels, reset to 30dp on every draw.
     */
    private int rectWith = dp2px(30);// bar重新設置寬
    private boolean prepareFinish;

    public void start(int flag) {
        // applyTransformation reads flag on each frame, so the mode applies to the frames drawn
        // from then on.
        startAnimation(ani);
        this.flag = flag;
    }

    public void setY(int[] datas) {
        // Changing the label count changes the row height and where the bars end.
        strY = datas;
    }

    public void setX(String[] datas) {
        strX = datas;
    }

    public void setMaxValue(int max) {
        maxValue = max;
    }

    public void setColor(String color) {
        // Only the first series colour can be changed.
        color1 = color;
    }


    public void setUnit(String str) {
        unit = str;
    }

    public void setText(float[] datas) {
        text = datas;
    }

    public void setText2(float[] datas) {
        text2 = datas;
    }

    public void setText3(float[] datas) {
        text3 = datas;
    }

    public void setType(int index) {
        type = index;
    }

    /**
     * Uses the animation timer only to move preX and request redraws; it applies no transformation
     * to the view.
     */
    private class HistogramAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1f && flag == 2) {
                // With 30dp at density 2 and a width of 1000, interpolatedTime 0.5 gives preX 470,
                // so the layer stays visible up to x 530.
                preX = (int) ((getWidth() - dp2px(30)) * interpolatedTime);
            } else {
                // At the end of the animation, or when flag is not 2, the full width is revealed.
                preX = getWidth();
            }

            // Each frame triggers onDraw, which rebuilds the layer and erases with the new preX.
            invalidate();
        }
    }

    float preX;
    float preY;
    /**
     * Scratch coordinates shared by all the drawing loops in onDraw.
     */
    float x, y;

    public void setPrepare(boolean b) {
        prepareFinish = b;
    }

    public void setTextBar(float[] data) {
        textBar = data;
    }
}
