/*
 * Parses one device package into eight per-lead sample arrays: big-endian length bytes at indexes
 * 4 and 5, a block of 16-byte sample frames holding eight 12-bit signed values, then a lead-status
 * byte, a power byte and a check byte. The constructor checks and slices the package and decodes
 * every lead straight away, so all getters are ready once it returns. getDataFromPackage gives an
 * 8-row short matrix, get12LeadsDataFromSourceArray expands it to 12 rows, and
 * get12LeadDataByteArray or getEffectiveDataFormOfBytes turn such rows back into bytes. The array
 * helpers convert between row-per-lead matrices and sample-interleaved arrays, and the static hex
 * helpers format and parse bytes.
 */
package tools;

import android.util.Log;

import java.lang.reflect.Array;
import java.nio.ByteOrder;

public class CompletePackageData {


    /**
     * Log tag used by assignDataSet when a lead's status bit reports it off.
     */
    private String Tag = "CompletePackageData";

    /***
     * effective data length
     */
    private int mEffectiveDataLength;
    private byte[] resultDataFormOfByte;
    /**
     * Leads per sample frame; a frame is LEADCOUNT * 2 = 16 bytes, which is why assignDataSet and
     * getEffectiveDataFormOfBytes step by 16.
     */
    private int LEADCOUNT = 8;
    /***
     * totalData
     */
    private byte[] mTotalData;
    /***
     * effective data
     */
    private byte[] mEffectiveData;
    /***
     * avoir les lead donnees
     */
    private int mGuideDataLength;
    /**
     * One array per lead, each mGuideDataLength long and filled by assignDataSet; a lead whose
     * status bit is set keeps all zeros.
     */
    private int[] mOneGuideDataSet;
    private int[] mTwoGuideDataSet;
    private int[] mV1DataSet;
    private int[] mV2DataSet;
    private int[] mV3DataSet;
    private int[] mV4DataSet;
    private int[] mV5DataSet;
    private int[] mV6DataSet;
    /***
     * lead status
     * 0x00 lead ok
     */
    private byte mLeadFall;

    /***
     * battery status
     */
    private byte mPower;
    /***
     * verify bit
     */
    private byte mCheckBit;

    /**
     * The length at bytes 4-5 counts the sample bytes plus the lead-status and power bytes, all
     * starting at index 6; the check byte comes right after them.
     */
    public CompletePackageData(byte[] data) {
        if (data == null || data.length < 6) {
            throw new IllegalArgumentException("package too short");
        }
        mTotalData = data;
        mEffectiveDataLength = ((mTotalData[4] & 0xFF) << 8) + (mTotalData[5] & 0xFF);
        // Example: a length of 130 puts sample bytes at 6..133, lead status at 134, power at 135
        // and check at 136, so the package needs at least 137 bytes; lengths below 2 would give a
        // negative array size below.
        if (mEffectiveDataLength < 2 || mEffectiveDataLength + 5 + 1 >= mTotalData.length) {
            throw new IllegalArgumentException("invalid effective data length: " + mEffectiveDataLength
                    + ", package length: " + mTotalData.length);
        }
        mLeadFall = mTotalData[mEffectiveDataLength + 5 - 1];

        mPower = mTotalData[mEffectiveDataLength + 5];

        mCheckBit = mTotalData[mEffectiveDataLength + 5 + 1];
        mEffectiveData = new byte[mEffectiveDataLength - 2];
        // Copies length - 2 bytes, from index 6 up to but not including the lead-status byte.
        for (int i = 6, j = 0; i < mEffectiveDataLength + 5 - 1; i++, j++) {
            mEffectiveData[j] = data[i];
        }

        // Bytes that don't fill a whole 16-byte frame are ignored: 128 sample bytes give 8 samples
        // per lead, 20 give 1, and fewer than 16 give empty arrays.
        mGuideDataLength = (mEffectiveDataLength - 2) / (LEADCOUNT * 2);
        mOneGuideDataSet = new int[mGuideDataLength];
        mTwoGuideDataSet = new int[mGuideDataLength];
        mV1DataSet = new int[mGuideDataLength];
        mV2DataSet = new int[mGuideDataLength];
        mV3DataSet = new int[mGuideDataLength];
        mV4DataSet = new int[mGuideDataLength];
        mV5DataSet = new int[mGuideDataLength];
        mV6DataSet = new int[mGuideDataLength];

        // Decoding reads mLeadFall and mEffectiveData, so it has to run after both are set.
        assignDataSet();

        Log.i("dbg", "--------a total data's length:" + mTotalData.length);

    }

    public byte[] getEffectiveData() {
        return mEffectiveData;
    }

    public byte[] getResultDataFormOfByte() {
        return resultDataFormOfByte;
    }

    /**
     * Returns two lowercase hex digits, zero-padded, e.g. 0x05 gives "05" and (byte) 0xAF gives
     * "af".
     */
    public String bytesToHexChar(byte src) {
        StringBuilder stringBuilder = new StringBuilder();
        int v = src & 0xFF;
        String hv = Integer.toHexString(v);
        if (hv.length() < 2) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hv);
        return stringBuilder.toString();
    }

    /***
     * 给每个导联的数据赋值
     */
    private void assignDataSet() {
        // Lead k sits in bytes 2k and 2k+1 of every frame as a big-endian 12-bit two's-complement
        // value: the top nibble of the first byte is ignored and its bit 3 is the sign, so results
        // range from -2048 to 2047.
        if (getOneGuideStatus()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                // Sign bit clear: the value is (low nibble << 8) + second byte, e.g. 0x07, 0xFF
                // gives 2047.
                if (getUnsignedByte((byte) (mEffectiveData[i * 16] & 0x08)) == 0) {
                    mOneGuideDataSet[i] = ((mEffectiveData[i * 16] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 1]);
                } else {
                    // Sign bit set: forcing the top nibble to ones sign-extends to 16 bits, e.g.
                    // 0x0F, 0xFF gives -1 and 0x08, 0x00 gives -2048.
                    mOneGuideDataSet[i] = (short) ((short) ((mEffectiveData[i * 16] | 0xf0) << 8) | (short) (mEffectiveData[i * 16 + 1] & 0xff));
                }
            }
        } else {
            Log.i(Tag, "1导导联脱落");
        }

        // Same decoding at offsets 2 and 3; each following block moves two bytes on, up to offsets
        // 14 and 15, and each is gated by its own status bit.
        if (getTwoGuideStatus()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 2] & 0x08)) == 0) {
                    mTwoGuideDataSet[i] = ((mEffectiveData[i * 16 + 2] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 3]);
                } else {
                    mTwoGuideDataSet[i] = (short) ((short) ((mEffectiveData[i * 16 + 2] | 0xf0) << 8) | (short) (mEffectiveData[i * 16 + 3] & 0xff));
                    Log.i(Tag, "---getTwoGuide:" + mTwoGuideDataSet[0]);
                }
            }
        } else {
            Log.i(Tag, "2导导联脱落");
        }
        if (getV1Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 4] & 0x08)) == 0) {
                    mV1DataSet[i] = ((mEffectiveData[i * 16 + 4] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 5]);
                } else {
                    mV1DataSet[i] = (short) ((short) ((mEffectiveData[i * 16 + 4] | 0xf0) << 8) | (short) (mEffectiveData[i * 16 + 5] & 0xff));
                }
            }
        } else {
            Log.i(Tag, "V1导联脱落");
        }

        if (getV2Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 6] & 0x08)) == 0) {
                    mV2DataSet[i] = ((mEffectiveData[i * 16 + 6] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 7]);
                } else {
                    mV2DataSet[i] = (short) ((short) ((mEffectiveData[i * 16 + 6] | 0xf0) << 8) | (short) (mEffectiveData[i * 16 + 7] & 0xff));
                }
            }
        } else {
            Log.i(Tag, "V2导联脱落");
        }
        if (getV3Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 8] & 0x08)) == 0) {
                    mV3DataSet[i] = ((mEffectiveData[i * 16 + 8] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 9]);
                } else {
                    mV3DataSet[i] = (short) ((short) ((mEffectiveData[i * 16 + 8] | 0xf0) << 8) | (short) (mEffectiveData[i * 16 + 9] & 0xff));
                }
            }
        } else {
            Log.i(Tag, "V3导联脱落");
        }

        if (getV4Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 10] & 0x08)) == 0) {
                    mV4DataSet[i] = ((mEffectiveData[i * 16 + 10] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 11]);
                } else {
                    mV4DataSet[i] = (short) ((short) ((mEffectiveData[i * 16 + 10] | 0xf0) << 8) | (short) (mEffectiveData[i * 16 + 11] & 0xff));
                }
            }
        } else {
            Log.i(Tag, "V4导联脱落");
        }

        if (getV5Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 12] & 0x08)) == 0) {
                    mV5DataSet[i] = ((mEffectiveData[i * 16 + 12] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 13]);
                } else {
                    mV5DataSet[i] = (short) ((short) ((mEffectiveData[i * 16 + 12] | 0xf0) << 8) | (short) (mEffectiveData[i * 16 + 13] & 0xff));
                }
            }
        } else {
            Log.i(Tag, "V5导联脱落");
        }

        if (getV6Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 14] & 0x08)) == 0) {
                    mV6DataSet[i] = ((mEffectiveData[i * 16 + 14] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 15]);
                } else {
                    mV6DataSet[i] = (short) ((short) ((mEffectiveData[i * 16 + 14] | 0xf0) << 8) | (short) (mEffectiveData[i * 16 + 15] & 0xff));
                }
            }
        } else {
            Log.i(Tag, "V6导联脱落");
        }
    }

    /**
     * Writes rows back into 16-byte frames, high byte first, with sample j of row i at j*16 + i*2;
     * the size assumes LEADCOUNT rows, each as long as data[0]. Values from -2048 to 2047 decode
     * to the same numbers in assignDataSet, since their top nibble only repeats the sign bit.
     */
    public byte[] getEffectiveDataFormOfBytes(short[][] data) {
        byte[] result = new byte[LEADCOUNT * data[0].length * 2];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                short temp = data[i][j];
                byte low = (byte) (temp);
                byte high = (byte) (temp >> 8);
                result[j * 16 + i * 2 + 1] = low;
                result[j * 16 + i * 2] = high;
            }
        }
        return result;

    }

    /***
     * 把变换顺序的二维数组转为一维数组
     */
    public short[] transformTwoDimensArrayToOneDimenArray(short[][] data) {
        // Interleaves rows sample by sample: row i, column j lands at data.length * j + i, so with
        // 8 rows, sample j of row 3 goes to 8j + 3; every row must be as long as data[0].
        short[] result = new short[data.length * data[0].length];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                result[data.length * j + i] = data[i][j];
            }
        }
        return result;
    }

    /***
     * 行转换：  变成对应行，列的 二维数据
     */
    public short[][] transformOneDimenArrayToTwoDimensArray(short[] data) {
        // Inverse of the above for exactly 8 rows: element 8j + i goes to row i, column j, and a
        // remainder of data.length % 8 trailing elements is dropped.
        short[][] result = new short[8][data.length / 8];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < data.length / 8; j++) {
                result[i][j] = data[j * 8 + i];
            }
        }
        return result;
    }

    /***
     * 获取程序需要的标准数据，返回一个  8 行的数据
     */
    public short[][] getDataFromPackage() {
        // The rows are replaced by the decoded per-lead arrays themselves, and
        // getFormOfShortResult then copies them into a new short matrix, so the returned matrix
        // can be changed without touching this object.
        int[][] resultData = new int[8][getOneGuideDataSet().length];
        resultData[0] = getOneGuideDataSet();
        resultData[1] = getTwoGuideDataSet();
        resultData[2] = getV1DataSet();
        resultData[3] = getV2DataSet();
        resultData[4] = getV3DataSet();
        resultData[5] = getV4DataSet();
        resultData[6] = getV5DataSet();
        resultData[7] = getV6DataSet();

        short[][] mFormOfShort = getFormOfShortResult(resultData);
        return mFormOfShort;
    }

    /***
     * 向源数据中添加导联，生成12导联数据
     *
     * @param source 源数据
     * @return 12导联的数据
     */
    public short[][] get12LeadsDataFromSourceArray(short[][] source) {
        short[][] result = new short[12][source[0].length];
        int PACKAGE_LENGTH = source[0].length;
        for (int i = 0; i < 12; i++) {
            if (i == 0 || i == 1) {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    result[i][j] = source[i][j];
                }
            } else if (i == 2) {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    result[i][j] = (short) (source[1][j] - source[0][j]);
                }
            } else if (i == 3) {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    // The int cast truncates toward zero: with row 0 = 100 and row 1 = 301, row 2
                    // is 201, row 3 is -200.5 giving -200, row 4 is -50.5 giving -50, and row 5 is
                    // 251.
                    result[i][j] = (short) (int) (-0.5 * (source[1][j] + source[0][j]));
                }
            } else if (i == 4) {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    result[i][j] = (short) (int) (source[0][j] - 0.5 * source[1][j]);
                }
            } else if (i == 5) {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    result[i][j] = (short) (int) (source[1][j] - 0.5 * source[0][j]);
                }
            } else {
                for (int j = 0; j < PACKAGE_LENGTH; j++) {
                    result[i][j] = source[i - 4][j];
                }
            }
        }
        return result;
    }

    /***
     * 将带有12导联的二维数组转换成byte数组
     */
    public byte[] get12LeadDataByteArray(short[][] source) {
        ByteOrder.nativeOrder();
        short leadLength = (short) source.length;
        // Output is sample-interleaved with the low byte first, the opposite byte order to
        // getEffectiveDataFormOfBytes; with 12 rows, sample j of row i starts at 24j + 2i.
        byte[] result = new byte[source.length * source[0].length * 2];
        for (int i = 0; i < source.length; i++) {
            for (int j = 0; j < source[i].length; j++) {
                short temp = source[i][j];
                byte low = (byte) (temp);
                byte high = (byte) (temp >> 8);
                result[j * leadLength * 2 + i * 2] = low;
                result[j * leadLength * 2 + i * 2 + 1] = high;
            }
        }
        return result;
    }

    /**
     * Counts zero values over all rows; for a matrix from getDataFromPackage, a lead reported off
     * adds its whole row, since assignDataSet leaves it at zero.
     */
    public int getZeroCount(short[][] data){
        int count = 0;
        for(int i = 0;i<data.length;i++){
            for(int j = 0;j<data[i].length;j++){
                if(data[i][j] == 0){
                    count++;
                }
            }
        }
        return count;

    }

    /***
     * 获取Short类型的结果
     */
    private short[][] getFormOfShortResult(int[][] source) {
        // Always allocates LEADCOUNT rows sized by source[0]; more than 8 source rows throws
        // ArrayIndexOutOfBoundsException and fewer leave the trailing rows zero. Narrowing to
        // short keeps decoded values unchanged, as they lie between -2048 and 2047.
        short[][] result = new short[LEADCOUNT][source[0].length];
        for (int i = 0; i < source.length; i++) {
            for (int j = 0; j < source[0].length; j++) {
                result[i][j] = (short) source[i][j];
            }
        }
        return result;
    }

    /***
     *
     * @return 导联状态，检测到有脱落，数组里的状态为1
     */
    public int[] getLeadStatus() {
        // Entry k is 1 when bit k of the lead-status byte is set and 0 otherwise, e.g. 0x05 gives
        // {1,0,1,0,0,0,0,0}; the last entry uses an inverted test with the same meaning.
        int[] reuslt = new int[LEADCOUNT];
        reuslt[0] = getOneGuideStatus() ? 0 : 1;
        reuslt[1] = getTwoGuideStatus() ? 0 : 1;
        reuslt[2] = getV1Status() ? 0 : 1;
        reuslt[3] = getV2Status() ? 0 : 1;
        reuslt[4] = getV3Status() ? 0 : 1;
        reuslt[5] = getV4Status() ? 0 : 1;
        reuslt[6] = getV5Status() ? 0 : 1;
        reuslt[7] = !getV6Status() ? 1 : 0;
        return reuslt;
    }

    /**
     * Returns the array passed to the constructor, not a copy.
     */
    public byte[] getTotalData() {
        return mTotalData;
    }

    public byte getPower() {
        return mPower;
    }

    public byte getCheckBit() {
        return mCheckBit;
    }

    /**
     * True when bit 0 of the lead-status byte is clear; the following getters test bits 1 to 7 in
     * the same order as the frame offsets.
     */
    public boolean getOneGuideStatus() {
        return getUnsignedByte((byte) (mLeadFall & (1 << 0))) == 0;
    }

    public boolean getTwoGuideStatus() {
        return getUnsignedByte((byte) (mLeadFall & (1 << 1))) == 0;
    }

    public boolean getV1Status() {
        return getUnsignedByte((byte) (mLeadFall & (1 << 2))) == 0;
    }

    public boolean getV2Status() {
        return getUnsignedByte((byte) (mLeadFall & (1 << 3))) == 0;
    }

    public boolean getV3Status() {
        return getUnsignedByte((byte) (mLeadFall & (1 << 4))) == 0;
    }

    public boolean getV4Status() {
        return getUnsignedByte((byte) (mLeadFall & (1 << 5))) == 0;
    }

    public boolean getV5Status() {
        return getUnsignedByte((byte) (mLeadFall & (1 << 6))) == 0;
    }

    public boolean getV6Status() {
        return getUnsignedByte((byte) (mLeadFall & (1 << 7))) == 0;
    }

    /**
     * Returns the internal array, so writes by the caller change what getDataFromPackage later
     * returns.
     */
    public int[] getOneGuideDataSet() {
        return mOneGuideDataSet;
    }

    public int[] getTwoGuideDataSet() {
        return mTwoGuideDataSet;
    }

    public int[] getV1DataSet() {
        return mV1DataSet;
    }

    public int[] getV2DataSet() {
        return mV2DataSet;
    }

    public int[] getV3DataSet() {
        return mV3DataSet;
    }

    public int[] getV4DataSet() {
        return mV4DataSet;
    }

    public int[] getV5DataSet() {
        return mV5DataSet;
    }

    public int[] getV6DataSet() {
        return mV6DataSet;
    }

    /**
     * Every value is followed by a comma, the last one included; an empty array gives "".
     */
    public String getString(int[] data) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            str.append(data[i] + ",");
        }
        return str.toString();
    }

    /**
     * Maps a byte to 0..255, e.g. (byte) 0xF0 gives 240.
     */
    public int getUnsignedByte(byte data) {
        return data & 0xFF;
    }

    /**
     * Returns null for null or empty input, otherwise "index:hh;" per byte in lowercase, e.g.
     * {0x0A, (byte) 0xFF} gives "0:0a;1:ff;".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            stringBuilder.append(i + ":");

            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + ";");
        }
        return stringBuilder.toString();
    }

    /**
     * Reads character pairs as high nibble then low nibble, e.g. "0aff" gives {0x0A, (byte) 0xFF};
     * an odd final character is ignored.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static byte toByte(char c) {
        // Only lowercase hex digits are in the lookup string, so a digit's position there is its
        // nibble value.
        byte b = (byte) "0123456789abcdef".indexOf(c);
        return b;
    }

}
