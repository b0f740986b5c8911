/*
 * Reads app facts through LogHelper's stored context and device facts from Build. Before init, the
 * app-based values come back empty, while the Build-based ones still work.
 */
package com.letv.recorder.log;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/** What the statistics tell of the device and the app (after LogHelper.init). */
public final class DeviceInfo {

	public static String getDeviceId() {
		// String.valueOf turns a missing ANDROID_ID into the text "null".
		return LogHelper.context == null ? "" : String.valueOf(Settings.Secure.getString(LogHelper.context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/** The app's version name. */
	public static String getVersion() {
		try {
			return LogHelper.context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			return "";
		}
	}

	/** The device's maker. */
	public static String getState() {
		return Build.MANUFACTURER;
	}

	public static String getPackageName() {
		return LogHelper.context == null ? "" : LogHelper.context.getPackageName();
	}

	/** The device's model. */
	public static String getStatus() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** Tells this device from others: its model and id. */
	public static String getDeviceTag() {
		// Joined with no separator; before init it is only the model.
		return Build.MODEL + getDeviceId();
	}
}
