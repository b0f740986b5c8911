package com.le.encoder;

/** Whether the encoders' output is being streamed: 0 stopped, 1 streaming. */
public final class EncoderUtils {
	private static volatile int streamingState;

	public static void setStreamingState(int state) {
		streamingState = state;
	}
}
