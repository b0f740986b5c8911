/*
 * While the session is streaming, this task posts the elapsed time to the main handler and
 * reschedules itself every 500 ms on the work handler; otherwise it posts 0 once and stops.
 */
package com.le.share.streaming;

final class SessionTicker implements Runnable { 
	final StreamingSession session;

	SessionTicker(StreamingSession session) {
		this.session = session;
	}

	@Override
	public final void run() {
		if (session.isStreaming()) {
			session.mainHandler.post(new TimestampNotifier(session, session.getElapsedTime()));
			session.workHandler.postDelayed(session.pollTask, 500);
		} else {
			session.mainHandler.post(new TimestampNotifier(session, (long) 0));
		}
	}
}
