/*
 * Turns timestamps, either "yyyy-MM-dd HH:mm:ss" text or unix seconds, into display text. toDate
 * parses both forms, and friendly_time compares local calendar days through startOfDay before
 * choosing a relative phrase, while within24Hours uses a rolling 24-hour window.
 */
package com.ixtanix.library.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    /** Parses "yyyy-MM-dd HH:mm:ss" or unix seconds; null when neither. */
    private static Date toDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        // Text made only of digits is read as unix seconds and scaled to milliseconds.
        if (TextUtils.isDigitsOnly(time)) {
            return new Date(Long.parseLong(time) * 1000);
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Local midnight of the day that contains millis.
     */
    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static String friendly_time(String time) {
        Date date = toDate(time);
        if (date == null) {
            // Text that cannot be parsed is returned unchanged, and null becomes empty.
            return time == null ? "" : time;
        }
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        // Counts calendar days between the two midnights and rounds because a daylight-saving day
        // lasts 23 or 25 hours; e.g. 23:50 yesterday against 00:10 today gives 1 and "昨天" though
        // only 20 minutes passed.
        int days = (int) Math.round((startOfDay(now) - startOfDay(date.getTime())) / (24.0 * HOUR));
        if (days == 0) {
            // A time later today gives a negative diff and so also shows "刚刚".
            if (diff < 60000L) {
                return "刚刚";
            }
            // Whole minutes under an hour, else whole hours; e.g. 150 minutes gives 2 and "2小时前".
            return diff < HOUR ? diff / 60000L + "分钟前" : diff / HOUR + "小时前";
        } else if (days == 1) {
            return "昨天";
        } else if (days == 2) {
            return "前天";
        } else if (days > 2 && days <= 10) {
            return days + "天前";
        }
        // Reached for more than 10 days ago and for any earlier day in the future, which gives a
        // negative days.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public static boolean within24Hours(String time) {
        Date date = toDate(time);
        // Rolling window from now, not calendar days; unparseable input gives false.
        return date != null && System.currentTimeMillis() - date.getTime() < 24 * HOUR;
    }

    /** Formats unix seconds as "yyyy-MM-dd HH:mm". */
    public static String timestamp2String(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
