/*
 * Converts dp sizes to whole pixels by the display density, with several alias methods that all
 * route to dp2px, and scales sp text sizes by the user's font scale.
 */
package com.zenvator.education.utils;

import android.content.Context;

/**
 * Converts dp to pixels by the screen's density.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** A text size in sp, scaled by the user's font scale against the screen density (for setTextSize). */
    public static float scaleTextSize(Context context, float sp) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Dividing scaledDensity by density leaves the font scale: at density 2 and scaledDensity
        // 2.6, 16 sp becomes 20.8.
        return sp * metrics.scaledDensity / metrics.density;
    }
}
