/*
 * Appends one message to the FileLogger's current log file as an HTML paragraph in the given
 * color. It returns without writing when the directory is unset or missing, initDir fails, no log
 * file is available or the file cannot be created. Any exception is printed, never thrown.
 */
package com.letv.recorder.log;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class LogFileWriter implements Runnable {
	final String message;
	final String color;
	final FileLogger logger;

	LogFileWriter(FileLogger logger, String message, String color) {
		this.logger = logger;
		this.message = message;
		this.color = color;
	}

	public final void run() {
		try {
			File logDir = logger.getLogDir();

			if (logDir != null) {
				if (!logDir.exists()) {
					return;
				}

				// The directory is set up lazily on the first write, while prepareLogDir runs on
				// every write.
				if (logger.dir == null) {
					if (!logger.initDir())
						return;
				}

				logger.prepareLogDir();

				File logFile = logger.getLogFile();

				if (logFile == null) {
					return;
				}

				// Records the path of the last file written.
				logger.logPath = logFile.getPath();
				FileOutputStream logFileStream = null;
				// The HTML header is written only when this call created the file; an existing
				// file is appended to without one.
				boolean logFileJustCreated = false;

				if (!logFile.exists()) {
					try {
						logFile.createNewFile();
						logFileJustCreated = true;
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}

				// A failed createNewFile is only printed, and this check then ends the write.
				if (!logFile.exists()) {
					return;
				}

				try {
					// Append mode keeps earlier entries; the stream is opened and closed for each
					// message.
					logFileStream = new FileOutputStream(logFile, true);
					if (logFileJustCreated) {
						StringBuffer headSB = new StringBuffer();
						headSB.append("<header>");
						headSB.append("<meta http-equiv= "
								+ "Content-Type"
								+ " content= "
								+ "text/html; charset=UTF-8" + ">");
						headSB.append("</header>");
						logger.appendHtmlHead(headSB);
						logFileStream.write(headSB.toString().getBytes());
					}

					Date now = new Date();

					// A local formatter per message; SimpleDateFormat is not thread-safe, and this
					// one is never shared.
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss:SSS");
					String time = df.format(now);
					// Order matters: escape > and < first, then restore the escaped <br> so line
					// breaks survive. For example, a<br>b becomes a&lt;br&gt;b, then a<br>b again.
					String ms = message.replaceAll(">", "&gt;")
							.replaceAll("<", "&lt;").replaceAll("&lt;br&gt;", "<br>")
							.replaceAll(" ", "&nbsp;");
					// Example: color "red" and message "a b" give <p><font color ="red">TIME
					// a&nbsp;b</p>.
					String logStr = "<p><font color =\"" + color + "\">" + time
							+ " " + ms + "</p>";

					// getBytes() with no argument uses the platform default charset.
					byte[] logBytes = logStr.getBytes();
					logFileStream.write(logBytes);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (logFileStream != null) {
						try {
							logFileStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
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
