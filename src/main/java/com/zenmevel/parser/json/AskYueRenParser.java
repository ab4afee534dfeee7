/*
 * Turns one question's JSON text into an AskYueRen. Each optional key is copied only when present,
 * the alternatives string is split into options by line, and the nested choose-code JSON becomes a
 * list of ExclusionChoice rules with condition and nochoose lists. A JSONException at any point is
 * printed and parsing stops. The object is then returned with whatever was filled in so far, so
 * parse returns a possibly partial result rather than null.
 */
package com.zenmevel.parser.json;

import com.zenmevel.model.AskYueRen;
import com.zenmevel.model.ExclusionChoice;
import com.zenmevel.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来解析问答约人给的JSON
 * 
 */
public class AskYueRenParser {

	public static final String PB_ID = "pb_id";
	public static final String PB_TITLE = "pb_title";
	public static final String PB_ALTERNATIVE = "pb_alternative";
	public static final String I_MULTISELECT = "i_multiselect";
	public static final String TP_ID = "tp_id";
	public static final String TPS_ID = "tps_id";
	public static final String TPS_SORT = "tps_sort";
	public static final String PB_CHOOSECODE = "pb_choosecode";
	// pb_choosecode下的子节点
	public static final String INCASE = "incase";
	public static final String CONDITION = "condition";
	public static final String NOCHOOSE = "nochoose";

	public AskYueRenParser() {
	}

	public AskYueRen parse(String jsonStr) {
		AskYueRen askApplyRen = new AskYueRen();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The has and isNull pair skips keys that are absent or JSON null, which leaves the
			// AskYueRen default in place for that field.
			if (jsonObject.has(PB_ID) && !jsonObject.isNull(PB_ID)) {
				askApplyRen.setPb_id(jsonObject.getString(PB_ID));
			}
			if (jsonObject.has(PB_TITLE) && !jsonObject.isNull(PB_TITLE)) {
				askApplyRen.setPb_title(jsonObject.getString(PB_TITLE));
			}
			if (jsonObject.has(PB_ALTERNATIVE)
					&& !jsonObject.isNull(PB_ALTERNATIVE)) {
				String answer = jsonObject.getString(PB_ALTERNATIVE);
				askApplyRen.setPb_alternative(answer);
				// For example, "A\nB\nC" yields the three options A, B and C. An empty string
				// yields one empty option, because split returns the whole string when there is no
				// separator.
				String[] options = answer.split("\n");
				for (int i = 0; i < options.length; i++) {
					askApplyRen.addOption(options[i]);
				}
			}
			if (jsonObject.has(I_MULTISELECT)
					&& !jsonObject.isNull(I_MULTISELECT)) {
				askApplyRen.setI_multiselect(jsonObject.getInt(I_MULTISELECT));
			}
			if (jsonObject.has(TP_ID) && !jsonObject.isNull(TP_ID)) {
				askApplyRen.setTp_id(jsonObject.getString(TP_ID));
			}
			if (jsonObject.has(TPS_ID) && !jsonObject.isNull(TPS_ID)) {
				askApplyRen.setTps_id(jsonObject.getString(TPS_ID));
			}
			if (jsonObject.has(TPS_SORT) && !jsonObject.isNull(TPS_SORT)) {
				askApplyRen.setTps_sort(jsonObject.getString(TPS_SORT));
			}
			if (jsonObject.has(PB_CHOOSECODE)
					&& !jsonObject.isNull(PB_CHOOSECODE)) {
				// PB_CHOOSECODE
				String pbStr = jsonObject.getString(PB_CHOOSECODE);
				JSONObject pbObject = new JSONObject(pbStr);
				if (pbObject.has(INCASE) && !pbObject.isNull(INCASE)) {
					JSONArray inArray = pbObject.getJSONArray(INCASE);
					// Earlier exclusion choices are cleared only when an incase array is present;
					// in that case they are replaced rather than appended to.
					askApplyRen.clearExclusionChoice();
					for (int h = 0; h < inArray.length(); h++) {
						// One ExclusionChoice is built for each incase entry and added to the
						// result even when it has neither a condition nor a nochoose list.
						ExclusionChoice ec = new ExclusionChoice();
						JSONObject inObject = inArray.getJSONObject(h);
						if (inObject.has(CONDITION)
								&& !inObject.isNull(CONDITION)) {
							JSONArray conArray = inObject
									.getJSONArray(CONDITION);
							for (int i = 0; i < conArray.length(); i++) {
								ec.addCondition(conArray.getString(i));
								LogUtil.i("问答-->解析1：" + conArray.getString(i));
							}
						}
						if (inObject.has(NOCHOOSE)
								&& !inObject.isNull(NOCHOOSE)) {
							JSONArray noconArray = inObject
									.getJSONArray(NOCHOOSE);
							for (int i = 0; i < noconArray.length(); i++) {
								ec.addNochoose(noconArray.getString(i));
								LogUtil.i("问答-->解析2：" + noconArray.getString(i));
							}
						}
						askApplyRen.addExclusionChoice(ec);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return askApplyRen;
	}
}
