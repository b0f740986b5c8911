package com.le.share.streaming;

/** Gives the stream's clock: milliseconds since the stream began. */
public interface StreamingCallback {
	long getTimestamp();
}
