package com.le.share.streaming;

/** The video stream's frame size, rate and bitrate. */
public final class VideoProfile {
	public static final VideoProfile DEFAULT = new VideoProfile(640, 480, 15, 500000);

	public final int width;
	public final int height;
	public final int framerate;
	public final int bitrate;

	public VideoProfile(int width, int height, int framerate, int bitrate) {
		this.width = width;
		this.height = height;
		this.framerate = framerate;
		this.bitrate = bitrate;
	}

	public VideoProfile copy() {
		return new VideoProfile(width, height, framerate, bitrate);
	}
}
