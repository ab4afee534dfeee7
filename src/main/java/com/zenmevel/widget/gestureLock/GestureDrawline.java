/*
 * Turns touches into a gesture code over the shared points. A down event clears the last attempt
 * and starts a new one, each down or move selects at most one untouched point under the finger,
 * and up or cancel joins the selected numbers into a string that is compared with the stored
 * password or handed to the callback. onDraw connects the selected centers in order and, while the
 * finger is down, draws one more segment to it. clearDrawlineState can show the attempt as wrong
 * and block input until a queued reset runs.
 */
package com.zenmevel.widget.gestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zenmevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的连线层：处理触摸、选中经过的点、画点之间的连线，抬手时给出输入的密码
 */
public class GestureDrawline extends View {

    /**
     * 手势输入结果的回调
     */
    public interface GestureCallBack {
        /**
         * 设置模式下，抬手时回调输入的密码（经过的点的编号）
         */
        void onGestureCodeInput(String inputCode);

        /**
         * 校验模式下密码正确
         */
        void checkedSuccess();

        /**
         * 校验模式下密码错误
         */
        void checkedFail();
    }

    private List<GestureContentView.GesturePoint> list;
    /**
     * Selection order is the code order; a point can appear only once because only normal points
     * are picked.
     */
    private List<GestureContentView.GesturePoint> selectedList = new ArrayList<>();
    private boolean isVerify;
    private String passWord;
    private GestureCallBack callBack;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float moveX, moveY;
    private boolean isDrawing;
    /**
     * 等待清除期间不接受新的输入
     */
    private boolean isDrawEnable = true;

    /**
     * Main looper, so the delayed reset runs on the UI thread where view state is changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearState();
            isDrawEnable = true;
        }
    };

    public GestureDrawline(Context context, List<GestureContentView.GesturePoint> list, boolean isVerify,
                           String passWord, GestureCallBack callBack) {
        super(context);
        this.list = list;
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDrawEnable) {
            // Events are still consumed while blocked, so the gesture stays with this view and is
            // ignored.
            return true;
        }
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 新的一次输入，清掉上一次留下的连线
                clearState();
                isDrawing = true;
                selectPointAt(moveX, moveY);
                break;
            case MotionEvent.ACTION_MOVE:
                selectPointAt(moveX, moveY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDrawing = false;
                if (!selectedList.isEmpty()) {
                    onInputEnd();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void selectPointAt(float x, float y) {
        for (GestureContentView.GesturePoint point : list) {
            // Returns after the first hit and skips selected or wrong points, so a point is added
            // only when an event position lands inside it.
            if (point.getState() == Constants.POINT_STATE_NORMAL && point.contains(x, y)) {
                point.setState(Constants.POINT_STATE_SELECTED);
                selectedList.add(point);
                return;
            }
        }
    }

    private void onInputEnd() {
        StringBuilder code = new StringBuilder();
        for (GestureContentView.GesturePoint point : selectedList) {
            // Numbers are single digits, so points 1, 5 and 9 give "159".
            code.append(point.getNum());
        }
        String inputCode = code.toString();
        // Neither success nor set mode clears the points; they stay selected until the next down
        // or a clearDrawlineState call.
        if (isVerify) {
            // A null password never equals the input, so it always fails.
            if (inputCode.equals(passWord)) {
                callBack.checkedSuccess();
            } else {
                // The points turn wrong before checkedFail runs, so the callback already sees the
                // error display.
                setWrongState();
                callBack.checkedFail();
            }
        } else {
            callBack.onGestureCodeInput(inputCode);
        }
    }

    /**
     * 延迟 delayTime 毫秒后清除，等待期间以错误状态显示；delayTime 为 0 时立即清除
     */
    public void clearDrawlineState(long delayTime) {
        handler.removeCallbacks(clearRunnable);
        if (delayTime > 0) {
            isDrawEnable = false;
            setWrongState();
            handler.postDelayed(clearRunnable, delayTime);
        } else {
            // With zero or negative delay the reset runs at once on the calling thread and input
            // is re-enabled.
            clearRunnable.run();
        }
    }

    private void setWrongState() {
        for (GestureContentView.GesturePoint point : selectedList) {
            point.setState(Constants.POINT_STATE_WRONG);
        }
        invalidate();
    }

    private void clearState() {
        for (GestureContentView.GesturePoint point : list) {
            point.setState(Constants.POINT_STATE_NORMAL);
        }
        selectedList.clear();
        isDrawing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selectedList.isEmpty()) {
            return;
        }
        // All selected points change state together, so the first one decides the line color.
        boolean isWrong = selectedList.get(0).getState() == Constants.POINT_STATE_WRONG;
        paint.setColor(getResources().getColor(isWrong ? R.color.gesture_point_wrong : R.color.gesture_point_selected));
        for (int i = 1; i < selectedList.size(); i++) {
            GestureContentView.GesturePoint from = selectedList.get(i - 1);
            GestureContentView.GesturePoint to = selectedList.get(i);
            canvas.drawLine(from.getCenterX(), from.getCenterY(), to.getCenterX(), to.getCenterY(), paint);
        }
        // 手指还在屏幕上时，从最后一个点连到手指
        if (isDrawing) {
            GestureContentView.GesturePoint last = selectedList.get(selectedList.size() - 1);
            canvas.drawLine(last.getCenterX(), last.getCenterY(), moveX, moveY, paint);
        }
    }
}
