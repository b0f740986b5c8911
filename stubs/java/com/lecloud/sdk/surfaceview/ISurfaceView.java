/*
 * Stand-in for the LeCloud player SDK (a renderer, not to be had): the members the app calls. It
 * takes the data source and reports the states the screens wait for; it draws no video.
 */
package com.lecloud.sdk.surfaceview;

public interface ISurfaceView {
    void setDisplayMode(int mode);

    void onVideoSizeChanged(int width, int height);
}
