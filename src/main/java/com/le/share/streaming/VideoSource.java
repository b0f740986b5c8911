package com.le.share.streaming;

import com.le.capture.CameraConfig;

/**
 * The session's audio stream. Its source type tells where video timestamps come from: 2, the
 * stream's clock.
 */
public abstract class VideoSource implements StreamConnection {
	protected AudioProfile audioProfile = AudioProfile.DEFAULT;
	protected int port;
	protected CameraConfig cameraConfig;
	protected boolean connected;

	/** Nothing is kept across the session's streams to bring up to date. */
	public static void update() {
	}

	public void setAudioProfile(AudioProfile audioProfile) {
		this.audioProfile = audioProfile;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setCameraConfig(CameraConfig cameraConfig) {
		this.cameraConfig = cameraConfig;
	}

	public void prepare() {
	}

	public int getSourceType() {
		return 1;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	public void release() {
		disconnect();
	}
}
