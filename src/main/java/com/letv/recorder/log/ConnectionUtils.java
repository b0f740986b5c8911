/*
 * Answers network questions from the active network info for the statistics. With no service or no
 * network, the answers are "none" and "NONE".
 */
package com.letv.recorder.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's network, for the statistics. */
public final class ConnectionUtils {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** "wifi", "mobile", another network's type name, or "none". */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Other types are lower-cased, so an "ETHERNET" network gives "ethernet".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
				: info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName().toLowerCase();
	}

	/** The connection's detailed state, such as "CONNECTED", or "NONE". */
	public static String getSignalState(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Reported even when not connected, for example "DISCONNECTED".
		return info == null ? "NONE" : info.getDetailedState().name();
	}
}
