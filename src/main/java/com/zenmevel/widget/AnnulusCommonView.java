/*
 * Draws a square gauge made of three parts: a ring, which is either an outline with a progress arc
 * or a filled disc; an inner circle split by a chord into an upper segment and a lower body; and a
 * centred reading with a title, an icon and a unit. initAttrs reads the styled attributes once,
 * builds the paints, the bitmap and two ValueAnimators, then calls initData to set the current and
 * target RGB triples to the normal band. onDraw reads nowUpColor and nowDownColor on every pass,
 * so each color animation only edits those arrays in place and requests a redraw. setValueAndAnim
 * sorts the value against low and high into a band whose triples become the target, and the
 * animator walks the current colors toward that target; a Timer-and-Handler countdown in
 * startColorAnim steps toward the same target in larger jumps. start() runs the progress sweep,
 * which moves only while isPlay is set.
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
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.HexStringUtils;
import com.zenmevel.util.LogUtil;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class AnnulusCommonView extends View {

    //定时器间隔时间(毫秒)
    private static final int TIME_EVERY = 100;
    //颜色渐变时长2S
    private static final int TIME_NUM = 2;
    //颜色渐变色值
    private static final int[] COLOR_UP_LOW = {0xF6, 0xB9, 0x2D};
    /**
     * Each triple is red, green and blue for setARGB with alpha 0xFF. UP triples color the upper
     * segment of the inner circle, and DOWN triples color the lower body and the progress arc. The
     * NORMAL pair is the state initData resets to.
     */
    private static final int[] COLOR_UP_NORMAL = {0xB0, 0xD9, 0x3B};
    private static final int[] COLOR_UP_HIGH = {0xFF, 0x9D, 0x66};
    private static final int[] COLOR_DOWN_LOW = {0xF0, 0xAE, 0x1C};
    private static final int[] COLOR_DOWN_NORMAL = {0xA6, 0xD1, 0x29};
    private static final int[] COLOR_DOWN_HIGH = {0xFC, 0x89, 0x4A};

    //底端方块与圆环边的距离
    private int distance = AppUtil.sp2px(getContext(), 15f);
    //圆环颜色
    private int roundColor;
    //圆环进度的颜色
    private int progressColor;
    //中间是否显示占比
    private boolean textIsShow;
    //中间进度百分比的字符串的颜色
    private int textColor;
    //中间进度百分比的字符串的字体
    private float textSize = 32;
    /**
     * Text size for the title and the unit; textSize is used only for the central reading.
     */
    private float textSize2 = 14;
    //最大进度
    private int max = 100;
    //当前进度
    private int progress = 100;
    //圆环宽度
    private int roundWidth = 30;
    //圆环类型
    private int annulusRoundType = 0;
    //圆环中间图标
    private int annulusIc;
    //圆环属性值
    private float value;
    //圆环属性单位
    private String annulusUnit = "单位";
    //圆环属性名称
    private String annulusTitle = "标题";

    /**
     * 扇形扫过的角度
     */
    private int sweepAngle = 360;
    /**
     * 扇形起始角度
     */
    private int startAngle = 270;
    //当前进度百分比--初始100
    private float nowPro = 100;
    //圆环动画执行条件
    private boolean isPlay = false;
    //方块倾斜角度取值
    private int angle = 15;
    //颜色渐变最大绝对值
    private int maxColor = 255;
    //颜色渐变动画的终值
    private int nowColorProgress = 255;
    //当前渐变值
    private float nowProColor = 0;
    /**
     * Band limits used by getColorType. With these defaults, 0.5 falls in the low band, 50 in the
     * normal band and 100 or more in the high band.
     */
    private float low = 1, high = 100;
    /**
     * Targets are always fresh clones of the constants. The step loops write into the current
     * arrays, and after a snap those arrays are the target arrays themselves, so this keeps the
     * constants from being changed.
     */
    private int[] resultUpColor, resultDownColor;
    //当前色值
    private int[] nowUpColor, nowDownColor;
    //渐变至结果的总RGB数值
    private int maxUpRGB = 0;
    /**
     * Sum of the per-channel gaps from the current colors to the target, computed by getNum in
     * startColorAnim.
     */
    private int maxDownRGB = 0;
    //倒计时定时器
    private Timer timer = null;
    /**
     * Created by startCountDown and cleared by timeStop.
     */
    private TimerTask timerTask = null;
    //颜色渐变执行时间
    private int time = 0;
    //view的宽高
    private int viewWidth;
    private int viewHeight;

    /**
     * All three rectangles are built in onSizeChanged, so onDraw depends on a layout pass having
     * run first.
     */
    private RectF oval;//外圆环
    private RectF oval2;//内部圆
    private RectF oval3;//中间圆

    /**
     * Sweeps from 0 to progress as it stood during construction; setProgress later does not change
     * this range.
     */
    private ValueAnimator animator;
    /**
     * Runs from 0 to 255, and startColorAnimator sets the duration to 7 s. The animated value only
     * decides when to snap to the target; each frame moves the colors by a fixed single unit.
     */
    private ValueAnimator animatorColor;

    Matrix matrix;
    Bitmap bitmap;
    Paint paintRound, paintProgress, paintCircleUp, paintCircleDown, paintTxt01, paintTxt02;
    private Path path;


    /**
     * Handler() binds to the Looper of the thread that constructs the view. The timer thread only
     * posts messages here, so time and the color arrays change on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by the timer task once time has reached 0 or below.
                case 11:
                    timeStop();
                    break;
                case 10:
                    // Decrement first, then step. Starting from 20, the first 19 messages step the
                    // colors (time 19 down to 1), and the 20th reaches 0, snaps to the target and
                    // stops.
                    time--;
                    LogUtil.i("蓝牙-->血压-->倒计时：" + time);
                    deelColor(time);
                    if (time <= 0) {
                        timeStop();
                    }
                    break;
            }
        }
    };

    /**
     * Without attrs every attribute takes its default, so the paints, animators, bitmap and color
     * arrays that onDraw uses are still set up.
     */
    public AnnulusCommonView(Context context) {
        super(context);
        initAttrs(null, context);
    }


    public AnnulusCommonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //解析自定义属性
        initAttrs(attrs, context);
    }

    public AnnulusCommonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //解析自定义属性
        initAttrs(attrs, context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AnnulusCommonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        //解析自定义属性
        initAttrs(attrs, context);
    }

    //解析自定义属性
    private void initAttrs(AttributeSet attr, Context context) {
        //obtainStyledAttributes该方法获取所有自定义属性，通过R.styleable.ACAnnulusView可以获得。
        TypedArray array = context.obtainStyledAttributes(attr, R.styleable.ACAnnulusView);

        //传入第几个自定义属性，下标从0开始
        roundColor = array.getColor(0, Color.BLACK);
        progressColor = array.getColor(1, Color.RED);
        textIsShow = array.getBoolean(2, false);
        textSize = array.getDimension(3, 32);
        textSize2 = array.getDimension(4, 14);
        textColor = array.getColor(5, Color.BLACK);
        // Also the inset used by onSizeChanged for every rectangle.
        roundWidth = array.getInt(6, 30);
        // The default is 1, so without the attribute the ring is filled, even though the field
        // starts at 0.
        annulusRoundType = array.getInt(7, 1);
        // An absent attribute keeps the field default, as onDraw measures and draws both strings.
        if (array.hasValue(8)) annulusUnit = array.getString(8);
        if (array.hasValue(9)) annulusTitle = array.getString(9);
        // Decoded into bitmap below, which onDraw draws without a null check.
        annulusIc = array.getResourceId(10, R.drawable.ic_temperature_white);
        LogUtil.i("annulus-->" + annulusIc);
        //注意：array 需要回收
        array.recycle();

        //创建一个ValueAnimator的实例，这里并不调用start
        animator = ValueAnimator.ofFloat(0, progress);
        //设置动画的时间 10s
        animator.setDuration(10000);
        // Values are dropped unless start() has set isPlay, so the sweep does not move otherwise.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isPlay) {
                    nowPro = (float) animation.getAnimatedValue();
                    //刷新界面
                    postInvalidate();
                }
            }
        });

        animatorColor = ValueAnimator.ofFloat(0, nowColorProgress);
        animatorColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                nowProColor = (float) animation.getAnimatedValue();
                LogUtil.i("环形动画-->" + animation.getDuration() + "----" + nowProColor);
                // Reaching the end value makes the current arrays the target arrays, and whatever
                // gap remains closes at once.
                if (nowProColor >= nowColorProgress) {
                    nowUpColor = resultUpColor;
                    nowDownColor = resultDownColor;
                } else {
                    // Each frame changes only the first channel, in red, green, blue order, that
                    // differs from the target, and it moves by one unit. For example, {10,20,30}
                    // toward {12,20,25} goes to {11,20,30}, then to {12,20,30}, then blue starts
                    // falling.
                    int lenght = 1;
                    for (int i = 0; i < nowUpColor.length; i++) {
                        if (nowUpColor[i] > resultUpColor[i]) {
                            if (nowUpColor[i] - resultUpColor[i] >= lenght) {
                                nowUpColor[i] -= lenght;
                                break;
                            } else {
                                nowUpColor[i] = resultUpColor[i];
                            }
                        } else if (nowUpColor[i] < resultUpColor[i]) {
                            if (resultUpColor[i] - nowUpColor[i] >= lenght) {
                                nowUpColor[i] += lenght;
                                break;
                            } else {
                                nowUpColor[i] = resultUpColor[i];
                            }
                        }
                    }

                    // Same one-channel, one-unit step for the lower color; this loop breaks after
                    // whichever branch runs.
                    for (int i = 0; i < nowDownColor.length; i++) {
                        if (nowDownColor[i] > resultDownColor[i]) {
                            if (nowDownColor[i] - resultDownColor[i] >= lenght) {
                                nowDownColor[i] -= lenght;
                            } else {
                                nowDownColor[i] = resultDownColor[i];
                            }
                            break;
                        } else if (nowDownColor[i] < resultDownColor[i]) {
                            if (resultDownColor[i] - nowDownColor[i] >= lenght) {
                                nowDownColor[i] += lenght;
                            } else {
                                nowDownColor[i] = resultDownColor[i];
                            }
                            break;
                        }
                    }

                }
                //刷新界面
                postInvalidate();
            }
        });

        //路径
        path = new Path();
        //圆环画笔
        paintRound = new Paint();
        // Color comes only from the attribute; onDraw never recolors this paint.
        paintRound.setColor(roundColor);
        paintRound.setAntiAlias(true);
        paintRound.setStrokeWidth(roundWidth);
        paintRound.setStyle(Paint.Style.STROKE);
        //进度画笔
        paintProgress = new Paint();
        // onDraw replaces this color on every pass with the current DOWN triple.
        paintProgress.setColor(progressColor);
        paintProgress.setAntiAlias(true);
        paintProgress.setStrokeWidth(roundWidth + 1);
        paintProgress.setStyle(Paint.Style.STROKE);
        //上方圆圈
        paintCircleUp = new Paint();
        // The starting colors match the NORMAL triples, and onDraw overwrites them from the
        // current arrays anyway.
        paintCircleUp.setARGB(0xFF, 0xB0, 0xD9, 0x3B);
        paintCircleUp.setAntiAlias(true);
        paintCircleUp.setStyle(Paint.Style.FILL);
        //底端方块
        paintCircleDown = new Paint();
        paintCircleDown.setARGB(0xFF, 0xA6, 0xD1, 0x29);
        paintCircleDown.setAntiAlias(true);
        paintCircleDown.setStyle(Paint.Style.FILL);
        //数值
        paintTxt01 = new Paint();
        paintTxt01.setColor(Color.WHITE);
        paintTxt01.setTextSize(textSize);
        //标题
        paintTxt02 = new Paint();
        paintTxt02.setColor(Color.WHITE);
        paintTxt02.setTextSize(textSize2);
        //位图源
        matrix = new Matrix();
        matrix.postScale(0.6f, 0.6f);
        bitmap = BitmapFactory.decodeResource(context.getResources(), annulusIc);

        // Runs last, so the color arrays exist before the first onDraw reads them.
        initData();
    }

    //重置显示数据
    public void initData() {
        // Current and target start equal, so neither color animation has anything to move until a
        // new target is chosen.
        resultUpColor = COLOR_UP_NORMAL.clone();
        nowUpColor = COLOR_UP_NORMAL.clone();
        resultDownColor = COLOR_DOWN_NORMAL.clone();
        nowDownColor = COLOR_DOWN_NORMAL.clone();

        // A zero value is shown as "0.0" by onDraw.
        value = 0;
        nowPro = 100;
        nowProColor = 0;
        isPlay = false;
        postInvalidate();
    }

    //使用动画开始绘制
    public void start() {
        // Same 10 s the animator was given at construction.
        start(10000);
    }

    public void start(int duration) {
        // Must be set before start, or the update listener ignores the animated values.
        isPlay = true;
        //设置动画的时间
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides get the smaller size of the two specs, so the view is always square.
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        // Spec modes are ignored, so under wrap_content the parent's upper limit is taken as the
        // size.
        if (widthMeasureSpec > heightMeasureSpec)
            setMeasuredDimension(heightMeasureSpec, heightMeasureSpec);
        else
            setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        // The stroke is centred on the oval edge. With width 300, roundWidth 30 and no padding,
        // the oval spans 30 to 270 and the stroke covers 15 to 285.
        oval = new RectF();
        oval.left = (roundWidth + getPaddingLeft());//左上角x
        oval.top = (roundWidth + getPaddingTop());//左上角y
        oval.right = (viewWidth - roundWidth - getPaddingRight());
        // The bottom is derived from the width, which relies on onMeasure keeping the view square.
        oval.bottom = (viewWidth - roundWidth - getPaddingBottom());

        oval2 = new RectF();
        // Inset a further distance, which is 15 sp in pixels, inside the ring rectangle.
        oval2.left = (roundWidth + getPaddingLeft() + distance);
        oval2.top = (roundWidth + getPaddingTop() + distance);
        oval2.right = (viewWidth - roundWidth - getPaddingRight() - distance);
        oval2.bottom = (viewWidth - roundWidth - getPaddingBottom() - distance);

        oval3 = new RectF();
        // Integer math, so a distance of 45 px gives an inset of 45*3/7 = 19.
        oval3.left = (roundWidth + getPaddingLeft() + distance * 3 / 7);
        oval3.top = (roundWidth + getPaddingTop() + distance * 3 / 7);
        oval3.right = (viewWidth - roundWidth - getPaddingRight() - distance * 3 / 7);
        oval3.bottom = (viewWidth - roundWidth - getPaddingBottom() - distance * 3 / 7);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Colors are applied on every pass, which is how the in-place edits made by the animations
        // become visible.
        paintProgress.setARGB(0xFF, nowDownColor[0], nowDownColor[1], nowDownColor[2]);
        paintCircleUp.setARGB(0xFF, nowUpColor[0], nowUpColor[1], nowUpColor[2]);
        paintCircleDown.setARGB(0xFF, nowDownColor[0], nowDownColor[1], nowDownColor[2]);
        LogUtil.i("环形-->" + HexStringUtils.intsToHexString(nowDownColor) + "--" + HexStringUtils.intsToHexString(nowUpColor));

        //画圆环
        if (annulusRoundType == 0) {
            // Draws a full stroked track, then the progress arc from the top (270°) clockwise. For
            // example, nowPro 50 with max 100 sweeps 180°.
            paintRound.setStyle(Paint.Style.STROKE);
            canvas.drawArc(oval, startAngle, sweepAngle, false, paintRound);
            canvas.drawArc(oval, startAngle, sweepAngle * nowPro / max, false, paintProgress);
        } else if (annulusRoundType == 1) {
            // A full 360° sweep with FILL and no centre paints a solid disc over the whole oval.
            paintRound.setStyle(Paint.Style.FILL);
            canvas.drawArc(oval, startAngle, sweepAngle, false, paintRound);
            canvas.drawArc(oval3, startAngle, sweepAngle, false, paintRound);
            canvas.drawArc(oval3, startAngle, sweepAngle, false, paintRound);
            canvas.drawArc(oval3, startAngle, sweepAngle, false, paintRound);
        }

        //画方块
        canvas.drawOval(oval2, paintCircleDown);
        // Draws the whole circle in the DOWN color first, then a wedge from -15° to -165° (the
        // upper part) in the UP color.
        canvas.drawArc(oval2, -angle, -(180 - angle * 2), true, paintCircleUp);
        path.moveTo(viewWidth / 2, viewHeight / 2);
        // a is the height of the chord above the centre and b works out to r·cos(angle). With r =
        // 100, a ≈ 25.9 and b ≈ 96.6, so the triangle repaints the wedge below the chord and only
        // the segment above it keeps the UP color.
        float a = (float) (oval2.height() / 2 * Math.sin(angle * Math.PI / 180));
        float b = (float) (a / Math.tan(angle * Math.PI / 180));
        path.lineTo(viewWidth / 2 - b, viewHeight / 2 - a);
        path.lineTo(viewWidth / 2 + b, viewHeight / 2 - a);
        path.close();
        canvas.drawPath(path, paintCircleDown);

        //======================文字处理==========================
        //获得绘制文本的宽和高
        String text = new DecimalFormat("0.0").format(value);
        // DecimalFormat "0.0" always shows one decimal, so 7 is drawn as "7.0".
        float textWidth = paintTxt01.measureText(text);
        //文字边线高度
        Paint.FontMetrics fm = paintTxt01.getFontMetrics();
        // The height from top to descent, rounded up, plus 2. Half of it added to the centre gives
        // the baseline of the vertically centred reading.
        float textHeight = (float) Math.ceil(fm.descent - fm.top) + 2;
        //居中绘制
        canvas.drawText(text, viewWidth / 2 - textWidth / 2, viewHeight / 2 + textHeight / 2, paintTxt01);

        text = annulusTitle;
        textWidth = paintTxt02.measureText(text);
        fm = paintTxt02.getFontMetrics();
        textHeight = (float) Math.ceil(fm.descent - fm.top) + 2;
        // Title baseline sits 12 sp above the chord, inside the upper segment; the icon follows 8
        // sp below the inner circle's top.
        canvas.drawText(text, viewWidth / 2 - textWidth / 2, viewHeight / 2 - a - AppUtil.sp2px(getContext(), 12f), paintTxt02);

        //画icon
        canvas.drawBitmap(bitmap, viewWidth / 2 - bitmap.getWidth() / 2, oval2.top + AppUtil.sp2px(getContext(), 8f), paintTxt02);

        // Unit baseline at three quarters of the height with integer math: a height of 301 gives
        // 301/4*3 = 225.
        text = annulusUnit;
        textWidth = paintTxt02.measureText(text);

        //居中绘制
        canvas.drawText(text, viewWidth / 2 - textWidth / 2, viewHeight / 4 * 3, paintTxt02);
    }


    //默认宽度
    private int getDefaultWidth() {
        return 0;
    }

    //默认高度
    private int getDefaultHeight() {
        return 0;
    }

    public int getRoundColor() {
        return roundColor;
    }

    /**
     * Stores the field only; paintRound keeps the color it got in initAttrs.
     */
    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * onDraw overwrites the progress paint's color on every pass, so this field does not reach the
     * screen.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public boolean getText() {
        return textIsShow;
    }

    public void setText(boolean text) {
        this.textIsShow = text;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Stores the field only; paintTxt01 keeps the size it got in initAttrs.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getMax() {
        return max;
    }

    /**
     * Divisor of the arc sweep in onDraw, so it must not be zero.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Only the field changes; the progress animator's range was fixed during construction.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * A positive value picks a band and animates toward its colors. Zero or less resets everything
     * through initData.
     */
    public void setValueAndAnim(float value) {
        this.value = value;
        if (value > 0) {
            startColorAnimator();
        } else {
            // initData also zeroes value, so setValueAndAnim(-3) shows "0.0" rather than -3.
            initData();
        }
        postInvalidate();
    }

    /**
     * Updates only the text; the colors stay as they are.
     */
    public void setValue(float value) {
        this.value = value;
        postInvalidate();
    }

    /**
     * Takes effect at the next getColorType call, with no redraw.
     */
    public void setLow(float low) {
        this.low = low;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    /**
     * Sets the target from the band and restarts the color animator, which steps from whatever
     * colors are shown now.
     */
    private void startColorAnimator() {
        switch (getColorType(value)) {
            // Happens only when value is zero or less, or NaN; the previous targets are kept.
            case -1:
                break;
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

        LogUtil.i("蓝牙-->结果颜色值-->" + getColorType(value) + "##" + value + "##" + HexStringUtils.intsToHexString(resultUpColor) + "----" +
                HexStringUtils.intsToHexString(resultDownColor) + "##" + HexStringUtils.intsToHexString(nowUpColor) + "----" +
                HexStringUtils.intsToHexString(nowDownColor));

        animatorColor.setDuration(7000);
        animatorColor.start();
    }


    /**
     * The timer-based path. It picks the same band targets, records the total gaps and hands off
     * to startCountDown.
     */
    private void startColorAnim() {
        int typeTemperature = getColorType(value);
        switch (typeTemperature) {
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

        //渐变至结果的总RGB数值
        maxUpRGB = getNum(resultUpColor, nowUpColor);
        maxDownRGB = getNum(resultDownColor, nowDownColor);
        LogUtil.i("蓝牙-->血压-->总值：" + maxUpRGB + "--" + maxDownRGB);

        // Does nothing while a countdown is running, because time is not 0 then.
        startCountDown();
    }

    /**
     * Sum of absolute channel differences, or 0 unless both arrays hold three entries. {10,20,30}
     * against {13,20,25} gives 3+0+5 = 8.
     */
    private int getNum(int[] a, int[] b) {
        int num = 0;
        if (a.length == 3 && b.length == 3) {
            num += Math.abs(a[0] - b[0]);
            num += Math.abs(a[1] - b[1]);
            num += Math.abs(a[2] - b[2]);
        }

        return num;
    }

    /**
     * At time 0 or below, the current arrays become the target arrays; otherwise every channel
     * moves up to 3 units toward its target.
     */
    private void deelColor(int time) {
        if (time <= 0) {
            nowUpColor = resultUpColor;
            nowDownColor = resultDownColor;
        } else {
            int upStep = maxUpRGB * (TIME_NUM - time) / (TIME_NUM * 10);
            int downStep = maxDownRGB * (TIME_NUM - time) / (TIME_NUM * 10);
            //每次变化的色值步长
            int lenght = 3;
            // A channel at 100 with target 108 goes to 103, then 106, then 108, where a gap under
            // 3 is clamped. Over 19 ticks a channel can move at most 57 units before the final
            // snap.
            for (int i = 0; i < nowUpColor.length; i++) {
                if (nowUpColor[i] > resultUpColor[i]) {
                    if (nowUpColor[i] - resultUpColor[i] >= lenght) {
                        nowUpColor[i] -= lenght;
                    } else {
                        nowUpColor[i] = resultUpColor[i];
                    }
                } else if (nowUpColor[i] < resultUpColor[i]) {
                    if (resultUpColor[i] - nowUpColor[i] >= lenght) {
                        nowUpColor[i] += lenght;
                    } else {
                        nowUpColor[i] = resultUpColor[i];
                    }
                }
            }

            // Same stepping for the lower color.
            for (int i = 0; i < nowDownColor.length; i++) {
                if (nowDownColor[i] > resultDownColor[i]) {
                    if (nowDownColor[i] - resultDownColor[i] >= lenght) {
                        nowDownColor[i] -= lenght;
                    } else {
                        nowDownColor[i] = resultDownColor[i];
                    }
                } else if (nowDownColor[i] < resultDownColor[i]) {
                    if (resultDownColor[i] - nowDownColor[i] >= lenght) {
                        nowDownColor[i] += lenght;
                    } else {
                        nowDownColor[i] = resultDownColor[i];
                    }
                }
            }
        }

        // One redraw per tick or snap.
        postInvalidate();
    }

    //启动定时器
    private void startCountDown() {
        if (time == 0) {
            // 20 ticks at 100 ms each give the 2 s countdown.
            time = TIME_NUM * 10;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread and only reads time, so all changes happen in the
                    // handler.
                    Message msg = handler.obtainMessage();
                    //到达最低点，关闭线程
                    if (time <= 0) {
                        msg.what = 11;
                    } else {
                        msg.what = 10;
                    }
                    handler.sendMessage(msg);
                }
            };

            // The first tick is sent at once, and then one every TIME_EVERY ms.
            timer.schedule(timerTask, 0, TIME_EVERY);
        }
    }

    //停止计时器
    private void timeStop() {
        // Zeroing time lets a later startCountDown start a new countdown.
        time = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Makes sure the target colors are shown however the countdown ended.
        deelColor(0);
    }

    /**
     * Returns 0 for the low band, 1 for normal, 2 for high and -1 otherwise.
     */
    private int getColorType(float value) {
        int type = -1;

        // The low test comes first. With low 50 and high 40, a value of 45 is low even though it
        // is above high.
        if (value > 0 && value <= low) {
            type = 0;
        } else if (value >= high) {
            type = 2;
        } else if (value < high && value > low) {
            type = 1;
        }

        return type;
    }
}
