package com.lecloud.sdk.api.stats;

import android.os.Build;

import com.lecloud.sdk.api.util.ClientInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters every statistics report carries, and where reports go.
 */
public enum StatsConfig {
	INSTANCE;

	/** Placeholder host of the statistics service. */
	public static final String STATS_URL = "http://stats.cdn.example/sdk/pl/";

	public Map<String, String> getStatsParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cf", ClientInfo.getInstance().getClientType());
		params.put("os", "android");
		params.put("osv", Build.VERSION.RELEASE);
		params.put("model", Build.MODEL);
		return params;
	}
}
