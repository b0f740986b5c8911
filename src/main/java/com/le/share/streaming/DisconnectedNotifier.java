/*
 * Runnable tied to one streaming session; running it does anything only when the session has a
 * stream config set.
 */
package com.le.share.streaming;

final class DisconnectedNotifier implements Runnable {
	final StreamingSession session;

	DisconnectedNotifier(StreamingSession session) {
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
