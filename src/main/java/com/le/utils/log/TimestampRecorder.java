package com.le.utils.log;

/** Keeps the timestamp of each video frame handed to the network, for the per-frame statistics. */
public final class TimestampRecorder {
	private static int count;
	private static int last = -1;

	public static synchronized void record(int timestamp) {
		count++;
		last = timestamp;
	}

	public static synchronized void reset() {
		count = 0;
		last = -1;
	}
}
