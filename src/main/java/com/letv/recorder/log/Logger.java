/*
 * Every level goes through one synchronized write, which picks console, file or both by LogMode
 * and gives the file line an HTML colour per level. The file side exists only between init and
 * close. While uploading is set, file lines are dropped rather than queued.
 */
package com.letv.recorder.log;

import android.content.Context;
import android.util.Log;

/**
 * The recorder's log: each line goes to the console and, after init, to the log file, unless its
 * mode says otherwise. While the file is being uploaded, lines go to the console only.
 */
public final class Logger {
	private static final String TAG = "LetvRecorder";
	/**
	 * Null before init and after close; then lines go to the console only.
	 */
	private static FileLogger fileLogger;
	/** The file of the logger closed last, which may still be uploaded. */
	private static String closedLogPath;
	/**
	 * Volatile because the upload's thread sets it while other threads log.
	 */
	private static volatile boolean uploading;

	public static synchronized void init(Context context) {
		// Repeated init calls keep the first file logger.
		if (fileLogger == null) {
			fileLogger = new FileLogger(context.getApplicationContext());
		}
	}

	public static synchronized void close() {
		if (fileLogger != null) {
			// Kept so that getLogFilePath still answers after close, for uploading the last file.
			closedLogPath = fileLogger.logPath;
			fileLogger.close();
			fileLogger = null;
		}
	}

	public static synchronized String getLogFilePath() {
		return fileLogger == null ? closedLogPath : fileLogger.logPath;
	}

	public static void setUploading(boolean uploading) {
		Logger.uploading = uploading;
	}

	private static synchronized void write(LogMode mode, int priority, String tag, String msg, String color) {
		// KLogFileOnly skips the console, and KLogConsoleOnly skips the file.
		if (mode != LogMode.KLogFileOnly) {
			Log.println(priority, tag, String.valueOf(msg));
		}
		if (mode != LogMode.KLogConsoleOnly && fileLogger != null && !uploading) {
			fileLogger.write(tag + ": " + msg, color);
		}
	}

	public static void info(String msg) {
		log(LogMode.KLogConsoleFile, TAG, msg);
	}

	public static void warn(String msg) {
		warn(LogMode.KLogConsoleFile, TAG, msg);
	}

	public static void error(String msg) {
		error(msg, null);
	}

	public static void error(String msg, Throwable e) {
		// The stack trace is joined with <br> because the file is HTML.
		write(LogMode.KLogConsoleFile, Log.ERROR, TAG, e == null ? msg : msg + "<br>" + Log.getStackTraceString(e), "red");
	}

	public static void logException(String msg, Throwable e) {
		error(msg, e);
	}

	public static void log(LogMode mode, String tag, String msg) {
		write(mode, Log.INFO, tag, msg, "black");
	}

	public static void warn(LogMode mode, String tag, String msg) {
		write(mode, Log.WARN, tag, msg, "orange");
	}

	public static void debug(LogMode mode, String tag, String msg) {
		write(mode, Log.DEBUG, tag, msg, "gray");
	}
}
