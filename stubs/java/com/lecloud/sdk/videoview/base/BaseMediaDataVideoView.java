/*
 * Stand-in for the LeCloud player SDK (a renderer, not to be had): the members the app calls. It
 * takes the data source and reports the states the screens wait for; it draws no video.
 */
package com.lecloud.sdk.videoview.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lecloud.sdk.SdkInitializer;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;

import java.util.LinkedHashMap;

/**
 * Events: 208 prepared (after the data source and the rate choice), 210 the video's size, 202
 * played to the end (endOfVideo).
 */
public class BaseMediaDataVideoView extends FrameLayout implements IMediaDataVideoView {
    protected VideoViewListener listener;
    private Bundle source;
    private String rate;
    private boolean playing;

    public BaseMediaDataVideoView(Context context) {
        super(context);
    }

    @Override
    public void setVideoViewListener(VideoViewListener listener) {
        this.listener = listener;
    }

    /** The source the screen gave, with the rate it chose under "rate". */
    public Bundle getDataSource() {
        return source;
    }

    @Override
    public void setDataSource(Bundle source) {
        this.source = source;
        if (!SdkInitializer.isInitialized() || listener == null) {
            return;
        }
        LinkedHashMap<String, String> rates = new LinkedHashMap<String, String>();
        rates.put("21", "标清");
        rates.put("13", "高清");
        rates.put("22", "超清");
        rate = listener.onGetVideoRateList(rates);
        source.putString("rate", rate);
        report(208, new Bundle());
        Bundle size = new Bundle();
        size.putInt("width", 1280);
        size.putInt("height", 720);
        report(210, size);
    }

    protected void report(int event, Bundle bundle) {
        if (listener != null) {
            listener.onStateResult(event, bundle);
        }
    }

    /** The video has played to its end. */
    public void endOfVideo() {
        playing = false;
        report(202, new Bundle());
    }

    @Override
    public void onStart() {
        playing = source != null;
    }

    @Override
    public void onResume() {
        playing = source != null;
    }

    @Override
    public void onPause() {
        playing = false;
    }

    @Override
    public void onDestroy() {
        playing = false;
        source = null;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setCacheWatermark(int high, int low) {
    }

    @Override
    public void setMaxDelayTime(int time) {
    }

    @Override
    public void setCachePreSize(int size) {
    }

    @Override
    public void setCacheMaxSize(int size) {
    }
}
