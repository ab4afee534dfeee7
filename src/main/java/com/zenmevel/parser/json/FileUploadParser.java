/*
 * Turns the server's upload response, a JSON array of file URLs, into a list of strings in array
 * order.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 文件上传结果解析类：服务器返回上传后的文件地址数组，顺序与上传的文件相同
 */
public class FileUploadParser {

    public List<String> parse(String json) throws JSONException {
        List<String> urls = new ArrayList<>();
        // Null, empty or whitespace-only input gives an empty list. Text that is not an array
        // throws JSONException from the constructor.
        if (json != null && !TextUtils.isEmpty(json.trim())) {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                urls.add(jsonArray.getString(i));
            }
        }
        return urls;
    }
}
