package com.le.utils.log;

import android.util.Log;

/** The streaming layer's console log; info and debug lines only while LogConfig allows them. */
public final class LogUtil {

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (LogConfig.isEnabled()) {
			Log.i(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (LogConfig.isEnabled()) {
			Log.d(tag, msg);
		}
	}
}
