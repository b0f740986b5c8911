/*
 * Receives auto-focus completion for its CameraController; onAutoFocus has an empty body, so the
 * result is discarded.
 */
package com.letv.media;

import android.hardware.Camera;

// 手动对焦结果回调
final class FocusCallback implements Camera.AutoFocusCallback {
    final CameraController owner;
    FocusCallback(final CameraController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
    }
}
