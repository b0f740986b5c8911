package com.le.share.streaming;

/**
 * Keeps the session and reads its config only when run, so later config changes are seen.
 */
final class ConnectedNotifier implements Runnable {
	final StreamingSession session;

	ConnectedNotifier(StreamingSession session) {
		this.session = session;
	}

	@Override
	public final void run() {
		// The listener is read but not notified.
		if (this.session.streamConfig != null) {
			StreamConfig listener = this.session.streamConfig;
		}
	}
}
