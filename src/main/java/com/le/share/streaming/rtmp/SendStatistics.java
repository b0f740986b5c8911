package com.le.share.streaming.rtmp;

/** What the publisher sent since the last reset: frames, bytes, rejected frames, last timestamps. */
final class SendStatistics {
	private long frames;
	private long bytes;
	private long rejected;
	private long lastTimestamp;
	private long lastVideoTimestamp;

	synchronized void reset() {
		frames = 0;
		bytes = 0;
		rejected = 0;
		lastTimestamp = 0;
		lastVideoTimestamp = 0;
	}

	synchronized void recordRejected() {
		rejected++;
	}

	synchronized void recordSent(int len, long timestamp) {
		frames++;
		bytes += len;
		lastTimestamp = timestamp;
	}

	synchronized void recordVideoTimestamp(long timestamp) {
		lastVideoTimestamp = timestamp;
	}
}
