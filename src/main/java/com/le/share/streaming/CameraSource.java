package com.le.share.streaming;

import android.hardware.Camera;

/** A video stream that shows the camera but sends nothing: the session's default source. */
public final class CameraSource extends ConnectionSink {
	private final Camera camera;

	public CameraSource(Camera camera) {
		this.camera = camera;
	}

	@Override
	public void connect() {
		connected = camera != null;
	}

	@Override
	public void disconnect() {
		connected = false;
	}
}
