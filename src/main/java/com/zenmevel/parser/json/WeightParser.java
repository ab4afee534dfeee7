/*
 * Converts a JSON array of weight records into Weight objects, copying submit time, weight, height
 * and BMI from each element, and returns them in the reverse of the array's order.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.Weight;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体重信息解析类
 */
public class WeightParser {
    public static final String SUBMITTIME = "submittime";
    public static final String WEIGHT = "weight";
    public static final String HEIGHT = "height";
    public static final String BMI = "bmi";

    /**
     * 解析体重列表（倒序）
     */
    public ArrayList<Weight> parse(String json) throws JSONException {
        ArrayList<Weight> list = new ArrayList<>();
        if (json != null && !TextUtils.isEmpty(json.trim())) {
            JSONArray j_WeightDataArray = new JSONArray(json);
            // Walking from the last index down reverses the order: [a, b, c] yields [c, b, a], and
            // an empty array gives an empty list.
            for (int i = j_WeightDataArray.length() - 1; i >= 0; i--) {
                // Each element must be a JSON object, or this cast throws ClassCastException.
                JSONObject it = (JSONObject) j_WeightDataArray.opt(i);
                Weight weightData = new Weight();

                // Fields that are absent or JSON null are skipped, so the getters never see a
                // null. Absent fields keep the Weight defaults.
                if (!it.isNull(SUBMITTIME))
                    weightData.setSubmittime(it.getLong(SUBMITTIME));
                if (!it.isNull(WEIGHT))
                    weightData.setWeight((float) it.getDouble(WEIGHT));
                if (!it.isNull(HEIGHT))
                    weightData.setHeight((float) it.getDouble(HEIGHT));
                if (!it.isNull(BMI))
                    weightData.setBmi((float) it.getDouble(BMI));

                list.add(weightData);
            }
        }
        return list;
    }
}
