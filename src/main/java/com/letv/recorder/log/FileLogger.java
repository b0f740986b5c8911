/*
 * Creates the log directory at construction and starts a minute timer. Messages are queued on a
 * single thread, each written by a LogFileWriter. initDir must succeed before prepareLogDir or
 * getLogFile run, because both read dir. close stops the timer and the queue.
 */
package com.letv.recorder.log;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes the log to an HTML file of its own for each logger, in the app's log directory, on one
 * thread. Only the newest files are kept; the directory is checked again each minute.
 */
final class FileLogger {
	static final String TAG = "FileLogger";
	/**
	 * The newest five files survive each clean-up.
	 */
	private static final int KEPT_FILES = 5;

	/**
	 * One thread, so lines reach the file in the order write was called.
	 */
	final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final File logDir;
	/**
	 * Daemon, so it never keeps the process alive.
	 */
	private final Timer timer = new Timer("FileLogger", true);
	File dir;
	String logPath;
	private File logFile;

	FileLogger(Context context) {
		logDir = new File(context.getFilesDir(), "recorder_log");
		logDir.mkdirs();
		// First runs a minute after construction, then every minute.
		timer.schedule(new FlushTimerTask(this), 60 * 1000, 60 * 1000);
	}

	File getLogDir() {
		return logDir;
	}

	boolean initDir() {
		// Fails only when the directory is missing and cannot be created.
		if (!logDir.isDirectory() && !logDir.mkdirs()) {
			return false;
		}
		dir = logDir;
		return true;
	}

	/** Deletes the older files beyond the newest ones kept; this logger's file stays. */
	void prepareLogDir() {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// The names carry their creation time in sortable form, so the comparator's order decides
		// which five files are kept.
		Arrays.sort(files, new ReverseFileNameComparator());
		for (int i = KEPT_FILES; i < files.length; i++) {
			// The current file is never deleted, even if it sorts beyond the first five.
			if (!files[i].equals(logFile)) {
				files[i].delete();
			}
		}
	}

	File getLogFile() {
		if (logFile == null) {
			// Named once, from the first call's time to the millisecond, for example
			// log_20240101_120000_000.html; later calls reuse it.
			logFile = new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".html");
		}
		return logFile;
	}

	void appendHtmlHead(StringBuffer head) {
		head.append("<h3>").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(" Android ").append(Build.VERSION.RELEASE).append("</h3>");
	}

	void write(String message, String color) {
		// After close, messages are dropped instead of being rejected by the executor.
		if (!executor.isShutdown()) {
			executor.execute(new LogFileWriter(this, message, color));
		}
	}

	void close() {
		timer.cancel();
		executor.shutdown();
	}
}
