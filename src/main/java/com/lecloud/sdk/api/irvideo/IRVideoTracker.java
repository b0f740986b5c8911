/*
 * Keeps one video's play record and passes play and end events on to the IRVideo SDK, which is
 * initialised each time a tracker is built. setVideoId must come before createPlayInfo, which
 * copies the id into a fresh record. trackAction updates that record in place and only then
 * notifies the SDK.
 */
package com.lecloud.sdk.api.irvideo;

import android.content.Context;

import cn.com.iresearch.vvtracker.IRVideo;
import cn.com.iresearch.vvtracker.dao.VideoPlayInfo;

public class IRVideoTracker {

	private final Context context;
	private String videoId;
	private VideoPlayInfo playInfo;

	public IRVideoTracker(Context context) {
		this.context = context;
		IRVideo.getInstance().init(this.context, "YOUR_IRVIDEO_UA_ID");
	}

	/**
	 * 构造播放信息
	 */
	public VideoPlayInfo createPlayInfo() {
		playInfo = new VideoPlayInfo();
		playInfo.setVideoID(videoId);
		playInfo.setCustomVal("examplevideo");
		playInfo.setAction("init");
		return playInfo;
	}

	/**
	 * 设置视频id
	 */
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	/**
	 * 追踪播放动作
	 */
	public void trackAction(String action,long videoLength,long playTime) {
		// Before createPlayInfo has run there is no record, so any action is dropped without an
		// error.
		if(playInfo == null){
			return;
		}
		try {
			playInfo.setAction(action);
			playInfo.setVideoLength(videoLength);
			playInfo.setPlayTime(playTime);
			// Only "play" and "end" reach the SDK, but any other action still overwrites the
			// record's action, length and time fields.
			if(action.equals("play")) {
				IRVideo.getInstance().videoPlay(context);
			} else if(action.equals("end")) {
				IRVideo.getInstance().videoEnd(context);
			}
		} catch(Exception e) {

		}
	}
}
