/*
 * Draws a fixed 3307 by 2381 pixel electrocardiogram report page: a millimetre grid, twelve lead
 * traces in two columns of six, a full-width lead II strip along the bottom, calibration pulses,
 * lead labels, patient header text and footer text. setPrintData must run first. It sizes the
 * view, trims each lead's max/min range, derives vertical spacing and per-lead baseline origins,
 * then converts the sample points into Canvas.drawLines segment arrays. onDraw reads only those
 * precomputed arrays, origins and fields, so the data-dependent drawing is skipped until
 * mDataReceived is set. All draw methods share one Paint, and each resets or sets the colour,
 * style and size it needs before drawing.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GeneratePhotoPreView extends View {

    //各导联曲线原点坐标
    float zeroAxis1y;//第一象限的原点坐标y
    float zeroAxis1x;//第一象限的原点坐标x
    /**
     * Each xReal field is set equal to its matching x origin in setCoordinateOrigin and is not
     * changed anywhere else in this class.
     */
    float zeroAxis1xReal;

    float zeroAxis2y;//第二象限的原点坐标y
    float zeroAxis2x;//第二个象限的原点坐标x
    float zeroAxis2xReal;

    float zeroAxis3y;//第三象限的原点坐标y
    float zeroAxis3x;//第三象限的原点坐标x
    float zeroAxis3xReal;

    float zeroAxisAVRy;//AVR象限的原点坐标y
    float zeroAxisAVRx;//AVR象限的原点坐标x
    float zeroAxisAVRxReal;

    float zeroAxisAVLy;//AVL象限的原点坐标y
    float zeroAxisAVLx;//AVL象限的原点坐标x
    float zeroAxisAVLxReal;

    float zeroAxisAVFy;//AVF象限的原点坐标y
    float zeroAxisAVFx;//AVF象限的原点坐标x
    float zeroAxisAVFxReal;

    float zeroAxisV1x;
    float zeroAxisV1y;//V1象限的原点坐标y
    float zeroAxisV1xReal;

    float zeroAxisV2y;//V2象限的原点坐标y
    float zeroAxisV2x;
    float zeroAxisV2xReal;

    float zeroAxisV3y;//V3象限的原点坐标y
    float zeroAxisV3x;
    float zeroAxisV3xReal;

    float zeroAxisV4y;//V4象限的原点坐标y
    float zeroAxisV4x;
    float zeroAxisV4xReal;

    float zeroAxisV5y;//V5象限的原点坐标y
    float zeroAxisV5x;
    float zeroAxisV5xReal;

    float zeroAxisV6y;//V6象限的原点坐标y
    float zeroAxisV6x;
    float zeroAxisV6xReal;

    float zeroAxisBottomLiney;//存放底部第二导联的标定线坐标y，下方的标定线分别和上方的12导分开来标定，方便设置放大倍数时计算标定线坐标
    float zeroAxisBottomLinex;
    float zeroAxisBottomLinexReal;

    float YBottomCalibration;//右侧V6导联下方的标定位置y
    /**
     * Set in setCoordinateOrigin to the lead II strip baseline; drawHorizontalHeartRateCalibration
     * anchors the bottom calibration pulse on it.
     */
    float YBottomLineCalibration;
    float YTopCalibration;


    /**
     * Equals 3000/254, the same step drawBackgroundGrid uses between grid lines, so traces
     * measured in small grids line up with the printed grid.
     */
    private float mSmallGridWidth = 11.811024f;//一小格(1mm)的像素宽度
    private float mHeadHeight = 396.0f;//页面头部信息高度,图表至屏幕顶的高度
    /**
     * With the 11.811024 grid width this floors 59.055 to 59 pixels.
     */
    private float mRemarkHeight = (int) Math.floor(5 * mSmallGridWidth);//页面尾部高度,图表不再低于该高度
    /**
     * Index 0 scales the left column (I, II, III, aVR, aVL, aVF) and index 1 the right column (V1
     * to V6); getTopScaleAndBottomScale sets both to 1.0 on every call.
     */
    private float[] mFinalScale = new float[2];//最终需要缩放的比例
    private float mFinalScaleBottomLine = 1.0f;//底部单导缩放比例
    private float[] mScaleSet = {2.0f, 1.0f, 0.5f};//缩放比例集合
    /**
     * Converts raw amplitude units to small grids: 320 units times 0.03125 is 10 grids, the same
     * height as the calibration pulse at scale 1. The expression /320 * 10 used elsewhere is the
     * same factor.
     */
    private float initialScale = 0.03125f;//初始压缩比例

    /**
     * Each element supplies one point list per lead; element 0's getObjectDataLength sets how many
     * elements setPrintData copies.
     */
    private List<EffectivePointData> mEffectivePointsData;

    /**
     * One row per lead in the order I, II, III, aVR, aVL, aVF, V1 to V6. Column 0 is the upper
     * amplitude bound, column 1 the lower, column 2 the count that sizes that lead's segment
     * array. At least 12 rows are needed because rows 0 to 11 are indexed directly.
     */
    private float[][] Card12MaxMinArrays;
    private float mHeartViewBottomLineHeight;//底部单导高度
    private float mHeartViewTop12Height;//上部12导高度
    /**
     * Lead II drawn a second time, with its own origin and scale, in the full-width strip below
     * the twelve leads.
     */
    private float[] mBottomGuideLines;
    private int mBottomGuideLineIndex;//底部单导index
    private float mCalibrationWidth;//标定默认占位宽度
    /**
     * Stays false until setPrintData runs; onDraw checks it because the segment arrays are null
     * before then.
     */
    private boolean mDataReceived;//数据解析源是否获取到

    /**
     * Half of this gap is added before the right column's x origin, and the full value is
     * subtracted from the width used to count samples.
     */
    private float mHSpaceSplitHeartLineWidth = 42.0f;//左右两列曲线之间的水平间距

    //将各个导联的数据保存到独立数组进行拷贝
    private float[] OneGuideLines;
    private float[] TwoGuideLines;
    private float[] ThreeGuideLines;
    private float[] AVRGuideLines;
    private float[] AVLGuideLines;
    private float[] AVFGuideLines;
    private float[] V1GuideLines;
    private float[] V2GuideLines;
    private float[] V3GuideLines;
    private float[] V4GuideLines;
    private float[] V5GuideLines;
    private float[] V6GuideLines;
    /**
     * Each index is the next free float slot in its array. After n points it equals 4n - 2 (0 when
     * no point was written), and drawHorizontalHeartRateLines derives its drawLines count from it.
     */
    private int mOneGuideIndex;
    private int mTwoGuideIndex;
    private int mThreeGuideIndex;
    private int mAvrGuideIndex;
    private int mAvlGuideIndex;
    private int mAvfGuideIndex;
    private int mV1GuideIndex;
    private int mV2GuideIndex;
    private int mV3GuideIndex;
    private int mV4GuideIndex;
    private int mV5GuideIndex;
    private int mV6GuideIndex;

    //各导联之间的额外垂直间距
    private float mExtraSpaceTopSix;
    /**
     * Computed in getTopScaleAndBottomScale as the gap left between leads once their amplitude
     * bands are subtracted from the available height; the bottom-six value serves the right column
     * V1 to V6.
     */
    private float mExtraSpaceBottomSix;
    private float mExtraSpaceOfBottomLine;

    /**
     * Supplies every header and footer string and the signature image path read by drawMemberInfo;
     * it must be set before onDraw draws with mDataReceived true.
     */
    private PrintBeanInfo mPrintBeanInfo;
    /**
     * The only Paint; onDraw hands it to each helper as the paint argument, so paint and mPaint
     * are the same object inside those methods.
     */
    private Paint mPaint;

    /**
     * Every constructor creates the shared Paint; no data is set here, so the view draws only the
     * grid and title until setPrintData is called.
     */
    public GeneratePhotoPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint=new Paint();
    }

    public GeneratePhotoPreView(Context context) {
        super(context);
        mPaint=new Paint();
    }

    public GeneratePhotoPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint=new Paint();
    }

    /**
     * Builds all state onDraw needs, in order: page size and band heights, range trimming and
     * spacing, origins, then point copying, then a redraw request. The view must already have
     * layout params, because setViewWidth_Height and the width and height reads here dereference
     * getLayoutParams().
     */
    public void setPrintData(List<EffectivePointData> effectivePoints, float[][] maxMinArrays, PrintBeanInfo bean) {
        mDataReceived = true;
        //1.设置总体宽高(单位 像素点)
        setViewWidth_Height(3307.0f, 2381.0f);
        // floor(11.811024 * 20) gives 236 pixels for the lead II strip.
        mHeartViewBottomLineHeight = (int) Math.floor(mSmallGridWidth * 20.0f);//底部单导的高度
        // 2381 - 59 - 396 - 236 leaves 1690 pixels for each column of six leads.
        mHeartViewTop12Height = getLayoutParams().height - mRemarkHeight - mHeadHeight - mHeartViewBottomLineHeight;//上部12导曲线高度
        // Ten small grids, about 118.11 pixels, reserved at the left for the calibration pulse;
        // the left column's traces start here.
        mCalibrationWidth = 10 * mSmallGridWidth;

        // Stored by reference, so the max/min trimming in getTopScaleAndBottomScale changes the
        // caller's maxMinArrays too. The spacing step must run before setCoordinateOrigin, and
        // origins must exist before copying, because every copied coordinate adds an origin.
        mEffectivePointsData = effectivePoints;
        Card12MaxMinArrays = maxMinArrays;
        mPrintBeanInfo = bean;

        //2.计算缩放比例及各导联间距
        getTopScaleAndBottomScale();
        //3.设置各个导联原点坐标
        setCoordinateOrigin();

        //从数据源中对数据进行拷贝过程
        int geiLength = (int) Math.floor((Math.floor((getLayoutParams().width - mHSpaceSplitHeartLineWidth - mCalibrationWidth) / mSmallGridWidth / 25.0f * 500.0f) /
                mEffectivePointsData.get(0).getObjectDataLength()));
        // The usable width (3307 - 42 - 118.11 = 3146.89 px) is divided by the grid width to give
        // about 266.44 mm, then by 25 and times 500, the paper speed and sampling rate printed in
        // the footer, which floors to 5328 samples. That is divided by the per-element point count
        // and floored; halving and doubling afterwards rounds it down to an even element count.
        // For example, with 100 points per element: 53, then 26, then 52 elements copied.
        geiLength /= 2;
        Log.i("blb", "----------target length:" + geiLength + ", object length:" + mEffectivePointsData.get(0).getObjectDataLength());
        // gettingPointsData must contain at least this many elements, or get(i) throws.
        getLinesArrayFromDataSource(mEffectivePointsData, geiLength * 2);
        // Requests onDraw so the new arrays are painted.
        this.invalidate();
        Log.i("blb", "-----------width:" + getLayoutParams().width + ", height:" + getLayoutParams().height);
    }

    //根据不同调联获取其十二导数据并存放在数组内
    private void getLinesArrayFromDataSource(List<EffectivePointData> gettingPointsData, int getLength) {
        // Debug logging of each lead's column 2 value, which sizes the arrays below.
        for (int i = 0; i < Card12MaxMinArrays.length; i++) {
            Log.i("lyj", "------effective length:" + Card12MaxMinArrays[i][2]);
        }
        mOneGuideIndex = 0;
        OneGuideLines = null;
        // Each array holds (ceil(count) + 50) points at 4 floats per point, since every point
        // after the first is written twice. Setting the index to 0 before reallocating means a
        // second setPrintData starts each trace from scratch.
        OneGuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[0][2]) + 50) * 4];
        mTwoGuideIndex = 0;
        TwoGuideLines = null;
        TwoGuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[1][2]) + 50) * 4];
        mThreeGuideIndex = 0;
        ThreeGuideLines = null;
        ThreeGuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[2][2]) + 50) * 4];
        mAvrGuideIndex = 0;
        AVRGuideLines = null;
        AVRGuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[3][2]) + 50) * 4];
        Log.i("blb", "----------avr length:" + Card12MaxMinArrays[3][2]);
        mAvlGuideIndex = 0;
        AVLGuideLines = null;
        AVLGuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[4][2]) + 50) * 4];
        mAvfGuideIndex = 0;
        AVFGuideLines = null;
        AVFGuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[5][2]) + 50) * 4];
        mV1GuideIndex = 0;
        V1GuideLines = null;
        V1GuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[6][2]) + 50) * 4];
        mV2GuideIndex = 0;
        V2GuideLines = null;
        V2GuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[7][2]) + 50) * 4];
        mV3GuideIndex = 0;
        V3GuideLines = null;
        V3GuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[8][2]) + 50) * 4];
        mV4GuideIndex = 0;
        V4GuideLines = null;
        V4GuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[9][2]) + 50) * 4];
        mV5GuideIndex = 0;
        V5GuideLines = null;
        V5GuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[10][2]) + 50) * 4];
        mV6GuideIndex = 0;
        V6GuideLines = null;
        V6GuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[11][2]) + 50) * 4];
        mBottomGuideLineIndex = 0;
        mBottomGuideLines = null;
        // Sized from lead II's row because only lead II points are copied into the bottom strip.
        mBottomGuideLines = new float[((int) Math.ceil(Card12MaxMinArrays[1][2]) + 50) * 4];

        // Walks the chunks in order and appends each lead's points, so each lead's array grows in
        // time order across chunks while its index carries over between chunks.
        for (int i = 0; i < getLength; i++) {
            List<Point> tmpOneDataList = gettingPointsData.get(i).getOneGuideData();
            for (int j = 0; j < tmpOneDataList.size(); j++) {
                Point point = tmpOneDataList.get(j);

                // The first point writes only a start pair (2 floats). Each later point writes an
                // end pair for the current segment and an identical start pair for the next. For
                // points p0, p1, p2 the array reads p0 p1 p1 p2 p2, so every 4 floats form one
                // drawLines segment, plus one trailing start pair.
                if (mOneGuideIndex == 0) {//数据起点
                    OneGuideLines[mOneGuideIndex] = (float) point.getX() + zeroAxis1x;
                    // Canvas y grows downward, so amplitude is subtracted from the baseline. For
                    // example, a raw y of 320 at scale 1 gives 320 * 0.03125 * 11.811 = 118.11 px,
                    // plotting 10 grids above zeroAxis1y.
                    OneGuideLines[mOneGuideIndex + 1] = zeroAxis1y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    mOneGuideIndex += 2;
                } else {
                    OneGuideLines[mOneGuideIndex] = (float) point.getX() + zeroAxis1x;
                    OneGuideLines[mOneGuideIndex + 1] = zeroAxis1y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    OneGuideLines[mOneGuideIndex + 2] = (float) point.getX() + zeroAxis1x;
                    OneGuideLines[mOneGuideIndex + 3] = zeroAxis1y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];

                    mOneGuideIndex += 4;
                }
            }

            List<Point> tmpTwoDataList = gettingPointsData.get(i).getTwoGuideData();
            for (int j = 0; j < tmpTwoDataList.size(); j++) {
                Point point = tmpTwoDataList.get(j);
                if (mTwoGuideIndex == 0) {
                    TwoGuideLines[mTwoGuideIndex] = (float) point.getX() + zeroAxis2x;
                    TwoGuideLines[mTwoGuideIndex + 1] = zeroAxis2y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    mTwoGuideIndex += 2;

                    // The same lead II point is written a second time, offset by the bottom strip
                    // origin and scaled by mFinalScaleBottomLine instead of mFinalScale[0].
                    mBottomGuideLines[mBottomGuideLineIndex] = (float) point.getX() + zeroAxisBottomLinex;
                    mBottomGuideLines[mBottomGuideLineIndex + 1] = zeroAxisBottomLiney - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScaleBottomLine;
                    mBottomGuideLineIndex += 2;
                } else {
                    TwoGuideLines[mTwoGuideIndex] = (float) point.getX() + zeroAxis2x;
                    TwoGuideLines[mTwoGuideIndex + 1] = zeroAxis2y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    TwoGuideLines[mTwoGuideIndex + 2] = (float) point.getX() + zeroAxis2x;
                    TwoGuideLines[mTwoGuideIndex + 3] = zeroAxis2y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    mTwoGuideIndex += 4;

                    mBottomGuideLines[mBottomGuideLineIndex] = (float) point.getX() + zeroAxisBottomLinex;
                    mBottomGuideLines[mBottomGuideLineIndex + 1] = zeroAxisBottomLiney - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScaleBottomLine;
                    mBottomGuideLines[mBottomGuideLineIndex + 2] = (float) point.getX() + zeroAxisBottomLinex;
                    mBottomGuideLines[mBottomGuideLineIndex + 3] = zeroAxisBottomLiney - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScaleBottomLine;
                    mBottomGuideLineIndex += 4;
                }
            }
            List<Point> tmpThreeDataList = gettingPointsData.get(i).getThreeGuideData();
            for (int j = 0; j < tmpThreeDataList.size(); j++) {
                Point point = tmpThreeDataList.get(j);
                if (mThreeGuideIndex == 0) {
                    ThreeGuideLines[mThreeGuideIndex] = (float) point.getX() + zeroAxis3x;
                    ThreeGuideLines[mThreeGuideIndex + 1] = zeroAxis3y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    mThreeGuideIndex += 2;
                } else {
                    ThreeGuideLines[mThreeGuideIndex] = (float) point.getX() + zeroAxis3x;
                    ThreeGuideLines[mThreeGuideIndex + 1] = zeroAxis3y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    ThreeGuideLines[mThreeGuideIndex + 2] = (float) point.getX() + zeroAxis3x;
                    ThreeGuideLines[mThreeGuideIndex + 3] = zeroAxis3y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    mThreeGuideIndex += 4;
                }
            }
            List<Point> tmpAVRDataList = gettingPointsData.get(i).getAVRGuideData();
            for (int j = 0; j < tmpAVRDataList.size(); j++) {
                Point point = tmpAVRDataList.get(j);
                if (mAvrGuideIndex == 0) {
                    AVRGuideLines[mAvrGuideIndex] = (float) point.getX() + zeroAxisAVRx;
                    AVRGuideLines[mAvrGuideIndex + 1] = zeroAxisAVRy - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    mAvrGuideIndex += 2;
                } else {
                    AVRGuideLines[mAvrGuideIndex] = (float) point.getX() + zeroAxisAVRx;
                    AVRGuideLines[mAvrGuideIndex + 1] = zeroAxisAVRy - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    AVRGuideLines[mAvrGuideIndex + 2] = (float) point.getX() + zeroAxisAVRx;
                    AVRGuideLines[mAvrGuideIndex + 3] = zeroAxisAVRy - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    mAvrGuideIndex += 4;
                }
            }
            List<Point> tmpAVLDataList = gettingPointsData.get(i).getAVLGuideData();
            for (int j = 0; j < tmpAVLDataList.size(); j++) {
                Point point = tmpAVLDataList.get(j);
                if (mAvlGuideIndex == 0) {
                    AVLGuideLines[mAvlGuideIndex] = (float) point.getX() + zeroAxisAVLx;
                    AVLGuideLines[mAvlGuideIndex + 1] = zeroAxisAVLy - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    mAvlGuideIndex += 2;
                } else {
                    AVLGuideLines[mAvlGuideIndex] = (float) point.getX() + zeroAxisAVLx;
                    AVLGuideLines[mAvlGuideIndex + 1] = zeroAxisAVLy - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    AVLGuideLines[mAvlGuideIndex + 2] = (float) point.getX() + zeroAxisAVLx;
                    AVLGuideLines[mAvlGuideIndex + 3] = zeroAxisAVLy - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    mAvlGuideIndex += 4;
                }
            }
            List<Point> tmpAVFDataList = gettingPointsData.get(i).getAVFGuideData();
            for (int j = 0; j < tmpAVFDataList.size(); j++) {
                Point point = tmpAVFDataList.get(j);
                if (mAvfGuideIndex == 0) {
                    AVFGuideLines[mAvfGuideIndex] = (float) point.getX() + zeroAxisAVFx;
                    AVFGuideLines[mAvfGuideIndex + 1] = zeroAxisAVFy - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    mAvfGuideIndex += 2;
                } else {
                    AVFGuideLines[mAvfGuideIndex] = (float) point.getX() + zeroAxisAVFx;
                    AVFGuideLines[mAvfGuideIndex + 1] = zeroAxisAVFy - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    AVFGuideLines[mAvfGuideIndex + 2] = (float) point.getX() + zeroAxisAVFx;
                    AVFGuideLines[mAvfGuideIndex + 3] = zeroAxisAVFy - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[0];
                    mAvfGuideIndex += 4;
                }
            }
            List<Point> tmpV1DataList = gettingPointsData.get(i).getV1GuideData();
            for (int j = 0; j < tmpV1DataList.size(); j++) {
                Point point = tmpV1DataList.get(j);
                if (mV1GuideIndex == 0) {
                    V1GuideLines[mV1GuideIndex] = (float) point.getX() + zeroAxisV1x;
                    // The V leads use mFinalScale[1], the right column's scale, while the six
                    // leads above use mFinalScale[0].
                    V1GuideLines[mV1GuideIndex + 1] = zeroAxisV1y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV1GuideIndex += 2;
                } else {
                    V1GuideLines[mV1GuideIndex] = (float) point.getX() + zeroAxisV1x;
                    V1GuideLines[mV1GuideIndex + 1] = zeroAxisV1y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    V1GuideLines[mV1GuideIndex + 2] = (float) point.getX() + zeroAxisV1x;
                    V1GuideLines[mV1GuideIndex + 3] = zeroAxisV1y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV1GuideIndex += 4;
                }
            }
            List<Point> tmpV2DataList = gettingPointsData.get(i).getV2GuideData();
            for (int j = 0; j < tmpV2DataList.size(); j++) {
                Point point = tmpV2DataList.get(j);
                if (mV2GuideIndex == 0) {
                    V2GuideLines[mV2GuideIndex] = (float) point.getX() + zeroAxisV2x;
                    V2GuideLines[mV2GuideIndex + 1] = zeroAxisV2y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV2GuideIndex += 2;
                } else {
                    V2GuideLines[mV2GuideIndex] = (float) point.getX() + zeroAxisV2x;
                    V2GuideLines[mV2GuideIndex + 1] = zeroAxisV2y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    V2GuideLines[mV2GuideIndex + 2] = (float) point.getX() + zeroAxisV2x;
                    V2GuideLines[mV2GuideIndex + 3] = zeroAxisV2y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV2GuideIndex += 4;
                }
            }
            List<Point> tmpV3DataList = gettingPointsData.get(i).getV3GuideData();
            for (int j = 0; j < tmpV3DataList.size(); j++) {
                Point point = tmpV3DataList.get(j);
                if (mV3GuideIndex == 0) {
                    V3GuideLines[mV3GuideIndex] = (float) point.getX() + zeroAxisV3x;
                    V3GuideLines[mV3GuideIndex + 1] = zeroAxisV3y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV3GuideIndex += 2;
                } else {
                    V3GuideLines[mV3GuideIndex] = (float) point.getX() + zeroAxisV3x;
                    V3GuideLines[mV3GuideIndex + 1] = zeroAxisV3y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    V3GuideLines[mV3GuideIndex + 2] = (float) point.getX() + zeroAxisV3x;
                    V3GuideLines[mV3GuideIndex + 3] = zeroAxisV3y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV3GuideIndex += 4;
                }
            }
            List<Point> tmpV4DataList = gettingPointsData.get(i).getV4GuideData();
            for (int j = 0; j < tmpV4DataList.size(); j++) {
                Point point = tmpV4DataList.get(j);
                if (mV4GuideIndex == 0) {
                    V4GuideLines[mV4GuideIndex] = (float) point.getX() + zeroAxisV4x;
                    V4GuideLines[mV4GuideIndex + 1] = zeroAxisV4y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV4GuideIndex += 2;
                } else {
                    V4GuideLines[mV4GuideIndex] = (float) point.getX() + zeroAxisV4x;
                    V4GuideLines[mV4GuideIndex + 1] = zeroAxisV4y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    V4GuideLines[mV4GuideIndex + 2] = (float) point.getX() + zeroAxisV4x;
                    V4GuideLines[mV4GuideIndex + 3] = zeroAxisV4y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV4GuideIndex += 4;
                }
            }
            List<Point> tmpV5DataLIst = gettingPointsData.get(i).getV5GuideData();
            for (int j = 0; j < tmpV5DataLIst.size(); j++) {
                Point point = tmpV5DataLIst.get(j);
                if (mV5GuideIndex == 0) {
                    V5GuideLines[mV5GuideIndex] = (float) point.getX() + zeroAxisV5x;
                    V5GuideLines[mV5GuideIndex + 1] = zeroAxisV5y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV5GuideIndex += 2;
                } else {
                    V5GuideLines[mV5GuideIndex] = (float) point.getX() + zeroAxisV5x;
                    V5GuideLines[mV5GuideIndex + 1] = zeroAxisV5y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    V5GuideLines[mV5GuideIndex + 2] = (float) point.getX() + zeroAxisV5x;
                    V5GuideLines[mV5GuideIndex + 3] = zeroAxisV5y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV5GuideIndex += 4;
                }
            }
            List<Point> tmpV6DataList = gettingPointsData.get(i).getV6GuideData();
            for (int j = 0; j < tmpV6DataList.size(); j++) {
                Point point = tmpV6DataList.get(j);
                if (mV6GuideIndex == 0) {
                    V6GuideLines[mV6GuideIndex] = (float) point.getX() + zeroAxisV6x;
                    V6GuideLines[mV6GuideIndex + 1] = zeroAxisV6y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV6GuideIndex += 2;
                } else {
                    V6GuideLines[mV6GuideIndex] = (float) point.getX() + zeroAxisV6x;
                    V6GuideLines[mV6GuideIndex + 1] = zeroAxisV6y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    V6GuideLines[mV6GuideIndex + 2] = (float) point.getX() + zeroAxisV6x;
                    V6GuideLines[mV6GuideIndex + 3] = zeroAxisV6y - (float) point.getY() * initialScale * mSmallGridWidth * mFinalScale[1];
                    mV6GuideIndex += 4;
                }
            }
        }

        // Debug logging: i % 4 == 0 picks the start of each 4-float slot among the first 500
        // values of lead I.
        for (int i = 0; i < 500; i++) {
            if (i % 4 == 0) {
                Log.i("lyj", "------get x:" + OneGuideLines[i] + ", y:" + OneGuideLines[i + 1]);
            }
        }

    }

    //设置各个导联原点坐标
    private void setCoordinateOrigin() {
        // The left column starts right after the calibration area, about 118.11 px from the left
        // edge.
        zeroAxis1x = mCalibrationWidth;
        // Placing the baseline one gap plus the lead's upper bound (in pixels) below the header
        // makes the trace's highest value touch the top of its band.
        zeroAxis1y = mExtraSpaceTopSix + (float) (Card12MaxMinArrays[0][0]) * mSmallGridWidth * initialScale * mFinalScale[0] + mHeadHeight;//设置原点为数组中最大值
        zeroAxis1xReal = zeroAxis1x;

        zeroAxis2x = zeroAxis1x;
        // The /320 * 10 factor equals initialScale. This baseline sits below lead I's full band
        // (upper minus lower bound) plus two gaps plus lead II's upper bound.
        zeroAxis2y = mExtraSpaceTopSix * 2 + ((Card12MaxMinArrays[0][0] - Card12MaxMinArrays[0][1] + Card12MaxMinArrays[1][0]) / 320) * 10 * mSmallGridWidth * mFinalScale[0] + mHeadHeight;
        zeroAxis2xReal = zeroAxis2x;

        zeroAxis3x = zeroAxis2x;
        zeroAxis3y = mExtraSpaceTopSix * 3 + ((Card12MaxMinArrays[0][0] - Card12MaxMinArrays[0][1] + Card12MaxMinArrays[1][0] - Card12MaxMinArrays[1][1] + Card12MaxMinArrays[2][0]) / 320) * 10 * mSmallGridWidth * mFinalScale[0] + mHeadHeight;
        zeroAxis3xReal = zeroAxis3x;

        zeroAxisAVRx = zeroAxis3x;
        // Each later baseline chains from the previous one: add one gap, subtract the previous
        // lead's lower bound (moving down past the previous lead's lowest point when it is
        // negative), and add this lead's upper bound.
        zeroAxisAVRy = zeroAxis3y + mExtraSpaceTopSix + (Card12MaxMinArrays[3][0] - Card12MaxMinArrays[2][1]) / 320 * 10 * mSmallGridWidth * mFinalScale[0];
        zeroAxisAVRxReal = zeroAxisAVRx;

        zeroAxisAVLx = zeroAxisAVRx;
        zeroAxisAVLy = zeroAxisAVRy + mExtraSpaceTopSix + (Card12MaxMinArrays[4][0] - Card12MaxMinArrays[3][1]) / 320 * 10 * mSmallGridWidth * mFinalScale[0];
        zeroAxisAVLxReal = zeroAxisAVLx;

        zeroAxisAVFx = zeroAxisAVLx;
        zeroAxisAVFy = zeroAxisAVLy + mExtraSpaceTopSix + (Card12MaxMinArrays[5][0] - Card12MaxMinArrays[4][1]) / 320 * 10 * mSmallGridWidth * mFinalScale[0];
        zeroAxisAVFxReal = zeroAxisAVFx;
        // Places the right column past the midpoint of the area to the right of the calibration
        // strip. (3307 - 118.11) / 2 + 21 + 118.11 gives about 1733.56 px.
        zeroAxisV1x = (getLayoutParams().width - mCalibrationWidth) / 2 + mHSpaceSplitHeartLineWidth / 2 + mCalibrationWidth;
        zeroAxisV1y = mExtraSpaceBottomSix + (float) (Card12MaxMinArrays[6][0]) / 320 * 10 * mSmallGridWidth * mFinalScale[1] + mHeadHeight;
        zeroAxisV1xReal = zeroAxisV1x;

        zeroAxisV2x = zeroAxisV1x;
        zeroAxisV2y = zeroAxisV1y + mExtraSpaceBottomSix + (Card12MaxMinArrays[7][0] - Card12MaxMinArrays[6][1]) / 320 * 10 * mSmallGridWidth * mFinalScale[1];
        zeroAxisV2xReal = zeroAxisV2x;

        zeroAxisV3x = zeroAxisV2x;
        zeroAxisV3y = zeroAxisV2y + mExtraSpaceBottomSix + (Card12MaxMinArrays[8][0] - Card12MaxMinArrays[7][1]) / 320 * 10 * mSmallGridWidth * mFinalScale[1];
        zeroAxisV3xReal = zeroAxisV3x;

        zeroAxisV4x = zeroAxisV3x;
        zeroAxisV4y = zeroAxisV3y + mExtraSpaceBottomSix + (Card12MaxMinArrays[9][0] - Card12MaxMinArrays[8][1]) / 320 * 10 * mSmallGridWidth * mFinalScale[1];
        zeroAxisV4xReal = zeroAxisV4x;

        zeroAxisV5x = zeroAxisV4x;
        zeroAxisV5y = zeroAxisV4y + mExtraSpaceBottomSix + (Card12MaxMinArrays[10][0] - Card12MaxMinArrays[9][1]) / 320 * 10 * mSmallGridWidth * mFinalScale[1];
        zeroAxisV5xReal = zeroAxisV5x;

        zeroAxisV6x = zeroAxisV5x;
        zeroAxisV6y = zeroAxisV5y + mExtraSpaceBottomSix + (Card12MaxMinArrays[11][0] - Card12MaxMinArrays[10][1]) / 320 * 10 * mSmallGridWidth * mFinalScale[1];
        zeroAxisV6xReal = zeroAxisV6x;
        //标定值Y设定
        YTopCalibration = zeroAxisAVFy - Card12MaxMinArrays[5][1] / 320 * 10 * mSmallGridWidth * mFinalScale[0];
        YBottomCalibration = zeroAxisV6y - Card12MaxMinArrays[11][1] / 320 * 10 * mSmallGridWidth * mFinalScale[1];

        zeroAxisBottomLinex = mCalibrationWidth;
        // The strip starts below the twelve-lead area at 396 + 1690 = 2086 px. Its baseline then
        // drops by the strip's half-leftover gap plus lead II's upper bound.
        zeroAxisBottomLiney = mHeadHeight + mHeartViewTop12Height + mExtraSpaceOfBottomLine + Card12MaxMinArrays[1][0] * initialScale * mSmallGridWidth * mFinalScaleBottomLine;
        zeroAxisBottomLinexReal = zeroAxisBottomLinex;
        //底部第二通道标定值设定
        YBottomLineCalibration = zeroAxisBottomLiney;
    }

    //限制各导联的幅度范围, 计算缩放比例及各导联间距
    private void getTopScaleAndBottomScale() {
        // Clamps each lead's height to between 5 and 20 small grids by moving only the upper
        // bound. For example, max 1000 and min -200 gives 1200 * 0.03125 = 37.5 grids, so the max
        // becomes -200 + 640 = 440 (20 grids). A range of 64 units (2 grids) becomes min + 160 (5
        // grids).
        for (int i = 0; i < Card12MaxMinArrays.length; i++) {
            float tempHeight = (Card12MaxMinArrays[i][0] - Card12MaxMinArrays[i][1]) * initialScale;
            if (tempHeight > 20) {
                Card12MaxMinArrays[i][0] = Card12MaxMinArrays[i][1] + 640;
            } else if (tempHeight < 5) {
                Card12MaxMinArrays[i][0] = Card12MaxMinArrays[i][1] + 160;
            }
        }

        // Sums the clamped heights in grids for the first six rows (left column) and the last six
        // (right column).
        float topSixSumGrid = 0;
        float bottomSixSumGrid = 0;
        for (int i = 0; i < Card12MaxMinArrays.length; i++) {
            if (i < 6) {
                topSixSumGrid += (Card12MaxMinArrays[i][0] - Card12MaxMinArrays[i][1]) * initialScale;
            } else {
                bottomSixSumGrid += (Card12MaxMinArrays[i][0] - Card12MaxMinArrays[i][1]) * initialScale;
            }
        }

        // Both column scales are fixed at 1.0 here, so every later formula multiplies by 1.
        mFinalScale[0] = 1.0f;
        mFinalScale[1] = 1.0f;

        // Divides the leftover height into 7 gaps: one above each of six leads plus one below the
        // last. With every lead at 10 grids, (1690 - 60 * 11.811) / 7 is about 140.19 px. At the
        // 20-grid clamp the sum is 120 grids, about 1417.3 px, which leaves about 38.96 px per
        // gap.
        mExtraSpaceTopSix = (mHeartViewTop12Height - mFinalScale[0] * topSixSumGrid * mSmallGridWidth) / 7;
        mExtraSpaceBottomSix = (mHeartViewTop12Height - mFinalScale[1] * bottomSixSumGrid * mSmallGridWidth) / 7;
        // Splits the strip's leftover height evenly above and below lead II. At 10 grids, (236 -
        // 118.11) / 2 is about 58.94 px.
        mExtraSpaceOfBottomLine = (mHeartViewBottomLineHeight - mFinalScaleBottomLine * (Card12MaxMinArrays[1][0] - Card12MaxMinArrays[1][1]) * initialScale * mSmallGridWidth) / 2;
        Log.i("blb", "-------finalScale:" + mFinalScale[0] + ", " + mFinalScale[1] + ", extra space top six:" + mExtraSpaceTopSix + ", extraspace bottom six:" + mExtraSpaceBottomSix);
    }

    //1.1 设置图片view 尺寸
    private void setViewWidth_Height(float width, float height) {
        // ceil turns the float sizes into whole pixels; setLayoutParams makes the new size take
        // effect at the next layout pass.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = (int) Math.ceil(width);
        lp.height = (int) Math.ceil(height);
        this.setLayoutParams(lp);
    }

    //2. 绘制背景条纹 标注波形
    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is drawn first because drawColor fills the whole canvas white, erasing anything
        // drawn before it.
        super.onDraw(canvas);
        drawBackgroundGrid(canvas);
        // These helpers read the arrays, origins and mPrintBeanInfo that exist only after
        // setPrintData.
        if (mDataReceived) {
            drawHorizontalHeartRateLines(canvas, mPaint);
            drawHorizontalHeartRateIndex(canvas, mPaint);
            drawHorizontalHeartRateCalibration(canvas, mPaint);
            drawMemberInfo(canvas, mPaint);
        }
        // Drawn last and regardless of data, so the logo and QR image always sit on top of the
        // grid.
        drawTitle(canvas);
    }

    //绘制上头部成员信息
    private void drawMemberInfo(Canvas canvas, Paint paint) {
        // Scales a 792-wide, 95-tall reference layout to this page: x / baseX is x * 3307 / 792
        // and y / baseY is y * 396 / 95. The decimal multipliers use the same basis, for example
        // 0.38947368 is 37/95, so both styles land on one layout.
        float baseX = 792.0f / getLayoutParams().width;
        float baseY = 95.0f / mHeadHeight;
        //写下页面下方备注
        mPaint.reset();
        paint.setTextSize(30);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // Footer baseline: 2381 - 59 * 0.4, about 2357.4 px, inside the remark band below the
        // grid.
        canvas.drawText("纸速: 25mm/s", 0, getLayoutParams().height - mRemarkHeight * 0.4f, paint);
        canvas.drawText("灵敏度: 10mm/mv", getLayoutParams().width * 0.1f, getLayoutParams().height - mRemarkHeight * 0.4f, paint);
        canvas.drawText("滤波: " + mPrintBeanInfo.getFilterData(), getLayoutParams().width * 0.2f, getLayoutParams().height - mRemarkHeight * 0.4f, paint);
        canvas.drawText("采样频率: 500Hz", getLayoutParams().width * 0.5f, getLayoutParams().height - mRemarkHeight * 0.4f, paint);
        canvas.drawText("" + mPrintBeanInfo.getVersionData(), getLayoutParams().width * 0.8f, getLayoutParams().height - mRemarkHeight / 2f, paint);
        //写上页面上方的信息 黑色
        paint.setTextSize(37);
        paint.setColor(Color.BLACK);
        // Header text is placed as fractions of mHeadHeight, for example 0.16842106 * 396, about
        // 66.7 px, so it stays within the 396 px header.
        canvas.drawText("" + mPrintBeanInfo.getPrintTitle(), getLayoutParams().width * 0.4f, 0.16842106f * mHeadHeight, paint);
        paint.setTextSize(26);
        canvas.drawText("检查时间 :  " + mPrintBeanInfo.getCheckTime(), getLayoutParams().width * 0.69f, 0.24210526f * mHeadHeight, paint);
        paint.setStrokeWidth(1.2f);
        canvas.drawLine(0, 0.29473683f * mHeadHeight, 0.85f * getLayoutParams().width, 0.29473683f * mHeadHeight, paint);
        paint.setTextSize(30);
        canvas.drawText("姓名", 0, 0.38947368f * mHeadHeight, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0.025252525f * getLayoutParams().width, 0.31578946f * mHeadHeight, 0.08838384f * getLayoutParams().width, 0.42105263f * mHeadHeight, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText("" + mPrintBeanInfo.getName(), 0.029040404f * getLayoutParams().width, 0.38947368f * mHeadHeight, paint);
        canvas.drawText("性别", 0.09469697f * getLayoutParams().width, 0.38947368f * mHeadHeight, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(0.11742424f * getLayoutParams().width, 0.31578946f * mHeadHeight, 0.14520203f * getLayoutParams().width, 0.42105263f * mHeadHeight, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText("" + mPrintBeanInfo.getSex(), 0.121212125f * getLayoutParams().width, 0.38947368f * mHeadHeight, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText("年龄", 0.15151516f * getLayoutParams().width, 0.38947368f * mHeadHeight, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        // Example: 138 / baseX is 138 * 3307 / 792, about 576.2 px, and 30 / baseY is 30 * 396 /
        // 95, about 125.1 px.
        canvas.drawRect(138 / baseX, 30 / baseY, 160 / baseX, 40 / baseY, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText("" + mPrintBeanInfo.getAge(), 141 / baseX, 37 / baseY, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText("平均心率", 190 / baseX, 37 / baseY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(228 / baseX, 30 / baseY, 290 / baseX, 40 / baseY, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(mPrintBeanInfo.getAverageHeartRate() + "bpm", 231 / baseX, 37 / baseY, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText("报告", 0.38f * getLayoutParams().width, 37 / baseY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(0.41f * getLayoutParams().width, 30 / baseY, 0.85f * getLayoutParams().width, 64 / baseY, paint);
        paint.setColor(Color.BLACK);
        // Same object as paint, so this sets the size of the report lines drawn next.
        mPaint.setTextSize(32);
        String tempInfo = mPrintBeanInfo.getCheckResult();
        //报告内容每行42个字符
        if (tempInfo == null || tempInfo.length() == 0) {
        } else {
            // Wraps the report text into 42-character lines, 12 reference units (about 50 px)
            // apart. 100 characters give three lines: 0 to 42, 42 to 84, 84 to 100. A length that
            // is an exact multiple of 42 yields one final empty substring.
            for (int i = 0; i < ((tempInfo.length() / 42) + 1); i++) {
                canvas.drawText(tempInfo.substring(i * 42, ((i + 1) * 42) >= tempInfo.length() ? tempInfo.length() : (i + 1) * 42), 0.415f * getLayoutParams().width, (i * 12 + 37) / baseY, paint);
            }
        }

        paint.setColor(Color.BLACK);
        paint.setTextSize(30);
        canvas.drawText("注册ID", 0, 49 / baseY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(33 / baseX, 42 / baseY, 160 / baseX, 52 / baseY, paint);
        paint.setColor(Color.BLACK);
        // Each optional field is drawn only when non-null and non-empty; the grey box and label
        // above it are drawn either way.
        if (mPrintBeanInfo.getPhoneNumber() == null || mPrintBeanInfo.getPhoneNumber().length() == 0) {
        } else {
            canvas.drawText("" + mPrintBeanInfo.getPhoneNumber(), 36 / baseX, 49 / baseY, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawText("QRS宽度", 190 / baseX, 49 / baseY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(228 / baseX, 42 / baseY, 290 / baseX, 52 / baseY, paint);
        paint.setColor(Color.BLACK);
        if (mPrintBeanInfo.getQRSWaveWidth() == null || mPrintBeanInfo.getQRSWaveWidth().length() == 0) {
        } else {
            canvas.drawText("" + mPrintBeanInfo.getQRSWaveWidth(), 231 / baseX, 49 / baseY, paint);
        }

        paint.setColor(Color.BLACK);
        canvas.drawText("检查单号", 0, 61 / baseY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(33 / baseX, 54 / baseY, 160 / baseX, 64 / baseY, paint);
        paint.setColor(Color.BLACK);
        if (mPrintBeanInfo.getCheckListNumber() == null || mPrintBeanInfo.getCheckListNumber().length() == 0) {
        } else {
            canvas.drawText("" + mPrintBeanInfo.getCheckListNumber(), 36 / baseX, 61 / baseY, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawText("P-R-T电轴", 189 / baseX, 61 / baseY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(228 / baseX, 54 / baseY, 290 / baseX, 64 / baseY, paint);
        paint.setColor(Color.BLACK);
        if (mPrintBeanInfo.getP_R_T_Electric_Axis() == null || mPrintBeanInfo.getP_R_T_Electric_Axis().length() == 0) {
        } else {
            canvas.drawText(mPrintBeanInfo.getP_R_T_Electric_Axis() + " ", 231 / baseX, 61 / baseY, paint);
        }

        paint.setColor(Color.BLACK);
        canvas.drawText("检查前状况", 0, 73 / baseY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(36 / baseX, 66 / baseY, 160 / baseX, 76 / baseY, paint);
        canvas.drawRect(36 / baseX, 78 / baseY, 160 / baseX, 88 / baseY, paint);
        paint.setColor(Color.BLACK);
        tempInfo = mPrintBeanInfo.getStatusBeforeTest();
        //检查前状况每行16个字符
        if (tempInfo == null || tempInfo.length() == 0) {
        } else {
            // 16 characters per line, starting at reference y 73, so the text falls in the two
            // grey boxes drawn just above at 66 to 76 and 78 to 88.
            for (int i = 0; i < tempInfo.length() / 16 + 1; i++) {
                canvas.drawText(tempInfo.substring(i * 16, ((i + 1) * 16) >= tempInfo.length() ? tempInfo.length() : (i + 1) * 16), 38 / baseX, (i * 12 + 73) / baseY, paint);
            }
        }
        paint.setColor(Color.BLACK);
        canvas.drawText("PR间期", 190 / baseX, 73 / baseY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(228 / baseX, 66 / baseY, 290 / baseX, 76 / baseY, paint);
        paint.setColor(Color.BLACK);
        if (mPrintBeanInfo.getPRInterval() == null || mPrintBeanInfo.getPRInterval().length() == 0) {
        } else {
            canvas.drawText(mPrintBeanInfo.getPRInterval() + " ", 231 / baseX, 73 / baseY, paint);
        }

        paint.setColor(Color.BLACK);
        canvas.drawText("QT/QTc", 190 / baseX, 85 / baseY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(228 / baseX, 78 / baseY, 290 / baseX, 88 / baseY, paint);
        paint.setColor(Color.BLACK);
        if (mPrintBeanInfo.getQT_QTc() == null || mPrintBeanInfo.getQT_QTc().length() == 0) {
        } else {
            canvas.drawText(mPrintBeanInfo.getQT_QTc() + " ", 231 / baseX, 85 / baseY, paint);
        }
        //添加公众号
        paint.setColor(Color.BLACK);
        canvas.drawText("微信扫一扫", 0.91f * getLayoutParams().width, 75 / baseY, paint);
        canvas.drawText("查看您的心电图", 0.90f * getLayoutParams().width, 85 / baseY, paint);
        paint.setTextSize(26);
        canvas.drawText("(以上内容仅适用于本次心电图，请结合临床)", 0.41f * getLayoutParams().width, 73 / baseY, paint);
        //添加报告医师签名区域说明
        paint.setTextSize(30);
        canvas.drawText(
                "报告医师: ", 0.57f * getLayoutParams().width, 85 / baseY, paint);
        //添加报告医师签名
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half the width and height, a quarter of the pixels.
        options.inSampleSize = 2;
        try {
            // Any exception while reading or drawing the signature is caught and printed, so the
            // remaining header text is still drawn.
            File file = new File(mPrintBeanInfo.getSignNamePicture());
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                canvas.drawBitmap(bitmap, 0.61f * getLayoutParams().width, 64 / baseY, mPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //确认医师
        canvas.drawText("确认医师:", 0.71f * getLayoutParams().width,
                85 / baseY, paint);
    }

    //绘制垂直方向电压标定线
    private void drawCalibration(float zerox, float miny, float scale, Canvas canvas, Paint paint) {
        // A square pulse: a 1-grid lead-in, a rise of 10 grids times scale, 2 grids across, a
        // drop, then a 1-grid tail. It spans x from 3 to 7 grids past zerox, which fits inside the
        // 10-grid calibration width. At scale 1 it stands about 118.11 px tall.
        Path pathavf = new Path();
        pathavf.moveTo(3 * mSmallGridWidth + zerox, miny);
        pathavf.lineTo(mSmallGridWidth * 4 + zerox, miny);
        pathavf.lineTo(mSmallGridWidth * 4 + zerox, miny - mSmallGridWidth * 10 * scale);
        pathavf.lineTo(mSmallGridWidth * 6 + zerox, miny - mSmallGridWidth * 10 * scale);
        pathavf.lineTo(mSmallGridWidth * 6 + zerox, miny);
        pathavf.lineTo(7 * mSmallGridWidth + zerox, miny);
        canvas.drawPath(pathavf, paint);
    }

    //绘制12导水平方向定标尺
    private void drawHorizontalHeartRateCalibration(Canvas canvas, Paint paint) {
        // STROKE keeps the closed-looking path from being filled.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);//定标线不填充
        paint.setStrokeWidth(1.8f);
        // One pulse on the aVR baseline in the left column and one on the lead II strip baseline,
        // each using that region's scale.
        drawCalibration(0, zeroAxisAVRy, mFinalScale[0], canvas, paint);
        drawCalibration(0, YBottomLineCalibration, mFinalScaleBottomLine, canvas, paint);
    }

    //标注各导联名称
    private void drawHorizontalHeartRateIndex(Canvas canvas, Paint paint) {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(32);
        // (int) of 1.5 * 11.811 is 17 px to the right of each origin.
        int offsetX = (int) (1.5f * mSmallGridWidth);
        int offsetY = 30;
        // Baseline minus the lower bound in pixels is the lead's lowest point, and the extra -30
        // lifts the label 30 px above it. For a lower bound of -160 at scale 1 the label sits 160
        // / 32 * 11.811 - 30, about 29 px, below the baseline.
        canvas.drawText("I", zeroAxis1x + offsetX, zeroAxis1y - Card12MaxMinArrays[0][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[0] - offsetY, paint);
        canvas.drawText("Ⅱ", zeroAxis2x + offsetX, zeroAxis2y - Card12MaxMinArrays[1][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[0] - offsetY, paint);
        canvas.drawText("Ⅲ", zeroAxis3x + offsetX, zeroAxis3y - Card12MaxMinArrays[2][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[0] - offsetY, paint);
        canvas.drawText("aVR", zeroAxisAVRx + offsetX, zeroAxisAVRy - Card12MaxMinArrays[3][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[0] - offsetY, paint);
        canvas.drawText("aVL", zeroAxisAVLx + offsetX, zeroAxisAVLy - Card12MaxMinArrays[4][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[0] - offsetY, paint);
        canvas.drawText("aVF", zeroAxisAVFx + offsetX, zeroAxisAVFy - Card12MaxMinArrays[5][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[0] - offsetY, paint);
        canvas.drawText("V1", zeroAxisV1x + offsetX, zeroAxisV1y - Card12MaxMinArrays[6][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[1] - offsetY, paint);
        canvas.drawText("V2", zeroAxisV2x + offsetX, zeroAxisV2y - Card12MaxMinArrays[7][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[1] - offsetY, paint);
        canvas.drawText("V3", zeroAxisV3x + offsetX, zeroAxisV3y - Card12MaxMinArrays[8][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[1] - offsetY, paint);
        canvas.drawText("V4", zeroAxisV4x + offsetX, zeroAxisV4y - Card12MaxMinArrays[9][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[1] - offsetY, paint);
        canvas.drawText("V5", zeroAxisV5x + offsetX, zeroAxisV5y - Card12MaxMinArrays[10][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[1] - offsetY, paint);
        canvas.drawText("V6", zeroAxisV6x + offsetX, zeroAxisV6y - Card12MaxMinArrays[11][1] / 320.0f * 10 * mSmallGridWidth * mFinalScale[1] - offsetY, paint);
        // Labels the bottom strip with its own origin and scale.
        canvas.drawText("II", zeroAxisBottomLinex + offsetX, zeroAxisBottomLiney - Card12MaxMinArrays[1][1] / 320.0f * 10 * mSmallGridWidth * mFinalScaleBottomLine - offsetY, paint);
    }

    //绘制12导水平方向曲线
    private void drawHorizontalHeartRateLines(Canvas canvas, Paint paint) {
        // This helper does not set the style, so strokes use whatever style the earlier helpers
        // left on the shared Paint.
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.5f);
        System.currentTimeMillis();
        // The guard checks the allocated length, not how many points were written.
        if (OneGuideLines.length >= 6) {
            // drawLines takes a count of floats and uses 4 per segment. After n points the array
            // holds 4n - 2 floats, of which 4n - 4 form complete segments. Passing (index - 2) / 2
            // draws only the first half of those segments, keeping each column's traces to half
            // the width the sample count was computed for.
            canvas.drawLines(OneGuideLines, 0, (mOneGuideIndex - 2) / 2, paint);
        }
        if (TwoGuideLines.length >= 6) {
            canvas.drawLines(TwoGuideLines, 0, (mTwoGuideIndex - 2) / 2, paint);
        }
        if (ThreeGuideLines.length >= 6) {
            canvas.drawLines(ThreeGuideLines, 0, (mThreeGuideIndex - 2) / 2, paint);
        }
        if (AVRGuideLines.length >= 6) {
            canvas.drawLines(AVRGuideLines, 0, (mAvrGuideIndex - 2) / 2, paint);
        }
        if (AVLGuideLines.length >= 6) {
            canvas.drawLines(AVLGuideLines, 0, (mAvlGuideIndex - 2) / 2, paint);
        }
        if (AVFGuideLines.length >= 6) {
            canvas.drawLines(AVFGuideLines, 0, (mAvfGuideIndex - 2) / 2, paint);
        }
        if (V1GuideLines.length >= 6) {
            canvas.drawLines(V1GuideLines, 0, (mV1GuideIndex - 2) / 2, paint);
        }
        if (V2GuideLines.length >= 6) {
            canvas.drawLines(V2GuideLines, 0, (mV2GuideIndex - 2) / 2, paint);
        }
        if (V3GuideLines.length >= 6) {
            canvas.drawLines(V3GuideLines, 0, (mV3GuideIndex - 2) / 2, paint);
        }
        if (V4GuideLines.length >= 6) {
            canvas.drawLines(V4GuideLines, 0, (mV4GuideIndex - 2) / 2, paint);
        }
        if (V5GuideLines.length >= 6) {
            canvas.drawLines(V5GuideLines, 0, (mV5GuideIndex - 2) / 2, paint);
        }
        if (V6GuideLines.length >= 6) {
            canvas.drawLines(V6GuideLines, 0, (mV6GuideIndex - 2) / 2, paint);
        }

        if (mBottomGuideLines.length >= 6) {
            // Uses the full index - 2 float count, so the bottom strip draws every segment across
            // the full usable width.
            canvas.drawLines(mBottomGuideLines, 0, mBottomGuideLineIndex - 2, paint);
        }
    }

    //绘制标题
    private void drawTitle(Canvas canvas) {

        // drawMemberInfo may have left a large text size or fill style on mPaint; only colour and
        // stroke are set here.
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(1.5f);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 3 decodes the asset at one third of its width and height; it is drawn at
        // the top left, 12.5 px down.
        options.inSampleSize = 3;
        try {
            InputStream openFd = getResources().getAssets().open("logo.png");
            canvas.drawBitmap(BitmapFactory.decodeStream(openFd, null, options), 0, 12.5f, mPaint);
            openFd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //处理二维码
        BitmapFactory.Options optionsQR = new BitmapFactory.Options();
        // The QR image is decoded at full size and drawn near the right edge at 0.893 * 3307,
        // about 2953 px. A missing asset raises IOException, which is printed and skipped.
        optionsQR.inSampleSize = 1;
        try {
            InputStream openFd = getResources().getAssets().open("testQRCode.png");
            Bitmap logoQRcode = BitmapFactory.decodeStream(openFd, null, optionsQR);
            openFd.close();
            // The stream is already closed, which is fine because decodeStream has finished
            // reading it into the Bitmap.
            canvas.drawBitmap(logoQRcode, 0.893f * getLayoutParams().width, 34, mPaint);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //绘制背景网格
    private void drawBackgroundGrid(Canvas canvas) {
        // Fills white first so every redraw starts on a blank page.
        canvas.drawColor(Color.WHITE);
        // Clears settings the data helpers left on the shared Paint during the previous draw.
        mPaint.reset();
        mPaint.setStrokeWidth(0.4f);
        mPaint.setAntiAlias(true);
        //画细线
        for (int i = 0; i < (getLayoutParams().height - mHeadHeight - mRemarkHeight) / mSmallGridWidth; i++) {
            // Row count is (2381 - 396 - 59) / 11.811, about 163.07, so i runs 0 to 163. Lines
            // whose index is not a multiple of 5 get the thin stroke; every fifth line is drawn by
            // the heavier pass below. Both passes use a step of 3000/254, equal to
            // mSmallGridWidth.
            if (i % 5 != 0) {
                mPaint.setColor(Color.parseColor("#88FF4500"));
                canvas.drawLine(0, mHeadHeight + i * 3000 / 254.0f, getLayoutParams().width, mHeadHeight + i * 3000 / 254.0f, mPaint);
            }
        }
        // Columns: 3307 / 11.811024 is just under 280, so i runs 0 to 279. Vertical lines span
        // only the grid band, from the header bottom to the remark top.
        for (int i = 0; i < getLayoutParams().width / mSmallGridWidth; i++) {
            if (i % 5 != 0) {
                mPaint.setColor(Color.parseColor("#88FF4500"));
                canvas.drawLine(i * 3000 / 254.0f, mHeadHeight, i * 3000 / 254.0f, getLayoutParams().height - mRemarkHeight, mPaint);
            }
        }
        //画粗线
        mPaint.reset();
        // The second pass exists only to apply a wider stroke and stronger colour to every fifth
        // line, giving the 5-grid major squares.
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        // Uses the same loop bounds as the thin pass, so major and minor lines share one set of
        // positions.
        for (int i = 0; i < (getLayoutParams().height - mHeadHeight - mRemarkHeight) / mSmallGridWidth; i++) {
            if (i % 5 == 0) {
                mPaint.setColor(Color.parseColor("#bbDC143C"));
                canvas.drawLine(0, mHeadHeight + i * 3000 / 254.0f, getLayoutParams().width, mHeadHeight + i * 3000 / 254.0f, mPaint);
            }
        }
        for (int i = 0; i < getLayoutParams().width / mSmallGridWidth; i++) {
            if (i % 5 == 0) {
                mPaint.setColor(Color.parseColor("#bbDC143C"));
                canvas.drawLine(i * 3000 / 254.0f, mHeadHeight, i * 3000 / 254.0f, getLayoutParams().height - mRemarkHeight, mPaint);
            }
        }
    }
}
