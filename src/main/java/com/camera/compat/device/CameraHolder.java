package com.camera.compat.device;

import android.hardware.Camera;

/** Holds the one camera the app has open. */
public final class CameraHolder {
    private static final CameraHolder INSTANCE = new CameraHolder();
    private Camera camera;

    public static CameraHolder getInstance() {
        return INSTANCE;
    }

    /** Opens the camera of that id, releasing the one held before. */
    public synchronized Camera open(int cameraId) {
        release();
        camera = Camera.open(cameraId);
        return camera;
    }

    public synchronized void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
