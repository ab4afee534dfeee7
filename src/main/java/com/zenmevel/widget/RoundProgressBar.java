/*
 * Draws a ring progress indicator: a full background circle, a foreground arc proportional to
 * progress out of 100, and the percentage as centered text. setProgress clamps the value and
 * schedules a redraw that onDraw reads.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenmevel.R;

/**
 * 圆环进度条（下载进度），中间显示百分比
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int bgColor;
    private int progressColor;
    private float ringWidth;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        bgColor = getResources().getColor(R.color.round_progress_bg);
        progressColor = getResources().getColor(R.color.round_progress_fg);
        ringWidth = 6 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(getResources().getColor(R.color.round_progress_text));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 进度 0..100
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        // postInvalidate, unlike invalidate, may be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting half the ring width keeps the stroke, which is centered on the path, inside
        // the view.
        float radius = Math.min(cx, cy) - ringWidth / 2f;
        if (radius <= 0) {
            return;
        }
        ringPaint.setColor(bgColor);
        canvas.drawCircle(cx, cy, radius, ringPaint);

        int current = progress;
        ringPaint.setColor(progressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 starts the arc at 12 o'clock; progress 25 sweeps 360 * 25 / 100 = 90 degrees
        // clockwise.
        canvas.drawArc(oval, -90, 360f * current / MAX, false, ringPaint);

        textPaint.setTextSize(radius / 2f);
        // ascent is negative, so shifting by half of ascent + descent puts the text's vertical
        // middle on cy instead of its baseline.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(current + "%", cx, textY, textPaint);
    }
}
