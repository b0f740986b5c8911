package com.le.utils.log;

/** The capture layer's console log. */
public final class Logger {

	public static void e(String tag, String msg) {
		LogUtil.error(tag, msg);
	}
}
