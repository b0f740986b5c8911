/*
 * Converts sizes written for the 720 x 1280 design into screen pixels using AutoLayoutConfig, and
 * applies that conversion to a view's layout size or text size.
 */
package com.zenvator.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvator.autolayout.config.AutoLayoutConfig;

/**
 * Scales design pixels to screen pixels: widths and general sizes by the screen width, heights by
 * the screen height.
 */
public class AutoLayoutHelper {

    public static int scale(int designSize) {
        AutoLayoutConfig config = AutoLayoutConfig.getInstance();
        // Multiplies before dividing so small sizes keep precision, and integer division
        // truncates. Example: on a 1080 px wide screen, 100 gives 100*1080/720 = 150 and 1 gives
        // 1. Very large products overflow the int range.
        return designSize * config.getScreenWidth() / config.getDesignWidth();
    }

    public static int adaptSize(int designSize) {
        return scale(designSize);
    }

    public static int scaleHeight(int designSize) {
        AutoLayoutConfig config = AutoLayoutConfig.getInstance();
        return designSize * config.getScreenHeight() / config.getDesignHeight();
    }

    /**
     * Scales the fixed width and height of an inflated view, given in design pixels.
     */
    public static void autoSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        // Only fixed positive sizes are scaled; 0, MATCH_PARENT and WRAP_CONTENT, which are
        // negative, stay as they are. Each call scales again, so call this once per view.
        if (params.width > 0) {
            params.width = scale(params.width);
        }
        if (params.height > 0) {
            params.height = scaleHeight(params.height);
        }
        // Setting the params back makes the view lay out with the new size.
        view.setLayoutParams(params);
    }

    /**
     * Scales a text size already set in design pixels.
     */
    public static void autoTextSize(TextView view) {
        // Reads the size in px, truncates it to an int and scales it by width; a second call would
        // scale an already scaled size.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale((int) view.getTextSize()));
    }
}
