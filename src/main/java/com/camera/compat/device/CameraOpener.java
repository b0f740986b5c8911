package com.camera.compat.device;

import android.content.Context;
import android.hardware.Camera;

/** Gives the camera to use: the one already open, else the one of that id. */
public final class CameraOpener {
    private static final CameraOpener INSTANCE = new CameraOpener();

    public static CameraOpener getInstance() {
        return INSTANCE;
    }

    public Camera open(Context context, Camera alreadyOpened, int cameraId) {
        return alreadyOpened != null ? alreadyOpened : CameraHolder.getInstance().open(cameraId);
    }
}
