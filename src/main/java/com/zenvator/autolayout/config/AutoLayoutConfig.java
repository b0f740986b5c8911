/*
 * Single shared holder of the design and screen sizes that AutoLayoutHelper uses. The design size
 * stays 720 x 1280. init replaces the screen size with the display's size in pixels.
 */
package com.zenvator.autolayout.config;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Design size and screen size that the auto layout scales between. The design is 720 x 1280 px.
 */
public class AutoLayoutConfig {
    private static final AutoLayoutConfig instance = new AutoLayoutConfig();
    private int designWidth = 720;
    private int designHeight = 1280;
    /**
     * The defaults equal the design size, so until init runs every scaled size comes back
     * unchanged.
     */
    private int screenWidth = 720;
    private int screenHeight = 1280;

    public static AutoLayoutConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Display metrics follow the current orientation, so a call made in landscape stores the
        // larger side as the width.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getDesignWidth() {
        return designWidth;
    }

    public int getDesignHeight() {
        return designHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
