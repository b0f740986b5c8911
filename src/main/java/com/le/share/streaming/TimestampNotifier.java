/*
 * Runnable holding one session and a timestamp fixed at construction; running it touches them only
 * when the session's stream config is non-null.
 */
package com.le.share.streaming;

final class TimestampNotifier implements Runnable {
	final StreamingSession session;
	private final long timestamp;

	TimestampNotifier(StreamingSession session, long timestamp) {
		this.session = session;
		this.timestamp = timestamp;
	}

	@Override
	public final void run() {
		// The listener and timestamp are read but not notified.
		if (this.session.streamConfig != null) {
			StreamConfig listener = this.session.streamConfig;
			long timestamp = this.timestamp;
		}
	}
}
