/*
 * Holds blood-pressure normal ranges, Bluetooth service and characteristic UUID strings, device
 * frame arrays and error texts, and classifies readings. getError maps a received frame to a
 * message, getShrinkType and getDiastoleType rate a single value as -1 (no reading), 0 (low), 1
 * (normal) or 2 (high), and getBloodType combines the two ratings.
 */
package com.zenmevel.blood.content;

import com.zenmevel.util.AppUtil;

public class ContentConfig {
	/**收缩压正常值*/
	public static final int SHRINK_LOW = 90;//收缩压正常低值
	public static final int SHRINK_HIGH = 140;//收缩压正常高值
	
	/**舒张压正常值*/
	public static final int DIASTOLE_LOW = 60;//舒张压正常低值
	public static final int DIASTOLE_HIGH = 90;//舒张压正常高值
	
	/**手环通信数据*/
	//蓝牙服务
	public static String BLOOD_SERVICE_01 = "0000fff0-0000-1000-8000-00805f9b34fb";
	//data
	public static String BLOOD_CHARACTER_01 = "0000fff1-0000-1000-8000-00805f9b34fb";
	public static String BLOOD_DESCRIPTOR_01 = "00002902-0000-1000-8000-00805f9b34fb";
	//wapper
	public static String BLOOD_CHARACTER_02 = "0000fff2-0000-1000-8000-00805f9b34fb";
	
	public static byte[] START = {-3,-3,-6,5,13,10};
	//袖带未扎紧或气量不足
	public static int[] ERROE_TURGOSCOPE = {253,253,253,14,13,10};
	//通讯错误
	public static int[] ERROE_HEART = {253,253,253,01,13,10};
	//贫血或干扰信号
	public static int[] ERROE_NOISE = {253,253,253,02,13,10};
	//充气时间过长
	public static int[] ERROE_INFLATE_LONG_TIME = {253,253,253,03,13,10};
	//测量结果错误
	public static int[] ERROE_RESULT = {253,253,253,05,13,10};
	//残压异常
	public static int[] ERROE_REVISE = {253,253,253,12,13,10};
	//电池电量低
	public static int[] ERROE_BATTERY = {253,253,253,11,13,10};

	/**错误通知内容*/
	public static String ERROR_1 = "量测错误,请重新测量.";
	public static String ERROR_2 = "血压计一次，联系你的经销商.";
	public static String ERROR_3 = "电池电量低，请更换电池.";
	
	/**
	 * Compares the whole frame against each known error array in turn, so the first exact match
	 * wins and its code is prefixed to the text.
	 */
	public static String getError(int[] data) {
		String error = null;
		if(AppUtil.isArrayEquals(data, ERROE_TURGOSCOPE)){
			error = "E-E" + ERROR_2;
		}
		else if(AppUtil.isArrayEquals(data, ERROE_HEART)){
			error = "E-1" + ERROR_1;
		}
		else if(AppUtil.isArrayEquals(data, ERROE_NOISE)){
			error = "E-2" + ERROR_1;
		}
		else if(AppUtil.isArrayEquals(data, ERROE_INFLATE_LONG_TIME)){
			error = "E-3" + ERROR_1;
		}
		else if(AppUtil.isArrayEquals(data, ERROE_RESULT)){
			error = "E-5" + ERROR_1;
		}
		else if(AppUtil.isArrayEquals(data, ERROE_REVISE)){
			error = "E-C" + ERROR_1;
		}
		else if(AppUtil.isArrayEquals(data, ERROE_BATTERY)){
			error = "E-B" + ERROR_3;
		}
		else{
			// A frame that matches no known array still yields a message, but without an error
			// code.
			error = ERROR_1;
		}
		return error;
	}
	/**
	 * 获取收缩压类型
	 */
	public static int getShrinkType(int value) {
		int type = -1; 
		// Zero or negative values count as no reading and keep -1.
		if(value <=0){
			type = -1;
		}
		else if(value <= SHRINK_LOW){
			type = 0;//偏低
		} 	
		else if(value >= SHRINK_HIGH){
			type = 2;//偏高
		}
		else{
			type =1;//正常
		}
		return type;
	}
	/**
	 * 获取舒张压类型
	 */
	public static int getDiastoleType(int value) {
		// Same scheme as getShrinkType with limits 60 and 90, so 60 gives 0 and 90 gives 2.
		int type = -1; 
		if(value <=0){
			type =-1;
		}
		else if(value <=DIASTOLE_LOW){
			type =0;
		} 
		else if(value >=DIASTOLE_HIGH){
			type =2;
		}
		else{
			type =1;
		}
		return type;
	}

	/**
	 * Systolic low or high decides first, then diastolic; for example (120, 95) gives 2. With
	 * systolic 0 and diastolic 70, no branch matches and -1 is returned.
	 */
	public static int getBloodType(int shrink, int diastole) {
		int type = -1; 
		if(getShrinkType(shrink) ==0){
			type =0;
		} 
		else if(getShrinkType(shrink)==2){
			type =2;
		}
		else if(getDiastoleType(diastole) ==0){
			type =0;
		} 
		else if(getDiastoleType(diastole)==2){
			type =2;
		}
		else if(getShrinkType(shrink)==1&&getDiastoleType(diastole)==1){
			type =1;
		} 
		return type;
	}

}
