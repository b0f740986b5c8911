/*
 * The video device calls these around camera open and close.
 */
package com.letv.recorder.controller;

/** What the video device tells its publisher of the camera. */
interface VideoCallback {
    void onCameraOpened(boolean success);

    void onCameraClosed();
}
