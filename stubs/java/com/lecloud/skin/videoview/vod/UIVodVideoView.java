/*
 * Stand-in for the LeCloud player SDK (a renderer, not to be had): the members the app calls. It
 * takes the data source and reports the states the screens wait for; it draws no video.
 */
package com.lecloud.skin.videoview.vod;

import android.content.Context;
import android.os.Bundle;

import com.lecloud.sdk.surfaceview.ISurfaceView;
import com.lecloud.sdk.surfaceview.impl.BaseSurfaceView;
import com.lecloud.sdk.videoview.base.BaseMediaDataVideoView;

/**
 * The on-demand player with its skin; with auto-play it starts once prepared.
 */
public class UIVodVideoView extends BaseMediaDataVideoView {
    private final BaseSurfaceView surface;
    private boolean autoPlay;

    public UIVodVideoView(Context context) {
        super(context);
        surface = new BaseSurfaceView(context);
        addView(surface);
    }

    public void setVideoAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    protected void report(int event, Bundle bundle) {
        super.report(event, bundle);
        if (event == 208 && autoPlay) {
            onStart();
        }
    }

    public ISurfaceView getSurfaceView() {
        return surface;
    }
}
