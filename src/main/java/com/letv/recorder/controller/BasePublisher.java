/*
 * Runs one publish session around a StreamPublisher engine, a VideoRecordDevice and a
 * StatusListener. initPublisher must come first: it starts logging and the engine, creates the
 * listener hub that setPublishListener writes into, builds the video device if there is none, and
 * installs default camera and audio settings. publish then needs a non-empty stream URL and that
 * device. stopPublish acts only while isPublishing is true. destroy releases shared singletons and
 * nulls the engine and the static instance, so afterwards only isPublishing can be called without
 * a NullPointerException. Subclasses own the static instance and the mobileLive flag, which
 * publish passes to the engine.
 */
package com.letv.recorder.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.letv.cloud.api.client.PublishMonitor;
import com.letv.media.StatusListener;
import com.letv.media.StreamPublisher;
import com.letv.recorder.config.AudioSettings;
import com.letv.recorder.config.CameraSettings;
import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.log.LogHelper;
import com.letv.recorder.log.LogMode;
import com.letv.recorder.log.LogSession;
import com.letv.recorder.log.Logger;

/**
 * 类描述：所有推流器基类
 */
public class BasePublisher {


    /**
     * 推流监听器
     */
    StatusListener publishListenerHub;
    /**
     * 乐视视频视频采集模块
     */
    private VideoRecordDevice videoDevice;
    /**
     * Created in the constructor and set to null in destroy; every method except isPublishing uses
     * it without a null check.
     */
    private StreamPublisher mediaEngine;

    protected BasePublisher() {
        mediaEngine = new StreamPublisher();
    }

    VideoCallback videoCallback = new VideoCallbackImpl(this);


    /**
     * 停止推流
     */
    private void stopPublishing(boolean stopOrSwitchBitrate) {
        // isPublishing also returns false once destroy has nulled the engine, so a late stop only
        // logs an error and does not throw.
        if (!isPublishing()) {
            Logger.error("stopPublish,想要停止推流,但是发现之前没有推过流",null);
            return;
        }
        Logger.info("stopPublish:停止推流");
        // The public stopPublish always passes true here.
        mediaEngine.stopPublish(stopOrSwitchBitrate);
    }

    /**
     * 设置音量
     */
    public void setVolume(float volume) {
        Logger.info("设置音量:" + volume);
        mediaEngine.setVolumeGain(volume);
    }

    /**
     * 乐视视频推流枢纽,这个方法被调用一次代表开始一次推流动作(例如:你调用stop()后的再次调用start()方法就是开启了另一次推流动作)
     */
    public void initPublisher(Activity activity) {
        LogHelper.init(activity);
        Logger.init(activity);
        Logger.info("---------------------***********************初始化Publisher,开启一次推流动作***********************-------------------------");
        Logger.info(mobileLive ? "当前业务类型:乐视云标移动直播" : "当前业务类型:乐视云标准直播");
        mediaEngine.initPublisher(activity);
        // Each call makes a fresh hub, so a listener set before this call is lost;
        // setPublishListener must follow initPublisher.
        publishListenerHub = new StatusListener();
        mediaEngine.setStatusListener(publishListenerHub);
        // True when there is no device or it is not created. On a repeat call with a created
        // device, the device and its camera settings are kept and only a log line is written.
        if (getVideoDevice() == null || (getVideoDevice() != null && !getVideoDevice().isCreated())) {
            setVideoConfig(new CameraSettings());
            videoDevice = new VideoRecordDevice(activity, this);
            getVideoDevice().setVideoCallback(videoCallback);
        } else {

            Logger.log(LogMode.KLogConsoleFile, "Publisher", "initPublisher方法被调用了两次。不能重复创建视频");
        }
        // Audio settings are reset on every call, unlike camera settings, which are replaced only
        // when a new device is built.
        setAudioConfig(new AudioSettings());
        // Touch focus is switched on each time, whichever settings object the engine now holds.
        getVideoConfig().setFocusOnTouch(true);
        LogSession.getInstance().start();
    }

    public void setAudioConfig(AudioSettings audioConfig) {
        mediaEngine.setAudioSettings(audioConfig);
    }

    public void setVideoConfig(CameraSettings videoConfig) {
        mediaEngine.setCameraSettings(videoConfig);
    }

    public void setPublishListener(PublishListener listener) {
        Logger.info("设置推流监听器");
        // Throws NullPointerException if initPublisher has not run yet, because the hub is still
        // null.
        publishListenerHub.setListener(listener);
        PublishMonitor.getInstance().setListener(listener);
    }

    /**
     * 设置推流地址
     */
    public void setPushUrl(String pushUrl) {
        Logger.info("设置推流地址,当前推流地址是:" + pushUrl);
        mediaEngine.setStreamUrl(pushUrl);
    }

    /**
     * 停止推流
     */
    public void stopPublish() {
        stopPublishing(true);
    }

    /**
     * 留给上层继承
     */
    public void destroy() {
        PublishMonitor.getInstance().release();
        LogSession.getInstance().stop();
        StreamPublisher.reset();
        if (getVideoDevice() != null) {
            getVideoDevice().release();
        }
        videoDevice = null;
        Logger.info("---------------------***********************销毁Publisher,结束一次推流动作***********************-------------------------");
        Logger.close();
        mediaEngine = null;
        // Clearing the singleton lets the next subclass getInstance build a new publisher.
        instance = null;
    }

    protected static volatile BasePublisher instance;

    /**
     * Starts true; MachinePublisher sets it to false when it creates its instance, and nothing
     * here sets it back.
     */
    protected static boolean mobileLive = true;

    final void onResume() {
        mediaEngine.registerReceiver();
    }

    final void onPause() {
        mediaEngine.unregisterReceivers();
    }

    /**
     * 开始推流,推流地址为空时返回-1
     */
    public int publish() {
        // isEmpty treats both null and "" as missing. The method returns 0 once startPublish is
        // called, whatever the engine does afterwards.
        if (TextUtils.isEmpty(mediaEngine.getStreamUrl())) { // 推流地址为空,开始推是不允许的
            Logger.error("publish,想要推流,但是发现推流地址为NUll",null);
            return -1;
        }
        Logger.info("publish,是否横屏推流:" + getOrientation().isHorizontal());
        Logger.info("publish,推流使用码率:" + getVideoConfig().getVideoBitrate());
        Logger.info("publish,推流使用分辨率视频分辨率:" + getVideoConfig().getWidth() + "*" + getVideoConfig().getHeight());
        Logger.info("publish,最后推流地址:" + mediaEngine.getStreamUrl());
        // Needs the video device from initPublisher; without it getVideoDevice() is null and this
        // line throws.
        mediaEngine.startPublish(getVideoDevice().getCamera(), getVideoDevice().getCameraInfo(), mobileLive);
        return 0;
    }


    /**
     * 返回当前推流模块
     */
    public final VideoRecordDevice getVideoDevice() {
        return videoDevice;
    }

    public CameraSettings getVideoConfig() {
        return mediaEngine.getCameraSettings();
    }

    public AudioSettings getAudioConfig() {
        return mediaEngine.getAudioSettings();
    }

    /**
     * 返回当前推流状态
     *
     * @return 具体状态值
     */
    public int getState() {
        return mediaEngine.getPublishStatus();
    }

    /**
     * 当前是否还在推流中
     *
     * @return true / false
     */
    public boolean isPublishing() {
        if (null != mediaEngine) {
            return mediaEngine.isPublishing();
        } else {
            return false;
        }
    }


    /**
     * 返回当前方向属性实例
     */
    public OrientationConfig getOrientation() {
        return mediaEngine.getController();
    }

}
