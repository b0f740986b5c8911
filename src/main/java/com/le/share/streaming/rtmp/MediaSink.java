package com.le.share.streaming.rtmp;

/** The packetizer's clock: when its current run began. */
public class MediaSink {
	private long startNanos;

	public void reset() {
		startNanos = System.nanoTime();
	}
}
