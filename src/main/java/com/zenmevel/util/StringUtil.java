/*
 * Validates phone numbers, rewrites a URL query parameter, parses string arrays to ints and joins
 * byte arrays.
 */
package com.zenmevel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * 是否是大陆手机号：11位，1开头，第二位3-9
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 替换url中参数name的值，url中没有该参数时追加到末尾。
     * 如 replaceUrlData("a.do?x=1&api_token=old", "api_token", "new") 得到 "a.do?x=1&api_token=new"
     */
    public static String replaceUrlData(String url, String name, String value) {
        // Pattern.quote makes the name literal, and the [?&] prefix stops "x_api_token" from
        // matching "api_token"; the value ends at the next & or #.
        Pattern pattern = Pattern.compile("([?&]" + Pattern.quote(name) + "=)[^&#]*");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            // Only the first match is replaced, and plain concatenation inserts value as given,
            // without treating $ as a group reference.
            return url.substring(0, matcher.start()) + matcher.group(1) + value + url.substring(matcher.end());
        }
        return url + (url.contains("?") ? "&" : "?") + name + "=" + value;
    }

    /**
     * 字符串数组转为int数组
     */
    public static int[] StringToInt(String[] arrs) {
        int[] ints = new int[arrs.length];
        for (int i = 0; i < arrs.length; i++) {
            // Whitespace around each entry is trimmed; an empty or non-numeric entry throws
            // NumberFormatException.
            ints[i] = Integer.parseInt(arrs[i].trim());
        }
        return ints;
    }

    /**
     * 拼接两个byte数组
     */
    public static byte[] addAll(byte[] array1, byte[] array2) {
        byte[] result = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }
}
