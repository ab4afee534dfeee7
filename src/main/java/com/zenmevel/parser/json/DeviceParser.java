/*
 * Turns a JSON array of device objects into a list of Device, one per element, in array order.
 * Each known key that is present and not JSON null is copied onto the new Device. Malformed input
 * propagates a JSONException to the caller.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.Device;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定设备列表解析类
 */
public class DeviceParser {
    /**
     * Key names as they appear in each JSON object of the array.
     */
    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICE_NAME = "deviceName";
    public static final String DEVICE_TYPE = "deviceType";

    /**
     * 解析设备列表（顺序不变）。空字符串返回空列表。
     */
    public ArrayList<Device> parse(String json) throws JSONException {
        ArrayList<Device> list = new ArrayList<>();
        // Null, empty or whitespace-only input returns an empty list without parsing. For example
        // "  " gives [].
        if (json != null && !TextUtils.isEmpty(json.trim())) {
            // Text that is not a JSON array makes the constructor throw JSONException, which
            // escapes this method.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Throws JSONException if an element is not a JSON object. Devices already added
                // are then lost, because nothing is returned.
                JSONObject it = jsonArray.getJSONObject(i);
                Device device = new Device();
                // A key that is missing or holds JSON null leaves that Device field at whatever
                // Device initialises it to.
                if (it.has(DEVICE_ID) && !it.isNull(DEVICE_ID))
                    device.setDeviceId(it.getString(DEVICE_ID));
                if (it.has(DEVICE_NAME) && !it.isNull(DEVICE_NAME))
                    device.setDeviceName(it.getString(DEVICE_NAME));
                // getInt also accepts a numeric string such as "2" by coercing it, and throws
                // JSONException for a value that cannot be read as an int.
                if (it.has(DEVICE_TYPE) && !it.isNull(DEVICE_TYPE))
                    device.setType(it.getInt(DEVICE_TYPE));
                list.add(device);
            }
        }
        return list;
    }
}
