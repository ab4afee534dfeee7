/*
 * Wraps one private preferences file with typed put and get dispatch, removal and a key check;
 * each call fetches the preferences again from the Context.
 */
package com.zenmevel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类。值的类型由默认值（get）或写入的值（put）决定：
 * String、Integer、Long、Boolean、Float，全部存在同一个文件里。
 */
public class SPUtil {

    // 保存在手机里面的文件名
    public static final String FILE_NAME = "zenmevel_data";

    private SPUtil() {
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Any other type is stored as its toString text, e.g. Double 1.5 as "1.5"; a null
            // value passes null to putString, which removes the key.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A null or unsupported default reads a String with a null default; reading a key with a
        // getter of another type, e.g. an int stored by put read with default 0L, throws
        // ClassCastException.
        return sp.getString(key, null);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key) {
        return getSp(context).contains(key);
    }
}
