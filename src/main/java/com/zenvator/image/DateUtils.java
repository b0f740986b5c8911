/*
 * Turns server times, given as millisecond strings or "yyyy-MM-dd HH:mm:ss" text, and RFC 1123
 * dates into epoch millis, and formats millis back into day, day-and-time and list-style relative
 * text. The string formatters all go through toMillis, which gives -1 for text it can't read; they
 * then return the input unchanged, or "" for null, instead of failing. Formatting and the local
 * parsers use the device's default time zone.
 */
package com.zenvator.image;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期的解析与显示. Server times are "yyyy-MM-dd HH:mm:ss" text or milliseconds; the IM engine's
 * are RFC 1123 dates.
 */
public class DateUtils {
    /**
     * Used by formatRelative to step from now back into yesterday.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * 当前时间的毫秒数字符串
     */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static String format(String pattern, long millis) {
        // A new SimpleDateFormat on each call, since its instances are not thread-safe to share.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static long parse(String pattern, String time, long defaultMillis) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return defaultMillis;
        }
    }

    /**
     * Millis of a "yyyy-MM-dd HH:mm:ss" time, or defaultMillis when it can't be read.
     */
    public static long parseMillis(String time, long defaultMillis) {
        return parse("yyyy-MM-dd HH:mm:ss", time, defaultMillis);
    }

    /**
     * Millis of a "yyyy-MM-dd" day, or defaultMillis when it can't be read.
     */
    public static long parseDayMillis(String day, long defaultMillis) {
        return parse("yyyy-MM-dd", day, defaultMillis);
    }

    /**
     * Millis of an RFC 1123 date ("Tue, 15 Dec 2026 06:30:00 GMT"), or defaultMillis.
     */
    public static long parseRfcMillis(String date, long defaultMillis) {
        try {
            // Locale.US lets English day and month names parse on any device; a zone name in the
            // text overrides the GMT default.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return defaultMillis;
        }
    }

    /**
     * Millis of a time given as milliseconds or as "yyyy-MM-dd HH:mm:ss" (or only the day); -1 when
     * it is neither.
     */
    private static long toMillis(String time) {
        if (time == null || time.isEmpty()) {
            return -1;
        }
        // Only digits means raw millis; otherwise the full pattern is tried first because it fails
        // on a bare day, which the day pattern then reads as local midnight.
        if (time.matches("\\d+")) {
            return Long.parseLong(time);
        }
        long millis = parseMillis(time, -1);
        return millis != -1 ? millis : parseDayMillis(time, -1);
    }

    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    public static String formatDate(String time) {
        long millis = toMillis(time);
        return millis == -1 ? (time == null ? "" : time) : formatDate(millis);
    }

    public static String formatDateTime(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    public static String formatDateTime(String time) {
        long millis = toMillis(time);
        return millis == -1 ? (time == null ? "" : time) : formatDateTime(millis);
    }

    /**
     * The key of a day in the schedule maps, "yyyy-MM-dd".
     */
    public static String formatDateKey(long millis) {
        return formatDate(millis);
    }

    /**
     * Compares year and day of year in the default time zone, so two times minutes apart across
     * local midnight count as different days.
     */
    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A time as a list shows it: today "HH:mm", yesterday "昨天", this year "MM-dd", else
     * "yyyy-MM-dd"; with time, the earlier days also show "HH:mm".
     */
    public static String formatRelative(long millis, boolean withTime) {
        long now = System.currentTimeMillis();
        // Built up front but not used for today, which always shows only HH:mm.
        String time = withTime ? " " + format("HH:mm", millis) : "";
        if (isSameDay(millis, now)) {
            return format("HH:mm", millis);
        }
        // Yesterday is the calendar day holding now minus 24 hours; at 09:00 anything from
        // yesterday's 00:00 to 23:59 matches.
        if (isSameDay(millis, now - DAY)) {
            return "昨天" + time;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Other days of the current year, later ones included, show MM-dd.
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return format("MM-dd", millis) + time;
        }
        return format("yyyy-MM-dd", millis) + time;
    }

    public static String formatRelative(String time, boolean withTime) {
        long millis = toMillis(time);
        return millis == -1 ? (time == null ? "" : time) : formatRelative(millis, withTime);
    }
}
