/*
 * Consumer thread that drains the publisher's audio queue and sends each AudioFrame through the
 * native sendaudio call while the publisher is streaming. It polls every 50 ms when the queue is
 * empty. Consecutive send failures are counted in publisher.audioFailures. After more than 50 in a
 * row, errorLock and errorReported make sure onSendError is reported only once until
 * startStreaming clears the flag.
 */
package com.le.share.streaming.rtmp;

import android.util.Log;

import com.le.utils.log.LogLevel;
import com.le.utils.log.LogUtil;
import com.le.utils.log.ResultDispatcher;

final class AudioSendThread extends Thread {
	final RtmpPublisher publisher;
	/**
	 * Only shutdown clears this flag, and run checks it once per loop pass.
	 */
	private boolean running = true;

	public AudioSendThread(RtmpPublisher publisher) {
		this.publisher = publisher;
	}

	public final void shutdown() {
		running = false;
		publisher.stats.reset();
		try {
			// Waits at most one second, so a send that blocks longer leaves the thread alive after
			// shutdown returns.
			join(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void run() {
		super.run();
		while (running) {
			AudioFrame worker = null;
			int count;
			synchronized (publisher.audioQueue) {
				count = publisher.audioQueue.size();
			}
			if (count <= 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			synchronized (publisher.audioQueue) {
				// Checked again under the lock: the stop handler may clear the queue between the two.
				if (publisher.audioQueue.isEmpty()) {
					continue;
				}
				worker = (AudioFrame) publisher.audioQueue.remove();
			}

			// The frame has already been removed from the queue, so outside STREAMING it is
			// dropped, not retried.
			if (publisher.status != RtmpStatus.RTMP_STATUS_STREAMING) {
				LogUtil.error("RtmpPublisher", "AudioThread: Invalid status " + publisher.status);
				continue;
			} 
			Log.i("rtmp-send", "audio timestamp = " + worker.timestamp);
			// A return value other than 1 counts as a failure, and any success resets the count to
			// 0.
			if (1 != RtmpPublisher.sendaudio(worker.data, worker.size, worker.timestamp)) {
				++publisher.audioFailures;
			} else {
				publisher.bufferStats.addBytes(worker.size);
				publisher.stats.recordSent(worker.size, worker.timestamp);
				publisher.audioFailures = 0;
			}

			if (publisher.audioFailures > 50) {
				synchronized (publisher.errorLock) {
					if (publisher.eventListener != null && !publisher.errorReported) {
						publisher.eventListener.onSendError();
						publisher.errorReported = true;
						ResultDispatcher.dispatch(LogLevel.ERROR,
								ResultDispatcher.format("RtmpPublisher",
										"AudioSendThread: rtmp send audio error!"));
					}
				}
			}
		}

	}
}
