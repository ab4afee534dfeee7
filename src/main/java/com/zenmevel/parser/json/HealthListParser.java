/*
 * Converts a JSON array string into a list of HealthData, one entry per array element and in the
 * same order. Each entry copies sportDateStamp, heart, step and sleep when they are present. Null
 * or blank input returns an empty list, never null.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.HealthData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthListParser {
	public static final String STEP = "step";
	public static final String HEART = "heart";
	public static final String SLEEP = "sleep";
	public static final String DATE = "sportDateStamp";

	public ArrayList<HealthData> parse(String jsonStr) throws JSONException {
		ArrayList<HealthData> healthDatas = new ArrayList<HealthData>();

		if (jsonStr != null && !TextUtils.isEmpty(jsonStr.trim())) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must be a JSON object, or the cast throws. Keys are guarded by
				// has() only, so an explicit null value makes getLong or getInt throw
				// JSONException.
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				HealthData healthData = new HealthData();
				if (jsonObject.has(DATE)) {
					healthData.setSportDateStamp(jsonObject.getLong(DATE));
				}
				if (jsonObject.has(HEART)) {
					healthData.setHeart(jsonObject.getInt(HEART));
				}
				if (jsonObject.has(STEP)) {
					healthData.setStep(jsonObject.getInt(STEP));
				}
				if (jsonObject.has(SLEEP)) {
					healthData.setSleep(jsonObject.getInt(SLEEP));
				}
				healthDatas.add(healthData);
			}
		}
		return healthDatas;
	}

}
