package com.le.share.streaming;

import java.io.IOException;

public final class StreamOpenException extends IOException {
	public StreamOpenException(String message) {
		super(message);
	}
}
