/*
 * Holds the video settings that the camera device reads when it opens. Only the flash mode and
 * touch focus can be changed; the other values keep their defaults.
 */
package com.letv.recorder.config;

import android.hardware.Camera;

/** The video's settings: size, bitrate, camera, flash, touch focus and pinch zoom. */
public class CameraSettings {
    /**
     * 640x480 by default.
     */
    private int width = 640;
    private int height = 480;
    /**
     * 800 kbps, in bits per second.
     */
    private int videoBitrate = 800 * 1000;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Starts with flash off; the value is one of Camera.Parameters' FLASH_MODE_ strings.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    /**
     * Off by default, so touches do not focus until this is enabled.
     */
    private boolean focusOnTouch;
    private boolean focusOnAnimation = true;
    private boolean openGestureZoom = true;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    /** 0 the back camera, 1 the front one. */
    public int getCameraId() {
        return cameraId;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public boolean isFocusOnTouch() {
        return focusOnTouch;
    }

    public void setFocusOnTouch(boolean focusOnTouch) {
        this.focusOnTouch = focusOnTouch;
    }

    public boolean isFocusOnAnimation() {
        return focusOnAnimation;
    }

    public boolean isOpenGestureZoom() {
        return openGestureZoom;
    }
}
