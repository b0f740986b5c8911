package com.le.utils.log;

/** Whether the streaming layer's detailed console log is on. */
public final class LogConfig {
	private static volatile boolean enabled = true;

	public static void setEnabled(boolean enabled) {
		LogConfig.enabled = enabled;
	}

	static boolean isEnabled() {
		return enabled;
	}
}
