/*
 * Drives a single shared Android camera for live preview. openCamera obtains the device through
 * the compat holder and opener, sets display orientation for the facing and screen mode, and picks
 * a preview size from the encoding settings. setPreviewTexture must be called before startPreview,
 * which binds the texture and starts preview; closeCamera releases the device through the holder.
 * Flash, zoom and touch focus all read and rewrite the open camera's parameters, and touch focus
 * also relies on the preview view and the optional indicator view. The settings, camera and
 * preview-size fields are filled by openCamera, so it must run before the other operations.
 */
package com.letv.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.camera.compat.device.CameraHolder;
import com.camera.compat.device.CameraOpener;
import com.camera.compat.device.CameraParamsAdjuster;
import com.letv.recorder.config.CameraSettings;
import com.letv.recorder.log.Logger;
import com.letv.statistics.StatisticsReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 
 * 功能：Camera控制
 */
public final class CameraController {

    // ==============================
    // Static Fields
    // ==============================

    // Instance
    private static CameraController instance;

    // ==============================
    // Instance Fields
    // ==============================
    /**
     * Camera参数设置
     */
    private CameraSettings settings;

    /**
     * 横屏
     */
    private boolean landscape = false;

    /**
     * Camera引用
     */
    private Camera camera;

    /**
     * Camera正在预览中
     */
    private boolean previewing = false;

    /**
     * 通过SurfaceTexture设置Camera预览的实现
     */
    private SurfaceTexture surfaceTexture;

    /**
     * 点击对焦View
     */
    View focusIndicator = null;
    /**
     * Reset to a new Matrix on each focusOnTouch call and applied by calcFocusRect to the focus
     * rectangle after it has been clamped.
     */
    private Matrix focusMatrix;
    
    /**
     * Auto Focus回调实现
     */
    private Camera.AutoFocusCallback autoFocusCallback = new FocusCallback(this);
    
    /**
     * Camera预览尺寸的宽度和高度
     */
    private int previewWidth, previewHeight;

    /**
     * 点击对焦动画
     */
    private AnimatorSet focusAnimator;

    /**
     * 预览View引用
     */
    View previewView = null;

    /**
     * When true, focusOnTouch also sets a metering area on the same rectangle as the focus area.
     */
    private boolean meteringEnabled = true;
    /**
     * Side length of the touch focus square in camera area units, where the full frame spans 2000
     * units from -1000 to 1000.
     */
    private int focusAreaSize = 200;

    // ==============================
    // Static Methods
    // ==============================
    
    /**
     * 获取CameraController单例对象
     * @return
     */
    public static CameraController getInstance() {
        // The instance is created lazily on the first call, and every later call returns that same
        // object together with its camera state.
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    // ==============================
    // Instance Methods
    // ==============================
    private final void chooseBestPreviewSize(Camera.Parameters params) {
        // Picks the smallest supported size that covers the encoding size, or the largest
        // supported size if none covers it. Settings 720x1280 are first normalised to 1280x720.
        // Given 1920x1080, 1280x720 and 640x480, the covering candidates are 1920x1080 and
        // 1280x720, and the loop keeps 1280x720. The result is stored in previewWidth and
        // previewHeight and written to params, but the caller must still pass params to the
        // camera.
        List<Camera.Size> supportPreviewSizes = params.getSupportedPreviewSizes();
        int videoWidth = 0, videoHeight = 0;
        previewWidth = 0;
        previewHeight = 0;
        // Width is made the longer side and height the shorter, so portrait and landscape settings
        // are compared against the camera's landscape-oriented size list in the same way.
        if (settings.getWidth() > settings.getHeight()) {
            videoWidth = settings.getWidth();
        } else {
            videoWidth = settings.getHeight();
        }
        if (settings.getWidth() < settings.getHeight()) {
            videoHeight = settings.getWidth();
        } else {
            videoHeight = settings.getHeight();
        }
        // 如果编码尺寸为0，设置默认编码尺寸为640x368
        if (videoWidth == 0 || videoHeight == 0) {
            videoHeight = 368;
            videoWidth = 640;
        }
        
        List<Camera.Size> fixSizes = new ArrayList<Camera.Size>();
        for (Camera.Size size : supportPreviewSizes) {
            // Both dimensions must be at least the video size, so that the encoder never has to
            // upscale.
            if (size.width >= videoWidth && size.height >= videoHeight) {
                fixSizes.add(size);
            }
        }
        if (fixSizes.size() > 0) {
            previewWidth = fixSizes.get(0).width;
            previewHeight = fixSizes.get(0).height;
            for (Camera.Size size : fixSizes) {
                // A candidate replaces the current pick when it is smaller in either dimension,
                // which walks the list down toward the smallest covering size.
                if (previewWidth > size.width || previewHeight > size.height) {
                    previewWidth = size.width;
                    previewHeight = size.height;
                }
            }
        } else {
            Logger.error("请注意，你选择的视频分辨率高于摄像头所支持的最大分辨率。对于有些手机会导致崩溃现象发生,视频分辨率："
                    +settings.getWidth() + "*" + settings.getHeight(), null);
            Logger.error("请注意，你选择的视频分辨率高于摄像头所支持的最大分辨率。对于有些手机会导致崩溃现象发生,视频分辨率："
                    +settings.getWidth() + "*" + settings.getHeight(), null);
            // Fallback path: no supported size is large enough, so the loop keeps the entry that
            // is larger in either dimension.
            previewWidth = supportPreviewSizes.get(0).width;
            previewHeight = supportPreviewSizes.get(0).height;
            for (Camera.Size size : supportPreviewSizes) {
                if (size.width > previewWidth || size.height > previewHeight) {
                    previewWidth = size.width;
                    previewHeight = size.height;
                }
            }
        }
        Logger.info("设置给Camera的尺寸,width:" + previewWidth +

        ",height:" + previewHeight);
        params.setPreviewSize(previewWidth, previewHeight);

    }

    /**
     * 切换闪光灯是否开启 开启闪光灯，需要同时打开Camera
     * @param flashEnable : 是否开启闪光灯
     * @return
     */
    public final int toggleFlash(boolean flashEnable) {
        // Returns 1 when the flash mode was applied and 0 in every other case: no camera, no
        // settings, camera id 1, no flash support, or setParameters throwing. If the requested
        // mode is not in the supported list, the previously stored settings mode is applied again
        // instead.
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (settings == null) {
                return 0;
            }
            List<String> flashModes = params.getSupportedFlashModes();
            if (settings != null && settings.getCameraId() == 1) {
                return 0;
            }
            if (flashModes == null) {
                return 0;
            }
            if (flashEnable) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    settings.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
            } else {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    settings.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
            try {
                params.setFlashMode(settings.getFlashMode());
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Returns null when reading the parameters throws, including the NullPointerException raised
     * when no camera is open. Zoom callers rely on this null to report failure instead of
     * crashing.
     */
    private Camera.Parameters getParameters() {
        Camera.Parameters parameters = null;
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            Logger.error("Failed Camera Open ,无法获取getParameters", e);
        }
        return parameters;
    }
    

    /**
     * 打开摄像头Camera对象
     * @param context
     * @param settings
     * @return
     */
    public final Camera openCamera(Context context, CameraSettings settings, boolean landscape) {
        // Stored before opening so that the later preview sizing reads these settings and the
        // orientation math sees the requested screen mode.
        this.landscape = landscape;
        this.settings = settings;
        // 获取前后摄像头
        try {
            CameraOpener  cameraOpener = CameraOpener.getInstance();
            // The holder's camera is handed to the adjuster and then to the opener, which returns
            // the Camera this controller uses. Any exception is logged and followed by a
            // statistics retry upload.
            Camera oldCamera = CameraHolder.getInstance().open(settings.getCameraId());
            if(oldCamera != null){
                CameraParamsAdjuster.getInstance().adjust(context,oldCamera.getParameters(),settings.getCameraId());
            }
           camera = cameraOpener.open(context,oldCamera,settings.getCameraId());
        } catch (Exception e) {
            Logger.error("无法获取摄像头对象", e);
            StatisticsReporter.retryUpload();
        }
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(this.settings.getCameraId(), cameraInfo);
            // Front cameras are mirrored, so their rotation is negated. For example, a front
            // sensor at 270 in landscape gives (360 - (270+90)%360)%360 = 0, and a back sensor at
            // 90 in portrait gives (90-0+360)%360 = 90.
            int degress = landscape ? 90 : 0;
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera.setDisplayOrientation((360 - (cameraInfo.orientation + degress) % 360) % 360);
            } else {
                camera.setDisplayOrientation(((cameraInfo.orientation - degress) + 360) % 360);
            }
            // The preview size is written into params here, and the following setParameters call
            // makes it take effect on the device.
            chooseBestPreviewSize(params);
            camera.setParameters(params);
        }
        return camera;
    }

    /**
     * Only stores the texture; it is bound to the camera when startPreview runs. A null texture is
     * rejected immediately so that startPreview never binds null.
     */
    public final void setPreviewTexture(final SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            throw new RuntimeException("传给Camera的View为空");
        }
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * 设置预览View
     * @param previewView
     */
    public final void setPreviewView(final View previewView) {
        this.previewView = previewView;
    }

    /**
     * 设置缩放等级
     * @param level
     * @return
     */
    public final boolean setZoom(final int level) {
        // Succeeds only for a level from 0 up to getMaxZoom inclusive. With a maximum of 30, a
        // level of 31 or -1 is rejected, a warning is logged, and false is returned.
        String failMsg = "";
        boolean ret = false;
        Camera.Parameters params = getParameters();
        if (params != null && params.isZoomSupported()) {
            int maxZoom = params.getMaxZoom();
            if (level <= maxZoom) {
                if (level >= 0) {
                    Logger.info("success 设置ZOOM，setZoom:" + level + ",MAX zoom:" + maxZoom);
                    params.setZoom(level);
                    camera.setParameters(params);
                    ret = true;
                } else {
                    failMsg = "failed setZoom:set zoom > 0";
                }
            } else {
                failMsg = "failed setZoom:set zoom > camera max zoom";
            }
        } else {
            failMsg = "failed setZoom:Camera 不支持zoom功能";
        }
        if (!ret) {
            Logger.warn(failMsg);
        }
        return ret;
    }

    /**
     * Builds a focusAreaSize square centred on a point that is already in camera space. For a
     * centre point (0,0) the result is -100,-100 to 100,100. Near an edge the corner is clamped
     * first: centre 1000 gives a left of 900 and a right clamped to 1000, so the square shrinks to
     * 100 units wide.
     */
    private final Rect calcFocusRect(final float x, final float y) {

        int areaSize = Float.valueOf(focusAreaSize * 1.0f).intValue();

        int left = clampFocusY((int) x - areaSize / 2);
        int top = clampFocusY((int) y - areaSize / 2);

        RectF rectF = new RectF(left, top, clampFocusX(left + areaSize), clampFocusX(top + areaSize));

        focusMatrix.mapRect(rectF);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Limits a coordinate to the camera area range of -1000 to 1000, which Camera.Area rectangles
     * must stay within.
     */
    private static int clampFocusX(final int focusX) {
        int result = focusX;
        if (result > 1000) {
            result = 1000;
        } else if (result < -1000) {
            result = -1000;
        }
        return result;
    }

    private static int clampFocusY(final int focusY) {
        int result = focusY;
        if (result > 1000) {
            result = 1000;
        } else if (result < -1000) {
            result = -1000;
        }
        return result;
    }

    /**
     * 实现手动触摸对焦功能
     * @param event
     * @return
     */
    public final boolean focusOnTouch(final MotionEvent event) {
        boolean focusedOnTouch = false;
        // Returns true whenever touch focus is enabled in the settings, even if no camera is open
        // and nothing was done.
        if (settings.isFocusOnTouch()) {
            focusMatrix = new Matrix();
            if (camera != null) {
                Logger.info("focusOnTouch 点击对焦");
                float eventX = event.getX();
                float eventY = event.getY();
                // 将触摸坐标映射到Camera的[-1000, 1000]坐标系
                float eventDisplayToCameraX = eventX / previewView.getWidth() * 2000.0F - 1000.0F;
                float eventDisplayToCameraY = eventY / previewView.getHeight() * 2000.0F - 1000.0F;
                Rect focusRect = calcFocusRect(eventDisplayToCameraX, eventDisplayToCameraY);
                Rect meteringRect = calcFocusRect(eventDisplayToCameraX, eventDisplayToCameraY);
                Camera.Parameters params = camera.getParameters();
                // Focus mode is switched to auto only when the device accepts focus areas, because
                // autoFocus needs that mode in order to use the given area.
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    // Camera.Area weights must fall between 1 and 1000; this value matters only
                    // relative to other areas in the same list, and each list here has one entry.
                    focusAreas.add(new Camera.Area(focusRect, 600));
                    params.setFocusAreas(focusAreas);
                }

                if (meteringEnabled) {
                    if (params.getMaxNumMeteringAreas() > 0) {
                        List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                        meteringAreas.add(new Camera.Area(meteringRect, 400));
                        params.setMeteringAreas(meteringAreas);
                    }
                }

                // Parameters must be applied before autoFocus so that the focus run uses the new
                // areas.
                camera.setParameters(params);
                camera.autoFocus(autoFocusCallback);

                if (focusIndicator != null) {
                    if (settings.isFocusOnAnimation()) {
                        // A running animation is cancelled first so that a rapid second tap
                        // restarts the indicator sequence instead of overlapping it.
                        if (focusAnimator != null && focusAnimator.isRunning()) {
                            focusAnimator.cancel();
                        }
                        ObjectAnimator setScaleX = ObjectAnimator.ofFloat(focusIndicator, "scaleX", 1.5f, 1.0F)
                                .setDuration(500);
                        ObjectAnimator setScaleY = ObjectAnimator.ofFloat(focusIndicator, "scaleY", 1.5f, 1.0F)
                                .setDuration(500);

                        ObjectAnimator showAlpha = ObjectAnimator.ofFloat(focusIndicator, "alpha", 0.0f, 1.0F)
                                .setDuration(500);
                        ObjectAnimator showAlphaZero = ObjectAnimator.ofFloat(focusIndicator, "alpha", 1.0f, 1.0F)
                                .setDuration(1000);

                        ObjectAnimator hideAlpha = ObjectAnimator.ofFloat(focusIndicator, "alpha", 1.0f, 0.0f)
                                .setDuration(100);
                        focusAnimator = new AnimatorSet();
                        focusAnimator.addListener(new FocusAnimatorListener(this, eventX, eventY));

                        focusAnimator.setInterpolator(new LinearInterpolator());
                        // Sequence: scale from 1.5 to 1 together with fade-in over 500 ms, then
                        // hold full opacity for 1000 ms, then fade out over 100 ms. The listener
                        // receives the raw touch position in view coordinates.
                        focusAnimator.play(setScaleX).with(setScaleY);
                        focusAnimator.play(setScaleY).with(showAlpha);
                        focusAnimator.play(showAlphaZero).after(showAlpha);
                        focusAnimator.play(hideAlpha).after(showAlphaZero);
                        focusAnimator.start();

                    }
                }

            }
            focusedOnTouch = true;
        }
        return focusedOnTouch;
    }

    /**
     * 如果正在预览，停止预览并关闭Camera
     */
    public final void stopPreviewIfRunning() {
        // Closes the camera only when the previewing flag is set, so a camera that was opened but
        // never started is left open.
        if (previewing) {
            previewing = false;
            this.closeCamera();
        }
    }

    /**
     * 设置点击对焦控件View
     * @param view
     */
    public final void setFocusIndicatorView(final View view) {
        this.focusIndicator = view;
        // The indicator starts hidden; only the focus animation makes it visible again.
        this.focusIndicator.setVisibility(View.GONE);
    }

    /**
     * 开始预览
     * @return
     */
    public final boolean startPreview() {
        if (camera != null) {
            try {
                try {
                        // If binding the texture fails, the error is logged, but preview is still
                        // started and previewing may become true.
                        camera.setPreviewTexture(surfaceTexture);
                } catch (IOException e1) {
                    Logger.error("设置摄像头预览View失败", e1);
                    StatisticsReporter.retryUpload();
                }
                camera.startPreview();
                previewing = true;
            } catch (Exception e) {
                previewing = false;
                Logger.error("打开摄像头失败", e);
                e.printStackTrace();
                StatisticsReporter.retryUpload();
            }
        } else {
            Logger.info("没有获取到摄像头");
            previewing = false;
        }
        return previewing;
    }

    /**
     * 关闭Camera对象
     */
    public final void closeCamera() {
        if (camera != null) {
            // Release goes through CameraHolder, the same holder openCamera obtained the device
            // from. Clearing the camera field makes later calls return without doing anything, and
            // zoom getters return 0.
            camera.lock();
            camera.setPreviewCallback(null);
            CameraHolder.getInstance().release();
            Logger.info("关闭摄像头");
            previewing = false;
            camera = null;
        }
    }

    /**
     * 获取摄像头当前zoom值
     * 
     * @return
     */
    public final int getZoom() {
        // Returns 0 when parameters are unavailable or zoom is unsupported, so 0 cannot
        // distinguish "no zoom" from "not zoomed".
        int zoom = 0;
        Camera.Parameters params = getParameters();
        if (params != null && params.isZoomSupported()) {
            zoom = params.getZoom();
        }
        return zoom;
    }

    /**
     * 获取摄像头最大zoom值
     * 
     * @return
     */
    public final int getMaxZoom() {
        int maxZoom = 0;
        Camera.Parameters params = getParameters();
        if (params != null && params.isZoomSupported()) {
            maxZoom = params.getMaxZoom();
        }
        return maxZoom;
    }

    /**
     * Camera正在预览
     * 
     * @return
     */
    public final boolean isPreviewing() {
        return previewing;
    }

    /**
     * 获取Camera预览尺寸的宽度
     * 
     * @return
     */
    public final int getPreviewWidth() {
        // Holds the size chosen by the last openCamera call, and 0 before any camera has been
        // opened.
        return previewWidth;
    }

    /**
     * 获取Camera预览尺寸的高度
     * 
     * @return
     */
    public final int getPreviewHeight() {
        return previewHeight;
    }
}
