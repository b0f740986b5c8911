/*
 * Timer callback that hands a new FlushTask to the logger's executor instead of working on the
 * timer thread.
 */
package com.letv.recorder.log;

import java.util.TimerTask;

final class FlushTimerTask extends TimerTask {
	final FileLogger logger;

	FlushTimerTask(FileLogger logger) {
		this.logger = logger;
	}

	public final void run() {
		logger.executor.execute(new FlushTask(this));
	}
}
