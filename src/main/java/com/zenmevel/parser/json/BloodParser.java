/*
 * Converts a JSON array of blood pressure readings into Blood objects, copying the submission time
 * and the two integer readings when their keys exist. Unlike the parsers that catch errors, parse
 * declares JSONException, so malformed text reaches the caller.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.Blood;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压数据的Json解析器
 */
public class BloodParser {

    public static final String SUBMITTIME = "submittime";
    public static final String SHRINK = "shrink";
    public static final String DIASTOLE = "diastole";

    public ArrayList<Blood> parse(String jsonStr) throws JSONException {
        ArrayList<Blood> bloodDatas = new ArrayList<Blood>();
        // Null, empty or whitespace-only input returns an empty list without any parsing.
        if (jsonStr != null && !TextUtils.isEmpty(jsonStr.trim())) {
            JSONArray jsonArray = new JSONArray(jsonStr);
            // Walks the array from the last element to the first, so the list is in reverse server
            // order. For example, entries a, b and c come back as c, b and a.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                Blood bloodData = new Blood();
                if(jsonObject.has(SUBMITTIME)){
                    bloodData.setSubmittime(jsonObject.getLong(SUBMITTIME));
                }
                if(jsonObject.has(SHRINK)){
                    bloodData.setShrink(jsonObject.getInt(SHRINK));
                }
                if(jsonObject.has(DIASTOLE)){
                    bloodData.setDiastole(jsonObject.getInt(DIASTOLE));
                }
                bloodDatas.add(bloodData);
            }
        }

        return bloodDatas;
    }
}
