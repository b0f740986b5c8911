package com.le.share.streaming;

/** The audio stream's sample rate and bitrate. */
public final class AudioProfile {
	public static final AudioProfile DEFAULT = new AudioProfile(44100, 64000);

	public final int sampleRate;
	public final int bitrate;

	public AudioProfile(int sampleRate, int bitrate) {
		this.sampleRate = sampleRate;
		this.bitrate = bitrate;
	}

	public AudioProfile copy() {
		return new AudioProfile(sampleRate, bitrate);
	}
}
