package com.le.share.streaming.rtmp;

/** The send queues' figures for one heartbeat window. */
final class BufferStatistics {
	private int frames;
	private int lostFrames;
	private int droppedFrames;
	private int uploadedBytes;
	private int lostBytes;
	private int purges;

	synchronized void reset() {
		frames = 0;
		lostFrames = 0;
		droppedFrames = 0;
		uploadedBytes = 0;
		lostBytes = 0;
		purges = 0;
	}

	synchronized void addBytes(int bytes) {
		uploadedBytes += bytes;
	}

	synchronized void addFrames(int count) {
		frames += count;
	}

	synchronized void addLostBytes(int bytes) {
		lostBytes += bytes;
	}

	synchronized void addDroppedFrames(int count) {
		droppedFrames += count;
	}

	synchronized void addLostFrames(int count) {
		lostFrames += count;
	}

	synchronized void countPurge() {
		purges++;
	}

	synchronized int getFrameCount() {
		return frames;
	}

	synchronized int getLostFrameCount() {
		return lostFrames;
	}

	synchronized int getUploadedBytes() {
		return uploadedBytes;
	}

	synchronized int getLostBytes() {
		return lostBytes;
	}

	/** Percent of the window's frames that were dropped by purges. */
	synchronized int getBrakeRate() {
		int all = frames + droppedFrames;
		return all == 0 ? 0 : droppedFrames * 100 / all;
	}
}
