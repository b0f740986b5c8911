/*
 * IOException subtype that carries only a message, for streaming failures.
 */
package com.le.share.streaming;

import java.io.IOException;

public final class StreamingException extends IOException {
	public StreamingException(String message) {
		super(message);
	}
}
