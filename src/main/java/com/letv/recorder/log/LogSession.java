/*
 * Logs when the one shared session starts and how long it lasted.
 */
package com.letv.recorder.log;

/** One publishing session in the log: its start and its length. */
public final class LogSession {
	private static final LogSession INSTANCE = new LogSession();
	/**
	 * 0 means no session is running.
	 */
	private long startTime;

	public static LogSession getInstance() {
		return INSTANCE;
	}

	public synchronized void start() {
		// Calling start again restarts the clock without logging an end.
		startTime = System.currentTimeMillis();
		Logger.info("日志会话开始");
	}

	public synchronized void stop() {
		// A stop with no running session logs nothing, so a second stop is ignored.
		if (startTime != 0) {
			Logger.info("日志会话结束,时长(ms):" + (System.currentTimeMillis() - startTime));
			startTime = 0;
		}
	}
}
