/*
 * Builds a HealthCheck from a JSON object string. An optional top-level "message" entry is handed
 * as text to MsgParser.parseMessage and attached to the result. The fields of an optional nested
 * "check" object are copied onto setters one by one, and absent keys leave the HealthCheck's own
 * defaults in place. The key constants name those JSON fields, and MsgParser.MESSAGE supplies the
 * top-level message key. No state is kept between calls, so one instance can be reused.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.HealthCheck;
import com.zenmevel.model.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthCheckParser {
	/**
	 * Keys read from the nested "check" object. Each IS_ flag is paired with an IS_FINISH_ flag,
	 * and all of these flags are read as ints.
	 */
	public static final String IS_WEIGHT = "isWeight";
	public static final String IS_FINISH_WEIGHT = "isFinishWeight";
	public static final String IS_HEART = "isHeart";
	public static final String IS_FINISH_HEART = "isFinishHeart";
	public static final String IS_SPORT = "isSport";
	public static final String IS_FINISH_SPORT = "isFinishSport";
	public static final String IS_SLEEP = "isSleep";
	public static final String IS_FINISH_SLEEP = "isFinishSleep";
	public static final String IS_TEMPERATURE = "isTemperature";
	public static final String IS_FINISH_TEMPERATURE = "isFinishTemperature";

	/**
	 * Keys from here down are read only when present and non-null; the ten keys above are guarded
	 * by has() alone.
	 */
	public static final String IS_BLOOD = "isBlood";
	public static final String IS_FINISH_BLOOD = "isFinishBlood";
	public static final String SHRINK = "shrink";
	public static final String DIASTOLE = "diastole";

	//血糖
	public static final String IS_GLUCOSE = "isGlucose";
	public static final String IS_FINISH_GLUCOSE = "isFinishGlucose";
	public static final String GLUCOSE = "glucose";
	public static final String GLUCOSETYPE = "glucoseType";

	//心率
	public static final String STATIC_HEARTRATE = "staticHeartrate";
	public static final String DYNAMIC_HEARTRATE = "dynamicHeartrate";

	public static final String TEMPERATURE = "temperature";

	//温度类型
	public static final String TEMPERATURE_TYPE = "temperatureType";

	public static final String HEIGHT = "height";
	public static final String WEIGHT = "weight";
	public static final String SLEEP_TIME = "sleepTime";
	public static final String SLEEP_GRADE = "sleepGrade";
	public static final String SPORT_TIME = "sportTime";
	public static final String SPORT_RPE = "sportRpe";

	/**
	 * Returns null for null or whitespace-only input rather than an empty object. Any other input
	 * yields a HealthCheck, which may have no fields set when neither "message" nor "check"
	 * exists. A value that getInt or getString cannot convert throws JSONException out of the
	 * method, so the partly filled object is discarded rather than returned.
	 */
	public HealthCheck parse(String jsonStr) throws JSONException {
		HealthCheck healthCheck = null;
		if (jsonStr != null && !TextUtils.isEmpty(jsonStr.trim())) {
			healthCheck = new HealthCheck();
			JSONObject jsonData = new JSONObject(jsonStr);
			// The message is read with getString, so an embedded JSON string or a nested object
			// both work: org.json renders a nested object as its JSON text, and parseMessage then
			// parses that text again.
			if (jsonData.has(MsgParser.MESSAGE)
					&& !jsonData.isNull(MsgParser.MESSAGE)) {
				String strMessage = jsonData.getString(MsgParser.MESSAGE);
				MsgParser msgParser = new MsgParser();
				Message message = msgParser.parseMessage(strMessage);
				healthCheck.setMessage(message);
			}
			if (jsonData.has("check")
					&& !jsonData.isNull("check")) {
				JSONObject jsonObject = jsonData.getJSONObject("check");
				// The first ten flags check has() only, so an explicit JSON null under one of them
				// reaches getInt and throws JSONException instead of being skipped.
				if (jsonObject.has(IS_WEIGHT)) {
					healthCheck.setIsWeight(jsonObject.getInt(IS_WEIGHT));
				}

				if (jsonObject.has(IS_FINISH_WEIGHT)) {
					healthCheck.setIsFinishWeight(jsonObject
							.getInt(IS_FINISH_WEIGHT));
				}

				if (jsonObject.has(IS_HEART)) {
					healthCheck.setIsHeart(jsonObject.getInt(IS_HEART));
				}

				if (jsonObject.has(IS_FINISH_HEART)) {
					healthCheck.setIsFinishHeart(jsonObject
							.getInt(IS_FINISH_HEART));
				}

				if (jsonObject.has(IS_SPORT)) {
					healthCheck.setIsSport(jsonObject.getInt(IS_SPORT));
				}

				if (jsonObject.has(IS_FINISH_SPORT)) {
					healthCheck.setIsFinishSport(jsonObject
							.getInt(IS_FINISH_SPORT));
				}

				if (jsonObject.has(IS_SLEEP)) {
					healthCheck.setIsSleep(jsonObject.getInt(IS_SLEEP));
				}

				if (jsonObject.has(IS_FINISH_SLEEP)) {
					healthCheck.setIsFinishSleep(jsonObject
							.getInt(IS_FINISH_SLEEP));
				}

				if (jsonObject.has(IS_TEMPERATURE)) {
					healthCheck.setIsTemperature(jsonObject
							.getInt(IS_TEMPERATURE));
				}

				if (jsonObject.has(IS_FINISH_TEMPERATURE)) {
					healthCheck.setIsFinishTemperature(jsonObject
							.getInt(IS_FINISH_TEMPERATURE));
				}

				if (jsonObject.has(IS_BLOOD) && !jsonObject.isNull(IS_BLOOD)) {
					healthCheck.setIsBlood(jsonObject
							.getInt(IS_BLOOD));
				}

				if (jsonObject.has(IS_FINISH_BLOOD) && !jsonObject.isNull(IS_FINISH_BLOOD)) {
					healthCheck.setIsFinishBlood(jsonObject
							.getInt(IS_FINISH_BLOOD));
				}

				if (jsonObject.has(IS_GLUCOSE) && !jsonObject.isNull(IS_GLUCOSE)) {
					healthCheck.setIsGlucose(jsonObject
							.getInt(IS_GLUCOSE));
				}

				if (jsonObject.has(IS_FINISH_GLUCOSE) && !jsonObject.isNull(IS_FINISH_GLUCOSE)) {
					healthCheck.setIsFinishGlucose(jsonObject
							.getInt(IS_FINISH_GLUCOSE));
				}

				// shrink, diastole, glucose, the heart rates, temperature, height, weight and the
				// sleep and sport values are read with getString, so a numeric JSON value arrives
				// as its text, e.g. 120 becomes "120". Only glucoseType and temperatureType are
				// read as ints here.
				if (jsonObject.has(SHRINK) && !jsonObject.isNull(SHRINK)) {
					healthCheck.setShrink(jsonObject
							.getString(SHRINK));
				}

				if (jsonObject.has(DIASTOLE) && !jsonObject.isNull(DIASTOLE)) {
					healthCheck.setDiastole(jsonObject
							.getString(DIASTOLE));
				}

				if (jsonObject.has(GLUCOSE) && !jsonObject.isNull(GLUCOSE)) {
					healthCheck.setGlucose(jsonObject
							.getString(GLUCOSE));
				}

				if (jsonObject.has(GLUCOSETYPE) && !jsonObject.isNull(GLUCOSETYPE)) {
					healthCheck.setGlucoseType(jsonObject
							.getInt(GLUCOSETYPE));
				}

				if (jsonObject.has(STATIC_HEARTRATE) && !jsonObject.isNull(STATIC_HEARTRATE)) {
					healthCheck.setStaticHeartrate(jsonObject
							.getString(STATIC_HEARTRATE));
				}

				if (jsonObject.has(DYNAMIC_HEARTRATE) && !jsonObject.isNull(DYNAMIC_HEARTRATE)) {
					healthCheck.setDynamicHeartrate(jsonObject
							.getString(DYNAMIC_HEARTRATE));
				}

				if (jsonObject.has(TEMPERATURE) && !jsonObject.isNull(TEMPERATURE)) {
					healthCheck.setTemperature(jsonObject
							.getString(TEMPERATURE));
				}
				if (jsonObject.has(TEMPERATURE_TYPE) && !jsonObject.isNull(TEMPERATURE_TYPE)) {
					healthCheck.setTemperatureType(jsonObject
							.getInt(TEMPERATURE_TYPE));
				}

				if (jsonObject.has(HEIGHT) && !jsonObject.isNull(HEIGHT)) {
					healthCheck.setHeight(jsonObject.getString(HEIGHT));
				}

				if (jsonObject.has(WEIGHT) && !jsonObject.isNull(WEIGHT)) {
					healthCheck.setWeight(jsonObject.getString(WEIGHT));
				}

				if (jsonObject.has(SLEEP_TIME) && !jsonObject.isNull(SLEEP_TIME)) {
					healthCheck.setSleeptime(jsonObject.getString(SLEEP_TIME));
				}

				if (jsonObject.has(SLEEP_GRADE) && !jsonObject.isNull(SLEEP_GRADE)) {
					healthCheck.setSleepGrade(jsonObject.getString(SLEEP_GRADE));
				}

				if (jsonObject.has(SPORT_TIME) && !jsonObject.isNull(SPORT_TIME)) {
					healthCheck.setSportTime(jsonObject.getString(SPORT_TIME));
				}

				if (jsonObject.has(SPORT_RPE) && !jsonObject.isNull(SPORT_RPE)) {
					healthCheck.setSportRPE(jsonObject.getString(SPORT_RPE));
				}
			}
		}
		return healthCheck;
	}
}
