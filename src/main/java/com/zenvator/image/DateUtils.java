package com.zenvator.image;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /**
     * 当前时间的毫秒数字符串
     */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Millis of a "yyyy-MM-dd HH:mm:ss" time, or defaultMillis when it can't be read.
     */
    public static long parseMillis(String time, long defaultMillis) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return defaultMillis;
        }
    }
}
