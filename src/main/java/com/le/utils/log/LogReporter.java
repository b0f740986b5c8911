package com.le.utils.log;

/** The publisher's reports: messages and named events go to the result listeners. */
public final class LogReporter {

	public static String format(String tag, String msg) {
		return ResultDispatcher.format(tag, msg);
	}

	public static void report(LogLevel level, String msg) {
		ResultDispatcher.dispatch(level, msg);
	}

	public static void reportEvent(String name, String json) {
		ResultDispatcher.dispatch(LogLevel.INFO, name + ":" + json);
	}
}
