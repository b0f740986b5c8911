package com.le.utils.log;

/** When the current stream started. */
public final class StreamClock {
	private long startTime;

	public void start() {
		startTime = System.currentTimeMillis();
	}
}
