/*
 * Shows one image, loaded with ImageLoader from the imgUrl intent extra, full screen with a back
 * button in the title bar. An inner touch listener rebuilds the ImageView's matrix on each event,
 * so one finger drags the image and two fingers pinch-zoom it. A quick tap closes the screen.
 */
package com.zenmevel.activity;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmevel.R;
import com.zenmevel.app.ImageOptions;
import com.zenmevel.widget.CustomTitleLayout;

public class BigImageActivity extends BaseDialogActivity {
    private CustomTitleLayout titleLayout;
    private ImageView imageView;
    private String imgUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        // Stretches the window to fill the screen after the content is set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgUrl = getIntent().getStringExtra("imgUrl");
        initView();
        initTitleView();
        initData();
    }

    private void initData() {
        ImageLoader.getInstance().displayImage(imgUrl, imageView, ImageOptions.getInstance().getOptionsDefault());
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnTouchListener(new TouchListener());
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setIvLeft(R.drawable.ic_arrow_left_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setBackgroundResource(R.color.alpha);
    }

    // 双点触碰
    private final class TouchListener implements View.OnTouchListener {

        /**
         * 记录是拖拉照片模式还是放大缩小照片模式
         */
        private int mode = 0;// 初始状态
        /**
         * 拖拉照片模式
         */
        private static final int MODE_DRAG = 1;
        /**
         * 放大缩小照片模式
         */
        private static final int MODE_ZOOM = 2;

        /**
         * 用于记录开始时候的坐标位置
         */
        private PointF startPoint = new PointF();
        /**
         * 用于记录拖拉图片移动的坐标位置
         */
        private Matrix matrix = new Matrix();
        /**
         * 用于记录图片要进行拖拉时候的坐标位
         */
        private Matrix currentMatrix = new Matrix();
        /**
         * Time of the first finger down; ACTION_UP compares against it to detect a tap.
         */
        private long downTime;

        /**
         * 两个手指的开始距离
         */
        private float startDis;
        /**
         * 两个手指的中间点
         */
        private PointF midPoint;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            /** 通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255 */
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // Switching to the MATRIX scale type lets setImageMatrix take effect. The current
                // matrix is copied so later moves apply relative to where the image was when the
                // finger went down.
                case MotionEvent.ACTION_DOWN:
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    mode = MODE_DRAG;
                    currentMatrix.set(imageView.getImageMatrix());// 记录ImageView当前的移动位置
                    matrix.set(currentMatrix);
                    startPoint.set(event.getX(), event.getY());
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_DRAG) {
                        float dx = event.getX() - startPoint.x; // 得到x轴的移动距离
                        float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
                        // 在没有移动之前的位置上进行移动
                        matrix.set(currentMatrix);
                        // Each move rebuilds the matrix from the snapshot plus the total offset
                        // since the down event, so offsets do not pile up. For example, a finger
                        // moving from x=100 to x=160 shifts the image 60 px however many move
                        // events arrived.
                        matrix.postTranslate(dx, dy);
                    } else if (mode == MODE_ZOOM) {
                        float endDis = distance(event);// 结束距离
                        if (endDis > 10f) { // 两个手指并拢在一起的时候像素大于10
                            // Scale is relative to the finger spread when the second finger
                            // landed. A 200 px start spread stretched to 300 px gives 1.5, centred
                            // on the midpoint captured then.
                            float scale = endDis / startDis;// 得到缩放倍数
                            matrix.set(currentMatrix);
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    long upTime = System.currentTimeMillis();
                    // A lift within 100 ms of the first touch counts as a tap and closes the
                    // screen.
                    if ((upTime - downTime) <= 100) {
                        finish();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any extra finger ends both drag and zoom; moves do nothing until a
                    // new down event.
                    mode = 0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    /** 计算两个手指间的距离 */
                    startDis = distance(event);
                    /** 计算两个手指间的中间点 */
                    if (startDis > 10f) { // 两个手指并拢在一起的时候像素大于10
                        // Zoom starts only when the two fingers are more than 10 px apart, which
                        // also keeps the later division by startDis away from zero. The matrix is
                        // snapshotted again so scaling applies on top of any earlier drag.
                        mode = MODE_ZOOM;
                        midPoint = mid(event);
                        currentMatrix.set(imageView.getImageMatrix());// 记录当前的缩放倍数
                    }
                    break;
            }
            // Applied after every event, including ones that leave matrix unchanged.
            imageView.setImageMatrix(matrix);
            return true;
        }

        /**
         * 计算两个手指间的距离
         */
        private float distance(MotionEvent event) {
            // Uses pointer indices 0 and 1, so at least two fingers must be down. Fingers at (0,0)
            // and (30,40) give 50.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            /** 使用勾股定理返回两点之间的距离 */
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * 计算两个手指间的中间点
         */
        private PointF mid(MotionEvent event) {
            // For fingers at (0,0) and (30,40) this gives the midpoint (15,20).
            float midX = (event.getX(1) + event.getX(0)) / 2;
            float midY = (event.getY(1) + event.getY(0)) / 2;
            return new PointF(midX, midY);
        }
    }
}
