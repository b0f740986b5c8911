package com.le.share.streaming.rtmp;

/** A send queue purged: how many frames and bytes it held, and how late its head was. */
final class RtmpEvent {
	final int frameCount;
	final long byteCount;
	final int delay;

	RtmpEvent(RtmpPublisher publisher, int frameCount, long byteCount, int delay) {
		this.frameCount = frameCount;
		this.byteCount = byteCount;
		this.delay = delay;
	}
}
