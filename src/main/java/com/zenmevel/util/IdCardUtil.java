/*
 * Checks mainland identity numbers of 15 or 18 characters by digit pattern, a real past birth date
 * and, for 18 characters, the weighted check character, and extracts the birth date; the date is
 * positions 6-11 with a "19" prefix for 15 digits and positions 6-13 otherwise.
 */
package com.zenmevel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证工具类（中国大陆居民身份证，15位和18位）
 */
public class IdCardUtil {

    // 18位身份证前17位的加权因子
    private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 校验码，下标为加权和除以11的余数（ISO 7064 MOD 11-2）
    private static final char[] VERIFY_CODE = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IdCardUtil() {
    }

    /**
     * 验证15位或18位身份证：地区码、出生日期，18位还要验证校验码
     */
    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        idcard = idcard.trim();
        if (idcard.length() == 15) {
            return idcard.matches("^[1-9]\\d{14}$") && isValidDate("19" + idcard.substring(6, 12));
        }
        if (idcard.length() == 18) {
            if (!idcard.matches("^[1-9]\\d{16}[0-9Xx]$") || !isValidDate(idcard.substring(6, 14))) {
                return false;
            }
            // A lowercase x is accepted by upper-casing it before comparing with the computed
            // code.
            return Character.toUpperCase(idcard.charAt(17)) == getVerifyCode(idcard.substring(0, 17));
        }
        return false;
    }

    /**
     * 身份证中的出生日期（当天0点的毫秒数）
     */
    public static long getBirthday(String idcard) {
        // Nothing is validated here: a null id throws on trim, and an id shorter than 14
        // characters throws from substring.
        return DateUtil.stringToLong(getBirthdayString(idcard.trim()), "yyyyMMdd");
    }

    // 出生日期 yyyyMMdd，15位身份证补 "19"
    private static String getBirthdayString(String idcard) {
        if (idcard.length() == 15) {
            return "19" + idcard.substring(6, 12);
        }
        return idcard.substring(6, 14);
    }

    // 18位身份证的校验码
    private static char getVerifyCode(String id17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id17.charAt(i) - '0') * POWER[i];
        }
        // Example: a 1 followed by sixteen zeros weighs 1*7 = 7, and 7 % 11 = 7 gives '5'; a
        // remainder of 2 gives 'X'.
        return VERIFY_CODE[sum % 11];
    }

    // yyyyMMdd 是否是真实存在且不晚于今天的日期
    private static boolean isValidDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates such as 19990230 instead of rolling them
        // into March.
        format.setLenient(false);
        try {
            Date d = format.parse(date);
            return d.getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
