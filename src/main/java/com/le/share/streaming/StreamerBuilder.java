/*
 * Process-wide builder that collects a context, camera, RTMP publisher and profiles, then
 * assembles a StreamingSession whose audio and video sources are picked by two mode codes. The
 * defaults give an AudioSource and a CameraSource; withAacAudio and withCameraSource switch to
 * sources that feed the publisher.
 */
package com.le.share.streaming;

import android.content.Context;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.le.share.streaming.rtmp.RtmpPublisher;

public class StreamerBuilder {
	/**
	 * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
	 * object to other threads.
	 */
	private static volatile StreamerBuilder instance;

	private Context context;
	private Camera camera;
	private VideoProfile videoProfile;
	private AudioProfile audioProfile;
	/**
	 * 1 selects RtmpCameraSource and 2 (the default) CameraSource; for audioMode, 3 (the default)
	 * selects AudioSource and 5 AacEncoder.
	 */
	private int sourceType = 2;
	private int audioMode = 3;
	private RtmpPublisher publisher;
	private int bitrate = 64;
	private int orientation = 0;
	private boolean enabled = false;
	private String url = null;
	private StreamConfig listener = null;

	private StreamerBuilder() {
		this.videoProfile = VideoProfile.DEFAULT;
		this.audioProfile = AudioProfile.DEFAULT;
	}

	public static final StreamerBuilder getInstance() {
		if (instance == null) {
			synchronized (StreamerBuilder.class) {
				// The inner null check stops two threads that both saw null from each creating an
				// instance.
				if (instance == null) {
					instance = new StreamerBuilder();
				}
			}
		}
		return instance;
	}

	public final StreamerBuilder setContext(Context context) {
		this.context = context;
		return this;
	}

	public final StreamerBuilder setCamera(Camera camera) {
		this.camera = camera;
		return this;
	}

	public final StreamerBuilder setAudioProfile(AudioProfile audioProfile) {
		// Stores the result of copy(), not the argument itself; a null profile throws
		// NullPointerException here.
		this.audioProfile = audioProfile.copy();
		return this;
	}

	public final StreamerBuilder setPublisher(RtmpPublisher publisher) {
		this.publisher = publisher;
		return this;
	}

	public final StreamingSession build() {
		StreamingSession session = new StreamingSession();
		// The url becomes the session's local address, and the bitrate its buffer size.
		session.setLocalAddress(this.url);
		session.setBufferSize(this.bitrate);
		session.setStreamConfig(this.listener);
		session.setContext(this.context);
		if (this.audioMode == 3) {
			session.setAudioStream(new AudioSource());
		} else if (this.audioMode == 5) {
			AacEncoder encoder = new AacEncoder(this.publisher);
			session.setAudioStream(encoder);
			// Preferences are wired only when a context was set.
			if (this.context != null) {
				encoder.setPreferences(PreferenceManager
						.getDefaultSharedPreferences(this.context));
			}
		}

		if (this.sourceType == 1) {
			RtmpCameraSource cameraSource = new RtmpCameraSource(this.camera,
					this.publisher);
			if (this.context != null) {
				cameraSource.setPreferences(PreferenceManager
						.getDefaultSharedPreferences(this.context));
			}
			session.setVideoStream(cameraSource);
		} else if (this.sourceType == 2) {
			CameraSource cameraSource = new CameraSource(this.camera);
			session.setVideoStream(cameraSource);
		}
		// The video stream is null when sourceType matches neither branch; video is given port
		// 5006 and audio port 5004.
		if (session.getVideoStream() != null) {
			session.getVideoStream().setVideoProfile(this.videoProfile);
			session.getVideoStream().setOrientation(this.orientation);
			session.getVideoStream().setPort(5006);
			session.getVideoStream().setContext(this.context);
		}
		if (session.getAudioStream() != null) {
			session.getAudioStream().setAudioProfile(this.audioProfile);
			session.getAudioStream().setPort(5004);
		}
		return session;
	}

	public final StreamerBuilder withAacAudio() {
		this.audioMode = 5;
		return this;
	}

	@Override
	public Object clone() {
		// The camera and publisher are not carried over; both profiles are copied, the audio one
		// through setAudioProfile.
		StreamerBuilder builder = new StreamerBuilder();
		builder.url = (this.url);
		builder.orientation = (this.orientation);
		builder.videoProfile = (this.videoProfile.copy());
		builder.sourceType = (this.sourceType);
		builder.enabled = (this.enabled);
		builder.bitrate = (this.bitrate);
		builder.audioMode = (this.audioMode);
		builder = builder.setAudioProfile(this.audioProfile);
		builder.context = (this.context);
		builder.listener = (this.listener);
		return builder;
	}

	public final StreamerBuilder withCameraSource() {
		this.sourceType = 1;
		return this;
	}
}
