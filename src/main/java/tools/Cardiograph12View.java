/*
 * Renders a scrolling twelve-lead trace on a small-square grid. Packets of short samples arrive
 * through addSourcePointNewSecond, which derives the twelve lead values, thins each packet with
 * compress and stores them in per-lead float arrays whose row 0 holds values and row 1 holds x
 * pixels. The first SAMPLE_LENGTH samples only fill staging arrays. The next call measures them to
 * pick vertical scales and per-lead baselines and builds screen-wide display arrays. Later packets
 * overwrite those arrays as a circular sweep, leave a blank gap after the newest sample and re-fit
 * the layout at each wrap, while onDraw paints grid, labels, traces and calibration.
 */
package tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods share mutable fields: the packet method writes the lead arrays, baselines, scale
 * indices and gap size, and onDraw reads them on the next frame. Which branch a packet takes
 * depends only on mTotalLengthSecond and sampleFlag, so packets must go through
 * addSourcePointNewSecond in order, and resetAllDataDouglas is the way back to the first, staging
 * branch. Nothing is drawn for the traces until that first layout pass has set sampleFlag.
 */
public class Cardiograph12View extends View {
    // 定标的线的颜色
    private int mColorCalibration = Color.parseColor("#D3D3D3");
    /**
     * One Paint is shared by every drawing step, so each step sets the color, style and width it
     * relies on; drawText calls reset() on it, which is why drawLineNewSecond sets anti-aliasing,
     * style and stroke width again right after.
     */
    protected Paint mPaint;
    protected Context mContext;
    //x轴颜色
    private int xAxisColor = Color.RED;
    //x轴步长
    float axisXStride = 0.5f;
    //最大值和最小值
    float[][] maxMinSample = new float[12][2];
    // 十二个导联的点
    private float[][] mGuideLinesArray1;
    /**
     * Display arrays, one per lead, in the order I, II, III, aVR, aVL, aVF, V1 to V6 that the
     * labels use. Row 0 holds a sample value or a marker; row 1 holds the fixed x pixel column *
     * axisXStride. Each has arrayLength + dataBlankAuxiliary columns: drawing walks only the first
     * arrayLength, and the extra columns take the part of a packet that runs past the right edge
     * before it is copied to the start. They are null before the first layout pass and after
     * resetAllDataDouglas, and drawing skips null arrays.
     */
    private float[][] mGuideLinesArray2;
    private float[][] mGuideLinesArray3;
    private float[][] mGuideLinesArrayAVR;
    private float[][] mGuideLinesArrayAVL;
    private float[][] mGuideLinesArrayAVF;
    private float[][] mGuideLinesArrayV1;
    private float[][] mGuideLinesArrayV2;
    private float[][] mGuideLinesArrayV3;
    private float[][] mGuideLinesArrayV4;
    private float[][] mGuideLinesArrayV5;
    private float[][] mGuideLinesArrayV6;
    float[][] sampleData;
    /**
     * Twelve leads. The layout code treats leads 0 to 5 as the upper half, drawn at scale index
     * mRealScale[0], and leads 6 to 11 as the lower half at mRealScale[1]; spare height is divided
     * into LEAD_COUNT + 1 = 13 gaps, one above each lead and one below the last.
     */
    private int LEAD_COUNT = 12; //导联数量
    /**
     * mTotalLengthSecond counts samples from every packet since the last reset, including the
     * packet consumed by the layout pass, and alone decides whether a packet is staged.
     * mEffectiveLengthSecond is the next column to write: during staging it moves in step with
     * mTotalLengthSecond, after the layout pass it is the write position in the circular display
     * arrays and returns to the start when a sweep wraps.
     */
    private int mTotalLengthSecond, mEffectiveLengthSecond;
    /**
     * Set to true only at the end of the layout pass and cleared by resetAllDataDouglas; while
     * false, onDraw paints only the background and grid, and packets are either staged or consumed
     * by the layout pass.
     */
    private boolean sampleFlag;
    /**
     * Replaced by source[0].length on every packet, so the initial 8 matters only before the first
     * call. compress ranges, write offsets, wrap tests and the staging-array headroom all assume
     * each row of a packet holds exactly this many samples.
     */
    private int PACKAGE_LENGTH = 8;
    /**
     * Chooses the filter status text drawn at the bottom centre: 0, 1 and 2 each pick one string
     * and any other value leaves that spot empty. It is replaced on every packet by the
     * muscleFilter argument, so the label follows the newest packet.
     */
    private int mMuscleFilterSignal = 2;
    /**
     * Running extremes per lead for consecutive 600-sample segments of the display: column 2s
     * holds the maximum and 2s + 1 the minimum of segment s. reCalculateX_YLocation reads them to
     * re-fit the layout at each wrap. Example: 2160 display columns give floor(2160 / 600) + 1 = 4
     * segments, so 8 columns per lead.
     */
    private float[][] mPreviousMaxMinDataArray; //存储最大值和最小值的
    /**
     * Grid line counts, recomputed by drawSquareDetail on every draw from the measured size.
     */
    int vSNum;
    int vBNum;
    int hBNum;
    /**
     * Only feeds the packet log line; it has no effect on drawing.
     */
    int count;
    int countAdd;
    /**
     * Height of the view in whole small squares, floor(height / mSGridWidth), refreshed whenever
     * the layout is fitted.
     */
    int numberOfSquare;
    /**
     * Sum of the band heights, in unscaled small squares, of leads 0 to 5; bottomNumberOfSquare
     * does the same for leads 6 to 11. The layout pass adds to both without clearing them, so they
     * must be zero when it starts, which the field defaults and resetAllDataDouglas provide;
     * reCalculateX_YLocation clears them itself before adding.
     */
    int topNumberOfSquare = 0;
    int bottomNumberOfSquare = 0;
    /**
     * Screen position of the view, refreshed by initDataAndBackground on every draw.
     */
    int locationLeft, locationHeight;
    /**
     * Code-only constructor; it chains through the two-argument constructor, so arrays, stride and
     * flags are set up the same way as for an inflated view.
     */
    public Cardiograph12View(Context context) {
        this(context, null);
        mContext = context;
    }

    /**
     * Inflation constructor. The three-argument constructor runs first, and that is where the
     * field initializers and array allocation happen; this body then clears sampleFlag and sets
     * the x stride.
     */
    public Cardiograph12View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        sampleFlag = false;
        // 25 small squares per second at 500 samples per second: 25 * 10 / 500 = 0.5 px per
        // sample, the same as the field's initial value. Every x position, arrayLength and the
        // segment count depend on this value, and all of them are fixed at the layout pass.
        axisXStride = 25 * mSGridWidth / mDigestFre;
    }

    /**
     * Allocates the twelve staging arrays. Because this constructor calls super explicitly, the
     * field initializers, including SAMPLE_LENGTH = 850 declared further down, have already run
     * when this body starts, so each array is 2 by 950.
     */
    public Cardiograph12View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 100 spare columns let the last staged packet start at column 850 and still fit,
        // which holds for packets of up to 100 samples; a longer packet would write past the end
        // of a staging array.
        mGuideLinesArray1Sample = new float[2][SAMPLE_LENGTH + 100];
        mGuideLinesArray2Sample = new float[2][SAMPLE_LENGTH + 100];
        mGuideLinesArray3Sample = new float[2][SAMPLE_LENGTH + 100];
        mGuideLinesArrayAVRSample = new float[2][SAMPLE_LENGTH + 100];
        mGuideLinesArrayAVLSample = new float[2][SAMPLE_LENGTH + 100];
        mGuideLinesArrayAVFSample = new float[2][SAMPLE_LENGTH + 100];
        mGuideLinesArrayV1Sample = new float[2][SAMPLE_LENGTH + 100];
        mGuideLinesArrayV2Sample = new float[2][SAMPLE_LENGTH + 100];
        mGuideLinesArrayV3Sample = new float[2][SAMPLE_LENGTH + 100];
        mGuideLinesArrayV4Sample = new float[2][SAMPLE_LENGTH + 100];
        mGuideLinesArrayV5Sample = new float[2][SAMPLE_LENGTH + 100];
        mGuideLinesArrayV6Sample = new float[2][SAMPLE_LENGTH + 100];
        mPaint = new Paint();
        mContext = context;
        // Filled in place by getLocationOnScreen on each draw.
        location = new int[2];
        sampleData = new float[LEAD_COUNT][1530];
    }

    int[] location;
    /**
     * Set by onSizeChanged and overwritten with the measured size in the layout pass; grid line
     * lengths use them, and the scale fit in reCalculateX_YLocation uses height as last stored.
     */
    float height;
    float width;
    /**
     * x origin of each lead; setCoordinateOrigin always sets these to 0 and drawText uses them as
     * the left edge for the lead labels.
     */
    float zeroAxis1x, zeroAxis2x, zeroAxis3x, zeroAxisAVRx, zeroAxisAVLx, zeroAxisAVFx, zeroAxisV1x, zeroAxisV2x, zeroAxisV3x, zeroAxisV4x, zeroAxisV5x, zeroAxisV6x;
    /**
     * Baseline y of each lead in pixels, set by setCoordinateOrigin. A sample value v is drawn at
     * baseline - v / 32 * scale * mSGridWidth, so positive values go up the screen and the
     * baseline is where a value of 0 lands.
     */
    float zeroAxis1y, zeroAxis2y, zeroAxis3y, zeroAxisAVRy, zeroAxisAVLy, zeroAxisAVFy, zeroAxisV1y, zeroAxisV2y, zeroAxisV3y, zeroAxisV4y, zeroAxisV5y, zeroAxisV6y;
    float zeroAxis1xReal, zeroAxis2xReal, zeroAxis3xReal, zeroAxisAVRxReal, zeroAxisAVLxReal, zeroAxisAVFxReal, zeroAxisV1xReal, zeroAxisV2xReal, zeroAxisV3xReal, zeroAxisV4xReal, zeroAxisV5xReal, zeroAxisV6xReal;
    /**
     * YTopCelibration is the y below the first six gaps and the six upper bands;
     * YBottomCelibration is where V6's lowest value lands, its baseline moved down by its minimum
     * at the lower scale.
     */
    float YTopCelibration, YBottomCelibration;
    //颜色设定
    protected int mLineColor = Color.parseColor("#76f112");
    protected int mGridColor = Color.parseColor("#1b4200");
    protected int mSGridColor = Color.parseColor("#092100");
    protected int mBackgroundColor = Color.BLACK;
    protected int mBlockColor = Color.parseColor("#D3D3D3");
    // 小格宽度
    protected float mSGridWidth = 10;
    //定义数组，存放刻度
    float[] mScale = {0.5f, 1.0f, 2.0f, 0.1f};
    /**
     * Candidate pairs of mScale indices {upper, lower}, tried from largest scale down: 2.0 and
     * 2.0, then 1.0 and 1.0, then 0.5 and 0.5. The first pair whose scaled bands fit the available
     * rows wins; both halves always get the same index from this table, and index 3 (0.1) is never
     * offered.
     */
    int[][] AllIndexSet = new int[][]{{2, 2}, {1, 1}, {0, 0}};

    //对应着的刻度索引
    int[] mRealScale = new int[2];

    /**
     * Width in samples of the blank gap written after the newest data, and also the count of spare
     * columns at the end of every display array that hold a packet's overrun until it is copied to
     * the start.
     */
    private int dataBlankAuxiliary = 8; //数据空白
    /**
     * Samples per second; with the small-square width it fixes the x stride.
     */
    private float mDigestFre = 500.0f; // 数据采样率
    /**
     * Converts a raw sample value to small squares at scale 1: 320 * 1/32 = 10 squares. This is
     * the same 320-units-per-10-squares ratio the layout code uses, and 10 squares is also the
     * height of the calibration pulse at scale 1.
     */
    private float mInitialScale = 1 / 32.0f;
    /**
     * Extra pixels added to each of the 13 gaps, set by the layout pass and by
     * reCalculateX_YLocation from the rows left over after the bands; it is negative when even the
     * last scale pair tried does not fit, which shrinks the gaps below one small square.
     */
    float extraSpace = 0;
    /**
     * Marker for gap columns: drawing ends the current line at it. Stored lead values are whole
     * numbers or halves, since they come from shorts, their differences or half-sums, so this
     * fractional marker never equals a real sample.
     */
    private float dataBlankValue = 0.143528f;
    /**
     * Marker for columns dropped by compress and for columns not written yet; drawing skips such a
     * column and joins its neighbours across it, unlike dataBlankValue, which breaks the line.
     */
    private float mEmptyYFlag = 0.3247812f;
    /**
     * Five small squares, 50 px; drawSquareDetail recomputes it before drawing the big squares.
     */
    protected float mGridWidth = 5 * mSGridWidth; // 大格宽度
    /**
     * Segment length in samples for the running extremes in mPreviousMaxMinDataArray; at 0.5 px
     * per sample one segment spans 300 px of screen.
     */
    private final int SPLIT_PIECE_LENGTH = 600;
    /**
     * Samples staged before the first layout; at 500 per second, 850 samples are 1.7 s. The
     * extremes of the first 850 staged values of each lead set the initial scales and baselines.
     */
    private int SAMPLE_LENGTH = 850;

    /**
     * Staging arrays, in the same lead order and row layout as the display arrays. They are
     * written only while staging and read once by the layout pass, which copies them to the
     * display arrays; resetAllDataDouglas leaves them as they are, and the next staging run
     * overwrites them from column 0.
     */
    private float[][] mGuideLinesArray1Sample, mGuideLinesArray2Sample, mGuideLinesArray3Sample;
    private float[][] mGuideLinesArrayAVRSample, mGuideLinesArrayAVLSample, mGuideLinesArrayAVFSample;
    private float[][] mGuideLinesArrayV1Sample, mGuideLinesArrayV2Sample, mGuideLinesArrayV3Sample, mGuideLinesArrayV4Sample, mGuideLinesArrayV5Sample, mGuideLinesArrayV6Sample;

    /**
     * Number of drawable columns, floor(width / axisXStride); a 1080 px wide view gives 2160. Set
     * once in the layout pass.
     */
    private int arrayLength;


    /**
     * Order matters: background and grid first, then, once a layout exists, labels, traces and
     * calibration. drawText resets the shared Paint, so the trace step that follows sets its own
     * stroke settings, and the calibration step relies on the 2 px width and anti-aliasing the
     * trace step leaves behind.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        initDataAndBackground(canvas);
        drawSquareDetail(canvas);
        // Without sampleFlag the baselines and display arrays do not exist yet, so only the grid
        // is drawn.
        if (sampleFlag) {
            drawText(canvas);
            drawLineNewSecond(canvas);
            drawCalibration(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Draws the calibration pulse at the lower-half scale mRealScale[1], the same scale the mm/mv
     * label reports, so the pulse height matches that label.
     */
    private void drawCalibration(Canvas canvas) {
        mPaint.setColor(mColorCalibration);
        mPaint.setStyle(Paint.Style.STROKE);
        // The pulse baseline sits six small squares above the bottom edge, above the status text,
        // whose baseline is two small squares above the bottom.
        drawCalibration(0, (getMeasuredHeight() - mSGridWidth * 6), mScale[mRealScale[1]], canvas);
    }

    /**
     * Draws a step: 20 px flat, up 100 * scale px, 20 px across, back down, 20 px flat, spanning x
     * from zerox + 10 to zerox + 70. At scale 1 the rise is 100 px, ten small squares, the same
     * height a raw value of 320 reaches on a trace; at 0.5 it is 50 px and at 2.0 it is 200 px.
     */
    private void drawCalibration(float zerox, float miny, float scale, Canvas canvas) {
        Path pathavf = new Path();
        pathavf.moveTo(zerox + 10, miny);
        pathavf.lineTo(zerox + 30, miny);
        // Subtracting moves up the screen, since y grows downward.
        pathavf.lineTo(zerox + 30, miny - 100 * scale);
        pathavf.lineTo(zerox + 50, miny - 100 * scale);
        pathavf.lineTo(zerox + 50, miny);
        pathavf.lineTo(zerox + 70, miny);
        canvas.drawPath(pathavf, mPaint);
    }

    /**
     * Only records the new size for the grid; the display arrays, segment count and baselines are
     * sized in the layout pass and are not rebuilt here.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Draws small-square lines every mSGridWidth px, then big-square lines every five small
     * squares. Line counts come from the measured size while line lengths use width and height;
     * the loops use <=, so a line is also drawn at the last multiple that fits. Example: a 1080 px
     * wide view gives vSNum = 108 and 109 vertical lines, from x = 0 to x = 1080.
     */
    private void drawSquareDetail(Canvas canvas) {
        vSNum = (int) (getMeasuredWidth() / mSGridWidth);
        mPaint.setColor(mSGridColor);
        mPaint.setStrokeWidth(2);
        for (int i = 0; i <= vSNum; i++) {
            canvas.drawLine(i * mSGridWidth, 0, i * mSGridWidth, height, mPaint);
        }
        int hSNum = (int) (getMeasuredHeight() / mSGridWidth);
        for (int i = 0; i <= hSNum; i++) {
            canvas.drawLine(0, i * mSGridWidth, width, i * mSGridWidth, mPaint);
        }

        //画大格
        mGridWidth = 5 * mSGridWidth;
        // Big-square lines are drawn after the small ones, so where the two coincide every fifth
        // line shows in the big-square color.
        mPaint.setColor(mGridColor);
        vBNum = (int) (getMeasuredWidth() / mGridWidth);
        for (int i = 0; i <= vBNum; i++) {
            canvas.drawLine(i * mGridWidth, 0, i * mGridWidth, height, mPaint);
        }
        hBNum = (int) (getMeasuredHeight() / mGridWidth);
        for (int i = 0; i <= hBNum; i++) {
            canvas.drawLine(0, i * mGridWidth, width, i * mGridWidth, mPaint);
        }
    }

    /**
     * Fills the whole view with the background color first, because every frame repaints
     * everything from scratch, and refreshes the on-screen position.
     */
    private void initDataAndBackground(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        getLocationOnScreen(location);
        locationLeft = location[0];
        locationHeight = location[1];
    }

    //设置最大值和最小值，来确定起零点值
    private void setCoordinateOrigin() {

        // Stacks the twelve leads top to bottom. Each lead owns a band of ceil(range / 320 * 10)
        // small squares, where range is its clamped max minus min, scaled by mRealScale[0] for
        // leads 0 to 5 and mRealScale[1] for 6 to 11, and a gap of mSGridWidth + extraSpace above
        // it. A lead's baseline sits below its band top by its maximum converted the same way, so
        // its highest value reaches the band top. maxMinSample, mRealScale and extraSpace must be
        // set before this runs.
        zeroAxis1x = 0;
        zeroAxis1y = mSGridWidth + extraSpace + ((maxMinSample[0][0]) / (320)) * 10 * mSGridWidth * mScale[mRealScale[0]];
        zeroAxis1xReal = zeroAxis1x;

        zeroAxis2x = 0;
        zeroAxis2y = (mSGridWidth + extraSpace) * 2 + (((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth + (maxMinSample[1][0]) / (320) * 10 * mSGridWidth)) * mScale[mRealScale[0]];
        zeroAxis2xReal = zeroAxis2x;

        zeroAxis3x = 0;
        // Each later lead repeats the pattern with one more gap and one more rounded band from the
        // lead above it.
        zeroAxis3y = (mSGridWidth + extraSpace) * 3 + (((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[1][0] - maxMinSample[1][1]) / (320) * 10) * mSGridWidth + ((maxMinSample[2][0]) / (320)) * 10 * mSGridWidth)) * mScale[mRealScale[0]];
        zeroAxis3xReal = zeroAxis3x;

        zeroAxisAVRx = 0;
        zeroAxisAVRy = (mSGridWidth + extraSpace) * 4 + (((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[1][0] - maxMinSample[1][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[2][0] - maxMinSample[2][1]) / (320) * 10) * mSGridWidth + (maxMinSample[3][0]) / (320) * 10 * mSGridWidth)) * mScale[mRealScale[0]];
        zeroAxisAVRxReal = zeroAxisAVRx;

        zeroAxisAVLx = 0;
        zeroAxisAVLy = (mSGridWidth + extraSpace) * 5 + (((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[1][0] - maxMinSample[1][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[2][0] - maxMinSample[2][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[3][0] - maxMinSample[3][1]) / (320) * 10) * mSGridWidth + maxMinSample[4][0] / (320) * 10 * mSGridWidth)) * mScale[mRealScale[0]];
        zeroAxisAVLxReal = zeroAxisAVLx;

        zeroAxisAVFx = 0;
        zeroAxisAVFy = (mSGridWidth + extraSpace) * 6 + (((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[1][0] - maxMinSample[1][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[2][0] - maxMinSample[2][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[3][0] - maxMinSample[3][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[4][0] - maxMinSample[4][1]) / (320) * 10) * mSGridWidth +
                maxMinSample[5][0] / (320) * 10 * mSGridWidth)) * mScale[mRealScale[0]];
        zeroAxisAVFxReal = zeroAxisAVFx;

        zeroAxisV1x = 0;
        // From V1 on, the six upper bands stay at the upper scale and only the lower leads' bands
        // and their own maximum use mRealScale[1], so the two halves can be drawn at different
        // gains without overlapping.
        zeroAxisV1y = (mSGridWidth + extraSpace) * 7 + ((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[1][0] - maxMinSample[1][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[2][0] - maxMinSample[2][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[3][0] - maxMinSample[3][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[4][0] - maxMinSample[4][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[5][0] - maxMinSample[5][1]) / (320) * 10) * mSGridWidth) * mScale[mRealScale[0]] + maxMinSample[6][0] / (320) * 10 * mSGridWidth * mScale[mRealScale[1]];
        zeroAxisV1xReal = zeroAxisV1x;

        zeroAxisV2x = 0;
        // Adds V1's rounded band at the lower scale before V2's maximum, the same way lead II
        // builds on lead I.
        zeroAxisV2y = (mSGridWidth + extraSpace) * 8 + ((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[1][0] - maxMinSample[1][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[2][0] - maxMinSample[2][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[3][0] - maxMinSample[3][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[4][0] - maxMinSample[4][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[5][0] - maxMinSample[5][1]) / (320) * 10) * mSGridWidth) * mScale[mRealScale[0]] + ((float) Math.ceil((maxMinSample[6][0] - maxMinSample[6][1]) / (320) * 10) * mSGridWidth +
                (maxMinSample[7][0]) / (320) * 10 * mSGridWidth) * mScale[mRealScale[1]];
        zeroAxisV2xReal = zeroAxisV2x;

        zeroAxisV3x = 0;
        zeroAxisV3y = (mSGridWidth + extraSpace) * 9 + ((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[1][0] - maxMinSample[1][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[2][0] - maxMinSample[2][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[3][0] - maxMinSample[3][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[4][0] - maxMinSample[4][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[5][0] - maxMinSample[5][1]) / (320) * 10) * mSGridWidth) * mScale[mRealScale[0]] + ((float) Math.ceil((maxMinSample[6][0] - maxMinSample[6][1]) / 320 * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[7][0] - maxMinSample[7][1]) / 320 * 10) * mSGridWidth + (maxMinSample[8][0]) / 320 * 10 * mSGridWidth) * mScale[mRealScale[1]];
        zeroAxisV3xReal = zeroAxisV3x;

        zeroAxisV4x = 0;
        zeroAxisV4y = (mSGridWidth + extraSpace) * 10 + ((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[1][0] - maxMinSample[1][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[2][0] - maxMinSample[2][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[3][0] - maxMinSample[3][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[4][0] - maxMinSample[4][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[5][0] - maxMinSample[5][1]) / (320) * 10) * mSGridWidth) * mScale[mRealScale[0]] + ((float) Math.ceil((maxMinSample[6][0] - maxMinSample[6][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[7][0] - maxMinSample[7][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[8][0] - maxMinSample[8][1]) / (320) * 10) * mSGridWidth +
                (maxMinSample[9][0]) / (320) * 10 * mSGridWidth) * mScale[mRealScale[1]];
        zeroAxisV4xReal = zeroAxisV4x;

        zeroAxisV5x = 0;
        zeroAxisV5y = (mSGridWidth + extraSpace) * 11 + ((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[1][0] - maxMinSample[1][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[2][0] - maxMinSample[2][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[3][0] - maxMinSample[3][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[4][0] - maxMinSample[4][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[5][0] - maxMinSample[5][1]) / (320) * 10) * mSGridWidth) * mScale[mRealScale[0]] + ((float) Math.ceil((maxMinSample[6][0] - maxMinSample[6][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[7][0] - maxMinSample[7][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[8][0] - maxMinSample[8][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[9][0] - maxMinSample[9][1]) / (320) * 10) * mSGridWidth + maxMinSample[10][0] / (320) * 10 * mSGridWidth) * mScale[mRealScale[1]];
        zeroAxisV5xReal = zeroAxisV5x;

        zeroAxisV6x = 0;
        zeroAxisV6y = (mSGridWidth + extraSpace) * 12 + ((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[1][0] - maxMinSample[1][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[2][0] - maxMinSample[2][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[3][0] - maxMinSample[3][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[4][0] - maxMinSample[4][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[5][0] - maxMinSample[5][1]) / (320) * 10) * mSGridWidth) * mScale[mRealScale[0]] + ((float) Math.ceil((maxMinSample[6][0] - maxMinSample[6][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[7][0] - maxMinSample[7][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[8][0] - maxMinSample[8][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[9][0] - maxMinSample[9][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[10][0] - maxMinSample[10][1]) / (320) * 10) * mSGridWidth +
                maxMinSample[11][0] / (320) * 10 * mSGridWidth) * mScale[mRealScale[1]];
        zeroAxisV6xReal = zeroAxisV6x;

        // Six gaps plus the six upper bands: the boundary between the upper and lower halves, just
        // above V1's gap.
        YTopCelibration = (mSGridWidth + extraSpace) * 6 + (((float) Math.ceil((maxMinSample[0][0] - maxMinSample[0][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[1][0] - maxMinSample[1][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[2][0] - maxMinSample[2][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[3][0] - maxMinSample[3][1]) / (320) * 10) * mSGridWidth + (float) Math.ceil((maxMinSample[4][0] - maxMinSample[4][1]) / (320) * 10) * mSGridWidth +
                (float) Math.ceil((maxMinSample[5][0] - maxMinSample[5][1]) / (320) * 10) * mSGridWidth)) * mScale[mRealScale[0]];
        // V6's minimum is its lowest drawn value, because clamping only ever moves the maximum.
        YBottomCelibration = zeroAxisV6y - maxMinSample[11][1] / (320) * 10 * mSGridWidth * mScale[mRealScale[1]];
    }

    /**
     * Draws lead names above each baseline and the bottom status line. It calls reset() on the
     * shared Paint first, clearing the style, width and anti-aliasing left by the grid step.
     */
    public void drawText(Canvas canvas) {
        // 面板标签
        mPaint.reset();
        mPaint.setColor(mBlockColor);
        mPaint.setTextSize(35);
        // Labels sit 70 px right of each lead's x origin and 20 px above its baseline, so they
        // follow the baselines whenever the layout is re-fitted.
        int textXOffset = 70;
        int textYOffset = 20;

        canvas.drawText("I", zeroAxis1x + textXOffset, zeroAxis1y - textYOffset, mPaint);
        canvas.drawText("II", zeroAxis2x + textXOffset, zeroAxis2y - textYOffset, mPaint);
        canvas.drawText("III", zeroAxis3x + textXOffset, zeroAxis3y - textYOffset, mPaint);
        canvas.drawText("aVR", zeroAxisAVRx + textXOffset, zeroAxisAVRy - textYOffset, mPaint);
        canvas.drawText("aVL", zeroAxisAVLx + textXOffset, zeroAxisAVLy - textYOffset, mPaint);
        canvas.drawText("aVF", zeroAxisAVFx + textXOffset, zeroAxisAVFy - textYOffset, mPaint);
        canvas.drawText("V1", zeroAxisV1x + textXOffset, zeroAxisV1y - textYOffset, mPaint);
        canvas.drawText("V2", zeroAxisV2x + textXOffset, zeroAxisV2y - textYOffset, mPaint);
        canvas.drawText("V3", zeroAxisV3x + textXOffset, zeroAxisV3y - textYOffset, mPaint);
        canvas.drawText("V4", zeroAxisV4x + textXOffset, zeroAxisV4y - textYOffset, mPaint);
        canvas.drawText("V5", zeroAxisV5x + textXOffset, zeroAxisV5y - textYOffset, mPaint);
        canvas.drawText("V6", zeroAxisV6x + textXOffset, zeroAxisV6y - textYOffset, mPaint);

        // The bottom line is half-transparent red 25 px text; the three texts share the baseline
        // two small squares above the bottom edge and are placed with right, left and centre
        // alignment.
        mPaint.setTextSize(25);
        mPaint.setColor(Color.RED);
        mPaint.setAlpha(127);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        // Paper speed label; it agrees with axisXStride, since 0.5 px per sample at 500 samples
        // per second is 250 px, 25 small squares, per second.
        canvas.drawText("25mm/s", getMeasuredWidth(), getMeasuredHeight() - mSGridWidth * 2, mPaint);

        mPaint.setTextAlign(Paint.Align.LEFT);
        // Gain label from the lower-half scale: 0.5 gives 5mm/mv, 1.0 gives 10mm/mv, 2.0 gives
        // 20mm/mv. The upper half uses mRealScale[0], which the table of pairs always sets to the
        // same index.
        canvas.drawText((int) (10 * mScale[mRealScale[1]]) + "mm/mv", 0, getMeasuredHeight() - mSGridWidth * 2, mPaint);

        mPaint.setTextAlign(Paint.Align.CENTER);
        // The status text names a 50 Hz mains filter and a 0.5 Hz baseline filter, with the muscle
        // filter shown as OFF, 25 Hz or 35 Hz for values 0, 1 and 2.
        if (mMuscleFilterSignal == 0) {
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|OFF", getMeasuredWidth() * 0.5f, getMeasuredHeight() - mSGridWidth * 2, mPaint);
        } else if (mMuscleFilterSignal == 1) {
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|25Hz", getMeasuredWidth() * 0.5f, getMeasuredHeight() - mSGridWidth * 2, mPaint);
        } else if (mMuscleFilterSignal == 2) {
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|35Hz", getMeasuredWidth() * 0.5f, getMeasuredHeight() - mSGridWidth * 2, mPaint);
        }
    }

    //重置步长
    private void setStride_X() {
        // Same formula as the constructor. x positions and arrayLength are fixed in the layout
        // pass, so a new stride only affects arrays built after it.
        axisXStride = 25 * mSGridWidth / mDigestFre;
    }
    // 道格拉斯-普克抽稀：到首尾连线距离都不超过1的中间点标记为空
    //end表示结束的节点，start 表示开始的节点
    public void compress(int start, int end, float[][] source) {
        // Thins the points from start to end of one lead array, keeping both ends, by a
        // Douglas–Peucker split in the plane of x pixels and raw value. If no interior point lies
        // more than 1 from the chord between the ends, every interior value becomes mEmptyYFlag;
        // otherwise the range splits at the farthest point and each half recurses. end must be at
        // least start + 1: a one-sample packet gives end == start, an empty distance list and a
        // failing get(0).
        double A, B, C;
        // A, B and C describe the chord as A * x + B * v + C = 0, with (A, B) already divided by
        // the chord length, so the later division by sqrt(A² + B²) is by 1. Row 1 supplies x and
        // row 0 the value; columns differ in x, so the length is never zero.
        A = (source[0][start] - source[0][end]) / Math.sqrt(Math.pow((source[0][start] - source[0][end]), 2) + Math.pow((source[1][start] - source[1][end]), 2));
        B = (source[1][end] - source[1][start]) / Math.sqrt(Math.pow((source[0][start] - source[0][end]), 2) + Math.pow((source[1][start] - source[1][end]), 2));
        C = (source[1][start] * source[0][end] - source[1][end] * source[0][start]) / Math.sqrt(Math.pow((source[0][start] - source[0][end]), 2) + Math.pow((source[1][start] - source[1][end]), 2));
        boolean switchvalue;
        int i, j;
        double dmax, distence;
        List<Double> distance;
        // Adjacent ends leave nothing to drop, which ends the recursion.
        if (end != start + 1) {
            int middle = 0;

            distance = new ArrayList<>();
            for (i = start + 1; i < end; i++) {
                distance.add(Math.abs(source[1][i] * A + source[0][i] * B + C) / Math.sqrt(Math.pow(A, 2) + Math.pow(B, 2)));
            }
            dmax = distance.get(0);
            for (j = 1; j < distance.size(); j++) {
                if (distance.get(j) > dmax) {
                    dmax = distance.get(j);
                }
            }
            // Distances mix pixels across and raw units up; for a flat chord the distance is just
            // the value difference, so a blip of 1 raw unit is dropped and one of 2 is kept.
            switchvalue = (dmax > 1);

            // Worked example with x 0, 0.5, 1, 1.5 and values 0, 0, 10, 0: the first chord is
            // flat, so column 2 is 10 away and splits the range. In 0 to 2 the chord runs from (0,
            // 0) to (1, 10) and column 1 is 5 / sqrt(101), about 0.50, away, so it is marked
            // empty; 2 to 3 is adjacent. Columns 0, 2 and 3 stay.
            if (!switchvalue) {
                for (i = start + 1; i < end; i++) {
                    source[0][i] = mEmptyYFlag;
                }
            } else {
                // Recomputes each distance to find the column at the maximum; on ties the last
                // such column wins because later matches overwrite middle. The recomputed values
                // equal the stored ones, so middle is always set strictly inside the range and
                // both halves are shorter.
                for (i = start + 1; i < end; i++) {
                    distence = Math.abs(source[1][i] * A + source[0][i] * B + C) / Math.sqrt(Math.pow(A, 2) + Math.pow(B, 2));
                    if (distence == dmax) {
                        middle = i;
                    }
                }
                // The halves share the split column as an end, so that column is never marked.
                compress(start, middle, source);
                compress(middle, end, source);
            }
        }
    }


    //新增一包数据
    public void addSourcePointNewSecond(short[][] source, int muscleFilter) {
        mMuscleFilterSignal = muscleFilter;
        Log.i("lyj", "------count:" + count++);
        // Every offset below uses this packet's length; packets of varying length shift where
        // later ones land and how the wrap tests fire.
        PACKAGE_LENGTH = source[0].length;
        // Staging example with 8-sample packets: calls start at columns 0, 8, up to 848, which
        // still passes 848 <= 850, so columns 0 to 855 get filled; the call that finds 856 takes
        // the layout branch.
        if (mTotalLengthSecond <= SAMPLE_LENGTH) {
            for (int j = 0; j < LEAD_COUNT; j++) { // 12导联
                switch (j) {
                    case 0:
                        for (int i = 0; i < source[0].length; i++) {
                            mGuideLinesArray1Sample[0][mTotalLengthSecond + i] = source[j][i];
                            // Each staged column gets its value in row 0 and its x pixel, column *
                            // axisXStride, in row 1; compress measures distances with that x.
                            mGuideLinesArray1Sample[1][mTotalLengthSecond + i] = (mTotalLengthSecond + i) * axisXStride;
                        }
                        // Thins only this packet's columns. The last column of the previous packet
                        // and the first of this one are both ends of their own ranges, so they are
                        // always kept and packets never merge into one chord.
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray1Sample);
                        break;
                    case 1:
                        for (int i = 0; i < source[0].length; i++) {
                            mGuideLinesArray2Sample[0][mTotalLengthSecond + i] = source[j][i];
                            mGuideLinesArray2Sample[1][mTotalLengthSecond + i] = (mTotalLengthSecond + i) * axisXStride;
                        }
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray2Sample);
                        break;
                    case 2:
                        for (int i = 0; i < source[0].length; i++) {
                            // Lead III is stored as row 1 minus row 0, computed in int and then
                            // widened to float.
                            mGuideLinesArray3Sample[0][mTotalLengthSecond + i] = source[1][i] - source[0][i];
                            mGuideLinesArray3Sample[1][mTotalLengthSecond + i] = (mTotalLengthSecond + i) * axisXStride;
                        }
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray3Sample);
                        break;
                    case 3:
                        for (int i = 0; i < source[0].length; i++) {
                            // aVR is stored as -(row 0 + row 1) / 2; aVL and aVF below use row 0 -
                            // row 1 / 2 and row 1 - row 0 / 2, so all derived values are whole
                            // numbers or halves.
                            mGuideLinesArrayAVRSample[0][mTotalLengthSecond + i] = (float) (-0.5 * (source[1][i] + source[0][i]));
                            mGuideLinesArrayAVRSample[1][mTotalLengthSecond + i] = (i + mTotalLengthSecond) * axisXStride;
                        }
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVRSample);
                        break;
                    case 4:
                        for (int i = 0; i < source[0].length; i++) {
                            mGuideLinesArrayAVLSample[0][mTotalLengthSecond + i] = (float) (source[0][i] - 0.5 * source[1][i]);
                            mGuideLinesArrayAVLSample[1][mTotalLengthSecond + i] = (i + mTotalLengthSecond) * axisXStride;
                        }
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVLSample);
                        break;
                    case 5:
                        for (int i = 0; i < source[0].length; i++) {
                            mGuideLinesArrayAVFSample[0][mTotalLengthSecond + i] = (float) (source[1][i] - 0.5 * source[0][i]);
                            mGuideLinesArrayAVFSample[1][mTotalLengthSecond + i] = (i + mTotalLengthSecond) * axisXStride;
                        }
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVFSample);
                        break;
                    case 6:
                        for (int i = 0; i < source[0].length; i++) {
                            // j - 4 maps leads 6 to 11 onto rows 2 to 7.
                            mGuideLinesArrayV1Sample[0][mTotalLengthSecond + i] = source[j - 4][i];
                            // During staging mEffectiveLengthSecond equals mTotalLengthSecond,
                            // since both start at 0 and advance by the packet length together, so
                            // this x matches the one the other leads store.
                            mGuideLinesArrayV1Sample[1][mTotalLengthSecond + i] = (mEffectiveLengthSecond + i) * axisXStride;
                        }
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV1Sample);
                        break;
                    case 7:
                        for (int i = 0; i < source[0].length; i++) {
                            mGuideLinesArrayV2Sample[0][mTotalLengthSecond + i] = source[j - 4][i];
                            mGuideLinesArrayV2Sample[1][mTotalLengthSecond + i] = (mTotalLengthSecond + i) * axisXStride;
                        }
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV2Sample);
                        break;
                    case 8:
                        for (int i = 0; i < source[0].length; i++) {
                            mGuideLinesArrayV3Sample[0][mTotalLengthSecond + i] = source[j - 4][i];
                            mGuideLinesArrayV3Sample[1][mTotalLengthSecond + i] = (mTotalLengthSecond + i) * axisXStride;
                        }
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV3Sample);
                        break;
                    case 9:
                        for (int i = 0; i < source[0].length; i++) {
                            mGuideLinesArrayV4Sample[0][mTotalLengthSecond + i] = source[j - 4][i];
                            mGuideLinesArrayV4Sample[1][mTotalLengthSecond + i] = (mEffectiveLengthSecond + i) * axisXStride;
                        }
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV4Sample);
                        break;
                    case 10:
                        for (int i = 0; i < source[0].length; i++) {
                            mGuideLinesArrayV5Sample[0][mTotalLengthSecond + i] = source[j - 4][i];
                            mGuideLinesArrayV5Sample[1][mTotalLengthSecond + i] = (mTotalLengthSecond + i) * axisXStride;
                        }
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV5Sample);
                        break;
                    case 11:
                        for (int i = 0; i < source[0].length; i++) {
                            mGuideLinesArrayV6Sample[0][mTotalLengthSecond + i] = source[j - 4][i];
                            mGuideLinesArrayV6Sample[1][mTotalLengthSecond + i] = (mTotalLengthSecond + i) * axisXStride;
                        }
                        compress(mTotalLengthSecond, mTotalLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV6Sample);
                        break;
                }
            }
            // Keeps the write column in step with mTotalLengthSecond while staging; the layout
            // pass later sets it again explicitly.
            mEffectiveLengthSecond += PACKAGE_LENGTH;
        } else if (!sampleFlag) {
            //每个导联样本的最大值和最小值
            for (int j = 0; j < LEAD_COUNT; j++) {
                // Layout pass, run once per reset. This call's packet is not written anywhere;
                // only mTotalLengthSecond advances by its length at the end. For each lead the
                // pass scans staged columns 0 to 849 for the maximum and minimum, clamps the range
                // and adds the lead's band height to the upper or lower total.
                switch (j) {
                    case 0:
                        // Starting both extremes at column 0 lets one loop handle every column
                        // with a single comparison each.
                        maxMinSample[j][0] = mGuideLinesArray1Sample[0][0];
                        maxMinSample[j][1] = mGuideLinesArray1Sample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArray1Sample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArray1Sample[0][i];
                            }
                            if (mGuideLinesArray1Sample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArray1Sample[0][i];
                            }
                        }
                        break;
                    case 1:
                        maxMinSample[j][0] = mGuideLinesArray2Sample[0][0];
                        maxMinSample[j][1] = mGuideLinesArray2Sample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArray2Sample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArray2Sample[0][i];
                            }
                            if (mGuideLinesArray2Sample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArray2Sample[0][i];
                            }
                        }
                        break;
                    case 2:
                        maxMinSample[j][0] = mGuideLinesArray3Sample[0][0];
                        maxMinSample[j][1] = mGuideLinesArray3Sample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArray3Sample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArray3Sample[0][i];
                            }
                            if (mGuideLinesArray3Sample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArray3Sample[0][i];
                            }
                        }
                        break;
                    case 3:
                        maxMinSample[j][0] = mGuideLinesArrayAVRSample[0][0];
                        maxMinSample[j][1] = mGuideLinesArrayAVRSample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArrayAVRSample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArrayAVRSample[0][i];
                            }
                            if (mGuideLinesArrayAVRSample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArrayAVRSample[0][i];
                            }
                        }
                        break;
                    case 4:
                        maxMinSample[j][0] = mGuideLinesArrayAVLSample[0][0];
                        maxMinSample[j][1] = mGuideLinesArrayAVLSample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArrayAVLSample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArrayAVLSample[0][i];
                            }
                            if (mGuideLinesArrayAVLSample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArrayAVLSample[0][i];
                            }
                        }
                        break;
                    case 5:
                        maxMinSample[j][0] = mGuideLinesArrayAVFSample[0][0];
                        maxMinSample[j][1] = mGuideLinesArrayAVFSample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArrayAVFSample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArrayAVFSample[0][i];
                            }
                            if (mGuideLinesArrayAVFSample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArrayAVFSample[0][i];
                            }
                        }
                        break;
                    case 6:
                        maxMinSample[j][0] = mGuideLinesArrayV1Sample[0][0];
                        maxMinSample[j][1] = mGuideLinesArrayV1Sample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArrayV1Sample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArrayV1Sample[0][i];
                            }
                            if (mGuideLinesArrayV1Sample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArrayV1Sample[0][i];
                            }
                        }
                        break;
                    case 7:
                        maxMinSample[j][0] = mGuideLinesArrayV2Sample[0][0];
                        maxMinSample[j][1] = mGuideLinesArrayV2Sample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArrayV2Sample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArrayV2Sample[0][i];
                            }
                            if (mGuideLinesArrayV2Sample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArrayV2Sample[0][i];
                            }
                        }
                        break;
                    case 8:
                        maxMinSample[j][0] = mGuideLinesArrayV3Sample[0][0];
                        maxMinSample[j][1] = mGuideLinesArrayV3Sample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArrayV3Sample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArrayV3Sample[0][i];
                            }
                            if (mGuideLinesArrayV3Sample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArrayV3Sample[0][i];
                            }
                        }
                        break;
                    case 9:
                        maxMinSample[j][0] = mGuideLinesArrayV4Sample[0][0];
                        maxMinSample[j][1] = mGuideLinesArrayV4Sample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArrayV4Sample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArrayV4Sample[0][i];
                            }
                            if (mGuideLinesArrayV4Sample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArrayV4Sample[0][i];
                            }
                        }
                        break;
                    case 10:
                        maxMinSample[j][0] = mGuideLinesArrayV5Sample[0][0];
                        maxMinSample[j][1] = mGuideLinesArrayV5Sample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArrayV5Sample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArrayV5Sample[0][i];
                            }
                            if (mGuideLinesArrayV5Sample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArrayV5Sample[0][i];
                            }
                        }
                        break;
                    case 11:
                        maxMinSample[j][0] = mGuideLinesArrayV6Sample[0][0];
                        maxMinSample[j][1] = mGuideLinesArrayV6Sample[0][0];
                        for (int i = 0; i < SAMPLE_LENGTH; i++) {
                            if (mGuideLinesArrayV6Sample[0][i] > maxMinSample[j][0]) {
                                maxMinSample[j][0] = mGuideLinesArrayV6Sample[0][i];
                            }
                            if (mGuideLinesArrayV6Sample[0][i] < maxMinSample[j][1]) {
                                maxMinSample[j][1] = mGuideLinesArrayV6Sample[0][i];
                            }
                        }
                        break;
                }
                // 最大最小值之差限制在160到640之间
                if ((maxMinSample[j][0] - maxMinSample[j][1]) > 640) {
                    // Band heights are limited to 5 to 20 small squares: a range over 640 has its
                    // maximum lowered to min + 640 and one under 160 raised to min + 160. The
                    // minimum never moves, so each lead's lowest value still lands on its band's
                    // bottom edge.
                    maxMinSample[j][0] = maxMinSample[j][1] + 640;
                }
                if ((maxMinSample[j][0] - maxMinSample[j][1]) < 160) {
                    maxMinSample[j][0] = maxMinSample[j][1] + 160;
                }
                if (j < 6) {
                    // Example: range 320 gives ceil(320 / 320 * 10) = 10 squares; range 400 gives
                    // 12.5, rounded up to 13.
                    topNumberOfSquare = topNumberOfSquare + (int) Math.ceil(((maxMinSample[j][0] - maxMinSample[j][1])) / 320 * 10);
                } else {
                    bottomNumberOfSquare = bottomNumberOfSquare + (int) Math.ceil(((maxMinSample[j][0] - maxMinSample[j][1])) / 320 * 10);
                }
            }
            // The measured size replaces the onSizeChanged values here, so the layout uses the
            // size from the most recent measure pass.
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            numberOfSquare = (int) Math.floor(height / mSGridWidth);
            // Rows left for bands: all small squares minus 13, one per gap. Example: height 1200
            // gives 120 squares and targetMax 107.
            int targetMax = (int) (Math.floor(height / mSGridWidth) - (LEAD_COUNT + 1));

            // Tries the pairs from largest scale to smallest and keeps the first that fits.
            // Example: upper and lower totals of 60 squares need 240 rows at 2.0 and 120 at 1.0,
            // both over 107, and 60 at 0.5, which fits. If no pair fits, mRealScale keeps its
            // previous pair, which is indices 0 and 0, scale 0.5, for a new view.
            for (int configIndex = 0; configIndex < AllIndexSet.length; configIndex++) {
                float tempResult = topNumberOfSquare * mScale[AllIndexSet[configIndex][0]] + bottomNumberOfSquare * mScale[AllIndexSet[configIndex][1]];
                if (tempResult <= targetMax) {
                    float close = targetMax - tempResult;
                    mRealScale[0] = AllIndexSet[configIndex][0];
                    mRealScale[1] = AllIndexSet[configIndex][1];
                    break;
                }
            }
            // Leftover rows spread over the 13 gaps, in pixels. Continuing the example: (107 - 60)
            // * 10 / 13, about 36.2 px, is added to each gap.
            extraSpace = ((targetMax - (topNumberOfSquare * mScale[mRealScale[0]] + bottomNumberOfSquare * mScale[mRealScale[1]]))) * mSGridWidth / (LEAD_COUNT + 1);
            // Columns that fit across the view at the current stride; every display array gets
            // dataBlankAuxiliary more for overrun.
            arrayLength = (int) Math.floor(width / axisXStride);
            // 第一个导联点
            mGuideLinesArray1 = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArray1[1].length; i++) {
                // Unwritten columns hold mEmptyYFlag so drawing skips them until data arrives; row
                // 1 gets x positions that later writes never change.
                mGuideLinesArray1[0][i] = mEmptyYFlag;
                mGuideLinesArray1[1][i] = i * axisXStride;
            }
            // 第二个导联点
            mGuideLinesArray2 = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArray2[1].length; i++) {
                mGuideLinesArray2[0][i] = mEmptyYFlag;
                mGuideLinesArray2[1][i] = i * axisXStride;
            }
            // 第三个导联点
            mGuideLinesArray3 = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArray3[1].length; i++) {
                mGuideLinesArray3[0][i] = mEmptyYFlag;
                mGuideLinesArray3[1][i] = i * axisXStride;
            }
            // 第四个导联点
            mGuideLinesArrayAVR = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArrayAVR[1].length; i++) {
                mGuideLinesArrayAVR[0][i] = mEmptyYFlag;
                mGuideLinesArrayAVR[1][i] = i * axisXStride;
            }
            // 第五个导联点
            mGuideLinesArrayAVL = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArrayAVL[1].length; i++) {
                mGuideLinesArrayAVL[0][i] = mEmptyYFlag;
                mGuideLinesArrayAVL[1][i] = i * axisXStride;
            }
            // 第六个导联点
            mGuideLinesArrayAVF = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArrayAVF[1].length; i++) {
                mGuideLinesArrayAVF[0][i] = mEmptyYFlag;
                mGuideLinesArrayAVF[1][i] = i * axisXStride;
            }
            // 第七个导联点
            mGuideLinesArrayV1 = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArrayV1[1].length; i++) {
                mGuideLinesArrayV1[0][i] = mEmptyYFlag;
                mGuideLinesArrayV1[1][i] = i * axisXStride;
            }
            // 第八个导联点
            mGuideLinesArrayV2 = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArrayV2[1].length; i++) {
                mGuideLinesArrayV2[0][i] = mEmptyYFlag;
                mGuideLinesArrayV2[1][i] = i * axisXStride;
            }
            // 第九个导联点
            mGuideLinesArrayV3 = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArrayV3[1].length; i++) {
                mGuideLinesArrayV3[0][i] = mEmptyYFlag;
                mGuideLinesArrayV3[1][i] = i * axisXStride;
            }
            // 第十个导联点
            mGuideLinesArrayV4 = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArrayV4[1].length; i++) {
                mGuideLinesArrayV4[0][i] = mEmptyYFlag;
                mGuideLinesArrayV4[1][i] = i * axisXStride;
            }
            // 第十一个导联点
            mGuideLinesArrayV5 = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArrayV5[1].length; i++) {
                mGuideLinesArrayV5[0][i] = mEmptyYFlag;
                mGuideLinesArrayV5[1][i] = i * axisXStride;
            }
            // 第十二个导联点
            mGuideLinesArrayV6 = new float[2][arrayLength + dataBlankAuxiliary];
            //将值都初始化为无效值，以便于判断
            for (int i = 0; i < mGuideLinesArrayV6[1].length; i++) {
                mGuideLinesArrayV6[0][i] = mEmptyYFlag;
                mGuideLinesArrayV6[1][i] = i * axisXStride;
            }
            // One max/min pair per started 600-column segment, counting a partial last one.
            // Example: width 1080 gives 2160 columns, floor(2160 / 600) = 3, plus 1 is 4 segments
            // and 8 columns. The inner floor equals the arrayLength computed above, since width
            // was just set to the measured width.
            mPreviousMaxMinDataArray = new float[LEAD_COUNT][(((int) Math.floor(Math.floor(getMeasuredWidth() / axisXStride) / SPLIT_PIECE_LENGTH) + 1) * 2)];
            // Copies the staged values into the same display columns, so the trace continues where
            // staging stopped, and fills the segment extremes from them. The copy runs up to
            // mTotalLengthSecond, which does not yet include this call's packet. The display
            // arrays must be at least that long: with 8-sample packets, 856 columns need
            // arrayLength >= 848, a view at least 424 px wide at 0.5 px per sample.
            for (int j = 0; j < LEAD_COUNT; j++) {
                switch (j) {
                    case 0:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArray1[0][i] = mGuideLinesArray1Sample[0][i];//拷贝数据
                            // A segment's first column restarts its pair and later columns widen
                            // it. Example: column 600 opens segment 1, whose pair is stored in
                            // columns 2 and 3.
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArray1Sample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArray1Sample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArray1Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArray1Sample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArray1Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArray1Sample[0][i];
                                }
                            }
                        }
                        break;
                    case 1:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArray2[0][i] = mGuideLinesArray2Sample[0][i];
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArray2Sample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArray2Sample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArray2Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArray2Sample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArray2Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArray2Sample[0][i];
                                }
                            }
                        }
                        break;
                    case 2:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArray3[0][i] = mGuideLinesArray3Sample[0][i];
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArray3Sample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArray3Sample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArray3Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArray3Sample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArray3Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArray3Sample[0][i];
                                }
                            }
                        }
                        break;
                    case 3:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArrayAVR[0][i] = mGuideLinesArrayAVRSample[0][i];
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayAVRSample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayAVRSample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArrayAVRSample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayAVRSample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArrayAVRSample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayAVRSample[0][i];
                                }
                            }
                        }
                        break;
                    case 4:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArrayAVL[0][i] = mGuideLinesArrayAVLSample[0][i];
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayAVLSample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayAVLSample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArrayAVLSample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayAVLSample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArrayAVLSample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayAVLSample[0][i];
                                }
                            }
                        }
                        break;
                    case 5:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArrayAVF[0][i] = mGuideLinesArrayAVFSample[0][i];
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayAVFSample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayAVFSample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArrayAVFSample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayAVFSample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArrayAVFSample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayAVFSample[0][i];
                                }
                            }
                        }
                        break;
                    case 6:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArrayV1[0][i] = mGuideLinesArrayV1Sample[0][i];
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV1Sample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV1Sample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArrayV1Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV1Sample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArrayV1Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV1Sample[0][i];
                                }
                            }
                        }
                        break;
                    case 7:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArrayV2[0][i] = mGuideLinesArrayV2Sample[0][i];
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV2Sample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV2Sample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArrayV2Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV2Sample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArrayV2Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV2Sample[0][i];
                                }
                            }
                        }
                        break;
                    case 8:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArrayV3[0][i] = mGuideLinesArrayV3Sample[0][i];
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV3Sample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV3Sample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArrayV3Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV3Sample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArrayV3Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV3Sample[0][i];
                                }
                            }
                        }
                        break;
                    case 9:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArrayV4[0][i] = mGuideLinesArrayV4Sample[0][i];
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV4Sample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV4Sample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArrayV4Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV4Sample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArrayV4Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV4Sample[0][i];
                                }
                            }
                        }
                        break;
                    case 10:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArrayV5[0][i] = mGuideLinesArrayV5Sample[0][i];
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV5Sample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV5Sample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArrayV5Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV5Sample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArrayV5Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV5Sample[0][i];
                                }
                            }
                        }
                        break;
                    case 11:
                        for (int i = 0; i < mTotalLengthSecond; i++) {
                            mGuideLinesArrayV6[0][i] = mGuideLinesArrayV6Sample[0][i];
                            if (i % SPLIT_PIECE_LENGTH == 0) {
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV6Sample[0][i];
                                mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV6Sample[0][i];
                            } else {
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] < mGuideLinesArrayV6Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2] = mGuideLinesArrayV6Sample[0][i];
                                }
                                if (mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] > mGuideLinesArrayV6Sample[0][i]) {
                                    mPreviousMaxMinDataArray[j][i / SPLIT_PIECE_LENGTH * 2 + 1] = mGuideLinesArrayV6Sample[0][i];
                                }
                            }
                        }
                        break;
                }
            }
            // Needs maxMinSample, mRealScale and extraSpace, all set above in this pass.
            setCoordinateOrigin();
            // From the next frame on onDraw draws traces, and later packets take the circular
            // branch.
            sampleFlag = true;
            // Writing continues right after the copied data; with 8-sample packets the next write
            // starts at column 856.
            mEffectiveLengthSecond = mTotalLengthSecond;
        } else {
            // The write position sits exactly at the right edge, so writing restarts at index 0
            // and the layout is recomputed; this happens once per sweep. After that, segment 0's
            // max/min pair restarts from this packet.
            if (mEffectiveLengthSecond == mGuideLinesArray1[0].length - dataBlankAuxiliary) {
                // 当点取到最右边了则重新填画布
                mEffectiveLengthSecond = 0;
                // Writes this packet from column 0 with the same per-lead formulas as the other
                // branches and thins it. Segment extremes are not touched in this loop; segment 0
                // is rebuilt after the re-layout below.
                for (int j = 0; j < LEAD_COUNT; j++) { // 12导联
                    switch (j) {
                        case 0:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArray1[0][mEffectiveLengthSecond + i] = source[j][i];
                            }
                            // The write column was just set to 0, so this thins columns 0 to
                            // PACKAGE_LENGTH - 1.
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray1);
                            break;
                        case 1:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArray2[0][mEffectiveLengthSecond + i] = source[j][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray2);
                            break;
                        case 2:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArray3[0][mEffectiveLengthSecond + i] = source[1][i] - source[0][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray3);
                            break;
                        case 3:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayAVR[0][mEffectiveLengthSecond + i] = (float) (-0.5 * (source[1][i] + source[0][i]));
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVR);
                            break;
                        case 4:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayAVL[0][mEffectiveLengthSecond + i] = (float) (source[0][i] - 0.5 * source[1][i]);
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVL);
                            break;
                        case 5:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayAVF[0][mEffectiveLengthSecond + i] = (float) (source[1][i] - 0.5 * source[0][i]);
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVF);
                            break;
                        case 6:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV1[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV1);
                            break;
                        case 7:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV2[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV2);
                            break;
                        case 8:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV3[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV3);
                            break;
                        case 9:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV4[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV4);
                            break;
                        case 10:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV5[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV5);
                            break;
                        case 11:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV6[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV6);
                            break;
                    }
                }
                // The column advances before the re-layout; reCalculateX_YLocation reads only the
                // segment extremes, which at this point still describe the sweep just finished.
                mEffectiveLengthSecond += PACKAGE_LENGTH;
                //重新计算x,y的位置；
                reCalculateX_YLocation();
                Log.i("lyj", "----recalculate location 1");
                // Segment 0 starts again with this packet's raw values.
                for (int j = 0; j < LEAD_COUNT; j++) {
                    // The normal branch restarts a pair only at a column that is a multiple of
                    // 600; this packet already covered column 0, so without this reset the
                    // following packets would widen segment 0's pair from the old sweep. leadValue
                    // gives the same values the writers stored. Pairs for later segments keep the
                    // old sweep's values until the write column reaches them.
                    mPreviousMaxMinDataArray[j][0] = leadValue(source, j, 0);
                    mPreviousMaxMinDataArray[j][1] = leadValue(source, j, 0);
                    for (int i = 1; i < source[0].length; i++) {
                        mPreviousMaxMinDataArray[j][0] = Math.max(mPreviousMaxMinDataArray[j][0], leadValue(source, j, i));
                        mPreviousMaxMinDataArray[j][1] = Math.min(mPreviousMaxMinDataArray[j][1], leadValue(source, j, i));
                    }
                }
            } else if (mEffectiveLengthSecond > mGuideLinesArray1[0].length - PACKAGE_LENGTH - dataBlankAuxiliary) {
                // 超出右边界的部分绕回画布开头
                for (int j = 0; j < LEAD_COUNT; j++) {
                    // Near the right edge: the packet is written at the current column even when
                    // it runs into the spare columns past arrayLength, and any part at or past
                    // arrayLength is then copied to the same offset from column 0. Example:
                    // arrayLength 2160 and a packet at 2156 of length 8 writes 2156 to 2163, then
                    // 2160 to 2163 are copied to 0 to 3.
                    switch (j) {
                        case 0:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArray1[0][mEffectiveLengthSecond + i] = source[j][i];
                            }
                            // Thinning runs before the copy, so marks made in the overflow columns
                            // move to the start along with the values.
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray1);
                            // When the packet ends at or before arrayLength, the loop runs zero
                            // times and only the wrap below applies.
                            for (int i = mGuideLinesArray1[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArray1[0][i % (mGuideLinesArray1[0].length - dataBlankAuxiliary)] = mGuideLinesArray1[0][i];
                            }
                            break;
                        case 1:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArray2[0][mEffectiveLengthSecond + i] = source[j][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray2);
                            for (int i = mGuideLinesArray2[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArray2[0][i % (mGuideLinesArray2[0].length - dataBlankAuxiliary)] = mGuideLinesArray2[0][i];
                            }

                            break;
                        case 2:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArray3[0][mEffectiveLengthSecond + i] = source[1][i] - source[0][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray3);
                            for (int i = mGuideLinesArray3[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArray3[0][i % (mGuideLinesArray3[0].length - dataBlankAuxiliary)] = mGuideLinesArray3[0][i];
                            }
                            break;
                        case 3:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayAVR[0][mEffectiveLengthSecond + i] = (float) (-0.5 * (source[1][i] + source[0][i]));
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVR);
                            for (int i = mGuideLinesArrayAVR[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArrayAVR[0][i % (mGuideLinesArrayAVR[0].length - dataBlankAuxiliary)] = mGuideLinesArrayAVR[0][i];
                            }
                            break;
                        case 4:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayAVL[0][mEffectiveLengthSecond + i] = (float) (source[0][i] - 0.5 * source[1][i]);
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVL);
                            for (int i = mGuideLinesArrayAVL[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArrayAVL[0][i % (mGuideLinesArrayAVL[0].length - dataBlankAuxiliary)] = mGuideLinesArrayAVL[0][i];
                            }
                            break;
                        case 5:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayAVF[0][mEffectiveLengthSecond + i] = (float) (source[1][i] - 0.5 * source[0][i]);
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVF);
                            for (int i = mGuideLinesArrayAVF[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArrayAVF[0][i % (mGuideLinesArrayAVF[0].length - dataBlankAuxiliary)] = mGuideLinesArrayAVF[0][i];
                            }
                            break;
                        case 6:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV1[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV1);
                            for (int i = mGuideLinesArrayV1[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArrayV1[0][i % (mGuideLinesArrayV1[0].length - dataBlankAuxiliary)] = mGuideLinesArrayV1[0][i];
                            }
                            break;
                        case 7:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV2[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV2);
                            for (int i = mGuideLinesArrayV2[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArrayV2[0][i % (mGuideLinesArrayV2[0].length - dataBlankAuxiliary)] = mGuideLinesArrayV2[0][i];
                            }
                            break;
                        case 8:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV3[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV3);
                            for (int i = mGuideLinesArrayV3[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArrayV3[0][i % (mGuideLinesArrayV3[0].length - dataBlankAuxiliary)] = mGuideLinesArrayV3[0][i];
                            }
                            break;
                        case 9:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV4[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV4);
                            for (int i = mGuideLinesArrayV4[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArrayV4[0][i % (mGuideLinesArrayV4[0].length - dataBlankAuxiliary)] = mGuideLinesArrayV4[0][i];
                            }
                            break;
                        case 10:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV5[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV5);
                            for (int i = mGuideLinesArrayV5[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArrayV5[0][i % (mGuideLinesArrayV5[0].length - dataBlankAuxiliary)] = mGuideLinesArrayV5[0][i];
                            }
                            break;
                        case 11:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV6[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV6);
                            for (int i = mGuideLinesArrayV6[0].length - dataBlankAuxiliary; i < mEffectiveLengthSecond + PACKAGE_LENGTH; i++) {
                                mGuideLinesArrayV6[0][i % (mGuideLinesArrayV6[0].length - dataBlankAuxiliary)] = mGuideLinesArrayV6[0][i];
                            }
                            break;
                    }
                }
                // Wraps the write column; in the example, (2156 + 8) % 2160 = 4. Segment extremes
                // are not updated for this packet's samples.
                mEffectiveLengthSecond = (mEffectiveLengthSecond + PACKAGE_LENGTH) % (mGuideLinesArray1[0].length - dataBlankAuxiliary);
                //重新计算x,y的位置；
                reCalculateX_YLocation();
                // Re-fitting here and in the exact-edge branch happens once per sweep, whichever
                // branch catches the wrap.
                Log.i("lyj", "----recalculate location 2");
            } else {
                for (int j = 0; j < LEAD_COUNT; j++) {
                    switch (j) {
                        case 0:
                            for (int i = 0; i < source[0].length; i++) {
                                // Each value is written and folded into its segment's pair in the
                                // same pass. tempIndex / 600 * 2 picks the pair, and a column that
                                // is a multiple of 600 restarts it. Example: column 1203 belongs
                                // to segment 2, whose pair lives in columns 4 and 5.
                                mGuideLinesArray1[0][mEffectiveLengthSecond + i] = source[j][i];
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j][i];
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j][i];
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < source[j][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j][i];
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > source[j][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j][i];
                                    }
                                }
                            }
                            // Thinning comes after the extremes are taken, so the extremes see
                            // every raw sample, including those about to be marked empty.
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray1);

                            break;
                        case 1:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArray2[0][mEffectiveLengthSecond + i] = source[j][i];
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j][i];
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j][i];
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < source[j][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j][i];
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > source[j][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j][i];
                                    }
                                }
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray2);

                            break;
                        case 2:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArray3[0][mEffectiveLengthSecond + i] = source[1][i] - source[0][i];
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    // Lead III is recomputed for each comparison; it has to stay
                                    // identical to the value stored in the display array above.
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[1][i] - source[0][i];
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[1][i] - source[0][i];
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < source[1][i] - source[0][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[1][i] - source[0][i];
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > source[1][i] - source[0][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[1][i] - source[0][i];
                                    }
                                }
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArray3);

                            break;
                        case 3:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayAVR[0][mEffectiveLengthSecond + i] = (float) (-0.5 * (source[1][i] + source[0][i]));
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    // aVR is recomputed here and in each comparison with the same
                                    // expression and float cast as the stored value, so extremes
                                    // and drawn values agree.
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = (float) (-0.5 * (source[1][i] + source[0][i]));
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = (float) (-0.5 * (source[1][i] + source[0][i]));
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < (float) (-0.5 * (source[1][i] + source[0][i]))) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = (float) (-0.5 * (source[1][i] + source[0][i]));
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > (float) (-0.5 * (source[1][i] + source[0][i]))) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = (float) (-0.5 * (source[1][i] + source[0][i]));
                                    }
                                }
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVR);
                            break;
                        case 4:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayAVL[0][mEffectiveLengthSecond + i] = (float) (source[0][i] - 0.5 * source[1][i]);
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = (float) (source[0][i] - 0.5 * source[1][i]);
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = (float) (source[0][i] - 0.5 * source[1][i]);
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < (float) (source[0][i] - 0.5 * source[1][i])) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = (float) (source[0][i] - 0.5 * source[1][i]);
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > (float) (source[0][i] - 0.5 * source[1][i])) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = (float) (source[0][i] - 0.5 * source[1][i]);
                                    }
                                }
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVL);
                            break;
                        case 5:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayAVF[0][mEffectiveLengthSecond + i] = (float) (source[1][i] - 0.5 * source[0][i]);
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = (float) (source[1][i] - 0.5 * source[0][i]);
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = (float) (source[1][i] - 0.5 * source[0][i]);
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < (float) (source[1][i] - 0.5 * source[0][i])) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = (float) (source[1][i] - 0.5 * source[0][i]);
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > (float) (source[1][i] - 0.5 * source[0][i])) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = (float) (source[1][i] - 0.5 * source[0][i]);
                                    }
                                }
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayAVF);
                            break;
                        case 6:
                            for (int i = 0; i < source[0].length; i++) {
                                // As in staging, j - 4 maps leads 6 to 11 onto rows 2 to 7.
                                mGuideLinesArrayV1[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                    }
                                }
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV1);
                            break;
                        case 7:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV2[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                    }
                                }
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV2);
                            break;
                        case 8:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV3[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                    }
                                }
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV3);
                            break;
                        case 9:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV4[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                    }
                                }
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV4);
                            break;
                        case 10:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV5[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                    }
                                }
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV5);
                            break;
                        case 11:
                            for (int i = 0; i < source[0].length; i++) {
                                mGuideLinesArrayV6[0][mEffectiveLengthSecond + i] = source[j - 4][i];
                                int tempIndex = mEffectiveLengthSecond + i;
                                if (tempIndex % SPLIT_PIECE_LENGTH == 0) {
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                } else {
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] < source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2] = source[j - 4][i];
                                    }
                                    if (mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] > source[j - 4][i]) {
                                        mPreviousMaxMinDataArray[j][tempIndex / SPLIT_PIECE_LENGTH * 2 + 1] = source[j - 4][i];
                                    }
                                }
                            }
                            compress(mEffectiveLengthSecond, mEffectiveLengthSecond + PACKAGE_LENGTH - 1, mGuideLinesArrayV6);
                            break;
                    }
                }
                // After this, the column is at most arrayLength - dataBlankAuxiliary, so the gap
                // written below always ends inside the drawable part.
                mEffectiveLengthSecond += PACKAGE_LENGTH;
            }

            // 当前写入位置之后留一段空白，把新旧波形隔开
            for (int j = 0; j < LEAD_COUNT; j++) {
                // After any of the three branches, the next dataBlankAuxiliary columns get
                // dataBlankValue, which breaks the drawn line there and separates the newest
                // sample from older data ahead of it. The next packet overwrites these columns,
                // and a fresh gap moves on with it.
                switch (j) {
                    case 0:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArray1[0][i] = dataBlankValue;
                        }
                        break;
                    case 1:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArray2[0][i] = dataBlankValue;
                        }
                        break;
                    case 2:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArray3[0][i] = dataBlankValue;
                        }
                        break;
                    case 3:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArrayAVR[0][i] = dataBlankValue;
                        }
                        break;
                    case 4:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArrayAVL[0][i] = dataBlankValue;
                        }
                        break;
                    case 5:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArrayAVF[0][i] = dataBlankValue;
                        }
                        break;
                    case 6:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArrayV1[0][i] = dataBlankValue;
                        }
                        break;
                    case 7:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArrayV2[0][i] = dataBlankValue;
                        }
                        break;
                    case 8:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArrayV3[0][i] = dataBlankValue;
                        }
                        break;
                    case 9:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArrayV4[0][i] = dataBlankValue;
                        }
                        break;
                    case 10:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArrayV5[0][i] = dataBlankValue;
                        }
                        break;
                    case 11:
                        for (int i = mEffectiveLengthSecond; i < mEffectiveLengthSecond + dataBlankAuxiliary; i++) {
                            mGuideLinesArrayV6[0][i] = dataBlankValue;
                        }
                        break;
                }
            }
        } // end else
        // Counts every packet in every phase, so it keeps growing after the layout pass;
        // afterwards it is only read by the staging test.
        mTotalLengthSecond += PACKAGE_LENGTH;

        // invalidate only schedules onDraw and, as an Android View method, has to be called on the
        // UI thread, so packets need to be delivered there.
        invalidate();
    }

    /**
     * Re-fits scales and baselines at each wrap from the segment extremes of the sweep just
     * finished, then calls setCoordinateOrigin. The last pair is left out because its segment may
     * be partial. With at most six segments each lead drops its single largest maximum and
     * smallest minimum; with more it sorts and drops two of each. Clamping, square counts, scale
     * choice and gap size follow the same rules as the layout pass.
     */
    private void reCalculateX_YLocation() {
        // Example: 8 columns hold 4 pairs, so n = 3 segments are used; a 250 px wide view has 500
        // columns, a single pair and n = 0.
        int tempMax_Min_Effective_Length = mPreviousMaxMinDataArray[0].length / 2 - 1;
        Log.i("lyj", "---------previous length" + tempMax_Min_Effective_Length + ", length:" + mPreviousMaxMinDataArray[0].length);

        // Cleared because the loops below add to them.
        topNumberOfSquare = 0;
        bottomNumberOfSquare = 0;

        // With few segments, the single highest max and the single lowest min are dropped and the
        // rest averaged. Example: maxima 300, 500, 400 give (1200 - 500) / 2 = 350. The divisor is
        // n - 1; with only one full segment, that segment's own max and min are used as they are.
        if (tempMax_Min_Effective_Length <= 6) {
            //有效分段数不超过6时，去掉最大的一段后对各段最大值、最小值取平均
            for (int i = 0; i < LEAD_COUNT; i++) {
                // With n of 0 the loop does not run and the sums stay 0, and the n > 1 test falls
                // back to segment 0's own pair.
                float totalMaxSum = 0;
                float max_Max_Data = mPreviousMaxMinDataArray[i][0];
                float totalMinSum = 0;
                float min_Min_Data = mPreviousMaxMinDataArray[i][1];
                // max_Max_Data starts from pair 0, which the loop also visits, so it ends as the
                // largest of the n maxima; min_Min_Data likewise ends as the smallest minimum.
                for (int j = 0; j < tempMax_Min_Effective_Length; j++) {
                    totalMaxSum += mPreviousMaxMinDataArray[i][j * 2];
                    if (mPreviousMaxMinDataArray[i][j * 2] > max_Max_Data) {
                        max_Max_Data = mPreviousMaxMinDataArray[i][j * 2];
                    }
                    totalMinSum += mPreviousMaxMinDataArray[i][j * 2 + 1];
                    if (mPreviousMaxMinDataArray[i][j * 2 + 1] < min_Min_Data) {
                        min_Min_Data = mPreviousMaxMinDataArray[i][j * 2 + 1];
                    }
                }
                maxMinSample[i][0] = tempMax_Min_Effective_Length > 1 ? (totalMaxSum - max_Max_Data) / ((float) tempMax_Min_Effective_Length - 1) : max_Max_Data;
                maxMinSample[i][1] = tempMax_Min_Effective_Length > 1 ? (totalMinSum - min_Min_Data) / ((float) tempMax_Min_Effective_Length - 1) : min_Min_Data;

                // Same 160 to 640 range limits as the layout pass.
                if ((maxMinSample[i][0] - maxMinSample[i][1]) > 640) {
                    maxMinSample[i][0] = maxMinSample[i][1] + 640;
                }
                if ((maxMinSample[i][0] - maxMinSample[i][1]) < 160) {
                    maxMinSample[i][0] = maxMinSample[i][1] + 160;
                }
                if (i < 6) {
                    topNumberOfSquare = topNumberOfSquare + (int) Math.ceil(((maxMinSample[i][0] - maxMinSample[i][1])) / 320 * 10);
                } else {
                    bottomNumberOfSquare = bottomNumberOfSquare + (int) Math.ceil(((maxMinSample[i][0] - maxMinSample[i][1])) / 320 * 10);
                }
            }

            numberOfSquare = (int) Math.floor(height / mSGridWidth);
            // Uses height as last stored, from onSizeChanged or the layout pass.
            int targetMax = (int) (Math.floor(height / mSGridWidth) - (LEAD_COUNT + 1));

            // Same first-fit search as the layout pass; when no pair fits, the previous pair stays
            // and extraSpace below turns negative.
            for (int configIndex = 0; configIndex < AllIndexSet.length; configIndex++) {
                float tempResult = topNumberOfSquare * mScale[AllIndexSet[configIndex][0]] + bottomNumberOfSquare * mScale[AllIndexSet[configIndex][1]];
                if (tempResult <= targetMax) {
                    float close = targetMax - tempResult;
                    mRealScale[0] = AllIndexSet[configIndex][0];
                    mRealScale[1] = AllIndexSet[configIndex][1];
                    break;
                }
            }

            if (mRealScale[0] == 3) {
                mRealScale[0] = 0;
            }

            if (mRealScale[0] == 3) {
                mRealScale[0] = 0;
            }
            extraSpace = ((targetMax - (topNumberOfSquare * mScale[mRealScale[0]] + bottomNumberOfSquare * mScale[mRealScale[1]]))) * mSGridWidth / (LEAD_COUNT + 1);
            //计算xy的位置；
            setCoordinateOrigin();
            Log.d("lyj", "--------recalculate x, y location 1");
            return;
        }
        // More than six segments: each lead's maxima and minima are bubble-sorted ascending over
        // the first n pairs. Maxima move only among even slots and minima only among odd slots, so
        // a segment's max and min can end up in different pairs. The sort works in place, so a
        // slot lines up with its screen segment again only once the write column reaches that
        // segment's first column.
        for (int i = 0; i < LEAD_COUNT; i++) { //12个导联
            for (int j = 1; j < tempMax_Min_Effective_Length; j++) {
                for (int k = 0; k < tempMax_Min_Effective_Length - j; k++) {
                    if (mPreviousMaxMinDataArray[i][k * 2] > mPreviousMaxMinDataArray[i][(k + 1) * 2]) {
                        float temp = mPreviousMaxMinDataArray[i][(k + 1) * 2];
                        mPreviousMaxMinDataArray[i][(k + 1) * 2] = mPreviousMaxMinDataArray[i][k * 2];
                        mPreviousMaxMinDataArray[i][k * 2] = temp;
                    }
                    if (mPreviousMaxMinDataArray[i][k * 2 + 1] > mPreviousMaxMinDataArray[i][(k + 1) * 2 + 1]) {
                        float temp = mPreviousMaxMinDataArray[i][k * 2 + 1];
                        mPreviousMaxMinDataArray[i][k * 2 + 1] = mPreviousMaxMinDataArray[i][(k + 1) * 2 + 1];
                        mPreviousMaxMinDataArray[i][(k + 1) * 2 + 1] = temp;
                    }
                }
            }

            float totalMax = 0, totalMin = 0;
            // Averages n - 2 entries of each list. For maxima this drops the two largest; for
            // minima it drops the two smallest. Example: n = 8 averages six
            // values.
            for (int j = 0; j < tempMax_Min_Effective_Length - 2; j++) {
                totalMax += mPreviousMaxMinDataArray[i][j * 2];
                totalMin += mPreviousMaxMinDataArray[i][(j + 2) * 2 + 1];
            }
            // Divides by n - 2, at least 5 here because n > 6.
            maxMinSample[i][0] = totalMax / ((float) tempMax_Min_Effective_Length - 2);
            maxMinSample[i][1] = totalMin / ((float) tempMax_Min_Effective_Length - 2);

            if ((maxMinSample[i][0] - maxMinSample[i][1]) > 640) {
                maxMinSample[i][0] = maxMinSample[i][1] + 640;
            }
            if ((maxMinSample[i][0] - maxMinSample[i][1]) < 160) {
                maxMinSample[i][0] = maxMinSample[i][1] + 160;
            }
            if (i < 6) {
                topNumberOfSquare = topNumberOfSquare + (int) Math.ceil(((maxMinSample[i][0] - maxMinSample[i][1])) / 320 * 10);
            } else {
                bottomNumberOfSquare = bottomNumberOfSquare + (int) Math.ceil(((maxMinSample[i][0] - maxMinSample[i][1])) / 320 * 10);
            }
        }

        numberOfSquare = (int) Math.floor(height / mSGridWidth);
        int targetMax = (int) (Math.floor(height / mSGridWidth) - (LEAD_COUNT + 1));
        // When no scale pair fits, this keeps the previous pair's leftover, which is negative, as
        // in the first layout pass.
        float realClose = targetMax - (topNumberOfSquare * mScale[mRealScale[0]] + bottomNumberOfSquare * mScale[mRealScale[1]]);

        // Keeps the first pair that fits and records its leftover rows; the break means a larger
        // scale always wins over a smaller one that would leave more room.
        for (int configIndex = 0; configIndex < AllIndexSet.length; configIndex++) {
            float tempResult = topNumberOfSquare * mScale[AllIndexSet[configIndex][0]] + bottomNumberOfSquare * mScale[AllIndexSet[configIndex][1]];
            if (tempResult <= targetMax) {
                realClose = targetMax - tempResult;
                mRealScale[0] = AllIndexSet[configIndex][0];
                mRealScale[1] = AllIndexSet[configIndex][1];
                break;
            }
        }
        // Pixels per gap from the leftover rows, as in the layout pass; example: 13 leftover rows
        // give 130 / 13 = 10 px per gap.
        extraSpace = mSGridWidth * realClose / (LEAD_COUNT + 1);
        //计算xy的位置；
        setCoordinateOrigin();
        // Both re-fit paths end with setCoordinateOrigin, so baselines always match the newly
        // chosen scales and gap.
        Log.i("lyj", "--------recalculate x, y location 2");
    }

    // Raw value of one lead for sample i of a packet, using the same formulas as the writers.
    private float leadValue(short[][] source, int lead, int i) {
        // Maps a lead index to the value the writers store: leads 0 and 1 read rows 0 and 1, leads
        // 2 to 5 combine those two rows, and leads 6 to 11 read rows 2 to 7.
        switch (lead) {
            case 0:
            case 1:
                return source[lead][i];
            case 2:
                return source[1][i] - source[0][i];
            case 3:
                return (float) (-0.5 * (source[1][i] + source[0][i]));
            case 4:
                return (float) (source[0][i] - 0.5 * source[1][i]);
            case 5:
                return (float) (source[1][i] - 0.5 * source[0][i]);
            default:
                return source[lead - 4][i];
        }
    }

    //重置画布数据
    public void resetAllDataDouglas() {
        // Returns the view to staging: counters and band totals go to zero and the display arrays
        // are dropped, so only the grid is drawn until the next layout pass. Staging arrays,
        // segment extremes, maxMinSample and the chosen scale indices are kept; the next staging
        // run overwrites the staged columns, the next layout pass rebuilds the rest, and the kept
        // scale pair only matters if no pair fits then.
        mTotalLengthSecond = 0;
        mEffectiveLengthSecond = 0;
        sampleFlag = false;
        topNumberOfSquare = 0;
        bottomNumberOfSquare = 0;
        mGuideLinesArray1 = null;
        mGuideLinesArray2 = null;
        mGuideLinesArray3 = null;
        mGuideLinesArrayAVR = null;
        mGuideLinesArrayAVL = null;
        mGuideLinesArrayAVF = null;
        mGuideLinesArrayV1 = null;
        mGuideLinesArrayV2 = null;
        mGuideLinesArrayV3 = null;
        mGuideLinesArrayV4 = null;
        mGuideLinesArrayV5 = null;
        mGuideLinesArrayV6 = null;
    }

    /**
     * Draws each lead as line segments between consecutive kept columns, left to right over the
     * first arrayLength columns. mEmptyYFlag columns are skipped and the line joins across them; a
     * dataBlankValue column ends the current run, so the next kept column starts a new one. A
     * value v at baseline y0 is drawn at y0 - v / 32 * scale * mSGridWidth.
     */
    private void drawLineNewSecond(Canvas canvas) {
        // Sets every stroke setting because drawText cleared the Paint just before.
        mPaint.setColor(mLineColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        // 第一导联线
        if (mGuideLinesArray1 != null) {
            // -1 means no run is open, so the next kept column only becomes a start point.
            int lastEffectiveIndex1 = -1;
            for (int i = 0; i < mGuideLinesArray1[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndex1 = -1;
                }
                //中间的空格无效值，以避免连续
                if (mGuideLinesArray1[0][i] == dataBlankValue) {
                    lastEffectiveIndex1 = -1;
                } else if (mGuideLinesArray1[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndex1 == -1) {
                        lastEffectiveIndex1 = i;
                    } else {
                        // Example at scale 1.0: value 320 is drawn 320 / 32 * 10 = 100 px above
                        // the baseline; at scale 0.5 it is 50 px, and a negative value goes below.
                        canvas.drawLine(mGuideLinesArray1[1][lastEffectiveIndex1], zeroAxis1y - mGuideLinesArray1[0][lastEffectiveIndex1] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth,
                                mGuideLinesArray1[1][i], zeroAxis1y - mGuideLinesArray1[0][i] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth, mPaint);
                        // The current column becomes the start of the next segment, so a run of
                        // kept columns draws as one connected line.
                        lastEffectiveIndex1 = i;
                    }
                }
            }
        }
        // 第二导联
        if (mGuideLinesArray2 != null) {
            int lastEffectiveIndex2 = -1;
            for (int i = 0; i < mGuideLinesArray2[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndex2 = -1;
                }
                //中间的空格无效值，以避免连续
                if (mGuideLinesArray2[0][i] == dataBlankValue) {
                    lastEffectiveIndex2 = -1;
                } else if (mGuideLinesArray2[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndex2 == -1) {
                        lastEffectiveIndex2 = i;
                    } else {
                        // Lead II uses the upper-half scale mRealScale[0], like the other five
                        // upper leads.
                        canvas.drawLine(mGuideLinesArray2[1][lastEffectiveIndex2], zeroAxis2y - mGuideLinesArray2[0][lastEffectiveIndex2] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth,
                                mGuideLinesArray2[1][i], zeroAxis2y - mGuideLinesArray2[0][i] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth, mPaint);
                        lastEffectiveIndex2 = i;
                    }
                }
            }
        }
        // 第三导联
        if (mGuideLinesArray3 != null) {
            int lastEffectiveIndex3 = -1;
            for (int i = 0; i < mGuideLinesArray3[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndex3 = -1;
                }
                //中间的空格无效值，以避免连续

                if (mGuideLinesArray3[0][i] == dataBlankValue) {
                    lastEffectiveIndex3 = -1;
                } else if (mGuideLinesArray3[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndex3 == -1) {
                        lastEffectiveIndex3 = i;
                    } else {
                        canvas.drawLine(mGuideLinesArray3[1][lastEffectiveIndex3], zeroAxis3y - mGuideLinesArray3[0][lastEffectiveIndex3] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth,
                                mGuideLinesArray3[1][i], zeroAxis3y - mGuideLinesArray3[0][i] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth, mPaint);
                        lastEffectiveIndex3 = i;
                    }
                }
            }
        }
        // 第四导联
        if (mGuideLinesArrayAVR != null) {
            int lastEffectiveIndexAvr = -1;
            for (int i = 0; i < mGuideLinesArrayAVR[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndexAvr = -1;
                }
                //中间的空格无效值，以避免连续
                if (mGuideLinesArrayAVR[0][i] == dataBlankValue) {
                    lastEffectiveIndexAvr = -1;
                } else if (mGuideLinesArrayAVR[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndexAvr == -1) {
                        lastEffectiveIndexAvr = i;
                    } else {
                        canvas.drawLine(mGuideLinesArrayAVR[1][lastEffectiveIndexAvr], zeroAxisAVRy - mGuideLinesArrayAVR[0][lastEffectiveIndexAvr] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth,
                                mGuideLinesArrayAVR[1][i], zeroAxisAVRy - mGuideLinesArrayAVR[0][i] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth, mPaint);
                        lastEffectiveIndexAvr = i;
                    }
                }
            }
        }
        // 第五导联
        if (mGuideLinesArrayAVL != null) {
            int lastEffectiveIndexAvl = -1;
            for (int i = 0; i < mGuideLinesArrayAVL[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndexAvl = -1;
                }
                //中间的空格无效值，以避免连续
                if (mGuideLinesArrayAVL[0][i] == dataBlankValue) {
                    lastEffectiveIndexAvl = -1;
                } else if (mGuideLinesArrayAVL[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndexAvl == -1) {
                        lastEffectiveIndexAvl = i;
                    } else {
                        canvas.drawLine(mGuideLinesArrayAVL[1][lastEffectiveIndexAvl], zeroAxisAVLy - mGuideLinesArrayAVL[0][lastEffectiveIndexAvl] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth,
                                mGuideLinesArrayAVL[1][i], zeroAxisAVLy - mGuideLinesArrayAVL[0][i] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth, mPaint);
                        lastEffectiveIndexAvl = i;
                    }
                }
            }
        }
        // 第六导联
        if (mGuideLinesArrayAVF != null) {
            int lastEffectiveIndexAvf = -1;
            for (int i = 0; i < mGuideLinesArrayAVF[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndexAvf = -1;
                }
                //中间的空格无效值，以避免连续
                if (mGuideLinesArrayAVF[0][i] == dataBlankValue) {
                    lastEffectiveIndexAvf = -1;
                } else if (mGuideLinesArrayAVF[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndexAvf == -1) {
                        lastEffectiveIndexAvf = i;
                    } else {
                        canvas.drawLine(mGuideLinesArrayAVF[1][lastEffectiveIndexAvf], zeroAxisAVFy - mGuideLinesArrayAVF[0][lastEffectiveIndexAvf] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth,
                                mGuideLinesArrayAVF[1][i], zeroAxisAVFy - mGuideLinesArrayAVF[0][i] * mInitialScale * mScale[mRealScale[0]] * mSGridWidth, mPaint);
                        lastEffectiveIndexAvf = i;
                    }
                }
            }
        }
        // 第七导联
        if (mGuideLinesArrayV1 != null) {
            int lastEffectiveIndexV1 = -1;
            for (int i = 0; i < mGuideLinesArrayV1[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndexV1 = -1;
                }
                //中间的空格无效值，以避免连续
                if (mGuideLinesArrayV1[0][i] == dataBlankValue) {
                    lastEffectiveIndexV1 = -1;
                } else if (mGuideLinesArrayV1[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndexV1 == -1) {
                        lastEffectiveIndexV1 = i;
                    } else {
                        // From V1 on, the lower-half scale mRealScale[1] applies, matching the
                        // band heights setCoordinateOrigin used for these baselines.
                        canvas.drawLine(mGuideLinesArrayV1[1][lastEffectiveIndexV1], zeroAxisV1y - mGuideLinesArrayV1[0][lastEffectiveIndexV1] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mGuideLinesArrayV1[1][i],
                                zeroAxisV1y - mGuideLinesArrayV1[0][i] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mPaint);
                        lastEffectiveIndexV1 = i;
                    }
                }
            }
        }
        // 第八导联
        if (mGuideLinesArrayV2 != null) {
            int lastEffectiveIndexV2 = -1;
            for (int i = 0; i < mGuideLinesArrayV2[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndexV2 = -1;
                }
                //中间的空格无效值，以避免连续
                if (mGuideLinesArrayV2[0][i] == dataBlankValue) {
                    lastEffectiveIndexV2 = -1;
                } else if (mGuideLinesArrayV2[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndexV2 == -1) {
                        lastEffectiveIndexV2 = i;
                    } else {
                        canvas.drawLine(mGuideLinesArrayV2[1][lastEffectiveIndexV2], zeroAxisV2y - mGuideLinesArrayV2[0][lastEffectiveIndexV2] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mGuideLinesArrayV2[1][i],
                                zeroAxisV2y - mGuideLinesArrayV2[0][i] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mPaint);
                        lastEffectiveIndexV2 = i;
                    }
                }
            }
        }
        // 第九导联
        if (mGuideLinesArrayV3 != null) {
            int lastEffectiveIndexV3 = -1;
            for (int i = 0; i < mGuideLinesArrayV3[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndexV3 = -1;
                }
                //中间的空格无效值，以避免连续
                if (mGuideLinesArrayV3[0][i] == dataBlankValue) {
                    lastEffectiveIndexV3 = -1;
                } else if (mGuideLinesArrayV3[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndexV3 == -1) {
                        lastEffectiveIndexV3 = i;
                    } else {
                        canvas.drawLine(mGuideLinesArrayV3[1][lastEffectiveIndexV3], zeroAxisV3y - mGuideLinesArrayV3[0][lastEffectiveIndexV3] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mGuideLinesArrayV3[1][i],
                                zeroAxisV3y - mGuideLinesArrayV3[0][i] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mPaint);
                        lastEffectiveIndexV3 = i;
                    }
                }
            }
        }
        // 第十导联
        if (mGuideLinesArrayV4 != null) {
            int lastEffectiveIndexV4 = -1;
            for (int i = 0; i < mGuideLinesArrayV4[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndexV4 = -1;
                }
                //中间的空格无效值，以避免连续

                if (mGuideLinesArrayV4[0][i] == dataBlankValue) {
                    lastEffectiveIndexV4 = -1;
                } else if (mGuideLinesArrayV4[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndexV4 == -1) {
                        lastEffectiveIndexV4 = i;
                    } else {
                        canvas.drawLine(mGuideLinesArrayV4[1][lastEffectiveIndexV4], zeroAxisV4y - mGuideLinesArrayV4[0][lastEffectiveIndexV4] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mGuideLinesArrayV4[1][i],
                                zeroAxisV4y - mGuideLinesArrayV4[0][i] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mPaint);
                        lastEffectiveIndexV4 = i;
                    }
                }
            }
        }
        // 第十一导联
        if (mGuideLinesArrayV5 != null) {
            int lastEffectiveIndexV5 = -1;
            for (int i = 0; i < mGuideLinesArrayV5[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndexV5 = -1;
                }
                //中间的空格无效值，以避免连续
                if (mGuideLinesArrayV5[0][i] == dataBlankValue) {
                    lastEffectiveIndexV5 = -1;
                } else if (mGuideLinesArrayV5[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndexV5 == -1) {
                        lastEffectiveIndexV5 = i;
                    } else {
                        canvas.drawLine(mGuideLinesArrayV5[1][lastEffectiveIndexV5], zeroAxisV5y - mGuideLinesArrayV5[0][lastEffectiveIndexV5] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mGuideLinesArrayV5[1][i],
                                zeroAxisV5y - mGuideLinesArrayV5[0][i] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mPaint);
                        lastEffectiveIndexV5 = i;
                    }
                }
            }
        }
        // 第十二导联
        if (mGuideLinesArrayV6 != null) {
            int lastEffectiveIndexV6 = -1;
            for (int i = 0; i < mGuideLinesArrayV6[0].length - dataBlankAuxiliary; i++) {
                if (i == 0) {
                    lastEffectiveIndexV6 = -1;
                }
                //中间的空格无效值，以避免连续
                if (mGuideLinesArrayV6[0][i] == dataBlankValue) {
                    lastEffectiveIndexV6 = -1;
                } else if (mGuideLinesArrayV6[0][i] != mEmptyYFlag) {
                    if (lastEffectiveIndexV6 == -1) {
                        lastEffectiveIndexV6 = i;
                    } else {
                        // V6 is drawn last; its lowest value lands at YBottomCelibration when the
                        // chosen scale is the one the layout was fitted with.
                        canvas.drawLine(mGuideLinesArrayV6[1][lastEffectiveIndexV6], zeroAxisV6y - mGuideLinesArrayV6[0][lastEffectiveIndexV6] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mGuideLinesArrayV6[1][i],
                                zeroAxisV6y - mGuideLinesArrayV6[0][i] * mInitialScale * mScale[mRealScale[1]] * mSGridWidth, mPaint);
                        lastEffectiveIndexV6 = i;
                    }
                }
            }
        }
    }

}
