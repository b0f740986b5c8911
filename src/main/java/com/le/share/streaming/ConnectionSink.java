package com.le.share.streaming;

import android.content.Context;

/** The session's video stream. */
public abstract class ConnectionSink implements StreamConnection {
	protected VideoProfile videoProfile = VideoProfile.DEFAULT;
	protected int orientation;
	protected int port;
	protected Context context;
	protected boolean connected;

	/** Nothing is kept across the session's streams to bring up to date. */
	public static void update() {
	}

	public void setVideoProfile(VideoProfile videoProfile) {
		this.videoProfile = videoProfile;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void prepare() {
	}

	@Override
	public boolean isConnected() {
		return connected;
	}
}
