/*
 * Static date and time helpers: converting between millisecond times and formatted strings,
 * reformatting date strings, age, days in a month, today's and yesterday's midnight, same-day and
 * same-month checks, and "HH:mm" time-window tests. Calendar-based methods use the device's
 * default time zone. Each formatting call builds its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package com.zenmevel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tools.GetAgeFromBirthday;

/**
 * 日期工具类
 */
public class DateUtil {

    // 一天的毫秒数
    public static final long dayLength = 24 * 60 * 60 * 1000L;

    private DateUtil() {
    }

    /**
     * 毫秒转为指定格式的字符串
     */
    public static String longToString(long time, String formatType) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe and a shared
        // instance could corrupt results when used concurrently.
        SimpleDateFormat format = new SimpleDateFormat(formatType, Locale.CHINA);
        return format.format(new Date(time));
    }

    /**
     * 生日转为指定格式的字符串。生日一律以毫秒存储（服务器、日期选择器、身份证号），
     * 1966至1973年间的生日不足1e11毫秒，所以不能按大小当作秒。
     */
    public static String longToString1000(long time, String formatType) {
        // Treats the value as milliseconds with no scaling. The existing note explains why no
        // seconds-versus-millis guess is made.
        return longToString(time, formatType);
    }

    /**
     * 指定格式的字符串转为毫秒，解析失败返回0
     */
    public static long stringToLong(String strTime, String formatType) {
        SimpleDateFormat format = new SimpleDateFormat(formatType, Locale.CHINA);
        try {
            // On failure it returns 0, which is also the epoch instant. Callers cannot tell a
            // failed parse from a real time of 0.
            return format.parse(strTime).getTime();
        } catch (ParseException e) {
            LogUtil.e("stringToLong-->" + strTime + "--" + e);
            return 0;
        }
    }

    /**
     * 日期字符串换格式，如 "1990-01-01" (yyyy-MM-dd) 转为 "1990年01月01日" (yyyy年MM月dd日)。
     * 解析失败时原样返回。
     */
    public static String getformatType(String date, String fromType, String toType) {
        SimpleDateFormat from = new SimpleDateFormat(fromType, Locale.CHINA);
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range date rolls over instead
            // of failing. For example, "1990-13-01" with yyyy-MM-dd becomes 1991-01-01.
            Date d = from.parse(date);
            return new SimpleDateFormat(toType, Locale.CHINA).format(d);
        } catch (ParseException e) {
            LogUtil.e("getformatType-->" + date + "--" + e);
            return date;
        }
    }

    /**
     * 根据生日（毫秒）计算周岁
     */
    public static int getAge(long birthday) {
        // The millisecond birthday is wrapped in a Date and the age calculation is left to
        // GetAgeFromBirthday.
        return GetAgeFromBirthday.getAge(new Date(birthday));
    }

    /**
     * 某时间所在月份的天数
     */
    public static int getDaysByTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // getActualMaximum gives the real length of that month. For a time in February 2020 it
        // returns 29.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 两个时间（毫秒）之间的秒数
     */
    public static long getTimeLength(long startTime, long endTime) {
        // Integer division truncates. Trace: 1999 ms gives 1, and an end before the start gives a
        // negative count.
        return (endTime - startTime) / 1000;
    }

    /**
     * 今天的日期，如 20191125
     */
    public static String getTodayDate() {
        // Formats in the device's default time zone.
        return longToString(System.currentTimeMillis(), "yyyyMMdd");
    }

    /**
     * 今天0点的毫秒数
     */
    public static long getTodayZero() {
        Calendar calendar = Calendar.getInstance();
        // Clears every field below the day, so the result is the start of today in the default
        // zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 昨天0点的毫秒数
     */
    public static long getYesterdayZero() {
        // Subtracts exactly one day's length (dayLength) from today's midnight.
        return getTodayZero() - dayLength;
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Year and day-of-year are compared together, so 1 March in different years does not
        // match.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMouth(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Compares year and month in the default zone. The method name is kept as it stands.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    /**
     * 当前时间是否在时间段内
     *
     * @param curTime 当前时间 "HH:mm"
     * @param times   时间段 "8:00-12:00"，结束时间可以是 "24:00"；包含开始，不包含结束
     */
    public static boolean isInTime(String curTime, String times) {
        // The range must contain one "-". Trace: "8:00-12:00" gives 480 <= cur < 720. An end of
        // "24:00" gives 1440, which includes 23:59. A range whose end is earlier than its start,
        // such as "22:00-6:00", matches no time.
        String[] range = times.split("-");
        int cur = toMinutes(curTime);
        return cur >= toMinutes(range[0]) && cur < toMinutes(range[1]);
    }

    /**
     * 当前时间是否在任意一个时间段内
     */
    public static boolean isInTimes(String curTime, String... times) {
        // With no ranges given, the loop does not run and the result is false.
        for (String time : times) {
            if (isInTime(curTime, time)) {
                return true;
            }
        }
        return false;
    }

    // "H:mm" 转为当天的分钟数
    private static int toMinutes(String time) {
        String[] hm = time.trim().split(":");
        // "8:05" gives 8*60 + 5 = 485. Input without a ":" or with non-numeric parts throws
        // instead of returning a value.
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }
}
