/*
 * Builds full request URLs for the app's server endpoints. Each public make method takes a base
 * address from RequestUrl, appends '?', and hands the buffer and the caller's parameters to
 * regroupParams. regroupParams adds app_version and app_type=1, then every caller pair with its
 * value encoded as UTF-8. makeApiTokenUrl takes no parameters and instead appends the version
 * name, version code, a seconds timestamp, a key and an MD5 digest of a secret joined to that
 * timestamp. All methods are static and build a fresh buffer per call, so calls share no state.
 */
package com.zenmevel.http;

import com.zenmevel.constant.RequestUrl;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 获取访问网络的地址
 */
public class GetRequestUrl {
	/**
	 * Query key for the numeric version code; only makeApiTokenUrl writes it.
	 */
	public static final String APP_VERSION_CODE = "app_version_code";
	/**
	 * Query key for the version name, written first in every URL this class builds, by both
	 * regroupParams and makeApiTokenUrl.
	 */
	public static final String APP_VERSION = "app_version";
	/**
	 * Query key that regroupParams writes with the fixed value 1; makeApiTokenUrl does not send
	 * it.
	 */
	public static final String APP_TYPE = "app_type";
	public static final String API_TOKEN = "api_token";


    /**
     * Every make method follows this shape: a base from RequestUrl, then '?', then regroupParams.
     * The base must carry no query of its own, because the first pair is written without a leading
     * '&'.
     */
    public static String makeTestUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.TEST2);
        sb.append("?");
        // With null params the result still ends in the two common pairs, e.g.
        // base?app_version=<name>&app_type=1.
        return regroupParams(sb, params);
    }

    public static String makeLoginUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.LOGIN);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeIdcardUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.IDCARD);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeUploadPhotoUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.UPLOAD_PHOTO);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeFaceUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.TEST_FACE);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeTongueUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.TEST_TONGUE);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHearUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.TEST_HEAR);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHeartUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.TEST_HEART);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeAskUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.TEST_ASK);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeSizhenUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.TEST_SIZHEN);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeCurrentHeartUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.CURRENT_HEART);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeUpdateUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.UPDATE);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeTestItems(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.GET_TEST_ITEMS);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeReportListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.REPORT_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /********* 报告详情 ***********/
    public static String makeReportDetailUrl(StringHashMap params) {
        // Same pattern as the other builders, with only the RequestUrl constant different, so
        // adding an endpoint means a new constant and a copy of this method.
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.REPORT_DETAIL);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeReportDetailDataUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.REPORT_DETAIL_DATA);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeReportLaterDetailUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.REPORT_LATER_DETAIL);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /********* 设置 ***********/
    public static String makeFriendListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.FRIEND_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /**
     * Nothing user-specific is added here; any user or token field must arrive in params, since
     * regroupParams adds only app_version and app_type.
     */
    public static String makeUserInfoUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.USER_SETTING);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeUserInfoByPhotoUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.USER_SETTING_BY_PHONE);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeAddFriendUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.ADD_FRIEND);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeSmsCodeUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.SMS_CODE);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /********* 健康档案 ***********/
    public static String makeUploadHealthUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.UPLOAD_HEALTH);
        sb.append("?");
        return regroupParams(sb, params);
    }
    /**
     * Differs from makeUploadHealthUrl only in the base constant; both produce the same query
     * layout.
     */
    public static String makeUploadHealthUrl2(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.UPLOAD_HEALTH2);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHealthUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /********* 我的测试 ***********/
    public static String makePhoneChangeUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.PHONE_CHANGE);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeDoctorReadUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.DOCTOR_READ);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeGetPrivateUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.PRIVATE_REPORT_READ);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /**
     * Both private-report builders produce the same query layout; only the base constant and the
     * caller's params distinguish reading from setting.
     */
    public static String makeSetPrivateUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.PRIVATE_REPORT_SET);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeFeedbackUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.FEEDBACK);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeCtIdUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.YUEREN_CT_ID);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeAskYuerenUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.YUEREN_ASK);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeWxPaySearchUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.WX_PAY_SEARCH);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /**
     * Built like any other URL; the order of caller pairs in the query follows the iteration order
     * of the StringHashMap entry set.
     */
    public static String makeWxPayOrderUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.WX_PAY_ORDER);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /********* 医豆 **************/
    public static String makeHealthBloodUrl(StringHashMap params) {
        // The blood, glucose, temperature and heart groups each have a base, a list and a day-list
        // builder, all built the same way; weight has no day-list builder here.
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_BLOOD);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHealthBloodListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_BLOOD_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHealthBloodDayListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_BLOOD_DAY_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /* 血糖 */
    public static String makeHealthGlucoseUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_GLUCOSE);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHealthListGlucoseUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_GLUCOSE_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHealthGlucoseDayListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_GLUCOSE_DAY_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /* 体温 */
    public static String makeHealthTemperatureUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_TEPERATURE);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHealthTemperatureListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_TEPERATURE_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHealthTemperatureDayListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_TEPERATURE_DAY_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /* 体重 */
    public static String makeHealthWeightUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_WEIGHT);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHealthWeightListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_WEIGHT_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /* 心率 */
    public static String makeHealthHeartUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_HEART);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHealthHeartListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_HEART_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHealthHeartDayListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_HEART_DAY_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeHealthSleepListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_SLEEP_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /**
     * The sleep and ADL builders mirror the ones above and add no fields beyond app_version and
     * app_type.
     */
    public static String makeHealthSleepUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_SLEEP);
        sb.append("?");
        return regroupParams(sb, params);
    }
    public static String makeHealthAdlUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_ADL);
        sb.append("?");
        return regroupParams(sb, params);
    }



    /* 心脏电运动及 运动轨迹*/
    public static String makeHealthSportUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_SPORT_HEART);
        sb.append("?");
        return regroupParams(sb, params);
    }


    /* 运动轨迹*/
    public static String makeHealthMapUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_SPORT_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }
    /* 首页消息*/
    public static String makeHomeMsgUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_HOME_MSG);
        sb.append("?");
        return regroupParams(sb, params);
    }
    /* 信息列表*/
    public static String makeMsgListUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_MSG_LIST);
        sb.append("?");
        return regroupParams(sb, params);
    }
    /* 首页测试项目列表*/
    public static String makeHealthCheckUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_CHECK);
        sb.append("?");
        return regroupParams(sb, params);
    }
    /* PC端健康档案*/
    public static String makeHealthReportDetailPCUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.HEALTH_REPORT_PC);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /**
     * Separate from makeReportListUrl only by its base constant; params and encoding are handled
     * identically.
     */
    public static String makeReportListNewUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.REPORT_LIST_NEW);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeDeviceFindUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.DEVICE_FIND);
        sb.append("?");
        return regroupParams(sb, params);
    }

    /**
     * The bound and unbound builders differ only by base, so the device identity must come in
     * params.
     */
    public static String makeDeviceBoundUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.DEVICE_ADD);
        sb.append("?");
        return regroupParams(sb, params);
    }

    public static String makeDeviceUnboundUrl(StringHashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestUrl.DEVICE_REMOVE);
        sb.append("?");
        return regroupParams(sb, params);
    }

	/**
	 * Builds the token URL without regroupParams, so it accepts no caller parameters and sends no
	 * app_type. Its query instead carries the version code and a time-based signature.
	 */
	public static String makeApiTokenUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(RequestUrl.API_TOKEN);
		sb.append("?");

		sb.append(APP_VERSION).append("=").append(AppUtil.getCurrentVersionName());
		// The + "" turns the version code into a String before appending; neither the version name
		// nor the code is URL-encoded.
		sb.append("&").append(APP_VERSION_CODE).append("=").append(AppUtil.getCurrentVersionCode() + "");

		// Seconds since the epoch, truncated: 5,999 ms gives 5. This one reading feeds both
		// _api_time and the digest, so the two always agree; a second call could land in the next
		// second.
		long nowTime = System.currentTimeMillis() / 1000;
		String secret = "YOUR_API_SECRET";

		sb.append("&_api_time=").append(nowTime);
		sb.append("&_api_key=").append("YOUR_API_KEY");
		// The digest input is the secret followed directly by the decimal timestamp with no
		// separator, e.g. for secret S and time 5 the input is S5. Only the digest is appended,
		// never the plain secret.
		sb.append("&_api_secret=").append(MD5Util.getMD5(secret + nowTime));

		return sb.toString();
	}

	/**
	 * Appends the common pairs and then the caller's pairs to sb, which must already end with '?',
	 * and returns the whole URL. It mutates the passed buffer as well as returning its text.
	 */
	private static String regroupParams(StringBuffer sb ,StringHashMap strHashMap) {
		sb.append(APP_VERSION).append("=").append(AppUtil.getCurrentVersionName());
		// app_type is always the literal 1 and sits after app_version, before any caller pair.
		sb.append("&").append(APP_TYPE).append("=").append("1");
		// A null map skips the loop, and an empty map gives the same result: only the two common
		// pairs.
		if(null != strHashMap) {
			Iterator<Map.Entry<String, String>> iter = strHashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
						.next();
				// Keys are written as given without encoding, so a key must already be URL-safe. A
				// key equal to app_version or app_type is not filtered out and then appears twice
				// in the query.
				sb.append("&" + entry.getKey() + "=");
				try {
					// URLEncoder uses form encoding: a space becomes '+', '&' becomes %26, and a
					// non-ASCII character becomes one %XX escape per UTF-8 byte, e.g. a typical
					// CJK character yields three escapes, nine characters. A null value makes
					// encode throw NullPointerException, which this catch does not handle, so
					// values must be non-null.
					sb.append(URLEncoder.encode(entry.getValue(),
							"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// Every Java platform must support UTF-8, so this fallback that appends the
					// raw value is not expected to run.
					sb.append(entry.getValue());
				}
			}
		}
		return sb.toString();
	}

}
