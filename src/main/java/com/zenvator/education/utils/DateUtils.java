/*
 * Turns server time strings into display text by first stripping every non-digit, so plain and
 * separated forms are read alike. friendlyTimeFromString falls back to formatDateOnly whenever it
 * cannot give a relative time.
 */
package com.zenvator.education.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the server's times (digits yyyyMMddHHmmss, with or without separators).
 */
public class DateUtils {

    /** The day part as yyyy-MM-dd; a text without a whole day is returned as it is. */
    public static String formatDateOnly(String time) {
        // Removing non-digits gives a separated form and a plain one the same first eight digits,
        // which are split 4-2-2 below.
        String digits = time == null ? "" : time.replaceAll("\\D", "");
        if (digits.length() < 8) {
            return time == null ? "" : time;
        }
        return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8);
    }

    /** "刚刚", minutes or hours ago within a day, else the day. */
    public static String friendlyTimeFromString(String time) {
        String digits = time == null ? "" : time.replaceAll("\\D", "");
        if (digits.length() < 12) {
            return formatDateOnly(time);
        }
        Date date;
        try {
            // Only the first twelve digits, down to the minute, are parsed, in the device's
            // default time zone; seconds are ignored.
            date = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).parse(digits.substring(0, 12));
        } catch (ParseException e) {
            return formatDateOnly(time);
        }
        // Integer division truncates, so 59.9 minutes counts as 59, and a time ahead of the clock
        // gives zero or less and shows 刚刚.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            // Hours are truncated as well, so 150 minutes shows 2小时前; from 1440 minutes on, the
            // day is shown instead.
            return minutes / 60 + "小时前";
        }
        return formatDateOnly(time);
    }
}
