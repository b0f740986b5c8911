/*
 * Runnable that carries an error code, a detail code and a cause for one streaming session, all
 * fixed at construction; it acts only when the session's stream config is non-null.
 */
package com.le.share.streaming;

final class ErrorNotifier implements Runnable {
	final StreamingSession session;
	private final int errorCode;
	private final int errorDetail;
	private final Exception cause;

	ErrorNotifier(StreamingSession session, int errorCode, int errorDetail,
			Exception cause) {
		this.session = session;
		this.errorCode = errorCode;
		this.errorDetail = errorDetail;
		this.cause = cause;
	}

	@Override
	public final void run() {
		// The listener and error values are read but not notified.
		if (this.session.streamConfig != null) {
			StreamConfig listener = this.session.streamConfig;
			int errorCode = this.errorCode;
			int errorDetail = this.errorDetail;
			Exception cause = this.cause;
		}
	}
}
