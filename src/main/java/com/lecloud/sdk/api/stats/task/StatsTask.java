/*
 * Builds a GET query from the task's URL and parameters on the caller's thread, then sends it on a
 * two-thread pool that all tasks share. Callers set the URL and parameters first and then call
 * executeOnPoolExecutor. Failures end only in the console log: there is no retry and no callback.
 */
package com.lecloud.sdk.api.stats.task;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lecloud.sdk.api.stats.StatsConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One statistics report: its parameters go to the statistics URL as a GET query, on a shared
 * pool; only the answer's status is read.
 */
public class StatsTask {

	/**
	 * Static, so every task of every subclass queues on the same two threads, and a slow server
	 * delays the reports behind it.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(2);

	protected final Context context;
	/**
	 * Starts at the shared statistics address; setUrl replaces it for this task only.
	 */
	private String url = StatsConfig.STATS_URL;
	private Map<String, String> params = new HashMap<String, String>();

	public StatsTask(Context context) {
		this.context = context;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setParams(Map params) {
		// Copies the map, so later changes the caller makes to it do not reach this task.
		this.params = new HashMap<String, String>(params);
	}

	public void executeOnPoolExecutor() {
		// The query is built before the task is queued, so a setParams call made after this
		// returns does not change a request that is already waiting.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Entries with a null value are left out; for example {a="1", b=null} gives only
			// "?a=1". HashMap order decides the order of the query's parameters.
			if (param.getValue() != null) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
		}
		final String request = builder.build().toString();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
					// Reading the status sends the request; the body is never read.
					int status = connection.getResponseCode();
					connection.disconnect();
					if (status != 200) {
						Log.w("StatsTask", "report answered " + status);
					}
				} catch (Exception e) {
					Log.w("StatsTask", "report not sent", e);
				}
			}
		});
	}
}
