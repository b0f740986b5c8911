package com.le.share.streaming;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.le.share.streaming.rtmp.RtmpPublisher;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The microphone's audio encoded to AAC: an AudioReadLoop feeds the codec the microphone's PCM at
 * the publisher's volume, and a drain thread hands each encoded frame to the publisher, timed from
 * the first one. Video timestamps follow the stream's clock.
 */
public final class AacEncoder extends VideoSource {
	private static final String MIME = "audio/mp4a-latm";

	MediaCodec codec;
	AudioRecord audioRecord;
	final RtmpPublisher volumeSource;
	private SharedPreferences preferences;
	private Thread readThread;
	private Thread drainThread;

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

	@Override
	public int getSourceType() {
		return 2;
	}

	@Override
	public synchronized void connect() throws IOException {
		if (connected) {
			return;
		}
		int rate = audioProfile.sampleRate;
		int readSize = Math.max(4096, AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, readSize * 2);
		MediaFormat format = MediaFormat.createAudioFormat(MIME, rate, 1);
		format.setInteger(MediaFormat.KEY_BIT_RATE, audioProfile.bitrate);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, readSize);
		codec = MediaCodec.createEncoderByType(MIME);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		audioRecord.startRecording();
		volumeSource.openAudio(rate, audioProfile.bitrate);
		ByteBuffer[] inputBuffers = codec.getInputBuffers();
		readSize = Math.min(readSize, inputBuffers[0].capacity());
		readThread = new Thread(new AudioReadLoop(this, inputBuffers, new byte[readSize], readSize), "AacEncoder read");
		drainThread = new Thread(new Runnable() {
			@Override
			public void run() {
				drain();
			}
		}, "AacEncoder drain");
		connected = true;
		readThread.start();
		drainThread.start();
	}

	private void drain() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		long firstUs = -1;
		try {
			while (!Thread.interrupted()) {
				int index = codec.dequeueOutputBuffer(info, 10000L);
				if (index < 0) {
					continue;
				}
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
					ByteBuffer buffer = codec.getOutputBuffer(index);
					byte[] frame = new byte[info.size];
					buffer.position(info.offset);
					buffer.get(frame);
					if (firstUs < 0) {
						firstUs = info.presentationTimeUs;
					}
					volumeSource.sendAudio(frame, info.size, (int) ((info.presentationTimeUs - firstUs) / 1000));
				}
				codec.releaseOutputBuffer(index, false);
			}
		} catch (IllegalStateException e) {
			// the codec stopped
		}
	}

	@Override
	public synchronized void disconnect() {
		if (!connected) {
			return;
		}
		connected = false;
		for (Thread thread : new Thread[] {readThread, drainThread}) {
			thread.interrupt();
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		audioRecord.stop();
		audioRecord.release();
		codec.stop();
		codec.release();
	}
}
