/*
 * Gates android.util.Log output behind a static switch that starts off. Each log method returns
 * silently until setEnabled(true) is called, and also skips a null message. Tags come from getTag:
 * a String argument is used as the tag itself, and any other object gives its class name cut after
 * the last match of lastIndexOf(46).
 */
package com.zenvator.image;

import android.util.Log;

public class Logger extends Thread {

	private static boolean enabled = false;

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static void logError(Object object, String message) {
		if (!enabled)
			return;
		if (message == null) {
			return;
		}
		Log.e(getTag(object), message);
	}

	public static void logDebug(Object object, String message) {
		if (!enabled)
			return;
		if (message == null) {
			return;
		}
		Log.d(getTag(object), message);
	}

	/**
	 * Info
	 */
	public static void logInfo(Object object, String message) {
		if (!enabled)
			return;

		if (message == null) {
			return;
		}

		Log.i(getTag(object), message);
	}

	public static void logWarn(Object object, String message) {
		if (!enabled)
			return;

		if (message == null) {
			return;
		}

		Log.w(getTag(object), message);
	}

	/**
	 * 日志标记
	 */
	private static String getTag(Object object) {
		if (object == null) {
			return "";
		}
		// A class name without that character, or with it only at index 0, is returned whole.
		String result = object.getClass().getName();
		if ("java.lang.String".equals(result)) {
			return object.toString();
		} else {
			int startIndex = result.lastIndexOf(46);
			return startIndex > 0 ? result.substring(startIndex + 1) : result;
		}
	}

	/**
	 * 错误异常
	 */
	public static void logException(Throwable e) {
		if (!enabled)
			return;
		if (e == null) {
			return;
		}

		// Exceptions go to printStackTrace rather than through Log, but only while logging is
		// enabled.
		e.printStackTrace();

	}

}
