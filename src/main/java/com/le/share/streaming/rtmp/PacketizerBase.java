package com.le.share.streaming.rtmp;

import java.io.InputStream;

/**
 * Reads an encoder's output from a stream on its own thread. Mode 0: each unit has a 4-byte
 * length before it; any other mode: units start with a start code.
 */
public abstract class PacketizerBase {
	protected InputStream inputStream;
	protected InputStream stream;
	protected int mode = 0;
	protected long baseTimestamp = 0;

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
		this.stream = inputStream;
	}

	public abstract void start();

	public abstract void stop();
}
