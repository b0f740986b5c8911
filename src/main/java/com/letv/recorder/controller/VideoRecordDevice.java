/*
 * Holds one publisher's camera through the shared CameraController. Open and close follow the
 * activity: onResume opens the camera and starts the preview, and onPause tells the publisher and
 * the callback before closing. setVideoCallback must be called before onResume or onPause, because
 * both call it without a null check.
 */
package com.letv.recorder.controller;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.le.publish.params.PublishParams;
import com.letv.media.CameraController;
import com.letv.recorder.config.CameraSettings;
import com.letv.recorder.log.Logger;

/**
 * The camera of a publisher and its preview view: opened with the publisher's video settings on
 * resume, closed on pause, focused and zoomed by the view's touches.
 */
public class VideoRecordDevice {

    /** Told of pinch zooms: 1 pointer up, 2 pointer down, 3 zoom. */
    public interface ZoomListener {
        void onZoomEvent(int event, int zoom, int maxZoom);
    }

    private final Activity activity;
    private final BasePublisher publisher;
    /**
     * Shared with every other device in the process, so two devices act on the same camera.
     */
    private final CameraController controller = CameraController.getInstance();
    /**
     * Created empty and never filled here.
     */
    private final PublishParams cameraInfo = new PublishParams();
    private VideoCallback videoCallback;
    private Camera camera;
    /**
     * Starts true and is cleared only by release.
     */
    private boolean created = true;
    /**
     * The default only logs pinch events.
     */
    private final ZoomListener zoomListener = new ZoomListener() {
        @Override
        public void onZoomEvent(int event, int zoom, int maxZoom) {
            Logger.info("zoom event:" + event + "," + zoom + "/" + maxZoom);
        }
    };

    public VideoRecordDevice(Activity activity, BasePublisher publisher) {
        this.activity = activity;
        this.publisher = publisher;
    }

    /** Shows the camera in the view, which then focuses and zooms it. */
    public void bindSurfaceView(CameraSurfaceView view) {
        view.setVideoRecordDevice(this);
        controller.setPreviewView(view);
    }

    public boolean isCreated() {
        return created;
    }

    void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    public void onResume() {
        // Uses the publisher's video settings and its orientation; returns null when the camera
        // cannot be opened.
        camera = controller.openCamera(activity, getVideoConfig(), publisher.getOrientation().isHorizontal());
        if (camera != null) {
            // The preview goes to an off-screen texture, so it runs even with no view bound.
            controller.setPreviewTexture(new SurfaceTexture(0));
            controller.startPreview();
        }
        // Reported before the publisher resumes, with false when opening failed.
        videoCallback.onCameraOpened(camera != null);
        publisher.onResume();
    }

    public void onPause() {
        // The publisher pauses first; then the callback may stop an ongoing publish before the
        // camera goes away.
        publisher.onPause();
        videoCallback.onCameraClosed();
        controller.stopPreviewIfRunning();
        controller.closeCamera();
        camera = null;
    }

    public void release() {
        // Unlike onPause, this neither tells the callback nor stops the preview first.
        controller.closeCamera();
        camera = null;
        created = false;
    }

    public Camera getCamera() {
        return camera;
    }

    public PublishParams getCameraInfo() {
        return cameraInfo;
    }

    public CameraSettings getVideoConfig() {
        return publisher.getVideoConfig();
    }

    public void focus(MotionEvent event) {
        controller.focusOnTouch(event);
    }

    public boolean setZoom(int zoom) {
        return controller.setZoom(zoom);
    }

    public int getZoom() {
        return controller.getZoom();
    }

    public int getMaxZoom() {
        return controller.getMaxZoom();
    }

    public ZoomListener getZoomListener() {
        return zoomListener;
    }
}
