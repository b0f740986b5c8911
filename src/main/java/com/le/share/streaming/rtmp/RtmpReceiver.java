/*
 * Runs one background thread created on demand. stop closes the inherited stream, interrupts and
 * joins the thread, then clears it so start can launch a new one; run currently does nothing.
 */
package com.le.share.streaming.rtmp;

import java.io.IOException;

public final class RtmpReceiver extends PacketizerBase implements Runnable {
	private static final int[] retryDelays = new int[] {
		95, 103, 118, 134, 148, 159, 204, 244
	};
	
	private final int maxRetries = 6;
	private int timeoutMs = 8000;
	private Thread thread = null;

	@Override
	public final void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public final void stop() {
		if (thread != null) {
			try {
				stream.close();
			} catch (IOException e) {}
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {}
			thread = null;
		}
	}

	@Override
	public final void run() {
	}
}
