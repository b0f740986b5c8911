/*
 * Stand-in for the LeCloud player SDK (a renderer, not to be had): the live player. It takes the
 * data source and reports the states the screens wait for; it draws no video.
 */
package com.lecloud.sdk.videoview.live;

import android.content.Context;

import com.lecloud.sdk.videoview.base.BaseMediaDataVideoView;

public class ActionLiveVideoView extends BaseMediaDataVideoView {

    public ActionLiveVideoView(Context context) {
        super(context);
        notice.setIsLive(true);
    }
}
