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
import com.lecloud.sdk.api.irvideo.IRVideoSession;
import com.lecloud.sdk.api.report.PlayerStatsReporter;
import com.lecloud.sdk.api.report.StatsReporter;
import com.lecloud.sdk.utils.NetworkUtils;
import com.lecloud.skin.ui.view.VideoLoading;
import com.lecloud.skin.ui.view.VideoNoticeView;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;

import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Events: 208 prepared (after the data source and the rate choice), 210 the video's size, 202
 * played to the end (endOfVideo), 206 with status and error code 500004 when there is no network. The skin's
 * loading overlay shows until prepared and its notice takes each event; the play is reported to
 * the statistics service and the play tracker.
 */
public class BaseMediaDataVideoView extends FrameLayout implements IMediaDataVideoView, StatsReporter.Player {
    protected VideoViewListener listener;
    private Bundle source;
    private String rate;
    private boolean playing;
    private long startedAt;
    private long position;
    protected final VideoLoading loading;
    protected final VideoNoticeView notice;
    private final PlayerStatsReporter stats;
    private final IRVideoSession tracking;

    public BaseMediaDataVideoView(Context context) {
        super(context);
        loading = new VideoLoading(context);
        notice = new VideoNoticeView(context);
        addView(loading);
        addView(notice);
        loading.hide();
        notice.setVisibility(GONE);
        notice.setRePlayListener(new VideoNoticeView.ReplayListener() {
            @Override
            public void onReplay() {
                setDataSource(source);
            }
        });
        stats = new PlayerStatsReporter(context);
        stats.setPlayer(this);
        tracking = new IRVideoSession(context);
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
        loading.showStartLoading();
        if (!NetworkUtils.hasConnect(getContext())) {
            Bundle error = new Bundle();
            error.putInt("status_code", 500004);
            error.putString("ec", "500004");
            report(206, error);
            return;
        }
        stats.reset();
        stats.setUuid(UUID.randomUUID().toString());
        stats.reportInit(null);
        tracking.startSession(source.getString("vuid", source.getString("actionId")));
        position = 0;
        // The rate list is always these three entries, whatever the source; a real player offers
        // the rates its stream has.
        LinkedHashMap<String, String> rates = new LinkedHashMap<String, String>();
        rates.put("21", "标清");
        rates.put("13", "高清");
        rates.put("22", "超清");
        rate = listener.onGetVideoRateList(rates);
        source.putString("rate", rate);
        report(208, new Bundle());
        // The size reported with 210 is always 1280 by 720 here, whatever the source, where a real
        // player reports the size of the stream it decodes.
        Bundle size = new Bundle();
        size.putInt("width", 1280);
        size.putInt("height", 720);
        report(210, size);
    }

    protected void report(int event, Bundle bundle) {
        if (event == 208) {
            loading.hide();
        }
        notice.processPlayerState(event, bundle);
        if (listener != null) {
            listener.onStateResult(event, bundle);
        }
    }

    /** The video has played to its end. */
    public void endOfVideo() {
        onPause();
        tracking.onEnd(position, position);
        stats.setAction("end");
        stats.reportAc();
        report(202, new Bundle());
    }

    @Override
    public void onStart() {
        onResume();
    }

    @Override
    public void onResume() {
        if (playing || source == null || notice.getVisibility() == VISIBLE) {
            return;
        }
        playing = true;
        startedAt = System.currentTimeMillis() - position;
        if (position == 0) {
            stats.reportPlayStart();
        }
        tracking.onPlay(0, position);
    }

    @Override
    public void onPause() {
        position = getPlayPosition();
        playing = false;
    }

    @Override
    public boolean getIsThirdUrlPlay() {
        return false;
    }

    @Override
    public long getPlayPosition() {
        // Nothing is decoded, so the position is wall-clock time since play began, with paused
        // time left out, rather than the place a real player has reached in the media.
        return playing ? System.currentTimeMillis() - startedAt : position;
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
