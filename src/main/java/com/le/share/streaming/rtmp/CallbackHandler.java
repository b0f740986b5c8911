package com.le.share.streaming.rtmp;

/** The publisher's settings that the encoders read back: the volume. */
final class CallbackHandler {
	float volume = 1.0f;

	CallbackHandler(RtmpPublisher publisher) {
	}
}
