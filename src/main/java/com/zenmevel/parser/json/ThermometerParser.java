/*
 * Parses a JSON array of readings into Thermometer objects, copying submittime as a long and
 * forehead and oxter as floats when present and non-null. The array is walked from its end, so the
 * returned list is in reverse input order. Null or blank input gives an empty list.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.Thermometer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThermometerParser {
	public static final String SUBMITTIME = "submittime";
	public static final String FOREHEAD="forehead";
	public static final String OXTER="oxter";
	
	public ArrayList<Thermometer> parse(String jsonStr) throws JSONException {
		ArrayList<Thermometer> thermometerDatas = new ArrayList<Thermometer>();
		if (jsonStr != null && !TextUtils.isEmpty(jsonStr.trim())) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = jsonArray.length() - 1; i >= 0; i--) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				Thermometer thermometer = new Thermometer();
				if (jsonObject.has(SUBMITTIME) && !jsonObject.isNull(SUBMITTIME)) {
					thermometer.setSubmittime(jsonObject.getLong(SUBMITTIME));
				}
				if (jsonObject.has(FOREHEAD)
						&& !jsonObject.isNull(FOREHEAD)) {
					// Both readings go through getDouble and a float cast, so a value such as 36.5
					// keeps its value at float precision.
					thermometer.setForehead((float) jsonObject.getDouble(FOREHEAD));
				}
				if (jsonObject.has(OXTER)
						&& !jsonObject.isNull(OXTER)) {
					thermometer.setOxter((float) jsonObject.getDouble(OXTER));
				}
				thermometerDatas.add(thermometer);
			}
		}
		return thermometerDatas;
	}
}
