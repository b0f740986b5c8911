/*
 * Builds layout params for a player view: one sized to the screen's width at a given
 * width-to-height ratio, the other filling its parent.
 */
package com.zenvator.education.utils;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Layout params for the video players: the screen's width at an aspect ratio, or the whole screen.
 */
public class LayoutParamsHelper {

    public static ViewGroup.LayoutParams aspectRatioLayoutParams(Activity activity, int width, int height) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Multiplying before dividing keeps int precision: a 1080 px screen at 16:9 gives
        // 1080*9/16 = 607. width must not be 0.
        return new ViewGroup.LayoutParams(screenWidth, screenWidth * height / width);
    }

    public static ViewGroup.LayoutParams fullScreenLayoutParams(Activity activity) {
        // MATCH_PARENT fills the parent, so the full-screen size comes from the container, not
        // from the display metrics.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
