/*
 * Splits an interleaved buffer of twelve-channel samples into twelve per-channel short arrays and
 * twelve lists of plotting Points, all built once in the constructor. Sample i of channel k sits
 * at rawData[i * 12 + k], so each channel gets rawData.length / 12 values and any leftover tail is
 * ignored. Each Point gets an x of startX plus i times the stride, the raw sample as its second
 * argument, and i as its third. When dilution is requested, each list is handed to
 * Douglas.compress after it is filled. The short arrays are filled directly from the raw buffer
 * and never pass through Douglas. Getters hand out the live lists and arrays rather than copies.
 */
package tools;

import java.util.ArrayList;
import java.util.List;

public class EffectivePointData {

    /**
     * Horizontal distance between consecutive samples of a channel; it is multiplied by the sample
     * index to place each Point.
     */
    private float mAxisStride;

    /**
     * Plot points for offset 0 of each 12-value group; the eleven lists below follow the same
     * pattern for offsets 1 to 11, in declaration order.
     */
    private List<Point> mOneGuideData;

    private List<Point> mTwoGuideData;

    private List<Point> mThreeGuideData;

    private List<Point> mAVRGuideData;

    private List<Point> mAVLGuideData;

    private List<Point> mAVFGuideData;

    private List<Point> mV1GuideData;

    private List<Point> mV2GuideData;

    private List<Point> mV3GuideData;

    private List<Point> mV4GuideData;

    private List<Point> mV5GuideData;

    private List<Point> mV6GuideData;

    /**
     * Copied from the constructor argument; assignDataSet takes the flag as a parameter instead of
     * reading this field.
     */
    private boolean mDilutionStatus;

    //所有数据
    private short[] mEffectiveData;

    //用于切割数据段，一个数据段一个导联
    private int ADATASIZE = 12;

    /**
     * 容器装载分割的数据集合
     */
    private short[] mOneGuideDataSet;

    private short[] mTwoGuideDataSet;

    private short[] mThreeGuideDataSet;

    private short[] mAVRGuideDataSet;

    private short[] mAVLGuideDataSet;

    private short[] mAVFGuideDataSet;

    private short[] mV1DataSet;

    private short[] mV2DataSet;

    private short[] mV3DataSet;

    private short[] mV4DataSet;

    private short[] mV5DataSet;

    private short[] mV6DataSet;

    private int EFFECTIVE_LENGTH;//有效的数据长度

    //定义好所用到的长度数据
    private int LEAD_FALL_COUNT = 12;//接收的数据拆分12个导联
    private int mOneGuideEffectiveCount;

    /**
     * 心电有效数据  包括12个导联的数据   每个导联所占的长度相等
     */
    public EffectivePointData(short[] rawData, float drawPointX, float distance, boolean dilutionState) {

        // Kept by reference, so later changes to the caller's array are visible here, but the
        // split arrays and point lists already built do not follow them.
        this.mEffectiveData = rawData;

        this.mAxisStride = distance;

        // Must run before defSpaceForDataSet, which sizes every per-channel array from
        // EFFECTIVE_LENGTH; a null rawData fails here with a NullPointerException.
        calculateEffectiveLength();
        defSpaceForDataSet();
        //1)创建一段空间给每个导联数据，length = getObjectDataLength
        //2)在mEffectiveData中将数据放入对应导联数据段， pos = mEffectiveData.length / ADataSize, 每次取一个值
        mOneGuideData = new ArrayList<Point>();

        mTwoGuideData = new ArrayList<Point>();

        mThreeGuideData = new ArrayList<Point>();

        mAVRGuideData = new ArrayList<Point>();

        mAVLGuideData = new ArrayList<Point>();

        mAVFGuideData = new ArrayList<Point>();

        mV1GuideData = new ArrayList<Point>();

        mV2GuideData = new ArrayList<Point>();

        mV3GuideData = new ArrayList<Point>();

        mV4GuideData = new ArrayList<Point>();

        mV5GuideData = new ArrayList<Point>();

        mV6GuideData = new ArrayList<Point>();

        mDilutionStatus = dilutionState;
        // Runs last because it writes into the arrays and lists created above; drawPointX becomes
        // the x of each channel's first point.
        assignDataSet(drawPointX, dilutionState);

    }

    /**
     * 获得有效的数据长度，外部使用
     */
    public int getObjectDataLength() {

        // Number of samples per channel, the same for all twelve channels, not the length of the
        // raw buffer.
        return EFFECTIVE_LENGTH;

    }

    /**
     * 计算有效数据长度
     */
    private void calculateEffectiveLength() {

        // Integer division drops an incomplete trailing group: 30 raw values give 2 samples per
        // channel and the last 6 values are never read, while fewer than 12 values give 0.
        EFFECTIVE_LENGTH = mEffectiveData.length / ADATASIZE;

    }

    /**
     * 定义相应的空间存放分割的各导联的数据
     */
    private void defSpaceForDataSet() {

        // Each array holds exactly EFFECTIVE_LENGTH entries, which assignDataSet fills index for
        // index.
        mOneGuideDataSet = new short[EFFECTIVE_LENGTH];

        mTwoGuideDataSet = new short[EFFECTIVE_LENGTH];

        mThreeGuideDataSet = new short[EFFECTIVE_LENGTH];

        mAVRGuideDataSet = new short[EFFECTIVE_LENGTH];

        mAVLGuideDataSet = new short[EFFECTIVE_LENGTH];

        mAVFGuideDataSet = new short[EFFECTIVE_LENGTH];

        mV1DataSet = new short[EFFECTIVE_LENGTH];

        mV2DataSet = new short[EFFECTIVE_LENGTH];

        mV3DataSet = new short[EFFECTIVE_LENGTH];

        mV4DataSet = new short[EFFECTIVE_LENGTH];

        mV5DataSet = new short[EFFECTIVE_LENGTH];

        mV6DataSet = new short[EFFECTIVE_LENGTH];

    }

    /**
     * 重新分配数据
     */
    private void assignDataSet(float startX, boolean isDilutionState) {

        // Each channel gets its own loop over the same index range; only the offset added to i *
        // ADATASIZE changes, from 0 here to 11 in the last loop.
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            mOneGuideDataSet[i] = mEffectiveData[i * ADATASIZE];

            // With a stride of 0.5 and startX of 10, sample 4 lands at x = 4 * 0.5 + 10 = 12.0.
            Point onePoint = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE], i);

            mOneGuideData.add(onePoint);
        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mOneGuideData);

            // The list's first and last points are passed as the endpoints; if EFFECTIVE_LENGTH is
            // 0 the list is empty and get(0) throws IndexOutOfBoundsException, so dilution needs
            // at least 12 raw values.
            douglas.compress(mOneGuideData.get(0), mOneGuideData.get(mOneGuideData.size() - 1));

        }

        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            // Offset 1 picks the second value of each group: for i = 2 it reads rawData[25].
            mTwoGuideDataSet[i] = mEffectiveData[i * ADATASIZE + 1];

            Point twoPoint = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE + 1], i);

            mTwoGuideData.add(twoPoint);

        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mTwoGuideData);

            douglas.compress(mTwoGuideData.get(0), mTwoGuideData.get(mTwoGuideData.size() - 1));
        }

        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            mThreeGuideDataSet[i] = mEffectiveData[i * ADATASIZE + 2];

            Point threePoint = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE + 2], i);

            mThreeGuideData.add(threePoint);

        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mThreeGuideData);

            douglas.compress(mThreeGuideData.get(0), mThreeGuideData.get(mThreeGuideData.size() - 1));
        }

        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            mAVRGuideDataSet[i] = mEffectiveData[i * ADATASIZE + 3];

            Point AVRPoint = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE + 3], i);

            mAVRGuideData.add(AVRPoint);

        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mAVRGuideData);

            douglas.compress(mAVRGuideData.get(0), mAVRGuideData.get(mAVRGuideData.size() - 1));
        }

        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            mAVLGuideDataSet[i] = mEffectiveData[i * ADATASIZE + 4];

            Point AVLPoint = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE + 4], i);

            mAVLGuideData.add(AVLPoint);

        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mAVLGuideData);

            douglas.compress(mAVLGuideData.get(0), mAVLGuideData.get(mAVLGuideData.size() - 1));
        }

        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            mAVFGuideDataSet[i] = mEffectiveData[i * ADATASIZE + 5];

            Point AVFPoint = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE + 5], i);

            mAVFGuideData.add(AVFPoint);

        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mAVFGuideData);

            douglas.compress(mAVFGuideData.get(0), mAVFGuideData.get(mAVFGuideData.size() - 1));
        }

        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            mV1DataSet[i] = mEffectiveData[i * ADATASIZE + 6];

            Point V1Point = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE + 6], i);

            mV1GuideData.add(V1Point);

        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mV1GuideData);

            douglas.compress(mV1GuideData.get(0), mV1GuideData.get(mV1GuideData.size() - 1));
        }

        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            mV2DataSet[i] = mEffectiveData[i * ADATASIZE + 7];

            Point V2Point = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE + 7], i);

            mV2GuideData.add(V2Point);

        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mV2GuideData);

            douglas.compress(mV2GuideData.get(0), mV2GuideData.get(mV2GuideData.size() - 1));
        }

        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            mV3DataSet[i] = mEffectiveData[i * ADATASIZE + 8];

            Point V3Point = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE + 8], i);

            mV3GuideData.add(V3Point);

        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mV3GuideData);

            douglas.compress(mV3GuideData.get(0), mV3GuideData.get(mV3GuideData.size() - 1));
        }

        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            mV4DataSet[i] = mEffectiveData[i * ADATASIZE + 9];

            Point V4Point = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE + 9], i);

            mV4GuideData.add(V4Point);

        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mV4GuideData);

            douglas.compress(mV4GuideData.get(0), mV4GuideData.get(mV4GuideData.size() - 1));
        }

        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            mV5DataSet[i] = mEffectiveData[i * ADATASIZE + 10];

            Point V5Point = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE + 10], i);

            mV5GuideData.add(V5Point);

        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mV5GuideData);

            douglas.compress(mV5GuideData.get(0), mV5GuideData.get(mV5GuideData.size() - 1));
        }

        // Offset 11 is the last slot of each group, so the highest index read is (EFFECTIVE_LENGTH
        // - 1) * 12 + 11 = EFFECTIVE_LENGTH * 12 - 1, which always stays below rawData.length.
        for (int i = 0; i < EFFECTIVE_LENGTH; i++) {

            mV6DataSet[i] = mEffectiveData[i * ADATASIZE + 11];

            Point V6Point = new Point(i * mAxisStride + startX, mEffectiveData[i * ADATASIZE + 11], i);

            mV6GuideData.add(V6Point);

        }

        if (isDilutionState) {

            Douglas douglas = new Douglas(mV6GuideData);

            douglas.compress(mV6GuideData.get(0), mV6GuideData.get(mV6GuideData.size() - 1));
        }
    }

    /**
     * 获得各个导联的数据 外部使用
     */
    public List<Point> getOneGuideData() {

        // Returns the list itself, so callers that modify it change what later calls return.
        return mOneGuideData;
    }

    public List<Point> getTwoGuideData() {

        return mTwoGuideData;
    }

    public List<Point> getThreeGuideData() {

        return mThreeGuideData;
    }

    public List<Point> getAVRGuideData() {

        return mAVRGuideData;
    }

    public List<Point> getAVLGuideData() {

        return mAVLGuideData;
    }

    public List<Point> getAVFGuideData() {

        return mAVFGuideData;
    }

    public List<Point> getV1GuideData() {

        return mV1GuideData;
    }

    public List<Point> getV2GuideData() {

        return mV2GuideData;
    }

    public List<Point> getV3GuideData() {

        return mV3GuideData;
    }

    public List<Point> getV4GuideData() {

        return mV4GuideData;
    }

    public List<Point> getV5GuideData() {

        return mV5GuideData;
    }

    public List<Point> getV6GuideData() {

        return mV6GuideData;
    }

    /**
     * 将12个导联的分割数据整理为二维数组
     */
    public short[][] getDataFromPackage() {

        // The rows allocated here are replaced just below by the stored per-channel arrays, so the
        // result shares storage with this object and writes through it change what the DataSet
        // getters return.
        short[][] data = new short[LEAD_FALL_COUNT][getOneGuideDataSet().length];

        // Row order follows the channel offsets 0 to 11 used in assignDataSet.
        data[0] = getOneGuideDataSet();

        data[1] = getTwoGuideDataSet();

        data[2] = getThreeGuideDataSet();

        data[3] = getAVRGuideDataSet();

        data[4] = getAVLGuideDataSet();

        data[5] = getAVFGuideDataSet();

        data[6] = getV1DataSet();

        data[7] = getV2DataSet();

        data[8] = getV3DataSet();

        data[9] = getV4DataSet();

        data[10] = getV5DataSet();

        data[11] = getV6DataSet();

        return data;
    }

    /**
     * 获得各个导联的分割的数据
     */
    public short[] getOneGuideDataSet() {

        return mOneGuideDataSet;
    }

    public short[] getTwoGuideDataSet() {

        return mTwoGuideDataSet;
    }

    public short[] getThreeGuideDataSet() {

        return mThreeGuideDataSet;
    }

    public short[] getAVRGuideDataSet() {

        return mAVRGuideDataSet;
    }

    public short[] getAVLGuideDataSet() {

        return mAVLGuideDataSet;
    }

    public short[] getAVFGuideDataSet() {

        return mAVFGuideDataSet;
    }

    public short[] getV1DataSet() {

        return mV1DataSet;
    }

    public short[] getV2DataSet() {

        return mV2DataSet;
    }

    public short[] getV3DataSet() {

        return mV3DataSet;
    }

    public short[] getV4DataSet() {

        return mV4DataSet;
    }

    public short[] getV5DataSet() {

        return mV5DataSet;
    }

    public short[] getV6DataSet() {

        return mV6DataSet;
    }

}
