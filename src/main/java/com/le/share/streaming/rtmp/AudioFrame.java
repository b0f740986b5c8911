package com.le.share.streaming.rtmp;

/** An audio frame waiting in the send queue. */
final class AudioFrame {
	final byte[] data;
	final int size;
	final int timestamp;

	AudioFrame(RtmpPublisher publisher, byte[] data, int size, int timestamp) {
		this.data = java.util.Arrays.copyOf(data, size);
		this.size = size;
		this.timestamp = timestamp;
	}
}
