/*
 * Video counterpart of the audio send thread. It polls the publisher's video queue every 50 ms and
 * sends each VideoFrame, with its key-frame flag, through the native sendvideo call while the
 * publisher is streaming. On success it records bytes, frames and timestamps. Failures go into the
 * same audioFailures counter that the audio thread uses, so a success on either thread resets it,
 * and more than 50 in a row trigger the once-only onSendError report.
 */
package com.le.share.streaming.rtmp;

import android.util.Log;

import com.le.utils.log.LogLevel;
import com.le.utils.log.LogUtil;
import com.le.utils.log.ResultDispatcher;
import com.le.utils.log.TimestampRecorder;

final class VideoSendThread extends Thread {
	final RtmpPublisher publisher;
	private boolean running = true;

	public VideoSendThread(RtmpPublisher publisher) {
		this.publisher = publisher;
	}

	public final void shutdown() {
		running = false;
		publisher.stats.reset();
		try {
			join(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void run() {
		super.run();
		while (running) {
			VideoFrame worker = null;
			int count;
			synchronized (publisher.videoQueue) {
				count = publisher.videoQueue.size();
			}
			if (count <= 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			synchronized (publisher.videoQueue) {
				if (publisher.videoQueue.isEmpty()) {
					continue;
				}
				worker = (VideoFrame) publisher.videoQueue.remove();
			}

			// The frame has already been dequeued, so outside STREAMING it is dropped.
			if (publisher.status != RtmpStatus.RTMP_STATUS_STREAMING) {
				LogUtil.error("RtmpPublisher", "VideoThread: Invalid status " + publisher.status);
				continue;
			}
			Log.i("rtmp-send", "video timestamp = " + worker.timestamp);
			int ret = RtmpPublisher.sendvideo(worker.data, worker.size, worker.keyFrame, worker.timestamp);
			// Recorded whether or not the send succeeded.
			TimestampRecorder.record(worker.timestamp);
			if (ret != 1) {
				++publisher.audioFailures;
			} else {
				publisher.bufferStats.addFrames(1);
				publisher.bufferStats.addBytes(worker.size);
				publisher.stats.recordSent(worker.size, worker.timestamp);
				publisher.stats.recordVideoTimestamp(worker.timestamp);
				publisher.audioFailures = 0;
				// startStreaming resets retryCount to 0, so onFirstFrameSent fires once per
				// streaming session, on the first successful video send.
				if (publisher.retryCount == 0 && publisher.eventListener != null) {
					publisher.eventListener.onFirstFrameSent();
					publisher.retryCount = 1;
				}
			}

			if (publisher.audioFailures > 50) {
				synchronized (publisher.errorLock) {
					if (publisher.eventListener != null && !publisher.errorReported) {
						publisher.eventListener.onSendError();
						publisher.errorReported = true;
						ResultDispatcher.dispatch(LogLevel.ERROR,
								ResultDispatcher.format("RtmpPublisher",
										"VideoSendThread: rtmp send video error!"));
					}
				}
			}
		}
	}
}
