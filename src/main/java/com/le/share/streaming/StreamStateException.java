package com.le.share.streaming;

import java.io.IOException;

public final class StreamStateException extends IOException {
	public StreamStateException(String message) {
		super(message);
	}
}
