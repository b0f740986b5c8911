/*
 * Stand-in for the device's camera capture and H.264 encoder (a device, not to be had here): once
 * connected it writes length-prefixed H.264 units at the profile's frame rate, an IDR slice each
 * second and P slices between, into the H264Packetizer that hands them on to the publisher. The
 * sequence's SPS and PPS go to the packetizer first.
 */
package com.le.share.streaming;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.le.share.streaming.rtmp.H264Packetizer;
import com.le.share.streaming.rtmp.RtmpPublisher;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public final class RtmpCameraSource extends ConnectionSink {
	private static final byte[] SPS = {0x67, 0x42, 0x00, 0x0A, (byte) 0xF8, 0x41, (byte) 0xA2};
	private static final byte[] PPS = {0x68, (byte) 0xCE, 0x38, (byte) 0x80};

	private final Camera camera;
	private final RtmpPublisher publisher;
	private SharedPreferences preferences;
	private H264Packetizer packetizer;
	private Thread thread;

	public RtmpCameraSource(Camera camera, RtmpPublisher publisher) {
		this.camera = camera;
		this.publisher = publisher;
	}

	public void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public synchronized void connect() throws IOException {
		if (connected) {
			return;
		}
		if (camera == null) {
			throw new StreamOpenException("no camera");
		}
		final PipedOutputStream pipe = new PipedOutputStream();
		packetizer = new H264Packetizer(publisher);
		packetizer.setInputStream(new PipedInputStream(pipe, 1 << 16));
		packetizer.setSpsPps(PPS, SPS);
		packetizer.start();
		final int rate = videoProfile.framerate;
		final int frameBytes = Math.max(16, videoProfile.bitrate / 8 / rate);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DataOutputStream out = new DataOutputStream(pipe);
				try {
					for (int frame = 0; !Thread.interrupted(); frame++) {
						// Unlike a real camera source, which encodes what the camera captures,
						// this one never reads the camera (it only checks it for null) and writes
						// units that are zeros after their header byte.
						byte[] nal = new byte[frame % rate == 0 ? frameBytes * 4 : frameBytes];
						nal[0] = (byte) (frame % rate == 0 ? 0x65 : 0x41);
						out.writeInt(nal.length);
						out.write(nal);
						out.flush();
						Thread.sleep(1000 / rate);
					}
				} catch (IOException e) {
					// the packetizer closed its end
				} catch (InterruptedException e) {
					// disconnected
				}
			}
		}, "RtmpCameraSource");
		connected = true;
		thread.start();
	}

	@Override
	public synchronized void disconnect() {
		if (thread != null) {
			thread.interrupt();
			packetizer.stop();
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
