package com.camera.compat.device;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/** Sets what every camera of the app shares: continuous video focus where the camera has it. */
public final class CameraParamsAdjuster {
    private static final CameraParamsAdjuster INSTANCE = new CameraParamsAdjuster();

    public static CameraParamsAdjuster getInstance() {
        return INSTANCE;
    }

    public void adjust(Context context, Camera.Parameters params, int cameraId) {
        List<String> modes = params.getSupportedFocusModes();
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }
}
