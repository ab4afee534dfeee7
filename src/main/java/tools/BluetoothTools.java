/*
 * Turns multi-channel ECG sample packages into a 12-lead stream of interleaved little-endian
 * shorts, writes that stream to .bin files on external storage, filters it, and derives heart
 * rates and chart segments from it. One shared instance comes from getBluetoothToolsInstance and
 * owns one EcgFilterTools. The set*Filter methods switch that object's filters and also store
 * flags, which the batch methods read to decide which filter passes to run. Every batch method
 * follows one path: convert each package to 12 leads, serialise it, write it to the file and copy
 * it into an in-memory buffer, decode the buffer back to shorts, filter it, and feed the second
 * lead to a CalHeartRateTool. The convert methods also slice the result into EffectivePointData
 * blocks, which getMaxMin12 summarises per lead, trimming extremes through
 * orderDataAfterDigestEveryTime.
 */
package tools;

import android.os.Environment;
import android.util.Log;

import heartrate.tools.CalHeartRateTool;
import heartrate.tools.EcgFilterTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Every caller shares the state held here through the singleton. Filter flags set by one caller
 * change the filtering that later batch calls from any other caller perform.
 */
public class BluetoothTools {
    // 实时滤波时的导联个数
    private int LEAD_COUNT = 8;
    // 导联个数
    private int LEAD_COUNT_TARGET = 12;
    // 降噪处理时一次处理点个数
    private int AnalysisLength = LEAD_COUNT_TARGET * 32;
    private EcgFilterTools mEcgFilterTools;

    public ECGFilter Filter;

    /**
     * The batch methods read this flag. It defaults to false, so they skip the baseline pass until
     * setBaseFilter(true) is called.
     */
    private boolean BaseFilterSwitch;
    /**
     * The default 2 makes the batch methods run filter35Hz until setMuscleFilter is called. This
     * is separate from whatever state initFilter gave mEcgFilterTools.
     */
    private int MuscleFilterSwitch = 2;
    /**
     * The batch methods read this flag. It defaults to false, so the 50 Hz pass is skipped there
     * until setFreFilter(true) is called.
     */
    private boolean FreFilter;

    /**
     * Both convert methods set this to the total number of converted sample points minus one.
     */
    private float mScreenWidthParam;

    private static BluetoothTools bluetoothTools;

    /**
     * initFilter runs here once, so filter state lasts as long as the shared instance.
     */
    private BluetoothTools() {
        mEcgFilterTools = new EcgFilterTools();
        mEcgFilterTools.initFilter();
    }

    /**
     * The instance is created on the first call. Later calls return that same object, so filter
     * switches set through it persist for every caller.
     */
    public static BluetoothTools getBluetoothToolsInstance() {
        if (bluetoothTools == null) {
            return bluetoothTools = new BluetoothTools();
        } else {
            return bluetoothTools;
        }
    }

    /**
     * Rows are leads and columns are samples. Row 0's length sizes the buffer, so every row is
     * assumed to be that long. The output orders samples by time, with all leads of one sample
     * next to each other.
     */
    public static byte[] get12LeadDataByteArray(short[][] source) {
        ByteOrder.nativeOrder();
        // 导联个数
        short length = (short) source.length;
        // 按采样点交错排列各导联数据，每个点占2个byte（小端）
        byte[] result = new byte[source.length * (source[0].length) * 2];
        for (int i = 0; i < source.length; i++) {
            for (int j = 0; j < source[i].length; j++) {
                // Each short is split into two bytes: the cast keeps the low 8 bits, and the shift
                // by 8 gives the high byte.
                short temp = source[i][j];
                byte low = (byte) temp;
                byte hight = (byte) (temp >> 8);
                // Sample j of lead i starts at byte j*leads*2 + i*2, low byte first. With 12
                // leads, sample 1 of lead 3 occupies bytes 30 and 31, and the value 0x0102 is
                // written as 0x02 then 0x01.
                result[j * length * 2 + i * 2] = low;
                result[j * length * 2 + i * 2 + 1] = hight;
            }
        }
        return result;
    }

    /**
     * Needs at least 8 rows of equal length. Rows 0 and 1 feed outputs 0 to 5, and rows 2 to 7
     * become outputs 6 to 11. Sums wrap when cast back to short, and the half-weighted outputs go
     * through double and truncate toward zero.
     */
    public static short[][] get12LeadsDataFromSourceArray(short[][] source) {
        short[][] result = new short[12][source[0].length];
        int PACKAGE_LENGTH = source[0].length;

        // 12导联通道计算方式：
        // 0、1、2、3、4、5（LEAD_I\LEAD_II\LEAD_III\LEAD_AvR\LEAD_AvL\LEAD_AvF）：参考标准导联
        // 6-11（V1-V6）：直接取原始数据的第2-7个通道
        for (int i = 0; i < 12; i++) {
            if (i == 0 || i == 1) {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    // Outputs 0 and 1 are straight copies of rows 0 and 1.
                    result[i][j] = source[i][j];
                }
            } else if (i == 2) {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    // Example: row 0 = 100 and row 1 = 60 give 60 - 100 = -40.
                    result[i][j] = (short) (source[1][j] - source[0][j]);
                }
            } else if (i == 3) {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    // 取整数部分：double转int，丢弃小数部分，保留整数部分
                    result[i][j] = (short) (-0.5 * (source[1][j] + source[0][j]));
                }
            } else if (i == 4) {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    // With row 0 = 100 and row 1 = 60: 100 - 30 = 70.
                    result[i][j] = (short) (source[0][j] - source[1][j] * 0.5);
                }
            } else if (i == 5) {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    // With row 0 = 100 and row 1 = 60: 60 - 50 = 10.
                    result[i][j] = (short) (source[1][j] - source[0][j] * 0.5);
                }
            } else {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    // i - 4 maps outputs 6 to 11 onto source rows 2 to 7.
                    result[i][j] = source[i - 4][j];
                }
            }
        }

        return result;
    }

    /**
     * 保存12导联数据到SD卡中，便于查看
     *
     * @param mListDataSet
     */
    public static void saveToFile12Leads(String fileName, List<CompletePackageData> mListDataSet) {
        // 将数据写进sd卡
        File sdcard = Environment.getExternalStorageDirectory();
        // Each recording gets its own folder under /doctor. mkdirs creates any missing levels and
        // its result is ignored.
        File myDirectory = new File(sdcard + "/doctor/" + fileName + "/");
        if (!myDirectory.exists()) {
            myDirectory.mkdirs();
        }
        // The .bin file is named after the folder, so each name gives the path
        // /doctor/<name>/<name>.bin.
        File myfile = new File(myDirectory, fileName + ".bin");
        Log.i("EcgLog", "--------path:" + sdcard.getAbsolutePath());
        // The directory has already been attempted before this check. When storage is missing,
        // nothing is written and only a log line results.
        if (!sdcard.exists()) {
            Log.i("EcgLog", "------------SD card does not support");
        } else {
            try {
                if (!myfile.exists()) {
                    myfile.createNewFile();
                }
                // Opening FileOutputStream this way replaces any earlier content, so each call
                // rewrites the recording from this list alone. Try-with-resources closes the
                // stream even when a write throws.
                try (FileOutputStream fos = new FileOutputStream(myfile)) {
                    for (int i = 0; i < mListDataSet.size(); i++) {
                        CompletePackageData temp = mListDataSet.get(i);
                        short[][] tempShort = temp.getDataFromPackage();
                        // Conversion uses CompletePackageData's own helpers, not the static ones
                        // in this class. Each package's bytes are appended in list order.
                        short[][] temp12Short = temp.get12LeadsDataFromSourceArray(tempShort);
                        byte[] temp12ByteArray = temp.get12LeadDataByteArray(temp12Short);
                        fos.write(temp12ByteArray);
                        fos.flush();
                    }
                    Log.i("EcgLog", "---------size before save:" + mListDataSet.size());
                }
            } catch (IOException e) {
                // An IOException stops the writing at the failing package and is only printed. The
                // caller gets no signal of it.
                e.printStackTrace();
            }
        }
    }


    /**
     * 滤除基线漂移
     *
     * @param baseFilterSwitch
     */
    public void setBaseFilter(boolean baseFilterSwitch) {
        // The stored flag steers the batch methods. The on/off call steers mEcgFilterTools itself,
        // which filterRealTime relies on.
        this.BaseFilterSwitch = baseFilterSwitch;
        if (baseFilterSwitch) {
            mEcgFilterTools.setFilterBaseOn();
        } else {
            mEcgFilterTools.setFilterBaseOff();
        }
    }

    /**
     * 滤除肌电干扰
     *
     * @param signal
     */
    public void setMuscleFilter(int signal) {
        // Values other than 0, 1 or 2 are stored but change nothing in mEcgFilterTools. With such
        // a value, the batch methods run neither the 25 Hz pass nor the 35 Hz pass.
        this.MuscleFilterSwitch = signal;
        if (signal == 0) {
            mEcgFilterTools.setFilterMuscleOff();
        } else if (signal == 1) {
            mEcgFilterTools.setFilter25HzOn();
        } else if (signal == 2) {
            mEcgFilterTools.setFilter35HzOn();
        }
    }

    public int getMuscleFilterSwitch() {
        return this.MuscleFilterSwitch;
    }

    /**
     * 滤除工频干扰
     *
     * @param freFilterSwitch
     */
    public void setFreFilter(boolean freFilterSwitch) {
        // As with the other switches, both the stored flag and the filter object's own state
        // change.
        this.FreFilter = freFilterSwitch;
        if (freFilterSwitch) {
            mEcgFilterTools.setFilter50HzOn();
        } else {
            mEcgFilterTools.setFilter50HzOff();
        }
    }

    /**
     * 心电数据预处理，实时滤波，即来一组数据，处理一组数据。
     *
     * @param source 原始数据
     * @return 预处理后的数据
     */
    public short[] filterRealTime(short[] source, int headNum) {
        // source holds interleaved samples of 8 channels, so 64 shorts give 8 points, and a
        // trailing partial point is dropped by the integer division. The array passed in is the
        // one returned, so the result is whatever filterRealTime left in it.
        mEcgFilterTools.filterRealTime(source, source.length / LEAD_COUNT, headNum);
        return source;
    }

    private short[] changeByteArrayToShort12Leads(byte[] source) {
        // Reads little-endian pairs, matching the low-byte-first order get12LeadDataByteArray
        // writes. An odd trailing byte is ignored because length / 2 rounds down.
        short[] result = new short[source.length / 2];
        ShortBuffer s = ByteBuffer.wrap(source).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] bufferTemp = new short[source.length / 2];
        s.get(bufferTemp);
        System.arraycopy(bufferTemp, 0, result, 0, bufferTemp.length);

        return result;
    }

    /**
     * 将12导联数据保存到SD卡
     *
     * @param dataSource
     */
    public String saveCompletePackageData2(List<CompletePackageData2> dataSource, String binFileNamePrefix, List<Integer> heartRateList) {
        int size = dataSource.size();
        // The buffer assumes every package yields getOneGuideDataSet().length samples for each of
        // 12 leads at 2 bytes each. For example, 10 packages of 16 samples give 16*10*2*12 = 3840
        // bytes. An empty list fails at get(0), and each package's byte array must match the first
        // one's length for the slot offsets to line up.
        byte[] bytesBuffer = new byte[dataSource.get(0).getOneGuideDataSet().length * size * 2 * 12];
        // 将数据写进sd卡
        File sdcard = Environment.getExternalStorageDirectory();
        // Unlike saveToFile12Leads, files go straight into /doctor, and mkdir creates only that
        // single level.
        File myDirectory = new File(sdcard + "/doctor/");
        if (!myDirectory.exists()) {
            myDirectory.mkdir();
        }
        File myfile = new File(myDirectory, binFileNamePrefix + ".bin");
        try {
            if (!myfile.exists()) {
                myfile.createNewFile();
            }
            // The file is overwritten on each call, and the same bytes go to both the file and
            // bytesBuffer in package order.
            try (FileOutputStream fos = new FileOutputStream(myfile)) {
                for (int i = 0; i < dataSource.size(); i++) {
                    CompletePackageData2 temp = dataSource.get(i);
                    short[][] tempShort = temp.getDataFromPackage();
                    short[][] temp12Short = temp.get12LeadsDataFromSourceArray(tempShort);
                    byte[] temp12ByteArray = temp.get12LeadDataByteArray(temp12Short);
                    // Each package fills the slot at i times its byte length. If writing fails,
                    // null is returned, no analysis runs and the rate list is emptied.
                    System.arraycopy(temp12ByteArray, 0, bytesBuffer, temp12ByteArray.length * i, temp12ByteArray.length);
                    fos.write(temp12ByteArray);
                    fos.flush();
                }
                Log.i("EcgLog", "---------size before save:" + dataSource.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The caller's list is emptied even on failure, so stale rates from an earlier call
            // never survive a failed save.
            heartRateList.clear();
            return null;
        }

        // 心电滤波、心率计算，分析长度：32*12
        short[] tempGen = changeByteArrayToShort12Leads(bytesBuffer);
        // The filters operate on tempGen, whose contents the heart-rate step reads next. They run
        // in the fixed order baseline, muscle, mains, each with tempGen.length / 12 as the point
        // count, and use the flags the setters last stored.
        if (BaseFilterSwitch) {
            mEcgFilterTools.filterBase(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        // Only one muscle pass runs: 1 selects 25 Hz, 2 selects 35 Hz, and any other value selects
        // neither.
        if (MuscleFilterSwitch == 1) {
            mEcgFilterTools.filter25Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        } else if (MuscleFilterSwitch == 2) {
            mEcgFilterTools.filter35Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        if (FreFilter) {
            mEcgFilterTools.filter50Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        Log.i("EcgLog", "all array's length:" + tempGen.length / LEAD_COUNT_TARGET
                + ", original length:" + tempGen.length);

        // A fresh CalHeartRateTool is made on every call and fed samples strictly in time order.
        CalHeartRateTool calHeartRateTool = new CalHeartRateTool();
        // The caller's list is cleared here and then refilled, so it ends up holding only this
        // call's rates.
        heartRateList.clear();

        // Only whole 384-short blocks are analysed. Example: 3 packages of 20 samples make 60
        // points, or 720 shorts. One block of 32 points is scanned, and the last 336 shorts (28
        // points) never reach the rate tool.
        for (int index = 0; index < tempGen.length / AnalysisLength; index++) {
            short[] temp = new short[AnalysisLength];
            for (int j = 0; j < temp.length; j++) {
                temp[j] = tempGen[AnalysisLength * index + j];

                // 滤波后数据计算心率
                if (j % LEAD_COUNT_TARGET == 1) {
                    // j % 12 == 1 picks the second lead of each interleaved point, which is output
                    // 1, a copy of source row 1. The tool therefore gets one value per sample, and
                    // -1 marks a sample that yielded no rate.
                    int heartRateTempResult = calHeartRateTool.calculateHeartRate(temp[j]);
                    if (heartRateTempResult != -1) {
                        heartRateList.add(heartRateTempResult);
                    }
                }
            }
        }
        // The path is returned, while the filtered samples and rates reach the caller only through
        // heartRateList.
        return myfile.getAbsolutePath();
    }

    /**
     * 将12导联数据保存到SD卡
     *
     * @param dataSource
     */
    public String saveCompletePackageData(List<CompletePackageData> dataSource, String binFileNamePrefix, List<Integer> heartRateList) {
        int size = dataSource.size();
        // Same layout and preconditions as saveCompletePackageData2, applied to
        // CompletePackageData packages. An empty list fails at get(0).
        byte[] bytesBuffer = new byte[dataSource.get(0).getOneGuideDataSet().length * size * 2 * 12];
        // 将数据写进sd卡
        File sdcard = Environment.getExternalStorageDirectory();
        File myDirectory = new File(sdcard + "/doctor/");
        if (!myDirectory.exists()) {
            myDirectory.mkdir();
        }
        File myfile = new File(myDirectory, binFileNamePrefix + ".bin");
        try {
            if (!myfile.exists()) {
                myfile.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(myfile)) {
                for (int i = 0; i < dataSource.size(); i++) {
                    CompletePackageData temp = dataSource.get(i);
                    short[][] tempShort = temp.getDataFromPackage();
                    short[][] temp12Short = temp.get12LeadsDataFromSourceArray(tempShort);
                    byte[] temp12ByteArray = temp.get12LeadDataByteArray(temp12Short);
                    // Slot offset is i times the package byte length. If writing fails, null is
                    // returned, no analysis runs and the rate list is emptied.
                    System.arraycopy(temp12ByteArray, 0, bytesBuffer, temp12ByteArray.length * i, temp12ByteArray.length);
                    fos.write(temp12ByteArray);
                    fos.flush();
                }
                Log.i("EcgLog", "---------size before save:" + dataSource.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the rate list is emptied and null is returned, before any filtering.
            heartRateList.clear();
            return null;
        }

        // 心电滤波、心率计算，分析长度：32*12
        short[] tempGen = changeByteArrayToShort12Leads(bytesBuffer);
        if (BaseFilterSwitch) {
            mEcgFilterTools.filterBase(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        if (MuscleFilterSwitch == 1) {
            mEcgFilterTools.filter25Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        } else if (MuscleFilterSwitch == 2) {
            mEcgFilterTools.filter35Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        if (FreFilter) {
            mEcgFilterTools.filter50Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        Log.i("EcgLog", "all array's length:" + tempGen.length / LEAD_COUNT_TARGET
                + ", original length:" + tempGen.length);

        CalHeartRateTool calHeartRateTool = new CalHeartRateTool();
        heartRateList.clear();

        // As in saveCompletePackageData2, samples past the last full 384-short block are not
        // analysed.
        for (int index = 0; index < tempGen.length / AnalysisLength; index++) {
            short[] temp = new short[AnalysisLength];
            for (int j = 0; j < temp.length; j++) {
                temp[j] = tempGen[AnalysisLength * index + j];

                // 滤波后数据计算心率
                if (j % LEAD_COUNT_TARGET == 1) {
                    int heartRateTempResult = calHeartRateTool.calculateHeartRate(temp[j]);
                    if (heartRateTempResult != -1) {
                        heartRateList.add(heartRateTempResult);
                    }
                }
            }
        }
        return myfile.getAbsolutePath();
    }

    public List<EffectivePointData> convertCompletePackageDataToEffectivePointData2(List<CompletePackageData2> dataSource, float unit, float mSmallGridWidth, List<Integer> heartRateList, String binFileNamePrefix) {
        // A fixed 16 samples per package sizes the buffer at 16*2*12 = 384 bytes each. Packages of
        // another length do not fit their slots.
        byte[] bytesBuffer = new byte[dataSource.size() * 16 * 2 * 12];
        // 将数据写进sd卡
        File sdcard = Environment.getExternalStorageDirectory();
        File myDirectory = new File(sdcard + "/doctor/");
        if (!myDirectory.exists()) {
            myDirectory.mkdir();
        }
        File myfile = new File(myDirectory, binFileNamePrefix + ".bin");
        try {
            if (!myfile.exists()) {
                myfile.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(myfile)) {
                for (int i = 0; i < dataSource.size(); i++) {
                    CompletePackageData2 temp = dataSource.get(i);
                    // A null entry is skipped but keeps its slot, so 384 zero bytes stay there and
                    // reach filtering and the chart as flat samples.
                    if (temp != null) {
                        short[][] tempShort = temp.getDataFromPackage();
                        short[][] temp12Short = temp.get12LeadsDataFromSourceArray(tempShort);
                        byte[] temp12ByteArray = temp.get12LeadDataByteArray(temp12Short);
                        System.arraycopy(temp12ByteArray, 0, bytesBuffer, temp12ByteArray.length * i, temp12ByteArray.length);
                        fos.write(temp12ByteArray);
                        fos.flush();
                    }
                }
                Log.i("EcgLog", "---------size before save:" + dataSource.size());
            }
        } catch (IOException e) {
            // A write failure is only printed. Conversion then continues on whatever was already
            // copied into bytesBuffer, and untouched slots remain zero.
            e.printStackTrace();
        }

        // This is the x distance between consecutive samples. Example: unit 5 and grid width 10
        // give 5*10/500 = 0.1.
        float stride = unit * mSmallGridWidth / (500f);

        // 查看所有数据点
        List<EffectivePointData> result = new ArrayList<>();
        // The caller's list is cleared before filling, so it holds only this call's rates.
        heartRateList.clear();

        // 心电滤波、心率计算，分析长度：32*12
        CalHeartRateTool calHeartRateTool = new CalHeartRateTool();
        short[] tempGen = changeByteArrayToShort12Leads(bytesBuffer);
        if (BaseFilterSwitch) {
            mEcgFilterTools.filterBase(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        if (MuscleFilterSwitch == 1) {
            mEcgFilterTools.filter25Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        } else if (MuscleFilterSwitch == 2) {
            mEcgFilterTools.filter35Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        if (FreFilter) {
            mEcgFilterTools.filter50Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        Log.i("EcgLog", "all array's length:" + tempGen.length / LEAD_COUNT_TARGET
                + ", original length:" + tempGen.length);
        float axisXStart = 0;
        // Each full block becomes one EffectivePointData of 32 points that starts at axisXStart.
        for (int index = 0; index < tempGen.length / AnalysisLength; index++) {
            short[] temp = new short[AnalysisLength];
            for (int j = 0; j < temp.length; j++) {
                temp[j] = tempGen[AnalysisLength * index + j];

                // 滤波后数据计算心率
                if (j % LEAD_COUNT_TARGET == 1) {
                    int heartRateTempResult = calHeartRateTool.calculateHeartRate(temp[j]);
                    if (heartRateTempResult != -1) {
                        heartRateList.add(heartRateTempResult);
                    }
                }
            }

            EffectivePointData effectivePointData = new EffectivePointData(temp, axisXStart, stride, false);
            // The start moves by 384*stride/12, which is 32 strides, so consecutive blocks sit end
            // to end on the x axis.
            axisXStart = axisXStart + AnalysisLength * stride / LEAD_COUNT_TARGET;
            result.add(effectivePointData);
        }
        // The remaining shorts form a last, shorter block, and their second-lead samples also go
        // to the rate tool. The remainder is always a multiple of 12. Example: 100 points are 1200
        // shorts, giving 3 full blocks (1152 shorts) and a 48-short tail of 4 points.
        if ((tempGen.length % AnalysisLength) != 0) {
            int extraAnalysisLength = tempGen.length % AnalysisLength;
            short[] temp = new short[extraAnalysisLength];
            // The tail starts right after the last full block: (length / 384) * 384.
            System.arraycopy(tempGen, (tempGen.length / AnalysisLength) * AnalysisLength, temp, 0, extraAnalysisLength);

            for (int index = 0; index < temp.length; index++) {
                // 滤波后数据计算心率
                if (index % LEAD_COUNT_TARGET == 1) {
                    int heartRateTempResult = calHeartRateTool.calculateHeartRate(temp[index]);
                    if (heartRateTempResult != -1) {
                        heartRateList.add(heartRateTempResult);
                    }
                }
            }
            EffectivePointData effectivePointData = new EffectivePointData(temp, axisXStart, stride, false);
            // The tail advances the axis by its own point count, extra / 12 strides.
            axisXStart = axisXStart + extraAnalysisLength * stride / LEAD_COUNT_TARGET;
            result.add(effectivePointData);
        }
        // axisXStart / stride recovers the total point count, so this stores points minus one: 99
        // in the 100-point example. A zero stride makes this 0/0, which is NaN.
        mScreenWidthParam = axisXStart / stride - 1;
        return result;
    }

    public List<EffectivePointData> convertCompletePackageDataToEffectivePointData(List<CompletePackageData> dataSource, float unit, float mSmallGridWidth, List<Integer> heartRateList, String binFileNamePrefix) {
        int size = dataSource.size();
        // Same flow as convertCompletePackageDataToEffectivePointData2, except the buffer is sized
        // from the first package's getOneGuideDataSet length and entries are not null-checked. An
        // empty list or a null entry therefore throws.
        byte[] bytesBuffer = new byte[dataSource.get(0).getOneGuideDataSet().length * size * 2 * 12];
        // 将数据写进sd卡
        File sdcard = Environment.getExternalStorageDirectory();
        File myDirectory = new File(sdcard + "/doctor/");
        if (!myDirectory.exists()) {
            myDirectory.mkdir();
        }
        File myfile = new File(myDirectory, binFileNamePrefix + ".bin");
        try {
            if (!myfile.exists()) {
                myfile.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(myfile)) {
                for (int i = 0; i < dataSource.size(); i++) {
                    CompletePackageData temp = dataSource.get(i);
                    short[][] tempShort = temp.getDataFromPackage();
                    short[][] temp12Short = temp.get12LeadsDataFromSourceArray(tempShort);
                    byte[] temp12ByteArray = temp.get12LeadDataByteArray(temp12Short);
                    System.arraycopy(temp12ByteArray, 0, bytesBuffer, temp12ByteArray.length * i, temp12ByteArray.length);
                    fos.write(temp12ByteArray);
                    fos.flush();
                }
                Log.i("EcgLog", "---------size before save:" + dataSource.size());
            }
        } catch (IOException e) {
            // As in the 2 variant, a write failure is only printed and processing continues on the
            // buffer as filled so far.
            e.printStackTrace();
        }

        float stride = unit * mSmallGridWidth / (500f);

        // 查看所有数据点
        List<EffectivePointData> result = new ArrayList<>();
        heartRateList.clear();

        // 心电滤波、心率计算，分析长度：32*12
        CalHeartRateTool calHeartRateTool = new CalHeartRateTool();
        short[] tempGen = changeByteArrayToShort12Leads(bytesBuffer);
        if (BaseFilterSwitch) {
            mEcgFilterTools.filterBase(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        if (MuscleFilterSwitch == 1) {
            mEcgFilterTools.filter25Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        } else if (MuscleFilterSwitch == 2) {
            mEcgFilterTools.filter35Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        if (FreFilter) {
            mEcgFilterTools.filter50Hz(tempGen, tempGen.length / LEAD_COUNT_TARGET, LEAD_COUNT_TARGET);
        }
        Log.i("EcgLog", "all array's length:" + tempGen.length / LEAD_COUNT_TARGET
                + ", original length:" + tempGen.length);
        float axisXStart = 0;
        for (int index = 0; index < tempGen.length / AnalysisLength; index++) {
            short[] temp = new short[AnalysisLength];
            for (int j = 0; j < temp.length; j++) {
                temp[j] = tempGen[AnalysisLength * index + j];

                // 滤波后数据计算心率
                if (j % LEAD_COUNT_TARGET == 1) {
                    int heartRateTempResult = calHeartRateTool.calculateHeartRate(temp[j]);
                    if (heartRateTempResult != -1) {
                        heartRateList.add(heartRateTempResult);
                    }
                }
            }

            EffectivePointData effectivePointData = new EffectivePointData(temp, axisXStart, stride, false);
            // Each full block still advances the axis by 32 strides whatever the package size,
            // because AnalysisLength is fixed.
            axisXStart = axisXStart + AnalysisLength * stride / LEAD_COUNT_TARGET;
            result.add(effectivePointData);
        }
        if ((tempGen.length % AnalysisLength) != 0) {
            int extraAnalysisLength = tempGen.length % AnalysisLength;
            short[] temp = new short[extraAnalysisLength];
            System.arraycopy(tempGen, (tempGen.length / AnalysisLength) * AnalysisLength, temp, 0, extraAnalysisLength);

            for (int index = 0; index < temp.length; index++) {
                // 滤波后数据计算心率
                if (index % LEAD_COUNT_TARGET == 1) {
                    int heartRateTempResult = calHeartRateTool.calculateHeartRate(temp[index]);
                    if (heartRateTempResult != -1) {
                        heartRateList.add(heartRateTempResult);
                    }
                }
            }
            EffectivePointData effectivePointData = new EffectivePointData(temp, axisXStart, stride, false);
            axisXStart = axisXStart + extraAnalysisLength * stride / LEAD_COUNT_TARGET;
            result.add(effectivePointData);
        }
        // As above, this stores the total points minus one, derived from the accumulated axis
        // position.
        mScreenWidthParam = axisXStart / stride - 1;
        return result;
    }

    /**
     * 获取每个导联的最大值、最小值和有效点数：数组长度=12，每个数组的长度是3
     *
     * @param source
     * @return
     */
    public float[][] getMaxMin12(List<EffectivePointData> source) {
        // 返回12个导联
        float[][] result = new float[12][3];

        // 每个导联每25组数据统计一次最大值和最小值
        List<MaxMinDigestEveryTime> mOneGuideMaxMinEveryTimeList = new ArrayList<>();
        // Each lead keeps a running max and min for the current group of 25 items, plus a list of
        // finished group digests. The zero seeds are replaced at i = 0 before any comparison.
        float maxOneGuideTemp = 0;
        float minOneGuideTemp = 0;
        List<MaxMinDigestEveryTime> mTwoGuideMaxMinEveryTimeList = new ArrayList<>();
        float maxTwoGuideTemp = 0;
        float minTwoGuideTemp = 0;
        List<MaxMinDigestEveryTime> mThreeGuideMaxMinEveryTimeList = new ArrayList<>();
        float maxThreeGuideTemp = 0;
        float minThreeGuideTemp = 0;
        List<MaxMinDigestEveryTime> mAvrGuideMaxMinEveryTimeList = new ArrayList<>();
        float maxAvrGuideTemp = 0;
        float minAvrGuideTemp = 0;
        List<MaxMinDigestEveryTime> mAvlGuideMaxMinEveryTimeList = new ArrayList<>();
        float maxAvlGuideTemp = 0;
        float minAvlGuideTemp = 0;
        List<MaxMinDigestEveryTime> mAvfGuideMaxMinEveryTimeList = new ArrayList<>();
        float maxAvfGuideTemp = 0;
        float minAvfGuideTemp = 0;
        List<MaxMinDigestEveryTime> mV1GuideMaxMinEveryTimeList = new ArrayList<>();
        float maxV1GuideTemp = 0;
        float minV1GuideTemp = 0;
        List<MaxMinDigestEveryTime> mV2GuideMaxMinEveryTimeList = new ArrayList<>();
        float maxV2GuideTemp = 0;
        float minV2GuideTemp = 0;
        List<MaxMinDigestEveryTime> mV3GuideMaxMinEveryTimeList = new ArrayList<>();
        float maxV3GuideTemp = 0;
        float minV3GuideTemp = 0;
        List<MaxMinDigestEveryTime> mV4GuideMaxMinEveryTimeList = new ArrayList<>();
        float maxV4GuideTemp = 0;
        float minV4GuideTemp = 0;
        List<MaxMinDigestEveryTime> mV5GuideMaxMinEveryTimeList = new ArrayList<>();
        float maxV5GuideTemp = 0;
        float minV5GuideTemp = 0;
        List<MaxMinDigestEveryTime> mV6GuideMaxMinEveryTimeList = new ArrayList<>();
        float maxV6GuideTemp = 0;
        float minV6GuideTemp = 0;

        // Column 2 counts points whose index is not -1. Columns 0 and 1 are filled at the end from
        // the trimmed digest averages.
        for (int i = 0; i < result.length; i++) {
            result[i][2] = 0;
        }
        // 每个点添加到对应的导联，进行数据统计
        for (int i = 0; i < source.size(); i++) {
            EffectivePointData tempData = source.get(i);
            List<Point> oneGuide = tempData.getOneGuideData();

            // Points are grouped 25 EffectivePointData at a time. A group's max/min is pushed when
            // the next group starts, at i = 25, 50, 75 and so on. The last group, full or partial,
            // is pushed after the loop. So 76 items give 4 digests, and 1 to 25 give one. The i > 1
            // test only keeps i = 0 from pushing the zero seeds.
            if ((i > 1) && (i % 25 == 0)) {
                MaxMinDigestEveryTime maxMinDigestEveryTimeOneGuideTemp
                        = new MaxMinDigestEveryTime(maxOneGuideTemp, minOneGuideTemp);
                mOneGuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeOneGuideTemp);
            }
            if (i % 25 == 0) {
                // The group seed is point 0's y even when that point's index is -1, so a point
                // left out of the count can still set the group's max or min. An empty point list
                // throws here at the start of a group.
                maxOneGuideTemp = oneGuide.get(0).getY();
                minOneGuideTemp = oneGuide.get(0).getY();
            }
            for (int j = 0; j < oneGuide.size(); j++) {
                Point tempPoint = oneGuide.get(j);
                // Points with index -1 are neither counted nor compared.
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[0][2] = result[0][2] + 1;
                if (tempPoint.getY() > maxOneGuideTemp) {
                    maxOneGuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minOneGuideTemp) {
                    minOneGuideTemp = tempPoint.getY();
                }
            }

            // The other eleven leads repeat the same grouping. Here the push and reseed share one
            // i % 25 test, which behaves the same as the two separate tests used for the first
            // lead.
            List<Point> twoGuide = tempData.getTwoGuideData();
            if (i % 25 == 0) {
                if (i > 1) {
                    MaxMinDigestEveryTime maxMinDigestEveryTimeTwoGuideTemp
                            = new MaxMinDigestEveryTime(maxTwoGuideTemp, minTwoGuideTemp);
                    mTwoGuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeTwoGuideTemp);
                }

                maxTwoGuideTemp = twoGuide.get(0).getY();
                minTwoGuideTemp = twoGuide.get(0).getY();
            }
            for (int j = 0; j < twoGuide.size(); j++) {
                Point tempPoint = twoGuide.get(j);
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[1][2] = result[1][2] + 1;
                if (tempPoint.getY() > maxTwoGuideTemp) {
                    maxTwoGuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minTwoGuideTemp) {
                    minTwoGuideTemp = tempPoint.getY();
                }
            }

            List<Point> threeGuide = tempData.getThreeGuideData();
            if (i % 25 == 0) {
                if (i > 1) {
                    MaxMinDigestEveryTime maxMinDigestEveryTimeThreeGuideTemp
                            = new MaxMinDigestEveryTime(maxThreeGuideTemp, minThreeGuideTemp);
                    mThreeGuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeThreeGuideTemp);
                }
                maxThreeGuideTemp = threeGuide.get(0).getY();
                minThreeGuideTemp = threeGuide.get(0).getY();
            }
            for (int j = 0; j < threeGuide.size(); j++) {
                Point tempPoint = threeGuide.get(j);
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[2][2] = result[2][2] + 1;
                if (tempPoint.getY() > maxThreeGuideTemp) {
                    maxThreeGuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minThreeGuideTemp) {
                    minThreeGuideTemp = tempPoint.getY();
                }
            }

            List<Point> avrGuide = tempData.getAVRGuideData();
            if (i % 25 == 0) {
                if (i > 1) {
                    MaxMinDigestEveryTime maxMinDigestEveryTimeAvrGuideTemp
                            = new MaxMinDigestEveryTime(maxAvrGuideTemp, minAvrGuideTemp);
                    mAvrGuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeAvrGuideTemp);
                }
                maxAvrGuideTemp = avrGuide.get(0).getY();
                minAvrGuideTemp = avrGuide.get(0).getY();
            }
            for (int j = 0; j < avrGuide.size(); j++) {
                Point tempPoint = avrGuide.get(j);
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[3][2] = result[3][2] + 1;
                if (tempPoint.getY() > maxAvrGuideTemp) {
                    maxAvrGuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minAvrGuideTemp) {
                    minAvrGuideTemp = tempPoint.getY();
                }
            }

            List<Point> avlGuide = tempData.getAVLGuideData();
            if (i % 25 == 0) {
                if (i > 1) {
                    MaxMinDigestEveryTime maxMinDigestEveryTimeAvlGuideTemp
                            = new MaxMinDigestEveryTime(maxAvlGuideTemp, minAvlGuideTemp);
                    mAvlGuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeAvlGuideTemp);
                }
                maxAvlGuideTemp = avlGuide.get(0).getY();
                minAvlGuideTemp = avlGuide.get(0).getY();
            }
            for (int j = 0; j < avlGuide.size(); j++) {
                Point tempPoint = avlGuide.get(j);
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[4][2] = result[4][2] + 1;
                if (tempPoint.getY() > maxAvlGuideTemp) {
                    maxAvlGuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minAvlGuideTemp) {
                    minAvlGuideTemp = tempPoint.getY();
                }
            }

            List<Point> avfGuide = tempData.getAVFGuideData();
            if (i % 25 == 0) {
                if (i > 1) {
                    MaxMinDigestEveryTime maxMinDigestEveryTimeAvfGuideTemp
                            = new MaxMinDigestEveryTime(maxAvfGuideTemp, minAvfGuideTemp);
                    mAvfGuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeAvfGuideTemp);
                }
                maxAvfGuideTemp = avfGuide.get(0).getY();
                minAvfGuideTemp = avfGuide.get(0).getY();
            }
            for (int j = 0; j < avfGuide.size(); j++) {
                Point tempPoint = avfGuide.get(j);
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[5][2] = result[5][2] + 1;
                if (tempPoint.getY() > maxAvfGuideTemp) {
                    maxAvfGuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minAvfGuideTemp) {
                    minAvfGuideTemp = tempPoint.getY();
                }
            }

            List<Point> v1Guide = tempData.getV1GuideData();
            if (i % 25 == 0) {
                if (i > 1) {
                    MaxMinDigestEveryTime maxMinDigestEveryTimeV1GuideTemp
                            = new MaxMinDigestEveryTime(maxV1GuideTemp, minV1GuideTemp);
                    mV1GuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeV1GuideTemp);
                }
                maxV1GuideTemp = v1Guide.get(0).getY();
                minV1GuideTemp = v1Guide.get(0).getY();
            }
            for (int j = 0; j < v1Guide.size(); j++) {
                Point tempPoint = v1Guide.get(j);
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[6][2] = result[6][2] + 1;
                if (tempPoint.getY() > maxV1GuideTemp) {
                    maxV1GuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minV1GuideTemp) {
                    minV1GuideTemp = tempPoint.getY();
                }
            }

            List<Point> v2Guide = tempData.getV2GuideData();
            if (i % 25 == 0) {
                if (i > 1) {
                    MaxMinDigestEveryTime maxMinDigestEveryTimeV2GuideTemp
                            = new MaxMinDigestEveryTime(maxV2GuideTemp, minV2GuideTemp);
                    mV2GuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeV2GuideTemp);
                }
                maxV2GuideTemp = v2Guide.get(0).getY();
                minV2GuideTemp = v2Guide.get(0).getY();
            }
            for (int j = 0; j < v2Guide.size(); j++) {
                Point tempPoint = v2Guide.get(j);
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[7][2] = result[7][2] + 1;
                if (tempPoint.getY() > maxV2GuideTemp) {
                    maxV2GuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minV2GuideTemp) {
                    minV2GuideTemp = tempPoint.getY();
                }
            }

            List<Point> v3Guide = tempData.getV3GuideData();
            if (i % 25 == 0) {
                if (i > 1) {
                    MaxMinDigestEveryTime maxMinDigestEveryTimeV3GuideTemp
                            = new MaxMinDigestEveryTime(maxV3GuideTemp, minV3GuideTemp);
                    mV3GuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeV3GuideTemp);
                }
                maxV3GuideTemp = v3Guide.get(0).getY();
                minV3GuideTemp = v3Guide.get(0).getY();
            }
            for (int j = 0; j < v3Guide.size(); j++) {
                Point tempPoint = v3Guide.get(j);
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[8][2] = result[8][2] + 1;
                if (tempPoint.getY() > maxV3GuideTemp) {
                    maxV3GuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minV3GuideTemp) {
                    minV3GuideTemp = tempPoint.getY();
                }
            }

            List<Point> v4Guide = tempData.getV4GuideData();
            if (i % 25 == 0) {
                if (i > 1) {
                    MaxMinDigestEveryTime maxMinDigestEveryTimeV4GuideTemp
                            = new MaxMinDigestEveryTime(maxV4GuideTemp, minV4GuideTemp);
                    mV4GuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeV4GuideTemp);
                }
                maxV4GuideTemp = v4Guide.get(0).getY();
                minV4GuideTemp = v4Guide.get(0).getY();
            }
            for (int j = 0; j < v4Guide.size(); j++) {
                Point tempPoint = v4Guide.get(j);
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[9][2] = result[9][2] + 1;
                if (tempPoint.getY() > maxV4GuideTemp) {
                    maxV4GuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minV4GuideTemp) {
                    minV4GuideTemp = tempPoint.getY();
                }
            }

            List<Point> v5Guide = tempData.getV5GuideData();
            if (i % 25 == 0) {
                if (i > 1) {
                    MaxMinDigestEveryTime maxMinDigestEveryTimeV5GuideTemp
                            = new MaxMinDigestEveryTime(maxV5GuideTemp, minV5GuideTemp);
                    mV5GuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeV5GuideTemp);
                }
                maxV5GuideTemp = v5Guide.get(0).getY();
                minV5GuideTemp = v5Guide.get(0).getY();
            }
            for (int j = 0; j < v5Guide.size(); j++) {
                Point tempPoint = v5Guide.get(j);
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[10][2] = result[10][2] + 1;
                if (tempPoint.getY() > maxV5GuideTemp) {
                    maxV5GuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minV5GuideTemp) {
                    minV5GuideTemp = tempPoint.getY();
                }
            }

            List<Point> v6Guide = tempData.getV6GuideData();
            if (i % 25 == 0) {
                if (i > 1) {
                    MaxMinDigestEveryTime maxMinDigestEveryTimeV6GuideTemp
                            = new MaxMinDigestEveryTime(maxV6GuideTemp, minV6GuideTemp);
                    mV6GuideMaxMinEveryTimeList.add(maxMinDigestEveryTimeV6GuideTemp);
                }
                maxV6GuideTemp = v6Guide.get(0).getY();
                minV6GuideTemp = v6Guide.get(0).getY();
            }
            for (int j = 0; j < v6Guide.size(); j++) {
                Point tempPoint = v6Guide.get(j);
                if (tempPoint.getIndex() == -1) {
                    continue;
                }
                result[11][2] = result[11][2] + 1;
                if (tempPoint.getY() > maxV6GuideTemp) {
                    maxV6GuideTemp = tempPoint.getY();
                }
                if (tempPoint.getY() < minV6GuideTemp) {
                    minV6GuideTemp = tempPoint.getY();
                }
            }
        }

        // Pushes the final group, full or partial. With an empty source no digest exists, and
        // every row of the result stays 0, 0, 0.
        if (source.size() > 0) {
            mOneGuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxOneGuideTemp, minOneGuideTemp));
            mTwoGuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxTwoGuideTemp, minTwoGuideTemp));
            mThreeGuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxThreeGuideTemp, minThreeGuideTemp));
            mAvrGuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxAvrGuideTemp, minAvrGuideTemp));
            mAvlGuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxAvlGuideTemp, minAvlGuideTemp));
            mAvfGuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxAvfGuideTemp, minAvfGuideTemp));
            mV1GuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxV1GuideTemp, minV1GuideTemp));
            mV2GuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxV2GuideTemp, minV2GuideTemp));
            mV3GuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxV3GuideTemp, minV3GuideTemp));
            mV4GuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxV4GuideTemp, minV4GuideTemp));
            mV5GuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxV5GuideTemp, minV5GuideTemp));
            mV6GuideMaxMinEveryTimeList.add(new MaxMinDigestEveryTime(maxV6GuideTemp, minV6GuideTemp));
        }

        // 排序去掉最大值和最小值，并取剩余数值的平均值
        float[] oneGuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mOneGuideMaxMinEveryTimeList);
        // Row order follows the getters: rows 0 to 2 are the first three leads, rows 3 to 5 are
        // AVR, AVL and AVF, and rows 6 to 11 are V1 to V6.
        result[0][0] = oneGuideAfterRemoveMax2_Min2_AverageData[0];
        result[0][1] = oneGuideAfterRemoveMax2_Min2_AverageData[1];

        float[] twoGuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mTwoGuideMaxMinEveryTimeList);
        result[1][0] = twoGuideAfterRemoveMax2_Min2_AverageData[0];
        result[1][1] = twoGuideAfterRemoveMax2_Min2_AverageData[1];

        float[] threeGuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mThreeGuideMaxMinEveryTimeList);
        result[2][0] = threeGuideAfterRemoveMax2_Min2_AverageData[0];
        result[2][1] = threeGuideAfterRemoveMax2_Min2_AverageData[1];

        float[] avrGuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mAvrGuideMaxMinEveryTimeList);
        result[3][0] = avrGuideAfterRemoveMax2_Min2_AverageData[0];
        result[3][1] = avrGuideAfterRemoveMax2_Min2_AverageData[1];

        float[] avlGuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mAvlGuideMaxMinEveryTimeList);
        result[4][0] = avlGuideAfterRemoveMax2_Min2_AverageData[0];
        result[4][1] = avlGuideAfterRemoveMax2_Min2_AverageData[1];

        float[] avfGuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mAvfGuideMaxMinEveryTimeList);
        result[5][0] = avfGuideAfterRemoveMax2_Min2_AverageData[0];
        result[5][1] = avfGuideAfterRemoveMax2_Min2_AverageData[1];

        float[] v1GuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mV1GuideMaxMinEveryTimeList);
        result[6][0] = v1GuideAfterRemoveMax2_Min2_AverageData[0];
        result[6][1] = v1GuideAfterRemoveMax2_Min2_AverageData[1];

        float[] v2GuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mV2GuideMaxMinEveryTimeList);
        result[7][0] = v2GuideAfterRemoveMax2_Min2_AverageData[0];
        result[7][1] = v2GuideAfterRemoveMax2_Min2_AverageData[1];

        float[] v3GuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mV3GuideMaxMinEveryTimeList);
        result[8][0] = v3GuideAfterRemoveMax2_Min2_AverageData[0];
        result[8][1] = v3GuideAfterRemoveMax2_Min2_AverageData[1];

        float[] v4GuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mV4GuideMaxMinEveryTimeList);
        result[9][0] = v4GuideAfterRemoveMax2_Min2_AverageData[0];
        result[9][1] = v4GuideAfterRemoveMax2_Min2_AverageData[1];

        float[] v5GuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mV5GuideMaxMinEveryTimeList);
        result[10][0] = v5GuideAfterRemoveMax2_Min2_AverageData[0];
        result[10][1] = v5GuideAfterRemoveMax2_Min2_AverageData[1];

        float[] v6GuideAfterRemoveMax2_Min2_AverageData = orderDataAfterDigestEveryTime(mV6GuideMaxMinEveryTimeList);
        result[11][0] = v6GuideAfterRemoveMax2_Min2_AverageData[0];
        result[11][1] = v6GuideAfterRemoveMax2_Min2_AverageData[1];

        return result;
    }

    /**
     * Reduces one lead's group digests to a trimmed average maximum (index 0) and a trimmed
     * average minimum (index 1).
     */
    private float[] orderDataAfterDigestEveryTime(List<MaxMinDigestEveryTime> source) {
        int maxDataLen = 2;
        // 数据分两类（最大值和最小值），需要根据大小排序
        float[][] result = new float[source.size()][maxDataLen];
        // 为便于排序，使数组分别对应（最大值或最小值），便于后续比较大小，处理方便
        for (int i = 0; i < source.size(); i++) {
            // Column 0 holds the group maxima and column 1 the group minima, so each column can be
            // sorted on its own.
            result[i][0] = source.get(i).getMaxData();
            result[i][1] = source.get(i).getMinData();
        }

        // 对最大值、最小值分别排序
        for (int j = 1; j < source.size(); j++)//比较的趟数
        {
            // An ascending bubble sort is applied to each column independently, so afterwards a
            // row's max and min no longer come from the same group. Each pass moves the largest
            // remaining value to the end of the unsorted part.
            for (int i = 0; i < source.size() - j; i++)//每趟比较的次数
            {
                if (result[i][0] > result[i + 1][0]) {
                    float temp = result[i + 1][0];
                    result[i + 1][0] = result[i][0];
                    result[i][0] = temp;
                }

                if (result[i][1] > result[i + 1][1]) {
                    float temp = result[i + 1][1];
                    result[i + 1][1] = result[i][1];
                    result[i][1] = temp;
                }
            }
        }

        float[] afterSelectAverage = new float[maxDataLen];
        float totalMax = 0;
        float totalMin = 0;
        // Two values are left out of each sum only when at least 3 digests exist.
        int trimCount = source.size() > 2 ? 2 : 0;
        // 去掉两个最大的最大值和两个最小的最小值后求均值
        for (int i = 0; i < source.size(); i++) {
            // After the ascending sort, the two largest maxima sit at the end and are left out,
            // and the two smallest minima sit at the start and are left out. Example: maxima
            // 3,5,7,8,9 average (3+5+7)/3 = 5, and minima -6,-4,-3,-2,-1 average (-3-2-1)/3 = -2.
            if (i < source.size() - trimCount) {
                totalMax = totalMax + result[i][0];
            }
            if (i >= trimCount) {
                totalMin = totalMin + result[i][1];
            }
        }
        // The divisor is size - trimCount, the number of values kept in each sum. With fewer than
        // 3 digests all are averaged, and with none both averages are 0.
        afterSelectAverage[0] = totalMax / Math.max(source.size() - trimCount, 1f);
        // With exactly 3 digests, one value remains in each sum: the smallest maximum and the
        // largest minimum.
        afterSelectAverage[1] = totalMin / Math.max(source.size() - trimCount, 1f);

        // The log reads the second-largest maximum and the second-smallest minimum, which exist
        // only from two digests up.
        if (source.size() > 1) {
            Log.i("EcgLog", "-------source data size:" + source.size()
                    + ", after selected max:" + afterSelectAverage[0]
                    + ", min:" + afterSelectAverage[1]
                    + ", first max:" + result[source.size() - 1][0]
                    + ", second max:" + result[source.size() - 2][0]
                    + ", first min:" + result[0][1]
                    + ", second min:" + result[1][1]
                    + ", after select, " + afterSelectAverage[1]);
        }
        for (int i = 0; i < source.size(); i++) {
            // Logs every sorted minimum, one line per digest, from smallest to largest.
            Log.i("EcgLog", "-----source min data:" + result[i][1]);
        }

        return afterSelectAverage;
    }
}
