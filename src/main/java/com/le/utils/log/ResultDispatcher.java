package com.le.utils.log;

/** Hands a streaming-layer message on to the listeners registered for results. */
public final class ResultDispatcher {

	public static String format(String tag, String msg) {
		return "[" + tag + "] " + msg;
	}

	public static void dispatch(LogLevel level, String msg) {
		com.le.utils.result.ResultDispatcher.dispatch(level, msg);
	}
}
