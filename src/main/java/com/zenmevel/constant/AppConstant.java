package com.zenmevel.constant;

import android.os.Environment;

/**
 * ClassName: AppConstant. 
 * Function:  app常量
 */
public class AppConstant {
	/**图片路径*/
	public static final String IMG_PATH = Environment.getExternalStorageDirectory()+"/xn/img/";
	/**图片名称*/
	public static final String PHOTO_FILE_NAME = "user_photo.jpg";
	/**微信密钥*/
	public static final String WEIXIN_KEY = "WEIXIN_APP_ID_PLACEHOLDER";
	/**屏幕亮度最大值*/
	public static final float LIGHT = 255.0f;
	/**日期格式*/
	public static final String FORMAT_TYPE = "yyyy年MM月dd日";
	/**用户默认生日*/
	public static final long DEFAULT_BIRTHDAY = 631123200000l; //1990-01-01 00:00:00
	/**用户默认体重(男)*/
	public static final float DEFAULT_WEIGHT_MAN = 68.0f;
	/**用户默认身高(男)*/
	public static final float DEFAULT_HEIGHT_MAN = 173.0f;
	/**用户默认体重(女)*/
	public static final float DEFAULT_WEIGHT_WOMAN = 43.0f;
	/**用户默认身高(女)*/
	public static final float DEFAULT_HEIGHT_WOMAN = 160.0f;
	/**体重最大值*/
	public static final float MAX_WEIGHT = 110f;
	/**体重最小值*/
	public static final float MIN_WEIGHT = 25f;
	/**身高最大值*/
	public static final float MAX_HEIGHT = 200f;
	/**身高最小值*/
	public static final float MIN_HEIGHT = 80f;
}
