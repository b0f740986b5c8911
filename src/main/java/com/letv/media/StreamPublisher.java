/*
 * Runs RTMP live publishing for a camera that is already open. initPublisher must come first: it
 * creates the publisher and the receiver manager and registers the result listener. The settings,
 * URL and status listener setters follow, and setStatusListener needs the context that
 * initPublisher stored. startPublish configures and connects the publisher and starts a statistics
 * session. stopPublish either stops streaming or, if the connection is not yet up, marks a pending
 * stop; the next startPublish then consumes that mark, sets pendingRestart and returns without
 * publishing. Three listener objects hold a back-reference to this instance and share its
 * package-visible flags.
 */
package com.letv.media;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import com.le.publish.params.PublishParams;
import com.le.share.streaming.StreamingCallback;
import com.le.share.streaming.rtmp.RtmpListener;
import com.le.share.streaming.rtmp.RtmpPublisher;
import com.le.utils.result.ResultDispatcher;
import com.le.utils.result.ResultListener;
import com.le.utils.gles.EglObject;
import com.letv.recorder.config.AudioSettings;
import com.letv.recorder.config.CameraSettings;
import com.letv.recorder.controller.OrientationConfig;
import com.letv.recorder.log.Logger;
import com.letv.statistics.StatisticsReporter;

/**
 * 功能：视频推流控制类
 */
public final class StreamPublisher {

    // ==============================
    // Instance Fields
    // ==============================

    /**
     * Camera引用，供startPublish使用
     */
    private Camera camera;

    /**
     * 重连标记
     */
    boolean pendingRestart = false;

    /**
     * Context引用，供session使用
     */
    private Context context;

    /**
     * 推流状态监听
     */
    StatusListener statusListener;

    /**
     * 广播消息接收者管理器，控制注册、反注册功能广播
     */
    private BroadcastReceiverManager receiverManager;

    /**
     * 视频配置参数
     */
    CameraSettings cameraSettings;

    /**
     * 音频配置参数
     */
    private AudioSettings audioSettings;

    /**
     * 推流参数
     */
    public PublishParams publishParams;

    /**
     * 是否正处于推流中
     */
    public boolean publishing;

    /**
     * 是否准备好
     */
    private boolean ready=true;

    /**
     * 是否横屏，供restartPublish使用
     */
    private boolean landscape = false;

    /**
     * RTMP推流对象
     */
    RtmpPublisher publisher;

    /**
     * 推流统计上报
     */
    StatisticsReporter session;

    /**
     * 横竖屏旋转参数
     */
    private OrientationConfig controller = new OrientationConfig();

    private String streamUrl = "";

    /**
     * 是否已连接
     */
    boolean connected = false;

    /**
     * 停止推流递延标记
     */
    boolean stopPending = false;

    /**
     * 停止推流时传入的标记
     */
    boolean stopAfterSend = false;

    // 加载本地库
    static {
        // Runs once when the class loads; if either native library cannot be found, loading the
        // class fails with UnsatisfiedLinkError.
        System.loadLibrary("filter");
        System.loadLibrary("rtmp");
        EglObject.eglUtilInit();
    }

    // ==============================
    // Static Methods
    // ==============================
    public static void reset() {
        // Calls clear on the static ResultDispatcher, the same dispatcher that initPublisher
        // registers resultListener with.
        ResultDispatcher.clear();
    }

    // ==============================
    // Constructors
    // ==============================
    public StreamPublisher() {}

    // ==============================
    // Instance Methods
    // ==============================
    public final int startPublish(Camera camera, final PublishParams publishParams, boolean landscape) {
        // Always returns 0, so callers learn of success or failure only through statusListener and
        // the publishing flag. A null camera reports status 102 and publishes nothing.
        if (camera == null) {
            Logger.error("publish,mCamera = null:没有摄像头权限或者摄像头无法打开，不允许推流。", null);
            statusListener.onStatusChanged(102, "没有摄像头权限或者摄像头无法打开，不允许推流。");
            return 0;
        }

        synchronized (this) {
            // A stop requested before the connection came up is consumed here: this start is
            // skipped, status 104 is reported, and pendingRestart is set instead.
            if (stopPending) {
                statusListener.onStatusChanged(104, "第一针数据发送成功");
                Logger.warn("上次推流还没有停止");
                stopPending = false;
                pendingRestart = true;
                return 0;
            }
        }
        pendingRestart = false;
        this.camera = camera;
        this.landscape = landscape;

        // Each start gets a new statistics session, and stopPublish later reports the stop on that
        // same session.
        session = new StatisticsReporter(context);

        controller.update();
        this.session.sendStart(this.streamUrl, this.cameraSettings, landscape);

        stopPending = false;

        this.publishParams = publishParams;
        Logger.info("配置推流参数,是否开启音量调节:" + this.audioSettings.isEnableVolumeGain());
        RtmpPublisher.setLoggingEnabled(audioSettings.isEnableVolumeGain());
        Logger.info("开启每一帧时间统计方案");
        RtmpPublisher.resetStats();

        // Configure
        publisher.configure(this.context, camera, publishParams, this.cameraSettings.getVideoBitrate());

        // Connect
        publishing = true;
        Logger.info("开始连接RTMP——Connect");
        publisher.connect(this.streamUrl);
        return 0;
    }

    /**
     * 注册广播Receiver
     */
    public final void registerReceiver() {
        receiverManager.register(context, this);
    }

    /**
     * These listeners are created with this publisher and are attached by initPublisher, apart
     * from streamingCallback and rtmpListener, which are set directly on the RtmpPublisher.
     */
    private StreamingCallback streamingCallback = new PublisherStreamingCallback(this);

    private ResultListener resultListener = new PublisherResultListener(this);

    RtmpListener rtmpListener = new PublisherRtmpListener(this);

    /**
     * 设置音量大小
     * @param volume
     */
    public final void setVolumeGain(float volume) {
        // Stores the gain in audioSettings first and then passes the stored value to the
        // publisher, so audioSettings and the publisher must both exist.
        audioSettings.setVolumeGain(volume);
        Logger.info("音量调节为:" + volume);
        publisher.setVolume(audioSettings.getVolumeGain());
    }

    /**
     * 初始化RTMPPublisher
     * @param context
     */
    public final void initPublisher(Activity context) {
        Logger.info("初始化RTMPPublisher");
        ResultDispatcher.register(resultListener);
        this.context = context;
        publisher = new RtmpPublisher();
        publisher.setEventListener(rtmpListener);
        publisher.setStatusListener(streamingCallback);
        publisher.enableDelayLimit();
        receiverManager = new BroadcastReceiverManager();
    }

    /**
     * 设置推流状态信息监听
     * @param statusListener
     */
    public final void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
        // Registration uses the stored context, so this must be called after initPublisher.
        this.statusListener.register(this.context, this);
    }

    /**
     * 设置Audio配置信息
     * @param audioSettings
     */
    public final void setAudioSettings(AudioSettings audioSettings) {
        this.audioSettings = audioSettings;
    }

    /**
     * 设置视频配置信息
     * @param cameraSettings
     */
    public final void setCameraSettings(CameraSettings cameraSettings) {
        this.cameraSettings = cameraSettings;
    }

    /**
     * 设置RTMP推流URL地址
     * @param url
     */
    public final void setStreamUrl(final String url) {
        this.streamUrl = url;
    }

    /**
     * 停止推流
     * @param showCrash
     */
    public final void stopPublish(boolean showCrash) {
        // onStop is reported whenever showCrash is true, even when nothing is publishing.
        if (statusListener != null && showCrash) {
            statusListener.onStop();
        }
        if (publishing) {
            publishing = false;
            // 如果已经连接成功，发送停止推流消息并停止推流
            if (connected) {
                Logger.info("停止发送数据");
                stopAfterSend = showCrash;
                session.sendStop(showCrash);
                publisher.stopStreaming();
            } else {
                synchronized (this) {
                    stopPending = true;
                }
            }
        }
    }

    public final void restartPublish() {
        // Reuses the camera, parameters and screen mode from the last startPublish; before any
        // start the camera is null, so this reports status 102.
        startPublish(camera, this.publishParams, landscape);
    }

    /**
     * 解除Receiver注册
     */
    public final void unregisterReceivers() {
        // Requires both initPublisher and setStatusListener to have run, since it calls into both
        // the receiver manager and the status listener.
        receiverManager.unregister();
        statusListener.unregister();
    }

    /**
     * 获取推流URL
     * @return
     */
    public final String getStreamUrl() {
        return streamUrl;
    }

    /**
     * 获得视频配置信息
     * @return
     */
    public final CameraSettings getCameraSettings() {
        return cameraSettings;
    }

    public final AudioSettings getAudioSettings() {
        return this.audioSettings;
    }

    public final int getPublishStatus() {
        // Delegates to the RTMP publisher, so it is valid only after initPublisher.
        return publisher.getStatusCode();
    }

    /**
     * 是否正处于推流中
     * @return
     */
    public final boolean isPublishing() {
        return publishing;
    }

    /**
     * 获取横竖屏配置信息
     * @return
     */
    public final OrientationConfig getController() {
        return controller;
    }

}
