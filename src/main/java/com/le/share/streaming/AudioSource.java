package com.le.share.streaming;

/** An audio stream that sends nothing: the session's default when no encoder is asked for. */
public final class AudioSource extends VideoSource {

	@Override
	public void connect() {
		connected = true;
	}

	@Override
	public void disconnect() {
		connected = false;
	}
}
