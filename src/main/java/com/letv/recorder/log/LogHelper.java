/*
 * Stores the application context for DeviceInfo to read.
 */
package com.letv.recorder.log;

import android.content.Context;

/** Gives the recorder's log helpers the application they describe. */
public final class LogHelper {
	static Context context;

	public static synchronized void init(Context context) {
		// The application context, not the one passed, so the static field never holds an
		// activity.
		LogHelper.context = context.getApplicationContext();
	}
}
