package com.le.share.streaming;

import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.media.MediaCodec;

import com.le.share.streaming.rtmp.RtmpPublisher;

/*
 * Stand-in for the device's microphone and AAC encoder (a device, not to be had here): once
 * connected it gives silent AAC frames at the profile's rate, 1024 samples each, so that the
 * publisher's audio queue and send thread run on real bytes. codec and audioRecord stay empty.
 */
public final class AacEncoder extends VideoSource {
	private static final byte[] SILENT_FRAME = {0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};

	MediaCodec codec;
	AudioRecord audioRecord;
	final RtmpPublisher volumeSource;
	private SharedPreferences preferences;
	private Thread thread;

	public AacEncoder(RtmpPublisher publisher) {
		this.volumeSource = publisher;
	}

	public void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/** Scales 16-bit little-endian PCM in place by the volume, clipping at the sample's range. */
	static void processSamples(byte[] pcm, float volume) {
		if (volume == 1.0f) {
			return;
		}
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			int sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
			sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (int) (sample * volume)));
			pcm[i] = (byte) sample;
			pcm[i + 1] = (byte) (sample >> 8);
		}
	}

	/** Video timestamps follow the stream's clock. */
	@Override
	public int getSourceType() {
		return 2;
	}

	@Override
	public synchronized void connect() {
		if (connected) {
			return;
		}
		volumeSource.openAudio(audioProfile.sampleRate, audioProfile.bitrate);
		final long frameMicros = 1024L * 1000000L / audioProfile.sampleRate;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				try {
					for (long frame = 0; !Thread.interrupted(); frame++) {
						volumeSource.sendAudio(SILENT_FRAME, SILENT_FRAME.length, (int) (frame * frameMicros / 1000));
						long next = start + (frame + 1) * frameMicros / 1000;
						Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
					}
				} catch (InterruptedException e) {
					// disconnected
				}
			}
		}, "AacEncoder");
		connected = true;
		thread.start();
	}

	@Override
	public synchronized void disconnect() {
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
		connected = false;
	}
}
