/*
 * Draws a horizontal ruler marked in tenths and turns horizontal drags and flings into a value,
 * reporting it whenever the tenth under the centre indicator changes. The only position state is
 * the pixel offset of the indicator from the minimum tick: setOffset clamps it to the range,
 * derives the value and notifies the listener, and onDraw renders the ticks around that offset.
 * initViewParam sets the range and starting value before use. A release either starts a Scroller
 * fling, which computeScroll feeds back through setOffset frame by frame, or snaps at once to the
 * nearest tick, and a fling also ends with a snap.
 */
package com.zenmevel.widget.rulerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.zenmevel.R;

/**
 * 横向滑动的刻度尺（身高、体重）。
 * 每一小格 0.1，每 1 一根长刻度并标数字；中间的指示线所对的刻度就是当前值。
 */
public class ScaleRulerView extends View {

    /**
     * 值变化回调，value 精确到 0.1
     */
    public interface OnValueChangeListener {
        /**
         * Receives tenths divided by 10, so 1610 tenths arrive as 161.0.
         */
        void onValueChange(float value);
    }

    /**
     * 每个整数单位的小格数
     */
    private static final int TICKS_PER_UNIT = 10;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drives flings; its current x is the offset in pixels.
     */
    private final Scroller scroller;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel, so each gesture gets
     * its own tracker.
     */
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final float density;
    /**
     * Pixel width of one 0.1 step, 8 dp; at density 2.0 that is 16 px, so one whole unit spans 160
     * px.
     */
    private final float tickSpace;

    /**
     * 最小值、最大值，单位为 0.1
     */
    private int minTenths;
    /**
     * Both bounds are whole tenths, so ticks are counted with integers: 43.5 is stored as 435.
     */
    private int maxTenths;
    /**
     * 指示线距最小值刻度的像素距离
     */
    private float offset;
    /**
     * X of the previous touch event; each move scrolls by the difference since then.
     */
    private float lastX;
    /**
     * Last value reported, in tenths; the listener fires only when a new offset rounds to a
     * different tenth.
     */
    private int lastTenths;
    private OnValueChangeListener listener;

    public ScaleRulerView(Context context) {
        this(context, null);
    }

    public ScaleRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        tickSpace = 8 * density;
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        linePaint.setColor(getResources().getColor(R.color.ruler_line));
        linePaint.setStrokeWidth(density);
        textPaint.setColor(getResources().getColor(R.color.ruler_text));
        textPaint.setTextSize(13 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setColor(getResources().getColor(R.color.ruler_indicator));
        indicatorPaint.setStrokeWidth(3 * density);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 设置默认值和范围
     */
    public void initViewParam(float defaultValue, float maxValue, float minValue) {
        // Values round to the nearest tenth, so a minimum of 30.04 becomes 300 and 30.06 becomes
        // 301.
        minTenths = Math.round(minValue * TICKS_PER_UNIT);
        maxTenths = Math.round(maxValue * TICKS_PER_UNIT);
        // The default is clamped into the range; with min 30, max 200 and default 250 it becomes
        // 2000 tenths.
        lastTenths = Math.max(minTenths, Math.min(maxTenths, Math.round(defaultValue * TICKS_PER_UNIT)));
        // Assigned directly rather than through setOffset, so the listener is not called for the
        // starting value.
        offset = (lastTenths - minTenths) * tickSpace;
        // Stops a running fling so it cannot carry the ruler away from the new value.
        scroller.forceFinished(true);
        invalidate();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 64 dp unless the parent's spec overrides it; width follows the parent's spec.
        int height = resolveSize((int) (64 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                // Stops parents from taking the gesture once the ruler has been touched.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Moving the finger left raises the offset and the value; with 16 px steps, a 16
                // px move left adds one tenth.
                setOffset(offset - (x - lastX));
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the platform maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because the offset runs opposite to the finger; the
                    // fling is bounded between 0 and the full range in pixels, with y fixed at 0.
                    scroller.fling((int) offset, 0, -velocity, 0,
                            0, (int) ((maxTenths - minTenths) * tickSpace), 0, 0);
                    invalidate();
                } else {
                    // A release below the fling threshold lands on the nearest tick at once.
                    snapToTick();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while a fling runs and once more on the step that ends it,
        // so the final position is applied before the snap.
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrX());
            if (scroller.isFinished()) {
                snapToTick();
            } else {
                // Asks for the next frame, which calls computeScroll again.
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * 移到离指示线最近的刻度上
     */
    private void snapToTick() {
        // Rounds to whole steps: with 16 px steps, an offset of 1000 px is 62.5 steps, rounded to
        // 63, giving 1008 px.
        setOffset(Math.round(offset / tickSpace) * tickSpace);
    }

    private void setOffset(float newOffset) {
        float maxOffset = (maxTenths - minTenths) * tickSpace;
        // Clamped to between 0 and the full range, so drags and flings past either end stop at the
        // minimum or maximum.
        offset = Math.max(0, Math.min(maxOffset, newOffset));
        // The value is the nearest tick: with minTenths 1500 and 16 px steps, an offset of 168 px
        // is 10.5 steps, rounded to 11, giving 1511 tenths.
        int tenths = minTenths + Math.round(offset / tickSpace);
        if (tenths != lastTenths) {
            lastTenths = tenths;
            if (listener != null) {
                listener.onValueChange(tenths / (float) TICKS_PER_UNIT);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float height = getHeight();
        // Tick heights are fractions of the view height: 45% for whole units, 32% for halves and
        // 20% for other tenths.
        float longLine = height * 0.45f;
        float middleLine = height * 0.32f;
        float shortLine = height * 0.2f;

        // 只画屏幕内能看到的刻度
        int first = Math.max(minTenths, minTenths + (int) ((offset - centerX) / tickSpace) - 1);
        // Only ticks within half a width of the indicator, plus one on each side, are drawn,
        // clamped to the range; with width 320, offset 800 and 16 px steps, that is min+39 to
        // min+61.
        int last = Math.min(maxTenths, minTenths + (int) ((offset + centerX) / tickSpace) + 1);
        canvas.drawLine(0, 0, getWidth(), 0, linePaint);
        for (int tenths = first; tenths <= last; tenths++) {
            // The indicator sits at the centre, so the tick at the current offset lands exactly
            // under it.
            float x = centerX + (tenths - minTenths) * tickSpace - offset;
            if (tenths % TICKS_PER_UNIT == 0) {
                canvas.drawLine(x, 0, x, longLine, linePaint);
                // Labels show the whole unit, so 1610 tenths is labelled 161.
                canvas.drawText(String.valueOf(tenths / TICKS_PER_UNIT), x,
                        longLine + textPaint.getTextSize() + 4 * density, textPaint);
            } else if (tenths % (TICKS_PER_UNIT / 2) == 0) {
                // Every fifth tenth that is not a whole unit gets the medium tick.
                canvas.drawLine(x, 0, x, middleLine, linePaint);
            } else {
                canvas.drawLine(x, 0, x, shortLine, linePaint);
            }
        }
        // The indicator is drawn last, so it stays on top of the ticks.
        canvas.drawLine(centerX, 0, centerX, longLine + 4 * density, indicatorPaint);
    }
}
