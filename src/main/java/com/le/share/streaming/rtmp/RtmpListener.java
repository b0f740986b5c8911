package com.le.share.streaming.rtmp;

/** What the publisher tells of its connection and its sending. */
public interface RtmpListener {
	void onConnectResult(boolean success);

	void onClosed();

	void onStartResult(boolean success);

	void onStopped();

	void onSendError();

	void onFirstFrameSent();

	void onVideoBufferReport(int frameCount, long byteCount, int delay);

	void onAudioBufferReport(int frameCount, long byteCount, int delay);
}
