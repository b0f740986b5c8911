package com.le.utils.log;

/** The per-frame time statistics of the streaming library, and the library's version. */
public final class LibraryStats {
	private static final int VERSION = 1;

	public static void reset() {
		TimestampRecorder.reset();
	}

	public static int getVersion() {
		return VERSION;
	}
}
