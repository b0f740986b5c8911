/*
 * Runs the full-screen screen for one voice or video call, described by the CallInfo extra
 * "call_info". After the layout is ready, initViews finds the views and sizes the video surfaces,
 * and initData looks up the contact, fills in the header and binds the IM service. Once the
 * service connects, a binder callback is registered; it copies each new call state and status code
 * into callInfo and calls updateCallView. updateCallView switches among the waiting, in-call and
 * ended layouts by that state. Two main-thread Handlers drive the repeating call timer, the
 * delayed hookup of the remote render window and the delayed finish().
 */
package com.zenvator.im.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.autolayout.utils.ScreenUtils;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoIMActivity;
import com.zenvator.image.thread.ThreadUtils;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.Logger;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.im.IIMCallBack;
import com.zenvator.im.api.IMWindow;
import com.zenvator.im.api.PjCamera;
import com.zenvator.im.bean.CallInfo;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.im.service.IMService;
import com.zenvator.im.util.ImMsgUtil;
import com.zenvator.widget.CheckedImageView;

/**
 * Call states handled here are 0, 1 and 3 (not yet connected), 4 and 5 (connected) and 6 and 7
 * (ended), all read from callInfo.getState().
 */
public class InCallActivity extends YibaoIMActivity {

    private static final String TAG = "InCallActivity";

    /**
     * MSG_UPDATE_TIMER goes only to timerHandler, while MSG_SETUP_RENDER and MSG_FINISH go only to
     * stateHandler, so the shared value 0 never mixes messages across queues.
     */
    private static final int MSG_UPDATE_TIMER = 0;
    private static final int MSG_SETUP_RENDER = 0;
    private static final int MSG_FINISH = 1;

    private View rootView;

    /** 自定义渲染组件 */
    private SurfaceView remoteSurface;

    /** 自定义渲染组件 */
    private SurfaceView selfSurface;
    /** 自定义渲染组件透视窗口 */
    private View selfWindowView;

    private TextView titleView;
    private ImageView avatarView;
    private TextView nameView;

    private LinearLayout controlBar;

    private RelativeLayout callControl;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private CheckedImageView leftControl;
    private CheckedImageView rightControl;
    private TextView rightControlTitle;
    private ImageView hangupButton;

    private RelativeLayout incomingControl;
    private ImageView incomingHangup;
    private ImageView incomingAnswer;

    /** 视频渲染组件 */
    private IMWindow imWindow;
    /** 摄像头管理类 */
    private PjCamera camera;

    /**
     * Set to false once the call ends, so dispatchTouchEvent cancels every later touch until the
     * delayed finish().
     */
    private boolean touchEnabled = true;

    private SensorManager sensorManager;
    private PowerManager powerManager;
    /**
     * Proximity wake lock for voice calls; it turns the screen off when the phone is held to the
     * ear.
     */
    private PowerManager.WakeLock wakeLock;
    private SensorEventListener sensorListener;

    private String timerFormat;

    /**
     * Read from the launching intent; the binder callback and the click handlers update it, and
     * every state decision in this screen reads it.
     */
    private CallInfo callInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_incall;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    protected void initViews() {
        // Keep the screen on and dismiss the keyguard, so an incoming call can show over the lock
        // screen and stay visible.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "bright");
        // Not reference counted, so a single release() frees the lock however many times acquire()
        // ran.
        wakeLock.setReferenceCounted(false);
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] values = event.values;
                if (values == null
                        || event.sensor.getType() != Sensor.TYPE_PROXIMITY
                        || wakeLock.isHeld()) {
                    return;
                }
                // A proximity reading of 0 means something is close to the sensor, so the
                // screen-off lock is taken. Readings arrive only after updateCallView registers
                // this listener for a connected voice call.
                if (values[0] == 0.0) {
                    wakeLock.acquire();
                } else {
                    wakeLock.release();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };
        rootView = findViewById(R.id.root);
        imWindow = new IMWindow();
        selfWindowView = findViewById(R.id.rv_self_window);
        remoteSurface = findViewById(R.id.sv_render);

        selfSurface = findViewById(R.id.sv_self);
        // The self-preview surface is transparent and drawn as a media overlay, so it sits above
        // remoteSurface rather than under it.
        selfSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        selfSurface.setZOrderMediaOverlay(true);

        titleView = findViewById(R.id.tv_call_title);
        avatarView = findViewById(R.id.iv_contact_avatar);
        nameView = findViewById(R.id.tv_contact_name);

        controlBar = findViewById(R.id.ll_control_bar);
        callControl = findViewById(R.id.rl_call_control);
        leftLayout = findViewById(R.id.ll_left_layout);
        rightLayout = findViewById(R.id.ll_right_layout);
        leftControl = findViewById(R.id.iv_left_control);
        rightControl = findViewById(R.id.iv_right_control);
        rightControlTitle = findViewById(R.id.tv_right_control_title);
        hangupButton = findViewById(R.id.iv_hangup);

        incomingControl = findViewById(R.id.rl_incoming_control);
        incomingHangup = findViewById(R.id.iv_incoming_hangup);
        incomingAnswer = findViewById(R.id.iv_incoming_answer);

        timerFormat = getString(R.string.yb_record_timer_format);

        Intent intent = getIntent();
        intent.setExtrasClassLoader(CallInfo.class.getClassLoader());
        // The class loader must be set before getParcelableExtra, or the extras bundle cannot
        // unmarshal CallInfo.
        callInfo = intent.getParcelableExtra("call_info");

        int[] screenSize;

        screenSize = ScreenUtils.getScreenSize(this);

        // The remote surface fills the screen height, with width in a 288:352 ratio. For example,
        // a height of 1920 gives 288*1920/352 = 1570 after integer division.
        ViewGroup.LayoutParams layoutParams = remoteSurface.getLayoutParams();
        // 352*288 按一定比例缩放
        layoutParams.width = 288 * screenSize[1] / 352;
        layoutParams.height = screenSize[1];

        layoutParams = selfWindowView.getLayoutParams();
        layoutParams.width = AutoLayoutHelper.scale(186);
        layoutParams.height = AutoLayoutHelper.scale(282);

        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on even if it was off. The lock is
        // then released at once, and FLAG_KEEP_SCREEN_ON keeps the screen lit afterwards.
        PowerManager.WakeLock wakeLock =
                powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright2");
        wakeLock.acquire();
        wakeLock.release();
    }

    @Override
    protected void initData() {
        // Binding is asynchronous; service work that needs a connection waits for
        // onImServiceConnected.
        bindImService();

        ContentResolver contentResolver = getContentResolver();
        // Looks up the contact whose im_id matches the caller. Only the first matching row is
        // read.
        Cursor cursor = contentResolver.query(IMDBProvider.bjxhContactUri, null, "im_id=?",
            new String[]{callInfo.getImid()}, null);

        // Defaults used when no contact row exists: an empty name, no image, type 1 and an empty
        // customer id.
        String name = "";
        String img = null;
        int from = 1;String customerId = "";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("name"));
            img = cursor.getString(cursor.getColumnIndex("img"));
            from = cursor.getInt(cursor.getColumnIndex("type"));
            customerId = cursor.getString(cursor.getColumnIndex("customer_id"));
        }
        // A missing row leaves name as "" (not null), so the fallback string shows only when the
        // row's name column is null.
        if (name != null) {
            nameView.setText(name);
        } else {
            nameView.setText(R.string.im_yibao_user);
        }

        int defaultImg = 0;
        // A contact type of 0 gets the patient placeholder avatar; any other value, including the
        // default 1, gets the doctor placeholder.
        if (from == 0) {
            defaultImg = R.drawable.yb_default_patient;
        } else {
            defaultImg = R.drawable.yb_default_doctor;
        }
        String url = getPrefs().getDownloadUrl(img, customerId, from);
        BitmapUtils.loadImageWithDefault(avatarView, url, defaultImg);
        if (cursor != null) {
            cursor.close();
        }

        // For video calls the right button becomes the camera switch and the left one the video
        // mute. Voice calls keep the layout defaults.
        if (callInfo.isVideoCall()) {
            titleView.setText(callInfo.isIncoming() ?
                    R.string.im_call_state_incoming_video : R.string.im_call_state_calling);
            rightControlTitle.setText("切换摄像头");
            incomingAnswer.setImageResource(R.drawable.im_answer_video);
            leftControl.setImageResource(R.drawable.im_mute_video_selector);
            rightControl.setImageResource(R.drawable.im_camera_selector);

            // camera is set only for video calls, so a non-null camera marks a video call in
            // onStop and in the ended branch of updateCallView.
            camera = PjCamera.GetInstance();
            imWindow = new IMWindow();
        } else {
            titleView.setText(callInfo.isIncoming() ?
                    R.string.im_call_state_incoming_audio : R.string.im_call_state_calling);

        }
    }

    @Override
    protected void initListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every service call here is keyed by the call id, even though the local is named
                // imid.
                String imid = callInfo.getCallId();
                switch (v.getId()) {
                    case R.id.iv_hangup:
                    case R.id.iv_incoming_hangup:
                        if (getImService() != null) {
                            try {
                                getImService().hangup(imid);
                            } catch (RemoteException e) {
                                Logger.logException(e);
                            }
                        }
                        break;
                    case R.id.iv_incoming_answer:
                        if (callInfo.isVideoCall()) {
                            // 打开视频渲染窗口
                            remoteSurface.setVisibility(View.VISIBLE);
                        }
                        if (getImService() != null) {
                            try {
                                getImService().answer(imid);
                            } catch (RemoteException e) {
                                Logger.logException(e);
                            }
                        }
                        break;
                    case R.id.iv_left_control:
                        if (getImService() != null) {
                            try {
                                getImService().toggleMute();
                                leftControl.setChecked(getImService().isMute());
                            } catch (RemoteException e) {
                                Logger.logException(e);
                            }
                        }
                        break;
                    case R.id.iv_right_control:
                        if (getImService() != null) {
                            try {
                                if (callInfo.isVideoCall()) {
                                    if (camera != null) {
                                        int cameraIndex = camera.GetCamIdx();
                                        // In state 5 the camera switch goes through the service;
                                        // in any other state the local camera flips directly
                                        // between index 0 and 1.
                                        if (callInfo.getState() == 5) {
                                            int code = getImService().toggleCamera(imid);
                                            Logger.logInfo(TAG, "toggleCamera resultCode=" + code);
                                        } else {
                                            camera.SwitchDevice(cameraIndex == 1 ? 0 : 1);
                                        }
                                    }
                                } else {
                                    // Voice calls use the right button as the speaker toggle, and
                                    // its checked state is read back from the service after the
                                    // toggle.
                                    getImService().toggleSpeaker();
                                    rightControl.setChecked(getImService().isSpeakerOn());
                                }
                            } catch (RemoteException e) {
                                Logger.logException(e);
                            }
                        }
                        break;
                    // Tapping the remote video only toggles the title and control bar while
                    // connected (state 4 or 5). Hiding checks controlBar's visibility, so the two
                    // views stay in step.
                    case R.id.sv_render:
                        if (callInfo.getState() == 4
                                || callInfo.getState() == 5) {
                            // 通话中点击屏幕显示或隐藏标题栏
                            if (controlBar.getVisibility() == View.VISIBLE) {
                                animateViewVisibility(titleView, View.GONE, R.anim.im_top_out);
                                animateViewVisibility(controlBar, View.GONE, R.anim.im_bottom_out);
                            } else {
                                animateViewVisibility(controlBar, View.VISIBLE, R.anim.im_bottom_in);
                                animateViewVisibility(titleView, View.VISIBLE, R.anim.im_top_in);
                            }
                        }
                        break;
                }
            }
        };

        hangupButton.setOnClickListener(listener);
        incomingHangup.setOnClickListener(listener);
        incomingAnswer.setOnClickListener(listener);
        leftControl.setOnClickListener(listener);
        rightControl.setOnClickListener(listener);
        remoteSurface.setOnClickListener(listener);
    }

    @Override
    protected void onImServiceConnected() {
        try {
            if (getImService() == null) {
                return;
            }
            int state = callInfo.getState();
            // States 6 and 7 are the ended states (see updateCallView). No callback is
            // registered for a call that has already ended.
            if (state != 7 && state != 6) {
                updateCallView();
                getImService().registerCallback(callback, callInfo.getCallId());
            }
        } catch (RemoteException e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logInfo(TAG, "onStart");
        if (getImService() != null) {
            try {
                getImService().cancelCallNotification();
            } catch (RemoteException e) {
                Logger.logException(e);
            }
        }
        // Runs on every return to the foreground; before the service connects this refreshes the
        // layout only.
        updateCallView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.logInfo(TAG, "onStop");
        // With the screen off or no network connection, the ringer is silenced when the activity
        // stops.
        if (!powerManager.isScreenOn() || !NetworkUtils2.isNetworkConnected(this)) {
            if (getImService() != null) {
                try {
                    getImService().silenceRinger();
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        }

        // Screen off during a live call: the proximity lock, camera and render window stay as they
        // are, because the user is still on the call. The cleanup below runs when the screen is on
        // (the user left the screen) or the call has ended.
        if (!powerManager.isScreenOn()
                && callInfo.getState() != 7
                && callInfo.getState() != 6) {
            return;
        }

        // Voice calls only: drop the proximity lock and stop listening to the sensor while in the
        // background.
        if (sensorManager != null && !callInfo.isVideoCall()) {
            wakeLock.release();
            sensorManager.unregisterListener(sensorListener);
        }
        // Detach the camera preview and pass the service an empty render window, so no rendering
        // targets this activity's surfaces while stopped.
        if (camera != null) {
            camera.SetSurfaceView(null);
            imWindow.setWindow(null);
            IMService.setRenderWindow2(callInfo.getCallId(), imWindow);
        }

        if (getImService() != null) {
            try {
                // Moves the call into a notification while the activity is not visible; onStart
                // cancels it again.
                getImService().showNotificationForCall(callInfo.getCallId());
            } catch (RemoteException e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logInfo(TAG, "onDestroy");

        if (getImService() != null) {
            try {
                // Unregisters by call id, matching the id used in registerCallback.
                getImService().unregisterCallback(callInfo.getCallId());
            } catch (RemoteException e) {
                Logger.logException(e);
            }
        }
        unbindImService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (getImService() != null) {
                    try {
                        // Volume keys silence the ringer, and its boolean result decides whether
                        // the key is consumed. If the remote call throws, the key falls through to
                        // the default handling.
                        return getImService().silenceRinger();
                    } catch (RemoteException e) {
                        Logger.logException(e);
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            // 将手势事件变为取消状态，使按钮不响应
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // cannot back in call.
    }

    /**
     * Each message refreshes the title and updateTimer queues the next one, so the timer runs once
     * a second until the ended state removes pending messages.
     */
    private final Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateTimer();
            return false;
        }
    });

    /**
     * 通话状态回调
     */
    private IIMCallBack callback = new IIMCallBack.Stub() {
        @Override
        public void onCallState(String imid, final int callState, final int statusCode)
                throws RemoteException {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean needGetInputHeight = false;
                    // updateCallView runs only when the state or the status code actually changes,
                    // so repeated identical reports leave the layout alone.
                    if (callInfo.getState() != callState) {
                        callInfo.setState(callState);
                        needGetInputHeight = true;
                    }
                    if (callInfo.getCode() != statusCode) {
                        callInfo.setCode(statusCode);
                        needGetInputHeight = true;
                    }
                    if (needGetInputHeight) {
                        updateCallView();
                    }
                }
            });
        }

        @Override
        public void onCallStart(String imid, long beginTime) throws RemoteException {
            // The start time feeds updateTimer, which shows the time elapsed since it.
            callInfo.setStart(beginTime);
        }

        @Override
        public void onCallMediaState(String imid, int mediaState) {
            // On media state 2 the camera preview is detached, and 400 ms later stateHandler
            // attaches remoteSurface as the render window.
            if (mediaState == 2) {
                camera.SetSurfaceView(null);
                stateHandler.sendEmptyMessageDelayed(MSG_SETUP_RENDER, 400);
            }
        }

        @Override
        public void onCaptureStreamStartBefore(String imid) {
            // Asks the service to capture from the camera facing opposite to the current local
            // index (1 becomes 0, otherwise 1).
            if (camera != null && getImService() != null) {
                try {
                    getImService().toggleCameraWithFacing(imid,
                            camera.GetCamIdx() == 1 ? 0 : 1);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
        }

        @Override
        public void updateUIHeadset(final boolean headsetOn) throws RemoteException {
            // 耳机插入时禁用扬声器按钮，耳机拔出时启用
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a connected voice call (state 4 or 5) uses the right button as the
                    // speaker toggle, so only then does the headset state enable or disable it.
                    if (!callInfo.isVideoCall()
                            && (callInfo.getState() == 5
                            || callInfo.getState() == 4)) {
                        rightControl.setEnabled(!headsetOn);
                    }
                }
            });
        }
    };

    /**
     * Created on the main thread during construction, so its messages run on the main thread even
     * when the binder callback posts them.
     */
    private Handler stateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SETUP_RENDER:
                    // Hands the remote surface to the service as the render window for this call
                    // id, then redraws the surface.
                    imWindow.setWindow(remoteSurface.getHolder().getSurface());
                    IMService.setRenderWindow2(callInfo.getCallId(), imWindow);
                    remoteSurface.invalidate();
                    break;
                case MSG_FINISH:
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Applies callInfo's state to the views. It is called from onStart, after the service connects
     * and on each state change from the callback, so every branch must be safe to repeat.
     */
    private void updateCallView() {
        Logger.logInfo(TAG, "updateCallView CallState=" + callInfo.getState());
        switch (callInfo.getState()) {
            case 0:
            case 1:
            case 3:
                // An incoming call that has not connected shows the answer and hangup pair. An
                // outgoing video call shows the local camera full screen while it rings.
                if (callInfo.isIncoming()) {
                    callControl.setVisibility(View.GONE);
                    incomingControl.setVisibility(View.VISIBLE);
                } else if (callInfo.isVideoCall()) {
                    remoteSurface.setVisibility(View.VISIBLE);
                    camera.SetSurfaceView(remoteSurface);
                    int errorCode = camera.Start();
                    // camera.Start() returns 0 on success; -10 and -20 disable the camera button
                    // and show different messages. Any other code leaves the button as it is.
                    switch (errorCode) {
                        case 0:
                            rightControl.setEnabled(true);
                            break;
                        case -10:
                            rightControl.setEnabled(false);
                            showToast(R.string.yb_camera_cannot_connect);
                            break;
                        case -20:
                            rightControl.setEnabled(false);
                            showToast(R.string.yb_camera_error);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
            case 5:
                // Connected: swap the incoming controls for the in-call bar and show both side
                // buttons.
                rootView.setBackgroundResource(R.drawable.bg_called);
                // 设置任务断开按钮可见
                incomingControl.setVisibility(View.GONE);
                callControl.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);

                if (callInfo.isVideoCall()) {
                    avatarView.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                    // 视频通话中设置自己画面和对方画面
                    selfWindowView.setVisibility(View.VISIBLE);
                    remoteSurface.setVisibility(View.VISIBLE);

                    // Once connected, the local preview moves into the small self window, and the
                    // remote stream takes over the full-screen surface after the 400 ms render
                    // setup below.
                    camera.SetSurfaceView(selfSurface);
                    // 打开摄像头
                    switch (camera.Start()) {
                        case 0:
                            rightControl.setEnabled(true);
                            break;
                        case -10:
                            rightControl.setEnabled(false);
                            showToast(R.string.yb_camera_cannot_connect);
                            break;
                        case -20:
                            rightControl.setEnabled(false);
                            showToast(R.string.yb_camera_error);
                            break;
                        default:
                            // no op
                            break;
                    }
                    if (getImService() != null) {
                        try {
                            // The call resolution sizes the self window; size[0] is passed as the
                            // width and size[1] as the height.
                            int[] size = getImService().getCallResolution(callInfo.getCallId());
                            adjustSelfWindowSize(size[0], size[1]);
                            leftControl.setChecked(getImService().isMute());
                        } catch (RemoteException e) {
                            Logger.logException(e);
                        }
                    }
                    // 设置对方视频渲染窗口
                    stateHandler.sendEmptyMessageDelayed(MSG_SETUP_RENDER, 400);
                } else {
                    // Voice calls listen to the proximity sensor and read mute, speaker and
                    // headset state from the service; a plugged-in headset disables the speaker
                    // button.
                    sensorManager.registerListener(sensorListener,
                            sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                            SensorManager.SENSOR_DELAY_NORMAL);
                    if (getImService() != null) {
                        try {
                            leftControl.setChecked(getImService().isMute());
                            rightControl.setChecked(getImService().isSpeakerOn());
                            rightControl.setEnabled(!getImService().isHeadsetOn());
                        } catch (RemoteException e) {
                            Logger.logException(e);
                        }
                    }
                }
                // 处理计时显示
                updateTimer();
                break;
            // State 7 marks the hangup as the user's own, then falls through into the shared ended
            // handling of state 6.
            case 7:
                callInfo.setHangupBySelf(true);
            case 6:
                // Stops capture, detaches the preview, clears the user data to -1 and switches the
                // camera to index 1 for the next call.
                if (camera != null) {
                    // 取消使用摄像头
                    camera.Stop();
                    camera.SetSurfaceView(null);
                    camera.SetUserData(-1);
                    camera.SwitchDevice(1);
                }

                timerHandler.removeMessages(MSG_UPDATE_TIMER);

                // The proximity lock is released here only when the screen is off; when the screen
                // is on, onStop does this cleanup.
                if (!powerManager.isScreenOn()) {
                    // 调用结束后释放wakelock
                    if (sensorManager != null && !callInfo.isVideoCall()) {
                        wakeLock.release();
                        sensorManager.unregisterListener(sensorListener);
                    }
                }

                showLongToast(ImMsgUtil.getCallEndResId(callInfo, R.string.im_call_end));

                // The end-of-call message stays up for 2 seconds before MSG_FINISH closes the
                // screen.
                stateHandler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
                // 结束通话时点击不响应
                touchEnabled = false;
                break;
        }
    }

    /**
     * Keeps the preview's aspect ratio at a fixed design width of 182 plus a 2-unit border on
     * every side. A 0 width or height leaves the sizes unchanged.
     */
    private void adjustSelfWindowSize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        // Example: 352x288 gives 182*288/352 = 148, so the window is 186 by 152 and the surface is
        // 182 by 148, before scaling.
        int toHeight = 182 * height / width;
        ViewGroup.LayoutParams windowParams = selfWindowView.getLayoutParams();
        windowParams.width = AutoLayoutHelper.scale(186);
        windowParams.height = AutoLayoutHelper.scale(toHeight + 4);// 4 表示上下2个像素的边距

        ViewGroup.LayoutParams layoutParams = selfSurface.getLayoutParams();
        layoutParams.width = AutoLayoutHelper.scale(182);
        layoutParams.height = AutoLayoutHelper.scale(toHeight);
    }

    private void updateTimer() {
        // Elapsed whole seconds since the call start. For example, 125 s is passed as 2 minutes
        // and 5 seconds to timerFormat.
        long timestamp = (int) ((System.currentTimeMillis() - callInfo.getStart()) / 1000);
        String timeText = String.format(timerFormat, timestamp / 60, timestamp % 60);
        titleView.setText(timeText);
        // Queues the next tick, which makes the timer self-repeating.
        timerHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 1000);
    }

    /**
     * Runs the animation only when the visibility actually changes, so repeated taps don't replay
     * it on a view that is already in that state.
     */
    private void animateViewVisibility(View view, int visibility, int animResId) {
        if (view.getVisibility() != visibility) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResId);
            view.startAnimation(animation);
            view.setVisibility(visibility);
        }
    }
}
