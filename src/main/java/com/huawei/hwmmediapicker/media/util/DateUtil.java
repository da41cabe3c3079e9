/*
 * Formats a millisecond count as a duration string such as mm:ss by treating it as a time since
 * the epoch in GMT, so no local zone offset shifts the result. One DateFormat per pattern is
 * cached in a static map and reused on later calls.
 */
package com.huawei.hwmmediapicker.media.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 常用的时间工具类
 */
@SuppressWarnings("unused")
public final class DateUtil {

    /**
     * 时间格式: mm:ss
     */
    public static final String FMT_MS = "mm:ss";

    /**
     * 时间格式与{@link DateFormat}的映射
     */
    private static Map<String, DateFormat> sFormatAndDateFormat = new HashMap<>();

    /**
     * 格式化指定的时间
     *
     * @param millIs 指定的时间
     * @param fmt    格式
     * @return 格式化后的时间
     */
    public static String formatMillisInterval(long millIs, String fmt) {
        // Example: 125000 ms with FMT_MS gives "02:05"; 3725000 ms also gives "02:05", because mm
        // shows only the minutes within the hour.
        DateFormat dateFormat = checkDateFormat(fmt);
        // 设置时区为GMT+00:00
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        Date date = new Date(millIs);
        return dateFormat.format(date);
    }

    /**
     * 当前{@link DateFormat}缓存中是否拥有该指定格式，若没有就创建一个新的并缓存
     *
     * @param formatStr 指定格式
     * @return {@link DateFormat}
     */
    private static DateFormat checkDateFormat(String formatStr) {
        // The first call for a pattern creates an English-locale formatter and stores it, and
        // later calls return that same instance.
        DateFormat dateFormat = sFormatAndDateFormat.get(formatStr);
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(formatStr, Locale.ENGLISH);
            sFormatAndDateFormat.put(formatStr, dateFormat);
        }

        return dateFormat;
    }

}
