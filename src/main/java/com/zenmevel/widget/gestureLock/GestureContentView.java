/*
 * Holds the nine gesture points and one full-size line layer in a square grid. It measures the
 * points at three fifths of a grid cell and the layer at the full view size, then lays the points
 * out row by row and gives each its center and a touch radius of two fifths of a cell. The layer
 * receives the touches and changes the points' states through the same list this container
 * created, so both share the points.
 */
package com.zenmevel.widget.gestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.zenmevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码容器：3x3 的点加上一层画连线、处理触摸的 GestureDrawline。
 * 点的编号为 1..9（从左到右、从上到下），手势密码就是依次经过的点的编号组成的字符串。
 */
public class GestureContentView extends ViewGroup {
    private List<GesturePoint> list;
    private GestureDrawline gestureDrawline;

    /**
     * @param isVerify 是否是校验模式（校验时与 passWord 比较，否则把输入的密码交给回调）
     * @param passWord 校验模式下的正确密码
     */
    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        // Index i in this list holds point number i + 1; layout and the line layer both rely on
        // that order.
        list = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            GesturePoint point = new GesturePoint(context, i);
            list.add(point);
            addView(point);
        }
        // 连线层最后加入，盖在点的上面
        gestureDrawline = new GestureDrawline(context, list, isVerify, passWord, callBack);
        // As the last child it is offered touches before the points.
        addView(gestureDrawline);
    }

    /**
     * 把手势区域放进父布局，占满父布局
     */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 延迟 delayTime 毫秒后清除连线和点的状态，等待期间以错误状态显示
     */
    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With no height limit the view becomes square; under AT_MOST it takes the smaller side,
        // e.g. 900 wide with at most 1200 gives 900.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = width;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(width, height);
        }
        setMeasuredDimension(width, height);

        int block = Math.min(width, height) / 3;
        // For a 900-pixel side the cell is 300, so each point is measured 180 square.
        int pointSize = block * 3 / 5;
        for (GesturePoint point : list) {
            point.measure(MeasureSpec.makeMeasureSpec(pointSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pointSize, MeasureSpec.EXACTLY));
        }
        // The line layer spans the whole view so its touch coordinates are container coordinates,
        // matching the centers given to the points.
        gestureDrawline.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int side = Math.min(width, height);
        int block = side / 3;
        // 九宫格在控件里居中
        int left = (width - block * 3) / 2;
        int top = (height - block * 3) / 2;
        for (int i = 0; i < list.size(); i++) {
            GesturePoint point = list.get(i);
            // Column is i % 3 and row is i / 3; with a cell of 300 and no offset, point 5 (i = 4)
            // is centered at 450, 450.
            int centerX = left + block * (i % 3) + block / 2;
            int centerY = top + block * (i / 3) + block / 2;
            int half = point.getMeasuredWidth() / 2;
            point.layout(centerX - half, centerY - half, centerX + half, centerY + half);
            // The touch radius of 2/5 cell, 120 for a 300 cell, is larger than the drawn radius of
            // at most 90, so touches just outside the ring still count.
            point.setCenter(centerX, centerY, block * 2 / 5);
        }
        gestureDrawline.layout(0, 0, width, height);
    }

    /**
     * 九宫格中的一个点，按 Constants 中的状态画出普通、选中、错误三种样子
     */
    static class GesturePoint extends View {
        private final int num;
        /**
         * Starts normal; the line layer moves it through selected and wrong.
         */
        private int state = Constants.POINT_STATE_NORMAL;
        private int centerX, centerY, touchRadius;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float strokeWidth;

        GesturePoint(Context context, int num) {
            super(context);
            this.num = num;
            strokeWidth = 2 * getResources().getDisplayMetrics().density;
        }

        int getNum() {
            return num;
        }

        int getState() {
            return state;
        }

        void setState(int state) {
            // Redraws only when the state actually changes.
            if (this.state != state) {
                this.state = state;
                invalidate();
            }
        }

        int getCenterX() {
            return centerX;
        }

        int getCenterY() {
            return centerY;
        }

        void setCenter(int centerX, int centerY, int touchRadius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.touchRadius = touchRadius;
        }

        /**
         * 触摸点 (x, y)（容器坐标）是否落在这个点上
         */
        boolean contains(float x, float y) {
            float dx = x - centerX;
            float dy = y - centerY;
            // Compares squared distances to avoid a square root; the test uses the layout centers,
            // not this view's own bounds.
            return dx * dx + dy * dy <= touchRadius * touchRadius;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // Inset by the stroke width so the ring is not clipped.
            float radius = Math.min(cx, cy) - strokeWidth;
            int color;
            if (state == Constants.POINT_STATE_SELECTED) {
                color = getResources().getColor(R.color.gesture_point_selected);
            } else if (state == Constants.POINT_STATE_WRONG) {
                color = getResources().getColor(R.color.gesture_point_wrong);
            } else {
                color = getResources().getColor(R.color.gesture_point_normal);
            }
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(cx, cy, radius, paint);
            // 圆心：普通状态是小点，选中和错误时是大点
            paint.setStyle(Paint.Style.FILL);
            // A radius of 90 gives a dot of 15 when normal and 30 otherwise.
            float dotRadius = state == Constants.POINT_STATE_NORMAL ? radius / 6f : radius / 3f;
            canvas.drawCircle(cx, cy, dotRadius, paint);
        }
    }
}
