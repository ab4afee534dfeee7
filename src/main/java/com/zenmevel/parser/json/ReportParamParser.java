/*
 * Turns a JSON object string into a ReportParam: five flag keys become booleans and "reportid" and
 * "testid" are copied as strings. Keys that are absent or null leave the ReportParam defaults.
 * Null or blank input returns null.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.ReportParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportParamParser {



	public ReportParam parse(String jsonStr) throws JSONException {

		ReportParam reportParam = new ReportParam();


		if (jsonStr != null && !TextUtils.isEmpty(jsonStr.trim())) {

			JSONObject jsonObject = new JSONObject(jsonStr);

			if (jsonObject.has("ismaizhen") && !jsonObject.isNull("ismaizhen")) {

				String maizhen = jsonObject.getString("ismaizhen");

				// A flag is true only when the value's text is exactly "1". A numeric 1 passes
				// because getString renders it as "1", while "true", "01" or 2 give false.
				reportParam.setShowHeart("1".equals(maizhen));
			}

			if (jsonObject.has("isshezhen") && !jsonObject.isNull("isshezhen")) {

				String maizhen = jsonObject.getString("isshezhen");

				reportParam.setShowTongue("1".equals(maizhen));
			}

			if (jsonObject.has("iswangzhen") && !jsonObject.isNull("iswangzhen")) {

				String wangzhen = jsonObject.getString("iswangzhen");

				reportParam.setShowFace("1".equals(wangzhen));
			}
			if (jsonObject.has("iswengzhen") && !jsonObject.isNull("iswengzhen")) {
				String wengzhen = jsonObject.getString("iswengzhen");
				reportParam.setShowVoice("1".equals(wengzhen));
			}
			if (jsonObject.has("iswenzhen") && !jsonObject.isNull("iswenzhen")) {
				String wenzhen = jsonObject.getString("iswenzhen");
				reportParam.setShowAsk("1".equals(wenzhen));
			}
			if (jsonObject.has("reportid") && !jsonObject.isNull("reportid")) {
				String reportid = jsonObject.getString("reportid");
				reportParam.setReport_id(reportid);
			}
			if (jsonObject.has("testid") && !jsonObject.isNull("testid")) {
				String testid = jsonObject.getString("testid");
				reportParam.setTest_id(testid);
			}
		}else{
			// Null is returned here, unlike MsgParser.parse, which returns an empty object, so
			// callers must check for null.
			reportParam=null;
		}
		return reportParam;
	}
}
