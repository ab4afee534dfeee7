/*
 * Extracts the ct_id string from a JSON object. It returns an empty string when the key is absent
 * or the text cannot be parsed.
 */
package com.zenmevel.parser.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答约人获得CT_ID的Json解析器
 * 
 */
public class CtIdYueRenParser {

	public static final String CT_ID = "ct_id";

	public CtIdYueRenParser() {

	}

	public String parse(String jsonStr) {
		String ct_id = "";

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has(CT_ID)) {
				ct_id = jsonObject.getString(CT_ID);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ct_id;
	}

}
