/*
 * Parses a JSON array of sleep records into Sleep objects, copying submittime as a long,
 * sleepQualitygrade as an int and sleepTime as a float when present and non-null. The array is
 * read from last element to first, so the list comes back in reverse input order. Null or blank
 * input gives an empty list.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.Sleep;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepParser {
	public static final String SUBMITTIME = "submittime";
	public static final String SLEEPQUALITYGRADE="sleepQualitygrade";
	public static final String SLEEPTIME="sleepTime";
	
	public ArrayList<Sleep> parse(String jsonStr) throws JSONException {
		ArrayList<Sleep> sleepDatas = new ArrayList<Sleep>();
		if (jsonStr != null && !TextUtils.isEmpty(jsonStr.trim())) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			// The loop counts down, so for three records the list holds array indexes 2, 1 and 0
			// in that order.
			for (int i = jsonArray.length() - 1; i >= 0; i--) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				Sleep sleep = new Sleep();
				if (jsonObject.has(SUBMITTIME) && !jsonObject.isNull(SUBMITTIME)) {
					sleep.setSubmittime(jsonObject.getLong(SUBMITTIME));
				}
				if (jsonObject.has(SLEEPQUALITYGRADE)
						&& !jsonObject.isNull(SLEEPQUALITYGRADE)) {
					sleep.setSleepqualitygrade(jsonObject.getInt(SLEEPQUALITYGRADE));
				}
				if (jsonObject.has(SLEEPTIME)
						&& !jsonObject.isNull(SLEEPTIME)) {
					// The value is read as a double and narrowed to float, so 7.5 stays 7.5 but
					// digits beyond float precision are lost.
					sleep.setSleeptime((float) jsonObject.getDouble(SLEEPTIME));
				}
				sleepDatas.add(sleep);
			}
		}
		return sleepDatas;
	}
}
