/*
 * Sends its report the same way as every other statistics task, with the default URL and pool; it
 * has no behaviour of its own.
 */
package com.lecloud.sdk.api.stats.thirdurl.task;

import android.content.Context;

import com.lecloud.sdk.api.stats.task.StatsTask;

public class ThirdUrlInitTask extends StatsTask {

	public ThirdUrlInitTask(Context context) {
		super(context);
	}
}
