/*
 * Sends messages to android.util.Log under one fixed tag, at info, debug or error level, only
 * while the public isDebug switch is true.
 */
package com.zenmevel.util;

import android.util.Log;

/**
 * 日志工具类。只用 android.util.Log，不需要 Context，类初始化时也能调用。
 */
public class LogUtil {

    public static final String TAG = "zenmevel";

    // 是否输出日志
    public static boolean isDebug = true;

    private LogUtil() {
    }

    public static void i(String msg) {
        if (isDebug) {
            // String.valueOf lets a null msg print as "null".
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
