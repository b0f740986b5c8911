/*
 * Static helpers for parsing numbers with a fallback, zero-padded formatting, a gender label, and
 * scaling sizes through AutoLayoutHelper.
 */
package com.zenvator.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.library.R;

import java.text.DecimalFormat;

public class ValueHelper {

    /**
     * 随机请求id
     */
    public static String randomRequestId() {
        // Gives "req" followed by a number from 0 to 9999 with no padding, e.g. req42. Ids can
        // repeat between requests.
        return "req" + (int)(Math.random() * 10000);
    }

    /**
     * Empty or null text and unparseable text both return defaultValue, and only the parse failure
     * is logged. For example, "12" gives 12 and "1.5" gives the default.
     */
    public static int parseIntOrDefault(String text, int defaultValue) {
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        } else {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                Logger.logException(e);
            }
        }
        return defaultValue;
    }

    public static float parseFloatOrDefault(String text, float defaultValue) {
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        } else {
            try {
                return Float.parseFloat(text);
            } catch (NumberFormatException e) {
                Logger.logException(e);
            }
        }
        return defaultValue;
    }

    public static String formatTwoDigits(int value) {
        // Pattern #00 pads to at least two digits: 5 gives "05" and 123 gives "123".
        DecimalFormat df = new DecimalFormat("#00");
        return df.format(value);
    }

    /**
     * 性别
     */
    public static String genderLabel(Context context, String sex) {
        String label = "";
        // Only "0" and "1" map to labels. Any other value, including null, gives an empty string.
        if ("0".equals(sex)) {
            label = context.getString(R.string.yb_women);
        } else if ("1".equals(sex)) {
            label = context.getString(R.string.yb_man);
        }
        return label;
    }

    public static void setAutoTextSize(TextView textView, int textSize) {
        // A null view is ignored.
        if (textView != null) {
            int scale = AutoLayoutHelper.scale(textSize);
            // The scaled value is applied in raw pixels, so TextView adds no sp scaling on top of
            // it.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
        }

    }

    /**
     * 大小转换
     */
    public static int scaleSize (int size) {
        return AutoLayoutHelper.scale(size);
    }
}
