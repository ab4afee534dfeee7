/*
 * Parses a JSON array of sport records into Sport objects, copying submittime as a long and
 * sportItensity, sportTime and rpeGrade as ints when present and non-null. The array is walked
 * backwards, so the list is reversed relative to the input. Null or blank input gives an empty
 * list.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.Sport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportParser {
	public static final String SUBMITTIME = "submittime";
	public static final String SPORTITENSITY="sportItensity";
	public static final String SPORTTIME="sportTime";
	public static final String RPEGRADE="rpeGrade";
	
	public ArrayList<Sport> parse(String jsonStr) throws JSONException {
		ArrayList<Sport> sportDatas = new ArrayList<Sport>();
		if (jsonStr != null && !TextUtils.isEmpty(jsonStr.trim())) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			// The loop counts down from length()-1, so [a, b, c] becomes [c, b, a].
			for (int i = jsonArray.length() - 1; i >= 0; i--) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				Sport sport = new Sport();
				if (jsonObject.has(SUBMITTIME) && !jsonObject.isNull(SUBMITTIME)) {
					sport.setSubmittime(jsonObject.getLong(SUBMITTIME));
				}
				if (jsonObject.has(SPORTITENSITY)
						&& !jsonObject.isNull(SPORTITENSITY)) {
					sport.setSportitensity(jsonObject.getInt(SPORTITENSITY));
				}
				if (jsonObject.has(SPORTTIME)
						&& !jsonObject.isNull(SPORTTIME)) {
					// getInt truncates a fractional number, e.g. 30.7 becomes 30. A value that
					// cannot be read as a number throws JSONException.
					sport.setSporttime(jsonObject.getInt(SPORTTIME));
				}
				if (jsonObject.has(RPEGRADE)
						&& !jsonObject.isNull(RPEGRADE)) {
					sport.setRpegrade(jsonObject.getInt(RPEGRADE));
				}
				sportDatas.add(sport);
			}
		}
		return sportDatas;
	}
}
