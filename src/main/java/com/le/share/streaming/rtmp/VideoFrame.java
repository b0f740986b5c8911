package com.le.share.streaming.rtmp;

/** A video frame waiting in the send queue. */
final class VideoFrame {
	final byte[] data;
	final int size;
	final boolean keyFrame;
	final int timestamp;

	VideoFrame(RtmpPublisher publisher, byte[] data, int size, boolean keyFrame, int timestamp) {
		this.data = java.util.Arrays.copyOf(data, size);
		this.size = size;
		this.keyFrame = keyFrame;
		this.timestamp = timestamp;
	}
}
