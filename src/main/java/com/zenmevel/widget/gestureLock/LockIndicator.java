/*
 * Draws a small 3x3 preview of a gesture code: each digit 1 to 9 in the path fills the matching
 * circle, and the rest are outlined. setPath stores the string and redraws; order and repeats in
 * the path do not matter, only which digits it contains.
 */
package com.zenmevel.widget.gestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenmevel.R;

/**
 * 手势密码的小图预览：3x3 的小圆，密码里有的点（编号 1..9）画成选中
 */
public class LockIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String path = "";

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(density);
    }

    /**
     * 设置要显示的密码，"" 表示清空
     */
    public void setPath(String path) {
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (36 * density);
        // resolveSize keeps the 36 dp default (108 px at density 3) when unconstrained, shrinks it
        // under AT_MOST and uses an exact size as given.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int side = Math.min(getWidth(), getHeight());
        float block = side / 3f;
        float radius = block * 0.3f;
        // Offsets center the square grid on the longer side, e.g. 200 x 120 starts the grid at x =
        // 40.
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        for (int i = 0; i < 9; i++) {
            float cx = left + block * (i % 3) + block / 2f;
            float cy = top + block * (i / 3) + block / 2f;
            // '1' + i maps index 4 to '5'; a character outside 1..9 matches no circle.
            if (path.indexOf((char) ('1' + i)) >= 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getResources().getColor(R.color.gesture_point_selected));
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(getResources().getColor(R.color.gesture_point_normal));
            }
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
