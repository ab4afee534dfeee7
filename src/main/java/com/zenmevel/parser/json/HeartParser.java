/*
 * Parses a JSON array of heart records into Heart objects, each field copied only when present and
 * non-null. The array is walked from its last element to its first, so the returned list is
 * reversed relative to the input. Null or blank input gives an empty list.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.Heart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartParser {
	public static final String STATICRATE = "staticRate";
	public static final String SUBMITTIME = "submittime";
	public static final String DYNAMICRATE = "dynamicRate";

	public ArrayList<Heart> parse(String jsonStr) throws JSONException {
		ArrayList<Heart> heartDatas = new ArrayList<Heart>();

		if (jsonStr != null && !TextUtils.isEmpty(jsonStr.trim())) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			// Counting down from length()-1 reverses the order: an array [a, b, c] produces the
			// list [c, b, a].
			for (int i = jsonArray.length() - 1; i >= 0; i--) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				Heart heart = new Heart();
				if (jsonObject.has(SUBMITTIME)
						&& !jsonObject.isNull(SUBMITTIME)) {
					heart.setTime(jsonObject.getLong(SUBMITTIME));
				}
				if (jsonObject.has(STATICRATE)
						&& !jsonObject.isNull(STATICRATE)) {
					// staticRate maps to setHeartRate and dynamicRate to setHeartRateSport.
					heart.setHeartRate(jsonObject.getInt(STATICRATE));
				}
				if (jsonObject.has(DYNAMICRATE)
						&& !jsonObject.isNull(DYNAMICRATE)) {
					heart.setHeartRateSport(jsonObject.getInt(DYNAMICRATE));
				}
				heartDatas.add(heart);
			}
		}
		return heartDatas;
	}
}
