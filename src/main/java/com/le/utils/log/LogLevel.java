package com.le.utils.log;

/** How serious a logged message is. */
public enum LogLevel {
	INFO, WARNING, ERROR
}
