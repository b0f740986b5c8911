package com.le.share.streaming;

import java.io.IOException;

public final class StreamOutputException extends IOException {
	public StreamOutputException(String message) {
		super(message);
	}
}
