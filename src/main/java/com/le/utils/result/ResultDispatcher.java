/*
 * Keeps one process-wide list of result listeners and passes each result, a log level and a
 * message, to every registered listener in the order they were registered.
 */
package com.le.utils.result;

import com.le.utils.log.LogLevel;

import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners of the streaming layer's results. */
public final class ResultDispatcher {
	private static final CopyOnWriteArrayList<ResultListener> listeners = new CopyOnWriteArrayList<ResultListener>();

	public static void register(ResultListener listener) {
		// contains compares with equals, so an equal listener registered twice still receives each
		// result once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void clear() {
		listeners.clear();
	}

	public static void dispatch(LogLevel level, String msg) {
		for (ResultListener listener : listeners) {
			listener.onResult(level, msg);
		}
	}
}
