/*
 * Stand-in for the native IM engine's camera bridge (a device): it keeps the preview surface and
 * the chosen camera, and captures nothing.
 */
package com.zenvator.im.api;

import android.view.SurfaceView;

public class PjCamera {
    private static final PjCamera instance = new PjCamera();
    private SurfaceView surfaceView;
    private int camIdx = 1;
    private long userData;

    public static PjCamera GetInstance() {
        return instance;
    }

    public int Start() {
        return 0;
    }

    public void Stop() {
    }

    public void SetSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void SetUserData(long userData) {
        this.userData = userData;
    }

    public void SwitchDevice(int camIdx) {
        this.camIdx = camIdx;
    }

    public int GetCamIdx() {
        return camIdx;
    }
}
