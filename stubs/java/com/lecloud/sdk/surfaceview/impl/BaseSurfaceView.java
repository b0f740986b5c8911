/*
 * Stand-in for the LeCloud player SDK (a renderer, not to be had): the members the app calls. It
 * takes the data source and reports the states the screens wait for; it draws no video.
 */
package com.lecloud.sdk.surfaceview.impl;

import android.content.Context;
import android.view.SurfaceView;

import com.lecloud.sdk.surfaceview.ISurfaceView;

public class BaseSurfaceView extends SurfaceView implements ISurfaceView {
    private int displayMode;
    private int videoWidth;
    private int videoHeight;

    public BaseSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }
}
