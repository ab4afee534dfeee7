/*
 * Draws a radar face of three rings and a cross and, while searching, sweeps a translucent
 * gradient around it. setSearching starts or stops a self-rescheduling runnable that advances the
 * shared angle and redraws, and onDraw rotates the gradient shader by that angle. Detaching drops
 * the pending frame and attaching resumes it, so no frames are posted while the view is
 * off-window.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.zenmevel.R;

/**
 * 雷达扫描动画（搜索、连接手环时显示）
 */
public class RadarView extends View {
    /**
     * 每帧转过的角度和帧间隔
     */
    private static final int ANGLE_STEP = 4;
    /**
     * 4 degrees every 16 ms gives 90 frames per full turn, about 1.4 seconds.
     */
    private static final long FRAME_TIME = 16;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private int sweepColor;
    private int angle;
    private boolean isSearching;

    private final Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            angle = (angle + ANGLE_STEP) % 360;
            invalidate();
            if (isSearching) {
                // Rescheduling only while searching lets the chain end by itself once the flag is
                // cleared.
                postDelayed(this, FRAME_TIME);
            }
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sweepColor = getResources().getColor(R.color.radar_sweep);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        linePaint.setColor(getResources().getColor(R.color.radar_line));
    }

    /**
     * 开始或停止扫描
     */
    public void setSearching(boolean searching) {
        // Removing any pending frame first keeps repeated calls from starting a second chain that
        // would double the speed.
        removeCallbacks(rotateRunnable);
        isSearching = searching;
        if (searching) {
            post(rotateRunnable);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The gradient is centered on the new size, so it is rebuilt on every resize. Because &
        // binds tighter than |, each stop keeps the color's RGB and replaces its alpha with 0x20
        // or 0xA0.
        super.onSizeChanged(w, h, oldw, oldh);
        // 扫描扇面：从透明渐变到主色
        sweepPaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.TRANSPARENT, sweepColor & 0x00FFFFFF | 0x20000000, sweepColor & 0x00FFFFFF | 0xA0000000},
                new float[]{0f, 0.75f, 1f}));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insetting by the stroke width keeps the outer ring from being clipped at the view edge.
        float radius = Math.min(cx, cy) - linePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        // 三个同心圆和十字线
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, linePaint);
        }
        canvas.drawLine(cx - radius, cy, cx + radius, cy, linePaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, linePaint);

        if (isSearching) {
            // Rotating the shader's local matrix around the center turns the whole gradient, so
            // angle 90 moves its start a quarter turn clockwise.
            matrix.setRotate(angle, cx, cy);
            sweepPaint.getShader().setLocalMatrix(matrix);
            canvas.drawCircle(cx, cy, radius, sweepPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow dropped the pending frame, so a view still marked searching
        // restarts its animation here.
        if (isSearching) {
            removeCallbacks(rotateRunnable);
            post(rotateRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(rotateRunnable);
        super.onDetachedFromWindow();
    }
}
