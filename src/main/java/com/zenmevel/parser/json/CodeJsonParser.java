/*
 * Reads the common server envelope into a CodeJson, copying the code, message and data when each
 * is present; data is kept as raw text. A JSONException is printed, and the partly filled object
 * is returned rather than null.
 */
package com.zenmevel.parser.json;

import com.zenmevel.model.CodeJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的最基本的Json解析器，用于获得服务器传递的结果码、消息和数据
 * 
 */
public class CodeJsonParser {

	public static final String CODE = "code";
	public static final String MESSAGE = "message";
	public static final String DATA = "data";

	public CodeJsonParser() {
	}

	public CodeJson parse(String jsonStr) {
		CodeJson code_Json = new CodeJson();

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has(CODE)) {
				code_Json.setCode(jsonObject.getInt(CODE));
			}
			if (jsonObject.has(MESSAGE)) {
				code_Json.setMessage(jsonObject.getString(MESSAGE));
			}
			// Only data is also checked for JSON null. A null data value leaves the field unset
			// instead of being read.
			if (jsonObject.has(DATA) && !jsonObject.isNull(DATA)) {
				code_Json.setData(jsonObject.getString(DATA));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return code_Json;
	}
}
