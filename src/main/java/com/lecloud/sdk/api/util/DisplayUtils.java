/*
 * Returns the display size in pixels as a (width, height) pair. From API 17 it uses
 * Display.getRealMetrics, which reports the full display. On older versions it tries the
 * getRawWidth and getRawHeight methods through reflection. If that fails, it falls back to the
 * app's DisplayMetrics.
 */
package com.lecloud.sdk.api.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getRealScreenSize(context);
        } else {
            return getScreenSizeLegacy(context);
        }
    }

    private static Pair<Integer, Integer> getScreenSizeLegacy(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Looked up by reflection because these methods are not in the public API on older
            // versions; any failure here, such as a missing method, access error or bad cast,
            // drops through to the fallback below.
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            Integer realWidth = (Integer) mGetRawW.invoke(display);
            Integer realHeight = (Integer) mGetRawH.invoke(display);
            return new Pair<>(realWidth, realHeight);
        } catch (Exception ignored) {}
        // The fallback DisplayMetrics describe the area available to the app and can be smaller
        // than the real screen.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new Pair<>(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Pair<Integer, Integer> getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics fills in the full display size without subtracting areas used by system
        // decorations.
        display.getRealMetrics(displayMetrics);
        return new Pair<>(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
}
