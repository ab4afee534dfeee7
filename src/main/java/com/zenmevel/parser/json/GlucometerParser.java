/*
 * Converts a JSON array of blood glucose readings into Glucometer objects, copying the submission
 * time and three float readings when their keys are present and not null. Any JSONException
 * escapes to the caller instead of being caught.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.Glucometer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖数据的Json解析器
 */
public class GlucometerParser {
    public static final String SUBMITTIME = "submittime";
    public static final String EMPTINESS = "emptiness";
    public static final String ONE_HOUR = "onehour";
    public static final String TWO_HOUR = "twohour";


    public ArrayList<Glucometer> parse(String jsonStr) throws JSONException {
        ArrayList<Glucometer> glucometerDatas = new ArrayList<Glucometer>();
        // Null, empty or blank input gives an empty list, never null.
        if (jsonStr != null && !TextUtils.isEmpty(jsonStr.trim())) {
            JSONArray jsonArray = new JSONArray(jsonStr);
            // Reads from the last element down, reversing server order: an array [x, y] yields the
            // list [y, x].
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                Glucometer glucometer = new Glucometer();
                if (jsonObject.has(SUBMITTIME) && !jsonObject.isNull(SUBMITTIME)) {
                    glucometer.setSubmittime(jsonObject.getLong(SUBMITTIME));
                }
                if (jsonObject.has(EMPTINESS) && !jsonObject.isNull(EMPTINESS)) {
                    // Values are read as double and narrowed to float, so 5.6, for example, is
                    // stored as the nearest float, about 5.5999999.
                    double empty = jsonObject.getDouble(EMPTINESS);
                    glucometer.setEmptiness((float) empty);
                }
                if (jsonObject.has(ONE_HOUR) && !jsonObject.isNull(ONE_HOUR)) {
                    glucometer.setOnehour((float) jsonObject.getDouble(ONE_HOUR));
                }
                if (jsonObject.has(TWO_HOUR) && !jsonObject.isNull(TWO_HOUR)) {
                    glucometer.setTwohour((float) jsonObject.getDouble(TWO_HOUR));
                }
                glucometerDatas.add(glucometer);
            }
        }

        return glucometerDatas;
    }
}
