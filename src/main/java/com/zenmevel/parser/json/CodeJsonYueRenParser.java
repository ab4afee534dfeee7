/*
 * Reads the envelope used by the question service into a CodeYuerenJson: an integer status, the
 * recordset as raw text, and an exception text, each copied only when present. Parse errors are
 * printed, and the object is returned as filled so far.
 */
package com.zenmevel.parser.json;

import com.zenmevel.model.CodeYuerenJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答约人专属Json解析器
 * 
 */
public class CodeJsonYueRenParser {

	public static final String STATUS = "status";
	public static final String RECORDSET = "recordset";
	public static final String EXCEPTION = "exception";

	public CodeJsonYueRenParser() {
	}

	public CodeYuerenJson parse(String jsonStr) {
		CodeYuerenJson code_Json = new CodeYuerenJson();

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has(STATUS)) {
				code_Json.setStatus(jsonObject.getInt(STATUS));
			}
			// Recordset and exception are skipped when they are JSON null. Status has no such
			// check, so a null status throws and ends the parse.
			if (jsonObject.has(RECORDSET) && !jsonObject.isNull(RECORDSET)) {
				code_Json.setRecordset(jsonObject.getString(RECORDSET));
			}
			if (jsonObject.has(EXCEPTION) && !jsonObject.isNull(EXCEPTION)) {
				code_Json.setException(jsonObject.getString(EXCEPTION));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return code_Json;
	}
}
