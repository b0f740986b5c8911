/*
 * Pads only single digits with a zero, so negative numbers stay as they are: -3 gives "-3" and 12
 * gives "12".
 */
package com.zenvator.utils;

public class NumberUtils {

    /**
     * 两位数字, 不足补0: 3 gives "03".
     */
    public static String formatTwoDigits(int value) {
        return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
    }
}
