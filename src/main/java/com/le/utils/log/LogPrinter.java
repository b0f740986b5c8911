package com.le.utils.log;

import android.util.Log;

/** The publisher's console log. */
public final class LogPrinter {

	public static void info(String tag, String msg) {
		LogUtil.info(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
