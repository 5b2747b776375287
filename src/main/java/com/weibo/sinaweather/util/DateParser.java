/*
 * Parses timestamps like "Thu May 03 09:50:00 +0800 2012" into epoch milliseconds.
 */
package com.weibo.sinaweather.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Locale;

/**
 * 时间戳解析。
 */
public final class DateParser {

    /**
     * 将“Fri Apr 01 09:41:01 +0800 2011”格式的时间戳变成milliseconds，为空或无法解析时返回当前时间。
     *
     * @param s Thu May 03 09:50:00 +0800 2012
     * @return 毫秒
     */
    public static long parseTime(String s) {
        // A new formatter is built on each call, so no SimpleDateFormat is shared between threads.
        // Locale.US keeps English day and month names parseable whatever the device locale is.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        if (TextUtils.isEmpty(s)) {
            return System.currentTimeMillis();
        }
        try {
            java.util.Date d = sdf.parse(s);
            return d.getTime();
        } catch (ParseException e) {
            // Unparseable input also yields the current time, so callers cannot tell a bad
            // timestamp from one that is current.
            return System.currentTimeMillis();
        }
    }
}
