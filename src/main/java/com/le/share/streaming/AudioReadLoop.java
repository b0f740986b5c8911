/*
 * Runnable that feeds recorded audio into the AAC encoder's codec until its thread is interrupted:
 * each pass takes a free input buffer, reads samples into the shared byte array, scales them by
 * the current volume, and queues them with a timestamp.
 */
package com.le.share.streaming;

import java.nio.ByteBuffer;

import com.le.utils.log.Logger;

final class AudioReadLoop implements Runnable {
	final AacEncoder encoder;
	private final ByteBuffer[] inputBuffers;
	private final byte[] readBuffer;
	private final int readSize;

	AudioReadLoop(AacEncoder encoder, ByteBuffer[] inputBuffers,
			byte[] readBuffer, int readSize) {
		this.encoder = encoder;
		this.inputBuffers = inputBuffers;
		this.readBuffer = readBuffer;
		this.readSize = readSize;
	}

	@Override
	public final void run() {
		try {
			while (!Thread.interrupted()) {
				int bufferIndex = this.encoder.codec.dequeueInputBuffer(10000L);

				// A negative index means no buffer came free within the timeout, so the loop polls
				// again.
				if (bufferIndex >= 0) {
					this.inputBuffers[bufferIndex].clear();
					int readCount = this.encoder.audioRecord.read(
							this.readBuffer, 0, this.readSize);

					switch (readCount) {
					case -2:
						Logger.e("AACStream", "An error occured with the AudioRecord API !");
						break;
					case -3:
						Logger.e("AACStream", "An error occured with the AudioRecord API !");
						break;
					default:
						AacEncoder.processSamples(this.readBuffer,
								this.encoder.volumeSource.getVolume());
						this.inputBuffers[bufferIndex].position(0);
						this.inputBuffers[bufferIndex].put(this.readBuffer, 0,
								readCount);
						this.encoder.codec.queueInputBuffer(bufferIndex, 0,
								readCount, System.nanoTime() / 1000L, 0);
					}
				}
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}
}
