/*
 * Runs on the logger's executor when FlushTimerTask fires, calling initDir only if the log
 * directory is set and exists; any failure is printed and logged under FileLogger.TAG.
 */
package com.letv.recorder.log;

import android.util.Log;

final class FlushTask implements Runnable {
	final FlushTimerTask timerTask;

	FlushTask(FlushTimerTask timerTask) {
		this.timerTask = timerTask;
	}

	public final void run() {
		try {
			if (timerTask.logger.getLogDir() != null) {
				if (!timerTask.logger.getLogDir().exists()) {
					return;
				}

				timerTask.logger.initDir();
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
			Log.e(FileLogger.TAG, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(FileLogger.TAG, e.getMessage());
		}
	}
}
