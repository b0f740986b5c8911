package com.le.share.streaming;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class EventHandler extends Handler {
	final VideoSource owner;

	/**
	 * Messages run on the given looper's thread, not on the thread that sends them.
	 */
	public EventHandler(VideoSource owner, Looper mediaPlayerLooper) {
		super(mediaPlayerLooper);
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The message code is read but no message is handled.
		int what = msg.what;
	}
}
