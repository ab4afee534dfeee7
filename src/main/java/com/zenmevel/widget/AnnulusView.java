/*
 * Draws a square, circular blood-pressure gauge. It paints a white disc, a base ring and a
 * progress arc that sweeps clockwise from the top, then an inner ball whose top cap and body take
 * two RGB triples, with the reading, a label, a drop icon and the unit drawn over it. start() runs
 * one ValueAnimator that feeds nowPro to the arc, but only while isPlay is set; stop() ends it and
 * fills the arc. result() stores a reading, picks target colours from ContentConfig.getBloodType,
 * and steps the current triples toward them with a second animator; a systolic value of zero or
 * less resets everything through initData instead. onSizeChanged must run before onDraw, because
 * it builds the ovals that onDraw draws into.
 */
package com.zenmevel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.zenmevel.R;
import com.zenmevel.blood.content.ContentConfig;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：血压波动曲率表盘
 */
public class AnnulusView extends View {

    //个性化字段
    private int distance = AppUtil.sp2px(getContext(), 15);  //内外园间距

    //文字属性
    private boolean textIsShow;   //是否显示中间的文字
    private float textSize = 14;  //中间文字的大小
    private int textColor;        //中间文字的颜色

    //圆环属性
    private int roundColor;       //圆环的颜色
    private int progressColor;    //圆环进度的颜色

    /**
     * Denominator of the arc: onDraw sweeps sweepAngle * nowPro / max degrees, so with max 100 and
     * nowPro 25 the arc covers 90 degrees. It must not be zero.
     */
    private int max = 100;        //最大进度
    /**
     * Read only once, in initAttrs, as the end value of the progress animator; later setProgress
     * calls don't change that animator's range.
     */
    private int progress = 100;   //当前进度
    /**
     * Used both as the stroke width of the rings and as the inset of oval from each padded edge in
     * onSizeChanged.
     */
    private int roundWidth = 30;  //圆环的宽度

    private RectF oval;           //圆弧所在矩形对象
    /**
     * oval inset by a further 4/5 of distance on every side; the ball, the tip and the label
     * positions are all derived from it.
     */
    private RectF oval2;          //内部图形所在矩形对象

    //绘图相关对象或变量
    private int viewWidth;
    private int viewHeight;

    /**
     * Triangle that joins the view centre to the two ends of the cap sector's arc; it is filled in
     * onDraw.
     */
    private Path path;                         //三角形
    Paint paintRound, paintProgress, paintBg;  //画圆环的画笔
    Paint paintCircleUp, paintCircleDown;      //画内部圆形的画笔
    Paint paintTxt01, paintTxt02;              //文字绘制画笔
    Matrix matrix;
    Bitmap bitmap;

    private int sweepAngle = 360;  //圆弧总共扫过的角度
    /**
     * Canvas angles run clockwise from 3 o'clock, so 270 puts the start of the arc at 12 o'clock.
     */
    private int startAngle = 270;

    /**
     * Animated value from 0 to the initial progress, read against max. initData resets it to 0,
     * and stop forces it to 100.
     */
    private float nowPro = 0;          //当前进度比例
    /**
     * Gate for the progress animator's updates: while false, frames from a still-running animation
     * are ignored, so a reset done by initData isn't overwritten.
     */
    private boolean isPlay = false;    //是否正在动画过程中

    /**
     * The cap sector spans 180 - 2 * angle degrees, which is 140 with 20, leaving this many
     * degrees above the horizontal on each side.
     */
    private int angle = 20;            //内部球顶的一半切角角度

    private ValueAnimator animator;      //绘制进度动画

    /**
     * R, G, B triples. The UP tables tint the ball's cap; the DOWN tables tint the body, the tip
     * and the progress arc. Blood types 0, 1 and 2 select LOW, NORMAL and HIGH. Callers always
     * clone these tables, so stepping never writes into them.
     */
    private static final int COLOR_UP_LOW[] = {246, 185, 45};
    private static final int COLOR_UP_NORMAL[] = {176, 217, 59};
    private static final int COLOR_UP_HIGH[] = {255, 157, 102};

    private static final int COLOR_DOWN_LOW[] = {240, 174, 28};
    private static final int COLOR_DOWN_NORMAL[] = {166, 209, 41};
    private static final int COLOR_DOWN_HIGH[] = {252, 137, 74};

    private int maxColor = 255;         //颜色最大的进度

    private ValueAnimator animatorColor; //颜色变化动画
    /**
     * End value of the colour animator, and also the threshold at which its update listener snaps
     * the current colours to the targets.
     */
    private int nowColorProgress = 255; //当前颜色变化的进度

    private float nowProColor = 0;      //当前颜色的进度
    /**
     * Targets that the current triples are stepped toward; each is replaced with a fresh clone
     * when a new reading arrives.
     */
    private int[] resultUpColor;        //终结的颜色
    private int[] resultDownColor;      //终结的颜色
    /**
     * Triples that onDraw reads each frame. After a snap they refer to the very same arrays as the
     * targets, until the next initData or target selection replaces them.
     */
    private int[] nowUpColor;           //当前的颜色
    private int[] nowDownColor;         //当前的颜色

    /**
     * A value of zero or less is drawn as " - " in the reading text.
     */
    private int bloodShrink;             //收缩压
    private int bloodDiastole;           //舒张压
    private int heart;                   //心率

    /**
     * 两个颜色的全部不同的值，合并之后的最大值。即两个颜色差值最大时的值。
     */
    private int maxUpRGB = 0;
    private int maxDownRGB = 0;

    /*
     * 闪动倒计时功能及相关变量
     */
    private static final int TIME_EVERY = 100;   //循环的时间
    /**
     * The countdown lasts TIME_NUM * (1000 / TIME_EVERY) = 2 * 10 = 20 ticks of 100 ms, about two
     * seconds.
     */
    private static final int TIME_NUM = 2;       //循环的总数
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Ticks left in the countdown; 0 means no countdown is running, which startCountDown checks
     * before starting a new one.
     */
    private int time = 0;

    public AnnulusView(Context context) {
        super(context);
        initAttrs(null, context);
    }

    public AnnulusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs, context);
    }

    public AnnulusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs, context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AnnulusView(Context context, @Nullable AttributeSet attrs,
                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(attrs, context);
    }

    /**
     * Called from every constructor. It builds the animators, paints and bitmap, then calls
     * initData so that the colour arrays onDraw dereferences are non-null before the first draw.
     */
    private void initAttrs(AttributeSet attr, Context context) {
        TypedArray array = context.obtainStyledAttributes(attr, R.styleable.ACAnnulusView);
        // Styleable entries are read by position; the defaults are a black ring and a red progress
        // arc.
        roundColor = array.getColor(0, Color.BLACK);
        progressColor = array.getColor(1, Color.RED);

        textIsShow = array.getBoolean(2, false);
        textSize = array.getDimension(3, 14);
        textColor = array.getColor(5, Color.BLACK);

        roundWidth = array.getInt(6, 30);

        array.recycle();

        //圆弧变化的动画
        animator = ValueAnimator.ofFloat(0, progress);
        animator.setDuration(10000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isPlay) {
                    nowPro = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            }
        });

        //颜色变化的动画，颜色的总长为255
        animatorColor = ValueAnimator.ofFloat(0, nowColorProgress);
        animatorColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                nowProColor = (float) animation.getAnimatedValue();

                // The end frame, at exactly 255, snaps to the targets, so any channels still apart
                // are finished in one step.
                if (nowProColor >= nowColorProgress) {
                    nowUpColor = resultUpColor;
                    nowDownColor = resultDownColor;
                } else {
                    // With a step of 1, a channel that differs always moves by exactly one, so the
                    // else branches that set a channel equal are reached only when the gap is
                    // below one.
                    int step = 1;  //颜色值每次变化的数值。

                    // Only the first cap channel that differs moves on each frame, because of the
                    // break. For example, going from NORMAL {176,217,59} to HIGH {255,157,102},
                    // red climbs to 255 first, then green falls to 157, then blue rises to 102:
                    // 182 frames in all.
                    for (int i = 0; i < nowUpColor.length; i++) {
                        if (nowUpColor[i] > resultUpColor[i]) {
                            if (nowUpColor[i] - resultUpColor[i] >= step) {
                                nowUpColor[i] -= step;
                                break;
                            } else {
                                nowUpColor[i] = resultUpColor[i];
                            }
                        } else if (nowUpColor[i] < resultUpColor[i]) {
                            if (resultUpColor[i] - nowUpColor[i] >= step) {
                                nowUpColor[i] += step;
                                break;
                            } else {
                                nowUpColor[i] = resultUpColor[i];
                            }
                        }
                    }

                    // The break sits in both branches, so exactly one body channel changes per
                    // frame, and the channels converge in R, G, B order.
                    for (int i = 0; i < nowDownColor.length; i++) {
                        if (nowDownColor[i] > resultDownColor[i]) {
                            if (nowDownColor[i] - resultDownColor[i] >= step) {
                                nowDownColor[i] -= step;
                            } else {
                                nowDownColor[i] = resultDownColor[i];
                            }
                            break;
                        } else if (nowDownColor[i] < resultDownColor[i]) {
                            if (resultDownColor[i] - nowDownColor[i] >= step) {
                                nowDownColor[i] += step;
                            } else {
                                nowDownColor[i] = resultDownColor[i];
                            }
                            break;
                        }
                    }
                }

                postInvalidate();
            }
        });

        //初始化绘制画笔对象
        path = new Path();

        paintBg = new Paint();
        paintBg.setColor(Color.WHITE);
        paintBg.setAntiAlias(true);
        paintBg.setStrokeWidth(roundWidth);
        // A 360-degree drawArc with FILL style and no centre line yields a solid white disc
        // beneath the ring.
        paintBg.setStyle(Paint.Style.FILL);

        paintRound = new Paint();
        paintRound.setColor(roundColor);
        paintRound.setAntiAlias(true);
        paintRound.setStrokeWidth(roundWidth);
        paintRound.setStyle(Paint.Style.STROKE);

        paintProgress = new Paint();
        paintProgress.setColor(progressColor);
        paintProgress.setAntiAlias(true);
        // One pixel wider than paintRound, so it covers the base ring drawn beneath it along the
        // same oval.
        paintProgress.setStrokeWidth(roundWidth + 1);
        paintProgress.setStyle(Paint.Style.STROKE);

        paintCircleUp = new Paint();
        paintCircleUp.setARGB(255, COLOR_UP_NORMAL[0], COLOR_UP_NORMAL[1], COLOR_UP_NORMAL[2]);
        paintCircleUp.setAntiAlias(true);
        paintCircleUp.setStyle(Paint.Style.FILL);

        paintCircleDown = new Paint();
        paintCircleDown.setARGB(255, COLOR_DOWN_NORMAL[0], COLOR_DOWN_NORMAL[1], COLOR_DOWN_NORMAL[2]);
        paintCircleDown.setAntiAlias(true);
        paintCircleDown.setStyle(Paint.Style.FILL);

        paintTxt01 = new Paint();
        paintTxt01.setColor(Color.WHITE);
        paintTxt01.setTextSize(textSize);

        paintTxt02 = new Paint();
        paintTxt02.setColor(Color.WHITE);
        paintTxt02.setTextSize(AppUtil.sp2px(context, 12));

        //通过Matrix缩放图片
        matrix = new Matrix();
        // A scale of 0.6 in both directions, so a 100x100 drawable becomes 60x60; the decoded
        // bitmap is then replaced by the scaled copy.
        matrix.postScale(0.6f, 0.6f);  //长和宽放大缩小的比例
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_water_drop);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        initData();
    }

    /**
     * Restores the NORMAL colours and an empty reading. It clones the tables so that later
     * stepping never writes into the static arrays, and it clears isPlay so that a running
     * progress animator stops moving the arc. result() also calls it when the systolic value isn't
     * positive.
     */
    public void initData() {
        resultUpColor = COLOR_UP_NORMAL.clone();
        nowUpColor = COLOR_UP_NORMAL.clone();
        resultDownColor = COLOR_DOWN_NORMAL.clone();
        nowDownColor = COLOR_DOWN_NORMAL.clone();

        bloodShrink = 0;
        bloodDiastole = 0;
        heart = 0;
        nowPro = 0;
        nowProColor = 0;

        isPlay = false;
        postInvalidate();
    }

    /*
     * 定义动画进度变化
     */
    public void start() {
        start(10000);
    }

    public void start(int duration) {
        // isPlay is set before start() so that the first update frames are applied.
        isPlay = true;
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * end() runs before isPlay is cleared, then nowPro is set to 100, which matches the default
     * max, so the arc is full. This method doesn't call postInvalidate itself.
     */
    public void stop() {
        animator.end();
        isPlay = false;
        nowPro = 100;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        // Width and height always get the same value, the smaller size of the two specs, so the
        // view is square. onSizeChanged relies on this when it uses viewWidth for the bottom edges.
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMeasureSpec > heightMeasureSpec) {
            width = heightMeasureSpec;
            height = heightMeasureSpec;
        } else {
            width = widthMeasureSpec;
            height = widthMeasureSpec;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //确定属性后需要确定矩形大小
        super.onSizeChanged(w, h, oldw, oldh);

        // Kept for onDraw, which centres everything on viewWidth / 2 and viewHeight / 2 using
        // integer division.
        this.viewWidth = w;
        this.viewHeight = h;

        // Example with a width of 600, roundWidth 30 and no padding: oval spans 30 to 570. The 30
        // px stroke is centred on that edge, so the ring covers 15 to 45 px from each side.
        oval = new RectF();
        oval.left = roundWidth + getPaddingLeft();
        oval.top = roundWidth + getPaddingTop();
        oval.right = viewWidth - roundWidth - getPaddingRight();
        oval.bottom = viewWidth - roundWidth - getPaddingBottom();

        oval2 = new RectF();
        // The extra inset uses integer math: if distance is 45, then 45 * 4 / 5 = 36, and oval2
        // spans 66 to 534 in the example above.
        oval2.left = roundWidth + getPaddingLeft() + distance * 4 / 5;
        oval2.top = roundWidth + getPaddingTop() + distance * 4 / 5;
        oval2.right = viewWidth - roundWidth - getPaddingRight() - distance * 4 / 5;
        oval2.bottom = viewWidth - roundWidth - getPaddingBottom() - distance * 4 / 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //重画绘制逻辑
        super.onDraw(canvas);

        // Paint colours are re-read from the current triples on every draw; the arc and the ball's
        // body share the DOWN colour.
        paintProgress.setARGB(255, nowDownColor[0], nowDownColor[1], nowDownColor[2]);
        paintCircleUp.setARGB(255, nowUpColor[0], nowUpColor[1], nowUpColor[2]);
        paintCircleDown.setARGB(255, nowDownColor[0], nowDownColor[1], nowDownColor[2]);

        LogUtil.i("环形-->" + HexStringUtils.intsToHexString(nowDownColor) + "--" + HexStringUtils.intsToHexString(nowUpColor));

        //底部空心园
        canvas.drawArc(oval, startAngle, sweepAngle, false, paintBg);  //底部的白色园颜色

        //画底部圆环
        canvas.drawArc(oval, startAngle, sweepAngle, false, paintRound);

        //绘制进度变化的环形
        canvas.drawArc(oval, startAngle, sweepAngle * nowPro / max, false, paintProgress);

        //绘制内部球
        canvas.drawOval(oval2, paintCircleDown);
        // The body is drawn first as a full oval, then a pie slice from -angle sweeping
        // counterclockwise through 12 o'clock paints the cap colour over it.
        canvas.drawArc(oval2, -angle, -(180 - angle * 2), true, paintCircleUp);

        //绘制内部尖端
        path.moveTo(viewWidth / 2, viewHeight / 2);

        // two is the radius times sin(angle), and one works out to the radius times cos(angle), so
        // the triangle's top corners are the two ends of the sector's arc. For oval2 with a height
        // of 468 (radius 234), two ≈ 80.0 and one ≈ 219.9.
        float two = (float) (oval2.height() / 2f * Math.sin(angle * Math.PI / 180));
        float one = (float) (two / Math.tan(angle * Math.PI / 180));

        path.lineTo(viewWidth / 2 - one, viewHeight / 2 - two);
        path.lineTo(viewWidth / 2 + one, viewHeight / 2 - two);
        path.close();  //连接闭点

        // Drawn after the sector, so it repaints the sector's inner wedge in the body colour,
        // leaving the cap colour only above the chord at y = centre - two.
        canvas.drawPath(path, paintCircleDown);

        //绘制文字

        //画中间的血压值
        String strText = (bloodShrink <= 0 ? " - " : (bloodShrink + "")) + "/" +
                (bloodDiastole <= 0 ? " - " : (bloodDiastole + ""));

        // The reading, such as "120/80", is centred horizontally, with its baseline a third of the
        // text height below the centre.
        float textWidth01 = paintTxt01.measureText(strText);
        Paint.FontMetrics fmtxt01 = paintTxt01.getFontMetrics();
        // Height is taken from the font's top to its descent, rounded up, plus 2 px.
        float textHeight01 = (float) Math.ceil(fmtxt01.descent - fmtxt01.top) + 2;
        canvas.drawText(strText, viewWidth / 2 - textWidth01 / 2f, viewHeight / 2 + textHeight01 / 3f, paintTxt01);

        String strText02 = "血压采集";
        float textWidth02 = paintTxt02.measureText(strText02);
        Paint.FontMetrics fmtxt02 = paintTxt02.getFontMetrics();
        float textHeight02 = (float) Math.ceil(fmtxt02.descent - fmtxt02.top) + 2;
        // The label's baseline sits 5 sp above the chord, so the label lies inside the cap.
        canvas.drawText(strText02, viewWidth / 2 - textWidth02 / 2f, viewHeight / 2 - two - AppUtil.sp2px(getContext(), 5), paintTxt02);

        // The drop icon is centred horizontally, with its top 5 sp below the top of oval2.
        canvas.drawBitmap(bitmap, viewWidth / 2 - bitmap.getWidth() / 2, oval2.top + AppUtil.sp2px(getContext(), 5), paintTxt02);

        String strText03 = "mmHg";
        float textWidth03 = paintTxt02.measureText(strText03);
        // The unit's baseline is half the reading's height plus 40 px below the centre.
        canvas.drawText(strText03, viewWidth / 2 - textWidth03 / 2f, viewHeight / 2 + textHeight01 / 2f + 40, paintTxt02);
    }

    private int getDefaultHeight() {
        return 0;
    }

    private int getDefaultWidth() {
        return 0;
    }

    /**
     * mainly including round's color.
     *
     * @return a color constant.
     * @set the picture of round's color.
     */
    public int getRoundColor() {
        return roundColor;
    }

    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
    }

    /**
     * mainly including progress' color.
     *
     * @return a color constant.
     * @set the picture of progress' color.
     */
    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    /**
     * whether the text is showed.
     *
     * @return a boolean of text whether show.
     * @set whether show.
     */
    public boolean getText() {
        return textIsShow;
    }

    public void setText(boolean text) {
        this.textIsShow = text;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * mainly including max's size.
     *
     * @return a int of max's size.
     * @set the size of max.
     */
    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * mainly including current progress' size.
     *
     * @return a int of current progress.
     * @set the current progress' size.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setBloodShrink(int bloodShrink) {
        this.bloodShrink = bloodShrink;
    }

    public void setBloodDiastole(int bloodDiastole) {
        this.bloodDiastole = bloodDiastole;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    /**
     * The heart value is only stored. A positive systolic value starts the colour transition from
     * the current colours; otherwise initData resets the reading and the colours.
     */
    public void result(int shrink, int diastole, int heart) {
        this.bloodShrink = shrink;
        this.bloodDiastole = diastole;
        this.heart = heart;
        if (shrink > 0) startColorAnimator();
        else initData();
        postInvalidate();
    }

    private void startColorAnimator() {
        // Types 0, 1 and 2 select the targets; any other value keeps the previous targets, so the
        // transition then heads toward those.
        int type = ContentConfig.getBloodType(bloodShrink, bloodDiastole);
        switch (type) {
            case 0:
                resultUpColor = COLOR_UP_LOW.clone();
                resultDownColor = COLOR_DOWN_LOW.clone();
                break;
            case 1:
                resultUpColor = COLOR_UP_NORMAL.clone();
                resultDownColor = COLOR_DOWN_NORMAL.clone();
                break;
            case 2:
                resultUpColor = COLOR_UP_HIGH.clone();
                resultDownColor = COLOR_DOWN_HIGH.clone();
                break;
        }

        LogUtil.i("蓝牙-->结果颜色值-->" + type + "##" + bloodShrink + "##" + bloodDiastole + "##" +
                HexStringUtils.intsToHexString(resultUpColor) + "----" + HexStringUtils.intsToHexString(resultDownColor) + "##" +
                HexStringUtils.intsToHexString(nowUpColor) + "----" + HexStringUtils.intsToHexString(nowDownColor));
        // The colour transition runs from 0 to 255 over seven seconds.
        animatorColor.setDuration(7000);
        animatorColor.start();
    }

    /**
     * Picks the same targets as startColorAnimator, records the summed channel distances, and
     * moves the colours with the timer countdown instead of the animator.
     */
    private void startColorAnim() {
        int type = ContentConfig.getBloodType(bloodShrink, bloodDiastole);
        switch (type) {
            case 0:
                resultUpColor = COLOR_UP_LOW.clone();
                resultDownColor = COLOR_DOWN_LOW.clone();
                break;
            case 1:
                resultUpColor = COLOR_UP_NORMAL.clone();
                resultDownColor = COLOR_DOWN_NORMAL.clone();
                break;
            case 2:
                resultUpColor = COLOR_UP_HIGH.clone();
                resultDownColor = COLOR_DOWN_HIGH.clone();
                break;
        }

        maxUpRGB = getNum(resultUpColor, nowUpColor);
        maxDownRGB = getNum(resultDownColor, nowDownColor);

        LogUtil.i("蓝牙-->血压-->总值：" + maxUpRGB + "--" + maxDownRGB);

        startCountDown();
    }

    /**
     * Sum of the absolute channel differences; for example, NORMAL cap against HIGH cap gives 79 +
     * 60 + 43 = 182. Returns 0 unless both arrays have three entries.
     */
    private int getNum(int[] target, int[] current) {
        int num = 0;
        if (target.length == 3 && current.length == 3) {
            num += Math.abs(target[0] - current[0]);
            num += Math.abs(target[1] - current[1]);
            num += Math.abs(target[2] - current[2]);
        }
        return num;
    }

    /**
     * A tick count of zero or less snaps to the targets. Otherwise every channel moves up to 3
     * toward its target on each tick. Over 20 ticks that is at most 60, so red going from 176 to
     * 255 reaches 236 and then jumps to 255 at the final snap.
     */
    private void deelColor(int time) {
        if (time <= 0) {
            nowUpColor = resultUpColor;
            nowDownColor = resultDownColor;
        } else {
            int upRange = maxUpRGB * (TIME_NUM - time) / (TIME_NUM * (1000 / TIME_EVERY));
            int step = 3;  //颜色值每次变化的数值。

            for (int i = 0; i < nowUpColor.length; i++) {
                if (nowUpColor[i] > resultUpColor[i]) {
                    if (nowUpColor[i] - resultUpColor[i] >= step) {
                        nowUpColor[i] -= step;
                    } else {
                        nowUpColor[i] = resultUpColor[i];
                    }
                } else if (nowUpColor[i] < resultUpColor[i]) {
                    if (resultUpColor[i] - nowUpColor[i] >= step) {
                        nowUpColor[i] += step;
                    } else {
                        nowUpColor[i] = resultUpColor[i];
                    }
                }
            }

            int downRange = maxDownRGB * (TIME_NUM - time) / (TIME_NUM * (1000 / TIME_EVERY));

            for (int i = 0; i < nowDownColor.length; i++) {
                if (nowDownColor[i] > resultDownColor[i]) {
                    if (nowDownColor[i] - resultDownColor[i] >= step) {
                        nowDownColor[i] -= step;
                    } else {
                        nowDownColor[i] = resultDownColor[i];
                    }
                } else if (nowDownColor[i] < resultDownColor[i]) {
                    if (resultDownColor[i] - nowDownColor[i] >= step) {
                        nowDownColor[i] += step;
                    } else {
                        nowDownColor[i] = resultDownColor[i];
                    }
                }
            }
        }

        postInvalidate();
    }

    /**
     * 启动倒计时
     */
    private void startCountDown() {
        // A call made while a countdown is running is ignored, apart from the targets already
        // updated by the caller.
        if (time == 0) {
            time = TIME_NUM * (1000 / TIME_EVERY);
            // The Timer fires on its own thread and only posts messages; time is decremented and
            // the colours are changed on the handler's thread.
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    if (time <= 0) {
                        msg.what = 11; //停止计时器
                    } else {
                        msg.what = 10; //减时
                    }
                    handler.sendMessage(msg);
                }
            };
            // The first run comes with no delay, then one every TIME_EVERY ms.
            timer.schedule(timerTask, 0, TIME_EVERY);
        }
    }

    /**
     * Resets time to 0 so that a later startCountDown can run again, cancels the timer and its
     * task, then snaps the colours to the targets.
     */
    private void timeStop() {
        time = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        deelColor(0);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view. Message
     * 10 counts down one tick and steps the colours; message 11 stops the countdown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    time--;
                    LogUtil.i("蓝牙-->血压-->倒计时：" + time);
                    deelColor(time);
                    if (time <= 0) {
                        timeStop();
                    }
                    break;
                case 11:
                    timeStop();
                    break;
            }
        }
    };
}
