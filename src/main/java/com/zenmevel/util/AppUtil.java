/*
 * Static helpers used across the app. They cover network state, the app's own version info and
 * version comparison, dp/sp to pixel conversion, screen brightness, keyboard hiding, masking of id
 * and phone numbers, and checks for whether the app is in the foreground or a given service is
 * running. isServiceWork is the entry point the guard service uses, and it delegates to
 * isServiceRunning. The version getters share one PackageManager lookup that returns null on
 * failure; each getter maps that null to a neutral value.
 */
package com.zenmevel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenmevel.app.MyApplication;
import com.zenmevel.constant.AppConstant;

import java.util.Arrays;
import java.util.List;

/**
 * app相关工具类
 */
public class AppUtil {

    private AppUtil() {
    }

    /**
     * 检查网络是否可用
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and that case counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which also counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Returns null when the package cannot be found, after logging. Every caller here checks for
     * that null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getPackageInfo-->" + e);
            return null;
        }
    }

    /**
     * 当前版本名称，如 "2.3.2"
     */
    public static String getCurrentVersionName() {
        // Uses the application context, so it can be called without an Activity. On lookup failure
        // it returns "" rather than null.
        PackageInfo info = getPackageInfo(MyApplication.getApplication());
        return info == null ? "" : info.versionName;
    }

    /**
     * 当前版本号
     */
    public static int getCurrentVersionCode() {
        return getCurrentVersionCode(MyApplication.getApplication());
    }

    public static int getCurrentVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // On lookup failure it returns 0.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 比较版本号，如 "2.3.10" 与 "2.3.2"：前者新返回正数，相同返回0，前者旧返回负数。
     * null 当作最旧的版本。
     */
    public static int compareVersion(String version1, String version2) {
        // Counts null as lower than any string. Trace: (null, "1.0") gives 0 - 1 = -1, ("1.0",
        // null) gives 1 - 0 = 1, and (null, null) gives 0.
        if (version1 == null || version2 == null) {
            return (version1 == null ? 0 : 1) - (version2 == null ? 0 : 1);
        }
        // The dot is escaped because split takes a regex, in which an unescaped "." matches any
        // character.
        String[] v1 = version1.trim().split("\\.");
        String[] v2 = version2.trim().split("\\.");
        // Loops over the longer array. A missing part counts as 0, so "2.3" and "2.3.0" compare
        // equal.
        int length = Math.max(v1.length, v2.length);
        for (int i = 0; i < length; i++) {
            int n1 = i < v1.length ? parseVersionPart(v1[i]) : 0;
            int n2 = i < v2.length ? parseVersionPart(v2[i]) : 0;
            // Parts are compared as numbers, not text. Trace "2.3.10" vs "2.3.2": 2=2, 3=3, then
            // 10>2, so the result is 1. The first differing part decides, and the result is only
            // ever -1, 0 or 1.
            if (n1 != n2) {
                return n1 > n2 ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * A part that is not a plain integer, such as "beta", counts as 0 instead of throwing.
     */
    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. Trace:
        // 3dp at density 1.5 is 4.5, plus 0.5 is 5.0, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // Same rounding, but with scaledDensity, which also reflects the user's font size setting.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 是否有SD卡
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 设置当前窗口亮度 0-255
     */
    public static void setLight(Activity context, int brightness) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // The value is applied to this window's attributes only, not to the system brightness
        // setting.
        lp.screenBrightness = brightness / AppConstant.LIGHT;
        context.getWindow().setAttributes(lp);
    }

    /**
     * 关闭软键盘
     */
    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view still supplies a window token for the hide
            // request.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard without restricting how it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 关闭输入框的软键盘
     */
    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏身份证中间部分，如 3101**********1234
     */
    public static String hideId(String id) {
        // Values of 8 characters or fewer, and null, are returned unchanged, because there is no
        // middle left to mask.
        if (id == null || id.length() <= 8) {
            return id;
        }
        // Keeps the first 4 and last 4 characters and stars everything between. An 18-character id
        // gets 18 - 8 = 10 stars.
        return id.substring(0, 4) + stars(id.length() - 8) + id.substring(id.length() - 4);
    }

    /**
     * 隐藏手机号中间四位，如 138****1234
     */
    public static String hidePhoneNum(String phone) {
        // Null and values shorter than 11 characters are returned unmasked.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Replaces indexes 3 to 6 with four stars and keeps the rest from index 7. An 11-digit
        // number ends with its last 4 digits; longer input keeps everything after index 6.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static String stars(int num) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < num; i++) {
            sb.append("*");
        }
        return sb.toString();
    }

    public static boolean isArrayEquals(int[] a, int[] b) {
        // Arrays.equals is true when both are null, or when both have the same length and equal
        // elements in order.
        return Arrays.equals(a, b);
    }

    /**
     * app是否在前台
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Can return null, which is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly after the package is checked, so other processes of
            // the app are ignored. The first match decides.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // Returns false when the app's own process is not in the list.
        return false;
    }

    /**
     * 服务是否在运行
     *
     * @param className 服务的完整类名，如 com.zenmevel.service.BandServer
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the cap on how many running services are returned.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Needs an exact match on the fully qualified class name; a simple name such as
            // "BandServer" never matches.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 服务是否在工作，守护服务轮询时使用
     */
    public static boolean isServiceWork(Context context, String className) {
        // Behaves the same as isServiceRunning; it is the name the guard service calls.
        return isServiceRunning(context, className);
    }
}
