/*
 * Receives the video device's camera events for one publisher.
 */
package com.letv.recorder.controller;

import com.letv.recorder.log.Logger;

/** A camera that could not open is logged; one closed while publishing stops the publish. */
final class VideoCallbackImpl implements VideoCallback {
    final BasePublisher publisher;

    VideoCallbackImpl(BasePublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public void onCameraOpened(boolean success) {
        if (!success) {
            Logger.error("摄像头打开失败");
        }
    }

    @Override
    public void onCameraClosed() {
        // Stops only while publishing, so a camera closed while idle leaves the publisher as it
        // is.
        if (publisher.isPublishing()) {
            publisher.stopPublish();
        }
    }
}
