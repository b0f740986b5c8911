package com.le.capture;

/** The capture's camera settings: the angle the frames are turned by. */
public class CameraConfig {
	private int angle;

	public void setAngle(int angle) {
		this.angle = angle;
	}
}
