/*
 * Wraps one IRVideoTracker per context; startSession must run before onPlay or onEnd, because the
 * tracker ignores every action until a play record exists.
 */
package com.lecloud.sdk.api.irvideo;

import android.content.Context;

public class IRVideoSession{
	
	private IRVideoTracker tracker;

	public IRVideoSession (Context context){
		tracker = new IRVideoTracker(context);
	}
	
	public void onPlay(long videoLength,long playTime){
		tracker.trackAction("play",videoLength,playTime);
	}
	
	public void startSession(String videoId) {
		tracker.setVideoId(videoId);
		tracker.createPlayInfo();
	}

	public void onEnd(long videoLength,long playTime) {
		tracker.trackAction("end",videoLength,playTime);
	}
}
