/*
 * Parses one fixed-layout frame of eight-lead signal samples and converts the samples into several
 * array and byte layouts. The constructor slices the raw frame into header bytes, a 258-byte
 * payload and trailer bytes, then calls assignDataSet. assignDataSet decodes each connected lead's
 * 16 samples into its int array and leaves disconnected leads as zeros. getDataFromPackage gathers
 * the eight arrays into short rows, which the public transform and serialise methods then accept.
 * The lead-status methods all test bits of the single lead-fall byte.
 */
package tools;

import android.util.Log;

import java.lang.reflect.Array;
import java.nio.ByteOrder;

public class CompletePackageData2 {
	private String Tag="CompletePackageData";
	/**
	 * Number of leads carried per frame; it sets the row count in getFormOfShortResult and
	 * getLeadStatus.
	 */
	private int LEADCOUNT=8;

	private byte mFrameTail; //帧尾
	private byte[] mEffectiveData; //有效负载数据
	/**
	 * Samples per lead per frame; with 8 leads of 2 bytes each, one sample row of the payload is
	 * 16 bytes.
	 */
	private int mGuideDataLength; //导联数据的长度
	private int[] mOneGuideDataSet; //Ⅰ导数据
	private int[] mTwoGuideDataSet; //Ⅱ导数据
	private int[]  mV1DataSet; //V1导数据
	private int[]  mV2DataSet; //V2导数据
	private int[]  mV3DataSet; //V3导数据
	private int[]  mV4DataSet; //V4导数据
	private int[]  mV5DataSet; //V5导数据
	private int[]  mV6DataSet; //V6导数据
	private byte[] mTotalData;
	private byte mFrameSequence;
	private byte mInstructionCheckResult;
	private byte mLeadFall;
	private byte mPower;
	private byte mCheckBit;
	private byte[] resultDataFormOfByte;


	/**
	 * The frame must be at least 266 bytes, because the trailer is read up to index 265.
	 */
	public  CompletePackageData2(byte[] totalData){

		mTotalData=totalData;
		mFrameSequence=totalData[2];
		mGuideDataLength= 16;
		mInstructionCheckResult=totalData[5];
		mEffectiveData=new byte[2+8*2*mGuideDataLength];
		// Copies indices 6 to 263, so the last two payload bytes are the same bytes read below as
		// the lead-fall and power values.
		System.arraycopy(totalData,6,mEffectiveData,0,2+8*2*mGuideDataLength);
		// Index 262 = 5 + 256 + 1; power, check bit and tail follow at 263, 264 and 265.
		mLeadFall=totalData[5+8*2*mGuideDataLength+1];
		mPower=totalData[5+8*2*mGuideDataLength+2];
		mCheckBit=totalData[5+8*2*mGuideDataLength+2+1];
		mFrameTail=totalData[5+8*2*mGuideDataLength+2+1+1];

		mOneGuideDataSet =new int[mGuideDataLength];
		mTwoGuideDataSet =new int[mGuideDataLength];
		mV1DataSet =new int[mGuideDataLength];
		mV2DataSet =new int[mGuideDataLength];
		mV3DataSet =new int[mGuideDataLength];
		mV4DataSet =new int[mGuideDataLength];
		mV5DataSet =new int[mGuideDataLength];
		mV6DataSet =new int[mGuideDataLength];
		// Must run after the eight arrays above exist, since it fills them in place.
		assignDataSet();
		Log.i("debug","--------a total data's length:"+mTotalData.length);
	}

	public byte[] getEffectiveData(){

		return mEffectiveData;
	}

	public byte[] getResultDataFormOfByte(){
		return resultDataFormOfByte;
	}

	/**
	 * Gives two lowercase hex digits, padding with a leading zero, e.g. 0x05 gives "05".
	 */
	public String bytesToHexChar(byte src) {
		StringBuilder stringBuilder = new StringBuilder("");

		int value = src&0xFF;
		String hv = Integer.toHexString(value);
		if (hv.length() < 2) {
			stringBuilder.append(0);
		}
		stringBuilder.append(hv);

		return stringBuilder.toString();

	}

	//将字节有效数据转换成十进制的short
	private void assignDataSet(){
		//读取数据生成每一个导联将数据导入导联数据集
		if(getOneGuideStatus()) {

			for (int i = 0; i < mGuideDataLength; i++) {
				// Sample i of lead k starts at i*16 + 2k and holds a 12-bit big-endian
				// two's-complement value whose sign is bit 0x08 of the first byte. Positive
				// example: 0x01, 0x23 gives 0x123 = 291.
				if(getUnsignedByte((byte)(mEffectiveData[i*16]&0x08))==0)
				mOneGuideDataSet[i] = ((mEffectiveData[i * 16] & 0x0F) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 1]);
				else {
					// Negative case: OR-ing 0xF0 sign-extends the high nibble. Example: 0x0F, 0xFF
					// gives 0xFF00 | 0xFF = -1 after the short cast.
					mOneGuideDataSet[i] = (short)((short)(((mEffectiveData[i * 16] | 0xF0) << 8)) | (short)(mEffectiveData[i*16+1] & 0xFF));
				}
			}
		}else{
			//此导联数据脱落了，应该如何处理
			Log.i(Tag,"1导导联脱落");
		}
		// Each lead below repeats the same decoding with its byte offset advanced by 2.
		if(getTwoGuideStatus()) {

			for (int i = 0; i < mGuideDataLength; i++) {
				if(getUnsignedByte((byte)(mEffectiveData[i*16+2]&0x08))==0)
				{ mTwoGuideDataSet[i] = ((mEffectiveData[i * 16 + 2] & 0x0F) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 3]);
				}
				else {
					mTwoGuideDataSet[i] = (short)((short)(((mEffectiveData[i * 16 + 2] | 0xF0) << 8)) | (short)(mEffectiveData[i*16+3] & 0xFF));
					Log.i(Tag, "---getTwoGuide:" + mTwoGuideDataSet[0]);
				}
			}
		}else{
			//此导联数据脱落了，应该如何处理
			Log.i(Tag,"2导导联脱落");
		}
		if(getV1Status()) {

			for (int i = 0; i < mGuideDataLength; i++) {
				if(getUnsignedByte((byte)(mEffectiveData[i*16+4]&0x08))==0)
				mV1DataSet[i] = ((mEffectiveData[i * 16 + 4] & 0x0F) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 5]);
				else {
					mV1DataSet[i] = (short)((short)(((mEffectiveData[i * 16 + 4] | 0xF0) << 8)) | (short)(mEffectiveData[i*16+5] & 0xFF));
				}
			}
		}else{
			//此导联数据脱落了，应该如何处理
			Log.i(Tag,"V1导联脱落");
		}
		if(getV2Status()){

			for (int i = 0; i < mGuideDataLength; i++) {
					if(getUnsignedByte((byte)(mEffectiveData[i*16+6]&0x08))==0)
					mV2DataSet[i] = ((mEffectiveData[i * 16 + 6] & 0x0F) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 7]);
				else {
						mV2DataSet[i] = (short)((short)(((mEffectiveData[i * 16 + 6] | 0xF0) << 8)) | (short)(mEffectiveData[i*16+7] & 0xFF));
				}
			}
		}else{
			//此导联数据脱落了，应该如何处理
			Log.i(Tag,"V2导联脱落");
		}

		if(getV3Status()){

			for (int i = 0; i < mGuideDataLength; i++) {
				if(getUnsignedByte((byte)(mEffectiveData[i*16+8]&0x08))==0)
					mV3DataSet[i] = ((mEffectiveData[i * 16 + 8] & 0x0F) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 9]);
				else {
					mV3DataSet[i] = (short)((short)(((mEffectiveData[i * 16 + 8] | 0xF0) << 8)) | (short)(mEffectiveData[i*16+9] & 0xFF));
				}
			}
		}else{
			//此导联数据脱落了，应该如何处理
			Log.i(Tag,"V3导联脱落");
		}

		if(getV4Status()){

			for (int i = 0; i < mGuideDataLength; i++) {
					if(getUnsignedByte((byte)(mEffectiveData[i*16+10]&0x08))==0)
					mV4DataSet[i] = ((mEffectiveData[i * 16 + 10] & 0x0F) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 11]);
				else {
					mV4DataSet[i] = (short)((short)(((mEffectiveData[i * 16 + 10] | 0xF0) << 8)) | (short)(mEffectiveData[i*16+11] & 0xFF));
				}
			}
		}else{
			//此导联数据脱落了，应该如何处理
			Log.i(Tag,"V4导联脱落");
		}
		//V5导联数据赋值
		if(getV5Status()){

			for (int i = 0; i < mGuideDataLength; i++) {
				if(getUnsignedByte((byte)(mEffectiveData[i*16+12]&0x08))==0)
					mV5DataSet[i] = ((mEffectiveData[i * 16 + 12] & 0x0F) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 13]);
				else {
					mV5DataSet[i] = (short)((short)(((mEffectiveData[i * 16 + 12] | 0xF0) << 8)) | (short)(mEffectiveData[i*16+13] & 0xFF));
				}
			}
		}else{
			//此导联数据脱落了，应该如何处理
			Log.i(Tag,"V5导联脱落");
		}
		//V6导联数据赋值
		if(getV6Status()){

			for (int i = 0; i < mGuideDataLength; i++) {
				if(getUnsignedByte((byte)(mEffectiveData[i*16+14]&0x08))==0)
					mV6DataSet[i] = ((mEffectiveData[i * 16 + 14] & 0x0F) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 15]);
				else {
					mV6DataSet[i] =(short)((short)((mEffectiveData[i * 16 + 14] | 0xF0) << 8) | (short)(mEffectiveData[i * 16 + 15] & 0xFF));
				}
			}
		}else{
			//此导联数据脱落了，应该如何处理
			Log.i(Tag,"V6导联脱落");
		}

	}

	public byte[] getEffectiveDataFormOfBytes(short[][] source){
		// Packs eight leads big-endian in the payload's interleaved order; the fixed stride of 16
		// assumes exactly 8 rows.
		byte[] result=new byte[LEADCOUNT*source[0].length*2];
		for(int i=0;i<source.length;i++){
			for(int j=0;j<source[i].length;j++){
				//高低互换时，不能用代值（短）的方式先转换，而要转成二进制后再转换
				short temp=source[i][j];
				byte lowByte=(byte)temp;
				byte highByte=(byte)(temp>>8);
				// Example: source[1][0] = 0x0123 stores 0x01 at index 2 and 0x23 at index 3.
				result[j*16+i*2+1]=lowByte;
				result[j*16+i*2]=highByte;
			}
		}

		return result;
	}
	public  short[] transformTwoDimensArrayToOneDimenArray(short[][] source){
		// Interleaves the rows sample by sample. With 8 rows, source[3][2] lands at 2*8 + 3 = 19.
		short[] result=new short[source.length*source[0].length];
		for(int i=0;i<source.length;i++){
			for(int j=0;j<source[i].length;j++){
				// Sizing comes from row 0, so every row must have the same length.
				result[j*source.length+i] =source[i][j];
			}
		}

		return result;
	}
	//将交错排列的一维数组转成八行二维数组
	public short[][] transformOneDimenArrayToTwoDimensArray(short[] source){
		// Inverse of the interleave for 8 leads; if the length is not a multiple of 8, the
		// leftover tail values are dropped.
		short[][] result=new short[8][source.length/8];
		for(int i=0;i<8;i++){
			for(int j=0;j<source.length/8;j++){
				result[i][j] =source[j*8+i];
			}
		}
		return result;
	}


	//这份数据已经是十进制的，只要简单处理就可以了
	public short[][] getDataFromPackage(){
		// The inner arrays created here are replaced by the decoded arrays themselves, not copies
		// of them.
		int[][] resultData=new int[8][getOneGuideDataSet().length];
		resultData[0]=getOneGuideDataSet();
		resultData[1]=getTwoGuideDataSet();
		resultData[2]=getV1DataSet();
		resultData[3]=getV2DataSet();
		resultData[4]=getV3DataSet();
		resultData[5]=getV4DataSet();
		resultData[6]=getV5DataSet();
		resultData[7]=getV6DataSet();
		// Narrowing to short cannot lose anything here, since decoded values lie in -2048..2047.
		short[][] mFormOfShort=getFormOfShortResult(resultData);
		return mFormOfShort;
	}

	public short[][] get12LeadsDataFromSourceArray(short[][] source){
		short[][] result=new short[12][source[0].length];
		int PACKAGE_LENGTH=source[0].length;
		for(int i=0;i<12;i++){
			if(i==0||i==1){
				for(int j=0;j<PACKAGE_LENGTH;j++){
					result[i][j]=source[i][j];
				}
			}else if(i==2){
				for(int j=0;j<PACKAGE_LENGTH;j++){
					result[i][j]=(short)(source[1][j]-source[0][j]);
				}
			}else if(i==3){
				for(int j=0;j<PACKAGE_LENGTH;j++){
					// The (int) cast truncates toward zero, so -1.5 becomes -1.
					result[i][j]=(short)(int)(-0.5*(source[1][j]+source[0][j]));
				}
			}else if(i==4){
				for(int j=0;j<PACKAGE_LENGTH;j++){
					result[i][j]=(short)(int)(source[0][j]-0.5*source[1][j]);
				}
			}else if(i==5){
				for(int j=0;j<PACKAGE_LENGTH;j++){
					result[i][j]=(short)(int)(source[1][j]-0.5*source[0][j]);
				}
			}else{
				for(int j=0;j<PACKAGE_LENGTH;j++){
					result[i][j]=source[i-4][j];
				}
			}
		}

		return result;


	}

	public byte[] get12LeadDataByteArray(short[][] source){
		ByteOrder.nativeOrder();
		//转换为小端格式！！！
		short leadLength=(short)source.length;

		// Output is little-endian and interleaved: sample j of lead i starts at j*rows*2 + i*2.
		// With 12 rows, 0x0123 at lead 1, sample 0 gives bytes 0x23, 0x01 at indices 2 and 3.
		byte[] result=new byte[source.length*source[0].length*2];

		for(int i=0;i<source.length;i++){
			for(int j=0;j<source[i].length;j++){
				short temp=source[i][j];
				byte lowByte=(byte)temp;
				byte highByte=(byte)(temp>>8);

				result[j*leadLength*2+i*2]=lowByte;
				result[j*leadLength*2+i*2+1]=highByte;

			}
		}

		return result;

	}

	/**
	 * 统计数据集中0的个数
	 */
	public  int getZeroCount(short[][] source){
		int count=0;
		for(int i=0;i<source.length;i++){
			for(int j=0;j<source[i].length;j++){
				if(source[i][j]==0){
					count++;
				}
			}
		}
		return count;

	}

	//生成的是十进制数据
	private short[][] getFormOfShortResult(int[][] source){
		// Allocates LEADCOUNT rows, so a source with more than 8 rows would overflow.
		short[][] result=new short[LEADCOUNT][source[0].length];
		for(int i=0;i<source.length;i++){
			for(int j=0;j<source[0].length;j++){
				result[i][j]=(short)source[i][j];
			}
		}
		return result;
	}

	//返回导联状态
	public int[] getLeadStatus(){
		// Entry k is 0 for a connected lead and 1 for a fallen-off lead, in order I, II, V1 to V6.
		int[] reuslt=new int[LEADCOUNT];
		reuslt[0]=getOneGuideStatus()?0:1;
		reuslt[1]=getTwoGuideStatus()?0:1;
		reuslt[2]=getV1Status()?0:1;
		reuslt[3]=getV2Status()?0:1;
		reuslt[4]=getV3Status()?0:1;
		reuslt[5]=getV4Status()?0:1;
		reuslt[6]=getV5Status()?0:1;
		reuslt[7]=getV6Status()?0:1;
		return reuslt;
	}


	public byte[] getTotalData(){
		return mTotalData;
	}
	public int getFrameSequence(){
		// Masking gives 0..255 rather than a negative value for bytes above 0x7F.
		return mFrameSequence&0xff;//转换为无符号的整型
	}

	public byte getPower(){
		return mPower;
	}

	public byte getCheckBit(){
		return mCheckBit;
	}

	//导联脱落字节中对应位为0表示该导联连接正常
	public boolean getOneGuideStatus(){
		return getUnsignedByte((byte)(mLeadFall&0x01))==0? true:false;
	}

	public boolean getTwoGuideStatus(){
		return getUnsignedByte((byte)(mLeadFall&0x02))==0? true:false;
	}

	public boolean getV1Status(){
		return getUnsignedByte((byte)(mLeadFall&0x04))==0?true:false;
	}

	public boolean getV2Status(){
		return getUnsignedByte((byte) ((mLeadFall&0x08)))==0?true:false;
	}

	public boolean getV3Status(){
		return getUnsignedByte((byte) ((mLeadFall&0x10)))==0?true:false;
	}

	public boolean getV4Status(){
		return getUnsignedByte((byte) ((mLeadFall&0x20)))==0?true:false;
	}

	public boolean getV5Status(){
		return getUnsignedByte((byte) ((mLeadFall&0x40)))==0?true:false;
	}

	public boolean getV6Status(){

		return getUnsignedByte((byte) ((mLeadFall&0x80)))==0?true:false;
	}

	/**
	 * Each data-set getter returns the live array filled by assignDataSet.
	 */
	public int[] getOneGuideDataSet(){
		return mOneGuideDataSet;
	}

	public int[] getTwoGuideDataSet(){
		return mTwoGuideDataSet;
	}

	public int[] getV1DataSet(){
		return mV1DataSet;
	}

	public int[] getV2DataSet(){
		return mV2DataSet;
	}

	public int[] getV3DataSet(){
		return mV3DataSet;
	}

	public int[] getV4DataSet(){
		return mV4DataSet;
	}

	public int[] getV5DataSet(){
		return mV5DataSet;
	}

	public int[] getV6DataSet(){
		return mV6DataSet;
	}

	public String getString(int[] source)
	{
		StringBuilder str=new StringBuilder();
		for(int i=0;i<source.length;i++){
			// Every value is followed by a comma, including the last, e.g. {1,2} gives "1,2,".
			str.append(source[i]+",");
		}
		return str.toString();
	}

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Returns null, not an empty string, for null or zero-length input.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int value = src[i]&0xFF;
            String hv = Integer.toHexString(value);
			// Each byte is written as "index:hex;", e.g. {0x0A, (byte)0xFF} gives "0:0a;1:ff;".
			stringBuilder.append(i+":");
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
			stringBuilder.append(hv+";");
        }
        return stringBuilder.toString();
    }

	//将十六进制字符串转换成字节数组
	public static byte[] hexStringToByte(String hex) {
		// Only lowercase digits are matched; an odd final character is ignored. Example: "1a"
		// gives 0x1A.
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
		// The digit's position in the lowercase digit string is its value.
		byte b = (byte) "0123456789abcdef".indexOf(c);
		return b;
	}
	public int getUnsignedByte (byte data){
		// Widens a byte to 0..255 without sign extension.
		return (data&0xFF);
	}

}
