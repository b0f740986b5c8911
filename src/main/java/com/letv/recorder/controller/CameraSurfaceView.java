/*
 * Hosts a full-size PublishParams view and turns touches into focus and zoom calls on the
 * VideoRecordDevice given through setVideoRecordDevice. Construction starts logging, reads a
 * string set from the default shared preferences, adds six fixed names and passes each one to
 * PublishParams.addToWhiteList. onTouchEvent keeps a finger count and a pending-tap flag. One
 * finger lifted less than 15 pixels from where it went down asks the device to focus. Two fingers
 * change the zoom in proportion to the change in their spread, and each step is reported to the
 * device's zoom listener. onResume and onPause forward to the device, so it must be set before
 * they run.
 */
package com.letv.recorder.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.le.render.view.PublishParams;
import com.letv.recorder.log.LogHelper;
import com.letv.recorder.log.Logger;

import java.util.HashSet;
import java.util.Set;

public class CameraSurfaceView extends FrameLayout {

    /**
     * Null until setVideoRecordDevice runs. In that state onTouchEvent falls back to default
     * handling, but onResume and onPause throw NullPointerException.
     */
    private VideoRecordDevice videoRecordDevice;

    private PublishParams glView;
    private Context context;
    private SharedPreferences prefs;


    public CameraSurfaceView(Context context) {
        super(context);
        this.context = context;
        initView2();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView2();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView2();
    }

    final PublishParams getGlView() {
        return glView;
    }

    final void setVideoRecordDevice(VideoRecordDevice recordDevice) {
        this.videoRecordDevice = recordDevice;
    }

    /**
     * downX and downY come from ACTION_DOWN; startPinchDistance is taken again on every
     * ACTION_POINTER_DOWN.
     */
    private float downX, downY, startPinchDistance;

    /**
     * Straight-line distance between pointer indexes 0 and 1, so it needs at least two pointers.
     * Example: (0,0) and (30,40) give 50.
     */
    private static float pinchDistance(MotionEvent e) {
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void initView2() {
        setClickable(true);
        LogHelper.init(context);
        Logger.init(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The six names are added to this set in memory only; nothing here writes the set back to
        // the preferences.
        Set<String> whiteSet = prefs.getStringSet("WHITE_LISTS", new HashSet<String>());
        whiteSet.add("MI");
        whiteSet.add("OPPO");
        whiteSet.add("Moto");
        whiteSet.add("Le");
        whiteSet.add("HUAWEI");
        whiteSet.add("EVA");
        Logger.info("CameraSurfaceView init,create GLSurfaceView...initView()");

        glView = new PublishParams(context);
        addView(glView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Logger.info("摄像头切换白名单：");
        // Each name is both logged and registered.
        for (String s : whiteSet) {
            Logger.info(s);
            PublishParams.addToWhiteList(s);
        }
    }

    public void onResume() {
        Logger.info("进入到前台,调用onResume方法");
        videoRecordDevice.onResume();
    }

    public void onPause() {
        Logger.info("退居后台,调用onPause方法");
        videoRecordDevice.onPause();
    }

    /**
     * Only logs; nothing is released here.
     */
    public void onDestroy() {
        Logger.info("销毁显示,调用onDestroy方法");
    }


    /**
     * Set to 1 on ACTION_DOWN, raised and lowered by secondary fingers, and reset to 0 on
     * ACTION_UP.
     */
    private int pointerCount = 0;
    /**
     * Set by ACTION_DOWN, and cleared by any secondary finger going down or up or by a move with
     * more than one finger.
     */
    private boolean tapPending = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == videoRecordDevice) {
            Logger.error("onTouchEvent,videoRecordDevice == null。不正确状态");
            return super.onTouchEvent(event);
        }
        // Masking removes the pointer index bits, so any finger's POINTER_DOWN or POINTER_UP
        // matches its case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapPending = true;
                pointerCount = 1;
                break;
            case MotionEvent.ACTION_UP:
                if (tapPending) {
                    float eventX = event.getX();
                    float eventY = event.getY();
                    float eventDiffX = eventX - downX;
                    float eventDiffY = eventY - downY;
                    // Example: down at (100,100) and up at (109,112) gives exactly 15, so no
                    // focus; up at (108,110) gives about 12.8, so focus runs.
                    float distance = Math.abs((float) Math.sqrt(eventDiffX * eventDiffX + eventDiffY * eventDiffY));
                    if (distance < 15) {
                        try {
                            // A focus failure is logged and swallowed so touch handling goes on.
                            videoRecordDevice.focus(event);
                        } catch (Exception e) {
                            Logger.error("对焦失败....", e);
                        }
                    }
                }
                pointerCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount > 1) {
                    tapPending = false;
                }
                if (pointerCount == 2) {
                    if (videoRecordDevice.getVideoConfig().isOpenGestureZoom()) {
                        if (videoRecordDevice.getCamera() != null) {
                            final float ratio = 0.05f;
                            float distance = pinchDistance(event);
                            // Zoom moves 1 step per 20 pixels of spread change, truncated toward
                            // zero. Example: startZoom 10 with spread going from 200 to 300 gives
                            // 15; going from 200 to 100 gives 5.
                            int zoom = (int) (startZoom + ratio * (distance - startPinchDistance));
                            // Values outside 0..maxZoom or equal to the last accepted zoom are
                            // skipped. currentZoom and the listener update only when setZoom
                            // reports success.
                            if (zoom >= 0 && zoom <= maxZoom && currentZoom != zoom) {
                                if (videoRecordDevice.setZoom(zoom)) {
                                    currentZoom = zoom;
                                    videoRecordDevice.getZoomListener().onZoomEvent(EVENT_ZOOM, currentZoom, maxZoom);
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tapPending = false;
                // The start zoom, max zoom and base distance are captured again for each added
                // finger, so a third finger restarts the pinch from the current spread.
                startZoom = videoRecordDevice.getZoom();
                maxZoom = videoRecordDevice.getMaxZoom();
                ++pointerCount;
                startPinchDistance = CameraSurfaceView.pinchDistance(event);
                if (pointerCount == 2) {
                    if (videoRecordDevice.getVideoConfig().isOpenGestureZoom()) {
                        if (videoRecordDevice.getCamera() != null) {
                            videoRecordDevice.getZoomListener().onZoomEvent(EVENT_ACTION_POINTER_DOWN, videoRecordDevice.getZoom(), maxZoom);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                tapPending = false;
                if (pointerCount == 2) {
                    if (videoRecordDevice.getVideoConfig().isOpenGestureZoom()) {
                        if (videoRecordDevice.getCamera() != null) {
                            videoRecordDevice.getZoomListener().onZoomEvent(EVENT_ACTION_POINTER_UP, videoRecordDevice.getZoom(), maxZoom);
                        }
                    }
                }
                // The count drops after the check, so the lift of one of two fingers is still
                // reported.
                --pointerCount;
                break;
        }
        return super.onTouchEvent(event);
    }

    private static final int EVENT_ACTION_POINTER_DOWN = 2;
    private static final int EVENT_ZOOM = 3;
    private static final int EVENT_ACTION_POINTER_UP = 1;

    /**
     * startZoom and maxZoom are overwritten on the first POINTER_DOWN; currentZoom changes only
     * when a pinch step is accepted.
     */
    private int startZoom = 1;
    private int maxZoom = 0;
    private int currentZoom = 0;
}
