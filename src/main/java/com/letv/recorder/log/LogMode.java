/*
 * Three log targets passed per Logger.log call; BasePublisher uses KLogConsoleFile.
 */
package com.letv.recorder.log;

public enum LogMode {
	KLogConsoleOnly, KLogFileOnly, KLogConsoleFile
}
