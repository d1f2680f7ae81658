/*
 * Date helpers built on SimpleDateFormat with Locale.CHINA: formatting milliseconds, parsing
 * strings to milliseconds, shifting today by a number of days, and labelling a time as today,
 * yesterday or a plain date. A new formatter is made on each call, so the methods share no state.
 */
package com.galvito.app_baselib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    public static final String formaterYMD = "yyyy-MM-dd";
    public static final String formaterYMD2 = "yyyy/MM/dd";
    public static final String formaterYMDHM = "yyyy-MM-dd HH:mm";
    public static final String formaterYMDHMS2 = "yyyy-MM-dd HH:mm:ss";
    public static final String formaterYMDHMS3 = "yyyy/MM/dd HH:mm";

    /**
     * 毫秒时间格式化，失败时返回 def
     */
    public static String getFormatedDate(long ms, String format, String def) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).format(new Date(ms));
        } catch (Exception e) {
            // An invalid pattern throws IllegalArgumentException from the SimpleDateFormat
            // constructor, and that exception lands here.
            return def;
        }
    }

    /**
     * 按 pattern 解析为毫秒；日期为空或不合格式时抛出异常
     */
    public static long stringToLong(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
    }

    /**
     * 距今 days 天的日期（负数为之前）
     */
    public static String getOldDate(int days, String format) {
        Calendar calendar = Calendar.getInstance();
        // add rolls the month and year over, so -1 on the first of January gives the last day of
        // December.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return getFormatedDate(calendar.getTimeInMillis(), format, "");
    }

    /**
     * 今天、昨天用文字表示，其他显示日期；mode 为 0 时带上时分
     */
    public static String getDescriptiveData(long ms, int mode) {
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(ms);
        String time = mode == 0 ? " " + getFormatedDate(ms, "HH:mm", "") : "";
        if (sameDay(today, date)) {
            return "今天" + time;
        }
        // today is moved back one day and reused as yesterday. Since sameDay compares year and day
        // of year, this also holds across a year boundary. For example, mode 0 and a time of 08:30
        // the previous day gives "昨天 08:30".
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (sameDay(today, date)) {
            return "昨天" + time;
        }
        return getFormatedDate(ms, formaterYMD, "") + time;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
