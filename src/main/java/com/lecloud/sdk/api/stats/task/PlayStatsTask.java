/*
 * Sends its report the same way as every other statistics task, with the default URL and pool; it
 * adds no behaviour of its own.
 */
package com.lecloud.sdk.api.stats.task;

import android.content.Context;

public class PlayStatsTask extends StatsTask {

	public PlayStatsTask(Context context) {
		super(context);
	}
}
