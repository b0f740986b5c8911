/*
 * Keeps one IM account logged in to the IM engine reached through IMApi, and connects that engine
 * to UI clients through the IIMService binder. Engine events arrive in CallEventHandler, which
 * updates the in-memory calls list, the message content provider, audio routing, the ringtone and
 * notifications, then passes them to the registered client through the RemoteCallbackList. Binder
 * methods run the other way, and many of them delegate to the service methods whose names end in
 * 2. onCreate starts the engine, installs the handler and registers the broadcast receivers;
 * onStartCommand then logs the account in from stored settings and moves the service to the
 * foreground. Callback registration, call state changes, incoming calls and outgoing calls
 * synchronize on the service instance, and every engine callback wraps its work in lockCpu and
 * unlockCpu so that a shared counted wake lock stays held until the last handler finishes.
 */
package com.zenvator.im.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.zenvator.autolayout.utils.ScreenUtils;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.doctor.request2.ImContactSyncRequest;
import com.zenvator.doctor.message2.MessageContract;
import com.zenvator.doctor.ui.login.YibaoStartActivity;
import com.zenvator.im.IIMCallBack;
import com.zenvator.im.IIMService;
import com.zenvator.im.api.IFC_IMCallBack;
import com.zenvator.im.api.IMAccountConfig;
import com.zenvator.im.api.IMAccountStateInfo;
import com.zenvator.im.api.IMApi;
import com.zenvator.im.api.IMCodecParam;
import com.zenvator.im.api.IMCommonConfig;
import com.zenvator.im.api.IMWindow;
import com.zenvator.im.api.IM_SUPPORTED_CODECS;
import com.zenvator.im.api.PjCamera;
import com.zenvator.im.bean.AccountStateInfo;
import com.zenvator.im.bean.CallInfo;
import com.zenvator.im.bean.ChatMessage;
import com.zenvator.im.bean.ImMessage;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.im.request.FileUploadRequest;
import com.zenvator.im.request.OfflineListRequest;
import com.zenvator.im.ui.download.DownloadQueue;
import com.zenvator.im.ui.download.DownloadRequest;
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.im.util.ImMsgUtil;
import com.zenvator.im.util.RingtonePlayer;
import com.zenvator.network.ApiRequest;
import com.zenvator.net.upload.UploadListener;
import com.zenvator.image.DateUtils;
import com.zenvator.image.Logger;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.image.ValueHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The service is both started and bound: onStartCommand does the login and foreground promotion,
 * and onBind hands out the single binder. Binder calls, broadcast receivers and engine callbacks
 * all read and write the fields below.
 */
public class IMService extends Service {
    /**
     * Imid of the logged-in account, read from prefs in loginIm. An empty or null value makes
     * accountRegister2 fall back to a full login and makes accountUnRegister2 do nothing;
     * onOffline sets it to null before the service stops.
     */
    private String accountImid;
    /**
     * Built in onCreate from the app's raw ringtone resource and played by the ringer only when an
     * incoming call is accepted for ringing.
     */
    private Uri ringtoneUri;
    private RingtonePlayer ringer;
    /**
     * Normally holds at most one client, because registerCallback unregisters the previous
     * clientCallback before it adds a new one. Every broadcast below therefore reaches that single
     * client or nobody.
     */
    private RemoteCallbackList<IIMCallBack> callbacks = new RemoteCallbackList<IIMCallBack>();
    /**
     * The currently registered client. onIncomingCall also reads it: while it is non-null, any new
     * incoming call is hung up at once with code 486.
     */
    private IIMCallBack clientCallback;
    /**
     * Non-counted partial wake lock held from onCreate to onDestroy, separate from the counted
     * eventWakeLock that only brackets event handling.
     */
    private PowerManager.WakeLock cpuWakeLock;
    private WifiManager.WifiLock wifiLock;
    /**
     * Created in onCreate but only listened to while IM calls exist: listening starts when a call
     * is tracked and stops once calls becomes empty.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Last state reported by onRegState. Only 200 counts as registered (see isRegistered and
     * networkReceiver), so the starting value just means not registered until the engine reports.
     */
    private int regState = 403;
    private AudioManager audioManager;
    /**
     * Despite its name this holds the stream type that audio focus was requested for; -1 means no
     * focus is held. requestAudioFocus compares against it so the same stream is not requested
     * twice.
     */
    private int audioMode = -1;
    private PowerManager.WakeLock eventWakeLock;
    /**
     * Nesting depth of lockCpu calls that have not yet been matched by unlockCpu; eventWakeLock is
     * released when it drops back to 0.
     */
    private int cpuLockCount = 0;
    private CallEventHandler callApi;
    /**
     * Tracked calls. Entries are added when an outgoing call is accepted by the engine or an
     * incoming call is let through, and removed only when onCallState sees state 6 or 7.
     */
    private ArrayList<CallInfo> calls = new ArrayList<CallInfo>();
    /**
     * True while a wired headset or a Bluetooth audio device is detected; while it is true,
     * setSpeakerOn keeps the speaker off whatever was requested.
     */
    private boolean headsetOn;
    /**
     * Speaker state requested during a call. setSpeakerOn records it only while audio focus is
     * held, and onHeadsetChanged applies it again after a headset change.
     */
    private boolean speakerOn;
    private boolean audioFocused;
    /**
     * Speaker state saved before a call (at state 1, or when an incoming call starts ringing) and
     * restored when the call ends.
     */
    private boolean speakerWasOn;
    private TelephonyManager telephonyManager;
    private boolean muted;
    private UserConfig prefs;
    private ImNotifier notifier;
    /**
     * One reused toast; later messages replace its text with setText instead of queueing new
     * toasts.
     */
    private Toast toast;
    private DownloadQueue fileDownloader;
    /**
     * Maps a message cType to the contact column that onReceiveMessageState sets to true.
     */
    private static SparseArray<String> statusKeys = new SparseArray<String>();

    static {
        // cTypes 0 and 4 map to empty strings, which TextUtils.isEmpty skips, so they set no
        // column. A cType outside 0 to 6 gets null from the SparseArray and is skipped the same
        // way.
        statusKeys.put(0, "");
        statusKeys.put(1, "isConsult");
        statusKeys.put(2, "status_referral");
        statusKeys.put(3, "isConsultation");
        statusKeys.put(4, "");
        statusKeys.put(5, "isDYFZ");
        statusKeys.put(6, "isJJJZ");
    }

    // Binder given to clients
    private final IIMService.Stub binder = new IIMService.Stub() {

        // Besides registering, this replays the state of callId so that a newly opened call screen
        // catches up. A tracked call in state 5 first gets onCallStart with its start time and
        // then onCallState. An untracked callId, for example a call that has already ended and
        // left calls, is reported as state 6 with the code looked up by ImMsgUtil.getCallCode.
        @Override
        public void registerCallback(IIMCallBack cb, String callId) throws RemoteException {
            // 注册回调的接口，主要是跟IM服务交互的时候。不然客户端收不到消息
            synchronized (IMService.this) {
                // A null cb registers and reports nothing, but the call notification below is
                // still cancelled.
                if (cb != null) {
                    if (clientCallback != null) {
                        // 如果已经注册过回调，先移除之前的回调
                        callbacks.unregister(clientCallback);
                        clientCallback = null;
                    }
                    callbacks.register(cb);
                    clientCallback = cb;
                    CallInfo call = findCall(callId);
                    if (call != null) {
                        // 当前是否通话中
                        if (call.getState() == 5) {
                            // 当前通话中
                            cb.onCallStart(callId, call.getStart());
                        }
                        // 回调通话状态
                        cb.onCallState(callId, call.getState(), call.getCode());
                    } else {
                        // The call is no longer in memory, so its final code is taken from stored
                        // data instead of a CallInfo.
                        int code = ImMsgUtil.getCallCode(IMService.this, callId);
                        // 回调通话状态
                        cb.onCallState(callId, 6, code);
                    }
                }
                // 取消通话消息提醒
                cancelCallNotification();
            }
        }

        // Counterpart of registerCallback: once the client leaves, a call that is still tracked
        // goes back to the notification shade. showNotificationForCall2 does nothing for an
        // unknown callId.
        @Override
        public void unregisterCallback(String callId) throws RemoteException {
            // 解绑回调方法
            synchronized (IMService.this) {
                if (clientCallback != null) {
                    // 如果注册过回调，解除并置null
                    callbacks.unregister(clientCallback);
                    clientCallback = null;
                }
                showNotificationForCall(callId);
            }

        }

        @Override
        public int getRegState() throws RemoteException {
            // 获取当前的的注册状态

            return regState;
        }

        // Returns 0 for an unknown callId. The start time is stamped only when a call reaches
        // state 4 or 5.
        @Override
        public long getCallStart(String callId) throws RemoteException {
            // 获取当前通话时间
            CallInfo call = findCall(callId);
            return (call != null ? call.getStart() : 0);
        }

        // Returns {width, height}, or {0, 0} when callId is not tracked. Video calls carry the 288
        // by 352 default until the engine reports a resolution.
        @Override
        public int[] getCallResolution(String callId) throws RemoteException {
            // 获取当前通话分辨率
            CallInfo call = findCall(callId);
            return new int[]{call != null ? call.getWidth() : 0, call != null ? call.getHeight() : 0};
        }

        // Returns true only when a ringtone was actually playing and has now been stopped, so the
        // caller can tell whether the press did anything.
        @Override
        public boolean silenceRinger() throws RemoteException {
            // 停止铃声响
            if (ringer.isRinging()) {
                ringer.stopRinging();
                return true;
            }
            return false;
        }

        // Reads the real speakerphone state instead of the speakerOn field, so the toggle follows
        // the current route. While a headset is on, setSpeakerOn keeps the speaker off anyway.
        @Override
        public void toggleSpeaker() throws RemoteException {
            // 切换扬声器
            setSpeakerOn(!audioManager.isSpeakerphoneOn());
        }

        @Override
        public boolean isSpeakerOn() throws RemoteException {
            return speakerOn;
        }

        @Override
        public void toggleMute() throws RemoteException {
            // Flips the muted field through setMuted, which also sets the microphone mute on
            // AudioManager.
            setMuted(!isMute());
        }

        @Override
        public boolean isMute() throws RemoteException {
            return isMuted();
        }

        @Override
        public boolean isHeadsetOn() throws RemoteException {
            return headsetOn;
        }

        @Override
        public void accountRegister() throws RemoteException {
            // 重连im服务
            accountRegister2();
        }

        @Override
        public AccountStateInfo getAccountStateInfo() throws RemoteException {
            return getAccountStateInfo2();
        }

        @Override
        public void sendFileMessage(String sender, String receiver, String localPath,
                                    String remotePath, int type, int duration, String callId)
                throws RemoteException {
            sendFileMessage2(sender, receiver, localPath, remotePath, type, duration, callId);
        }

        @Override
        public void sendMessage(String receiver, String contentType, String body, String callId)
                throws RemoteException {
            sendMessage2(receiver, contentType, body, callId);
        }

        @Override
        public void resendTextMessage(String sender, String receiver,
                                      String contentType, String callId) throws RemoteException {
            resendTextMessage2(sender, receiver, contentType, callId);

        }

        @Override
        public void sendTypingIndication(String receiver, boolean isTyping) throws RemoteException {
            sendTypingIndication2(receiver, isTyping);
        }

        @Override
        public void makeCall(String peerImid, String consultType, boolean isVideo) throws RemoteException {
            // 呼叫对方
            makeCall2(peerImid, consultType, isVideo);
        }

        // Always answers with 200; onIncomingCall has already sent 180 while the call was ringing.
        @Override
        public void answer(String callId) throws RemoteException {
            // 接听电话
            answerCall(callId, 200);
        }

        @Override
        public void hangup(String callId) throws RemoteException {
            // 挂断电话：未接通的来电以603拒接，其余以487取消
            CallInfo call = findCall(callId);
            if (call != null && call.isIncoming() && call.getState() != 5) {
                hangupCall(callId, 603);
            } else {
                hangupCall(callId, 487);
            }
        }

        @Override
        public int toggleCamera(String callId) throws RemoteException {
            // 切换摄像头
            return toggleCamera2(callId);
        }

        @Override
        public int toggleCameraWithFacing(String callId, int deviceId) throws RemoteException {
            // 传入类型切换摄像头
            return toggleCameraWithFacing2(callId, deviceId);
        }

        // Also true while a native phone call is ringing or off-hook, not only when IM calls are
        // tracked.
        @Override
        public boolean haveCall() throws RemoteException {
            // 是否在打电话状态
            return haveCall2();
        }

        @Override
        public boolean haveVideoCall() throws RemoteException {
            // 视频通话中？
            return haveVideoCall2();
        }

        @Override
        public void cancelAllMsgNotification() {
            // 取消所有的消息提醒
            cancelAllMsgNotification2();
        }

        @Override
        public void showNotificationForCall(String callId) throws RemoteException {
            // 通话提醒
            showNotificationForCall2(callId);
        }

        @Override
        public void cancelCallNotification() throws RemoteException {
            // 取消通话提醒
            cancelCallNotification2();
        }

        @Override
        public void setViewing(String imid, int type) {
            // 是否取消消息提醒
            setViewing2(imid, type);
        }

        // hasHome is only passed on to the notifier when it builds call, missed-call and message
        // notifications.
        @Override
        public void setHasHome(boolean hasHome) throws RemoteException {
            IMService.this.hasHome = hasHome;

        }
    };
    /**
     * Handles logout and login-elsewhere broadcasts: hangs up every tracked call with 487, removes
     * the account from the engine when one is set, and stops the service; onDestroy then stops the
     * engine.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // 收到退出广播，挂断通话并关闭service
            String action = intent.getAction();
            if (MessageContract.Callback.outsideLoginAction.equals(action)
                    || MessageContract.Callback.logoutAction.equals(action)) {
                // hangupCall itself does not remove entries from calls; removal happens later in
                // onCallState on state 6 or 7.
                Iterator<CallInfo> iterator = calls.iterator();
                while (iterator.hasNext()) {
                    CallInfo callInfo = iterator.next();
                    hangupCall(callInfo.getCallId(), 487);
                }

                if (!TextUtils.isEmpty(accountImid)) {
                    IMApi.IMSystemConfigApi().deleteAccount(accountImid);
                }
                stopSelf();
            }
        }
    };

    private boolean hasHome;
    /**
     * Recomputes headsetOn for each action. A wired plug event counts state 1 or an active A2DP
     * route. A Bluetooth ACL connect sets it only for headphone or wearable-headset device
     * classes. Becoming noisy reads the A2DP and wired state again. An ACL disconnect of those two
     * classes falls back to whether a wired headset is still present, and other Bluetooth devices
     * leave the value unchanged.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent i) {
            // 耳机拔插
            String action = i.getAction();
            boolean previousHeadsetOn = headsetOn;
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                headsetOn = (i.getIntExtra("state", 0) == 1) || am.isBluetoothA2dpOn();
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BluetoothDevice device = i.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int type = device.getBluetoothClass().getDeviceClass();
                if (type == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                        || type == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                    headsetOn = true;
                }
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                headsetOn = am.isBluetoothA2dpOn() || am.isWiredHeadsetOn();
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice device = i.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int type = device.getBluetoothClass().getDeviceClass();
                if (type == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                        || type == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                    headsetOn = am.isWiredHeadsetOn();
                }
            }

            // Only a real change triggers onHeadsetChanged, so repeated events with the same
            // result do no audio work.
            if (previousHeadsetOn != headsetOn) {
                onHeadsetChanged();
            }
        }
    };

    /**
     * Works only while audio focus is held for a call. Applying the stored speakerOn again lets
     * setSpeakerOn route for the new headset state: plugging a headset in forces the speaker off,
     * and unplugging it brings back the earlier choice, because speakerOn keeps its value through
     * headset changes. The client is then told through updateUIHeadset.
     */
    private void onHeadsetChanged() {
        if (audioFocused) {
            setSpeakerOn(speakerOn);
            lockCpu();
            Logger.logInfo("doctor IM-Service", "updasteUIHeadset " + headsetOn);
            // Each beginBroadcast must be paired with finishBroadcast, or RemoteCallbackList
            // rejects the next broadcast. A RemoteException from one client is logged and the loop
            // goes on.
            int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).updateUIHeadset(headsetOn);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
            callbacks.finishBroadcast();
            unlockCpu();
        }
    }

    /**
     * Registered for two Wi-Fi actions and CONNECTIVITY_ACTION, but acts only on
     * CONNECTIVITY_ACTION. When the network is available, an unregistered account (regState not
     * 200) is registered again and a registered one pulls the offline messages it may have missed.
     * When the network is lost, a registered account is unregistered.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // 网络状态改变
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    // 网络可用
                    Logger.logInfo("doctor IM-Service", "NetworkReceiver====OK=");

                    if (regState != 200) {
                        // 重新注册im服务
                        Logger.logInfo("doctor IM-Service",
                                "NetworkReceiver====OK===accountRegister=");
                        accountRegister2();
                    } else {
                        // 获取离线消息
                        Logger.logInfo("doctor IM-Service",
                                "NetworkReceiver====OK===getOfflineMessage=");
                        pullOfflineMessages();
                    }

                } else {
                    // 网络不可用,注销
                    if (regState == 200) {
                        Logger.logInfo("doctor IM-Service",
                                "NetworkReceiver====OK===accountUnRegister=");
                        accountUnRegister2();
                    }
                }
            }
        }
    };
    /**
     * One config object is reused by addAccount in loginIm and by modifyAccountConfig when the
     * token changes, so it keeps the account, password and server that loginIm set.
     */
    private IMAccountConfig accountConfig = new IMAccountConfig();
    /**
     * On a token refresh broadcast, the token in prefs is compared with the one in accountConfig,
     * and the config is sent to the engine only when they differ; a repeated broadcast with the
     * same token does nothing.
     */
    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // 广播更新access_token
            String token = prefs.getString("accessToken");
            if (!accountConfig.getToken().equals(token)) {
                // token更新
                accountConfig.setToken(token);
                IMApi.IMSystemConfigApi().modifyAccountConfig(accountConfig);
            }
        }
    };
    /**
     * Serializes the check-then-insert in dealReceiveMessage, so two deliveries of the same
     * globalMsgId (for example a live message and the same message from the offline list) cannot
     * both pass the check before either inserts.
     */
    private Object dbLock = new Object();

    /**
     * Starts the engine with the device id hash, user agent, keep-alive interval and screen size,
     * and only then installs CallEventHandler. The audio, ringer, notifier, download queue, event
     * wake lock and phone listener are set up next, and the receivers and long-lived CPU and Wi-Fi
     * locks come last. No account is added here; that happens in loginIm.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logInfo("doctor IM-Service", "onCreate");
        prefs = UserConfig.getInstance();

        IMCommonConfig config = new IMCommonConfig();
        config.setId(prefs.getDeviceIdHash());
        config.setLogLevel(0);
        config.setUserAgent(prefs.getAppTag());
        config.setKaInterval(UserConfig.KA_INTERVAL);
        // Index 0 is used as the width and index 1 as the height in both the log and the config.
        int[] screenSize = ScreenUtils.getScreenSize(this);
        Logger.logInfo("doctor IM-Service", "ScreenSize " + screenSize[0] + "x" + screenSize[1]);
        config.setWidth(screenSize[0]);
        config.setHeight(screenSize[1]);

        IMApi.IMSystemApi().start(config);

        callApi = new CallEventHandler();
        IMApi.setIMCallBackApi(callApi);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Seeds headsetOn from the current routes, because headsetReceiver only reacts to later
        // changes.
        headsetOn = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();

        ringer = RingtonePlayer.getInstance(this);
        ringtoneUri = Uri.parse("android.resource://" + getPackageName() + "/" +
                R.raw.yb_incall);

        notifier = new ImNotifier(this);
        fileDownloader = new DownloadQueue(this);

        // The event lock is reference-counted, so every acquire needs a matching release; lockCpu
        // acquires it only when it is not held, and onDestroy releases it until it is no longer
        // held.
        if (eventWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            eventWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "com.zenvator.im.service.inEventLock");
            eventWakeLock.setReferenceCounted(true);
        }

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A native phone call that starts ringing or goes off-hook ends every tracked IM call with
        // code 660; other phone states are ignored.
        phoneStateListener = new PhoneStateListener() {

            public void onCallStateChanged(int state, String incomingNumber) {
                Logger.logInfo("doctor IM-Service", "onCallStateChanged " + state);
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        Iterator<CallInfo> iterator = calls.iterator();
                        while (iterator.hasNext()) {
                            CallInfo callInfo = iterator.next();
                            hangupCall(callInfo.getCallId(), 660);
                        }
                        break;
                }
            }
        };
        // Created once with the in-call text; other messages later swap in their own text on the
        // same toast.
        toast = Toast.makeText(IMService.this, R.string.im_error_msg_in_call, Toast.LENGTH_SHORT);

        registerReceivers();
        acquireWakeLock();
        acquireWifiLock();
    }

    /**
     * Every receiver registered here is unregistered in onDestroy, so a receiver added here also
     * needs an unregister there, or Android reports a leaked receiver.
     */
    private void registerReceivers() {
        IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction(MessageContract.Callback.outsideLoginAction);
        stopFilter.addAction(MessageContract.Callback.logoutAction);
        registerReceiver(stopReceiver, stopFilter);

        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(headsetReceiver, headsetFilter);

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkFilter);

        IntentFilter accessTokenFilter = new IntentFilter();
        accessTokenFilter.addAction(MessageContract.Callback.refreshTokenAction);
        registerReceiver(tokenReceiver, accessTokenFilter);
    }

    /**
     * Each start command runs loginIm again, which adds the account again and posts the foreground
     * notification again. START_STICKY asks the system to recreate the service after it is killed;
     * the possibly null intent is never read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logInfo("doctor IM-Service", "onStartCommand");
        loginIm();
        return START_STICKY;
    }

    /**
     * Does nothing unless the stored imid, password and server are all non-empty, but accountImid
     * is assigned first, so a cleared imid in prefs also clears the field. Otherwise it fills
     * accountConfig (including the current token), adds the account to the engine, sets the H.264
     * encoder to 352x288 at 15 fps and 512 kbps, and makes the service foreground with a
     * notification that opens the launcher activity.
     */
    private void loginIm() {
        Logger.logInfo("doctor IM-Service", "==doLoginIm======");
        accountImid = prefs.getString("userImid");
        String password = prefs.getString("password");
        String imServerDomain = prefs.getString("im_ip");

        if (TextUtils.isEmpty(accountImid) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(imServerDomain)) {
            Logger.logInfo("doctor IM-Service", "==doLoginIm======no data, return");
            return;
        }
        Logger.logInfo("doctor IM-Service", "api start accountImid:" + accountImid + ", imServerDomain:" + imServerDomain);

        accountConfig.setAccount(accountImid);
        accountConfig.setPassword(password);
        accountConfig.setImServerDomain(imServerDomain);
        accountConfig.setToken(prefs.getString("accessToken"));

        IMApi.IMSystemConfigApi().addAccount(accountConfig);

        IMCodecParam param = new IMCodecParam();
        param.setCodec(IM_SUPPORTED_CODECS.IM_CODEC_H264);
        param.setWidth(352);
        param.setHeight(288);
        param.setFps(15);
        param.setKbps(512);

        // 设置视频编码参数
        IMApi.IMUserApi().setCodecParam(param);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon_notification);
        builder.setContentTitle(getString(R.string.notification_title));
        builder.setContentText(getString(R.string.yb_click_enter));
        builder.setWhen(0);

        Intent intent = new Intent(this, YibaoStartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // A fixed request code with FLAG_UPDATE_CURRENT means repeated logins reuse one
        // PendingIntent and refresh it instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // 不可滑动清除
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // The same id is used on every login, so a repeated startForeground replaces the existing
        // notification instead of adding one.
        startForeground(-1214, notification);

    }

    /**
     * Tears down roughly in the reverse order of onCreate: it stops the engine and removes the
     * callback handler first, then resets the notifier, drains the event lock, unregisters the
     * four receivers, releases the Wi-Fi and CPU locks, and removes the foreground notification.
     */
    @Override
    public void onDestroy() {
        Logger.logInfo("doctor IM-Service", "onDestroy");
        super.onDestroy();

        IMApi.IMSystemApi().stop();
        IMApi.setIMCallBackApi(null);
        callApi = null;

        notifier.reset();

        if (eventWakeLock != null) {
            // The loop releases every outstanding acquire of the counted event lock, whatever
            // cpuLockCount says, so the lock does not outlive the service.
            while (eventWakeLock.isHeld())
                eventWakeLock.release();
        }

        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (tokenReceiver != null) {
            unregisterReceiver(tokenReceiver);
        }
        releaseWifiLock();
        releaseWakeLock();

        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logInfo("doctor IM-Service", "onBind");
        return binder;
    }

    /**
     * Creates the high-performance Wi-Fi lock on first use. Because it is not reference-counted,
     * extra acquire calls still need only the single release in releaseWifiLock, which also nulls
     * the field so a later acquire creates a new lock.
     */
    private void acquireWifiLock() {
        if (wifiLock == null) {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);

            wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, getClass().getName());
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
    }

    private void releaseWifiLock() {
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    /**
     * Same pattern as the Wi-Fi lock: one non-counted partial wake lock, created on first use and
     * dropped to null on release.
     */
    private void acquireWakeLock() {
        if (cpuWakeLock == null) {
            PowerManager pwrMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            cpuWakeLock = pwrMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            cpuWakeLock.setReferenceCounted(false);
        }
        cpuWakeLock.acquire();

    }

    private void releaseWakeLock() {
        if (cpuWakeLock != null) {
            cpuWakeLock.release();
            cpuWakeLock = null;
        }
    }

    /**
     * Counts nesting in cpuLockCount and acquires eventWakeLock only when it is not already held.
     * Example: two nested lockCpu calls give a count of 2 with the lock held once; the first
     * unlockCpu leaves 1 and the lock held, and the second reaches 0 and releases it. For this
     * reason every early return in the handlers below calls unlockCpu first.
     */
    private void lockCpu() {
        if (eventWakeLock != null) {
            Logger.logDebug("doctor IM-Service", "< LOCK CPU");
            ++cpuLockCount;
            if (!eventWakeLock.isHeld()) {
                eventWakeLock.acquire();
            }
        }
    }

    // called when done handling a sip message
    private void unlockCpu() {
        // Decrements even when the count is already 0, so a release with no matching lockCpu
        // drives it negative and the lock is not released at that point.
        if (eventWakeLock != null) {
            --cpuLockCount;
            if (cpuLockCount == 0 && eventWakeLock.isHeld()) {
                eventWakeLock.release();
            }
            Logger.logDebug("doctor IM-Service", "> UNLOCK CPU " + cpuLockCount);
        }
    }

    /**
     * Receives engine events (installed through IMApi.setIMCallBackApi in onCreate, cleared in
     * onDestroy) and turns them into changes to calls, the message database, audio state and
     * notifications, usually followed by a broadcast to the registered client.
     */
    private class CallEventHandler extends IFC_IMCallBack {

        /**
         * Applies a state change to a tracked call; untracked callIds and repeats of the same
         * state and code are dropped. States 1 and 3 read the video resolution; 4 and 5 stop the
         * ringtone, take voice-call focus, route video calls to the speaker and stamp the start
         * time; 6 and 7 end the call. The client receives onCallStart only when the start time
         * changed, and then onCallState.
         */
        @Override
        public void onCallState(String callId, final int state, final int code) {
            synchronized (IMService.this) {
                lockCpu();
                Logger.logInfo("doctor IM-Service", "onCallState \ncallId=" + callId + "\nstate=" + state + "\ncode=" + code);
                CallInfo call = findCall(callId);
                if (call == null) {
                    unlockCpu();
                    return;
                }
                if (call.getState() == state && call.getCode() == code) {
                    unlockCpu();
                    return;
                }
                // The start time is captured before the switch so hasStartChanged can detect the
                // stamp made in case 4 or 5. A call that passes through 4 and then 5 is stamped
                // twice, and the client gets onCallStart each time.
                long oldStart = call.getStart();
                call.setState(state);
                call.setCode(code);

                switch (state) {
                    // Case 1 has no break: it saves the speaker state before the call and then
                    // runs the resolution read of case 3.
                    case 1:
                        speakerWasOn = audioManager.isSpeakerphoneOn();
                    case 3:
                        String resolution = IMApi.IMSystemConfigApi().getCallResolution(callId);
                        if (call.isVideoCall() && !TextUtils.isEmpty(resolution)) {
                            // The engine returns text such as 640x480, which gives width 640 and
                            // height 480. Parts that do not parse become 0, and a missing height
                            // also becomes 0.
                            String[] strs = resolution.split("x");
                            call.setWidth(ValueHelper.parseIntOrDefault(strs[0], 0));
                            call.setHeight(strs.length > 1 ? ValueHelper.parseIntOrDefault(strs[1], 0) : 0);
                        }
                        break;
                    case 4:
                    case 5:
                        if (ringer.isRinging()) {
                            ringer.stopRinging();
                        }
                        requestAudioFocus(AudioManager.STREAM_VOICE_CALL, AudioManager.MODE_IN_COMMUNICATION);
                        // Video calls go to the speaker and audio calls to the earpiece, unless a
                        // headset makes setSpeakerOn keep the speaker off.
                        setSpeakerOn(call.isVideoCall());
                        call.setStart(System.currentTimeMillis());
                        break;
                    case 6:
                    case 7:
                        if (state == 7) {
                            // 由自己挂断
                            call.setHangupBySelf(true);
                        }
                        if (ringer.isRinging()) {
                            ringer.stopRinging();
                        }
                        // Restores the route the user had before the call, clears mute and then
                        // drops focus, which also puts the audio mode back to MODE_NORMAL.
                        setSpeakerOn(speakerWasOn);
                        setMuted(false);
                        abandonAudioFocus();

                        if (call.isVideoCall()) {
                            // Stops the shared camera and resets it for the next call: no preview
                            // surface, user data -1 and device 1 selected.
                            PjCamera cam = PjCamera.GetInstance();
                            if (cam != null) {
                                cam.Stop();
                                cam.SetSurfaceView(null);
                                cam.SetUserData(-1L);
                                cam.SwitchDevice(1);
                            }
                        }
                        // The finished call is written to the message log before the missed-call
                        // check. A start time still at 0 means an incoming call was never stamped
                        // in state 4 or 5, so state 6 then produces a missed-call notification.
                        ChatMessage msg = ImMsgUtil.logCallMessage(IMService.this, call);
                        // 未接来电提示
                        if (state == 6 && call.isIncoming()
                                && call.getStart() == 0) {
                            notifier.showMissedCallNotification(msg, hasHome);
                        }
                        // This is the only place where a call leaves calls. Once the list is empty
                        // the native phone listener is turned off (events 0), so it runs only
                        // while IM calls exist.
                        calls.remove(call);
                        if (calls.size() == 0) {
                            telephonyManager.listen(phoneStateListener, 0);
                        }
                        cancelCallNotification2();
                        break;
                }

                int N = callbacks.beginBroadcast();
                boolean hasStartChanged = (oldStart != call.getStart());
                for (int i = 0; i < N; i++) {
                    try {
                        final IIMCallBack cb = callbacks.getBroadcastItem(i);
                        if (hasStartChanged)
                            cb.onCallStart(callId, call.getStart());
                        cb.onCallState(callId, state, code);
                    } catch (RemoteException e) {
                        Logger.logException(e);
                    }
                }
                callbacks.finishBroadcast();
                unlockCpu();
            }
        }

        /**
         * Records the date carried by the response to an outgoing call. For a tracked call the
         * date is stored on its CallInfo unless it is unchanged. For an untracked callId the RFC
         * date is parsed and, when positive, written to the stored message for that callId.
         */
        @Override
        public void onOutgoingCallResponce(String callId, String date) {
            synchronized (IMService.this) {
                lockCpu();
                Logger.logInfo("doctor IM-Service", "onOutgoingCallResponce \ncallId=" + callId + "\ndate=" + date);
                CallInfo call = findCall(callId);

                if (call != null) {
                    if (date.equals(call.getDate())) {
                        unlockCpu();
                        return;
                    }
                    call.setDate(date);
                } else {
                    if (!TextUtils.isEmpty(date)) {
                        long tm = DateUtils.parseRfcMillis(date, 0);
                        if (tm > 0) {
                            ImMsgUtil.updateMsgDate(IMService.this, callId, tm);
                        }
                    }
                }
                unlockCpu();
            }
        }

        /**
         * Passes a media state change to the client when the call is tracked and its media type
         * differs. Unlike onCallState it runs without the service lock.
         */
        @Override
        public void onCallMediaState(String callId, final int mediaState) {
            lockCpu();
            Logger.logInfo("doctor IM-Service", "onCallMediaState \ncallId=" + callId
                    + "\nmediaType=" + mediaState);
            CallInfo call = findCall(callId);
            if (call == null || call.getMediaType() == mediaState) {
                unlockCpu();
                return;
            }

            int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    final IIMCallBack cb = callbacks.getBroadcastItem(i);
                    cb.onCallMediaState(callId, mediaState);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
            callbacks.finishBroadcast();
            unlockCpu();
        }

        /**
         * Lets in at most one incoming call at a time. A repeated callId is ignored. While the
         * phone is ringing or off-hook, or audio is in call or communication mode, the call is
         * hung up with 660. While a client callback is registered or another IM call is tracked,
         * it is hung up with 486. Otherwise the call is tracked and answered with 180, the
         * ringtone plays under ring-stream focus, and the call screen opens.
         */
        @Override
        public void onIncomingCall(boolean isVideo, String callId, String from,
                                   String to, String consultType, String date, String resolution) {
            synchronized (IMService.this) {
                lockCpu();
                Logger.logInfo("doctor IM-Service", "onIncomingCall \nisVideoCall=" + isVideo + "\ncallId=" + callId + "\nfrom=" + from + "\nto=" + to + "\nconsultType=" + consultType + "\ndate=" + date + "\nresolution=" + resolution);
                CallInfo call = findCall(callId);
                if (call != null) {
                    // 收到相同的callid
                    unlockCpu();
                    return;
                }

                int telMode = telephonyManager.getCallState();
                int msgMode = audioManager.getMode();
                if (telMode == TelephonyManager.CALL_STATE_RINGING
                        || telMode == TelephonyManager.CALL_STATE_OFFHOOK
                        || msgMode == AudioManager.MODE_IN_CALL
                        || msgMode == AudioManager.MODE_IN_COMMUNICATION) {
                    hangupCall(callId, 660);
                    unlockCpu();
                    return;
                }

                if (clientCallback != null) {
                    hangupCall(callId, 486);
                    unlockCpu();
                    return;
                } else if (calls.size() > 0) {
                    hangupCall(callId, 486);
                    unlockCpu();
                    return;
                }

                // Native phone monitoring starts here so that a phone call arriving during this IM
                // call can end it.
                telephonyManager.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);

                String contactName = ImMsgUtil.getContactName(IMService.this, from, "");
                // 来电
                call = new CallInfo(callId, from, isVideo, 2, true, consultType, date, contactName);
                if (isVideo) {
                    // With no resolution from the caller, video uses 288 wide by 352 high, the
                    // same default makeCall2 uses; otherwise the WIDTHxHEIGHT text is parsed as in
                    // onCallState.
                    if (TextUtils.isEmpty(resolution)) {
                        call.setWidth(288);
                        call.setHeight(352);
                    } else {
                        String[] strs = resolution.split("x");
                        call.setWidth(ValueHelper.parseIntOrDefault(strs[0], 0));
                        call.setHeight(strs.length > 1 ? ValueHelper.parseIntOrDefault(strs[1], 0) : 0);
                    }
                }
                calls.add(call);
                answerCall(callId, 180);

                // Saved before ring focus is taken, so the end of the call can restore the speaker
                // setting from before ringing.
                speakerWasOn = audioManager.isSpeakerphoneOn();
                requestAudioFocus(AudioManager.STREAM_RING, AudioManager.MODE_RINGTONE);
                ringer.playUri(ringtoneUri);
                ringer.startRinging();

                launchCallActivity(call);
                unlockCpu();
            }
        }

        /**
         * Stores a new registration state and ignores repeats. State 200 with a positive response
         * code pulls offline messages; any other result hangs up every tracked call with 487, so
         * state 200 with code 0 also ends calls. Every change is announced with the
         * register-change broadcast.
         */
        @Override
        public void onRegState(final int state, int responceCode) {
            lockCpu();
            Logger.logInfo("doctor IM-Service", "onRegState \nstate=" + state + "\nexpires=" + responceCode);
            if (regState == state) {
                unlockCpu();
                return;
            }
            regState = state;

            if (regState == 200
                    && responceCode > 0) {
                // 获取离线消息
                pullOfflineMessages();
            } else {
                Iterator<CallInfo> iterator = calls.iterator();
                while (iterator.hasNext()) {
                    CallInfo callInfo = iterator.next();
                    hangupCall(callInfo.getCallId(), 487);
                }
            }

            Intent broadCast = new Intent("com.zenvator.doctor.lk.im.register.change");
            sendBroadcast(broadCast);

            unlockCpu();
        }

        /**
         * Maps the engine's send result onto the message row whose globalMsgId equals callId.
         * Below 200 gives type 6 (sending); exactly 200, 202 or 404 gives type 2 (sent); anything
         * else gives type 5 (failed). For example 180 gives 6, 404 gives 2 and 408 gives 5. The
         * raw state goes into status, a date that parses to a positive time replaces the row's
         * date, and an empty callId changes nothing.
         */
        public void onSendMessageState(String callId, String date, int state) {
            lockCpu();
            Logger.logInfo("doctor IM-Service", "onSendMessageState \ncallId=" + callId
                    + "\ndate=" + date + "\nstate=" + state);
            if (!TextUtils.isEmpty(callId)) {
                int type;
                if (state < 200) {
                    // 发送中
                    type = 6;
                } else if (state == 200 || state == 202 || state == 404) {
                    // 发送成功
                    type = 2;
                } else {
                    // 发送失败
                    type = 5;
                }

                ContentValues updateVal = new ContentValues();
                updateVal.put("type", type);
                updateVal.put("status", state);

                if (!TextUtils.isEmpty(date)) {
                    long tm = DateUtils.parseRfcMillis(date, 0);
                    if (tm > 0) {
                        updateVal.put("date", tm);
                    }
                }
                Logger.logInfo("doctor IM-Service", "onSendMessageState update db, args " + updateVal.toString());
                getContentResolver().update(IMDBProvider.messagesUri, updateVal,
                        "globalMsgId=?", new String[]{callId});

            }
            unlockCpu();
        }

        public void onReceiveMessageState(String callId, String from, String to,
                                          String mimeType, final String content, String date) {
            // 接收到消息
            lockCpu();
            Logger.logInfo("doctor IM-Service", "onReceiveMessageState \ncallId=" + callId
                    + "\nfrom=" + from + "\nto=" + to + "\nmimeType=" + mimeType + "\ncontent="
                    + content + "\ndate=" + date);
            // Messages addressed to anyone other than the logged-in account are dropped before any
            // database work.
            if (!accountImid.equals(to)) {
                // 不是发给自己的消息
                Logger.logInfo("doctor IM-Service", "onReceiveMessageState " +
                        "not send to me, return!");
                unlockCpu();
                return;
            }

            // A callId already present in the messages table means the message was stored before,
            // so it is not added again.
            if (!TextUtils.isEmpty(callId)) {
                // 查询是否存在改条消息
                Cursor mesCur = getContentResolver().query(IMDBProvider.messagesUri, null,
                        "globalMsgId=?", new String[]{callId}, null);
                int c = 0;
                if (mesCur != null) {
                    c = mesCur.getCount();
                    mesCur.close();
                }
                if (c > 0) {
                    Logger.logInfo("doctor IM-Service", "onReceiveMessageState " +
                            "msg has exist, return!");
                    // 有消息.不在重复添加
                    unlockCpu();
                    return;
                }
            }

            // Content that parseImContent returns as null is dropped without storing anything; the
            // wake lock is still released at the end.
            ImMessage imMsg = ImMessageUtils.parseImContent(content);
            if (imMsg != null) {
                // 存在消息
                final ContentValues values = new ContentValues();
                final int cType = ValueHelper.parseIntOrDefault(imMsg.getcType(), 0);
                String info = imMsg.getInfo();
                if (!TextUtils.isEmpty(info)) {
                    Logger.logInfo("doctor IM-Service", "onReceiveMessageState info " + info);

                    // info is a comma-separated list: for example A,B,C gives type A, customer_id
                    // B and img C. Missing parts are left out, and an empty third part sets no
                    // img.
                    String[] strs = info.split(",");
                    values.put("im_id", from);
                    values.put("name", imMsg.getName());
                    values.put("type", strs[0]);
                    if (strs.length > 1)
                        values.put("customer_id", strs[1]);
                    if (strs.length > 2 && !TextUtils.isEmpty(strs[2]))
                        values.put("img", strs[2]);
                }
                //接单状态
                String clolumn = statusKeys.get(cType);
                if (!TextUtils.isEmpty(clolumn)) {
                    values.put(clolumn, true);
                }
                //订单答复消息
                final String tmpType = imMsg.getContentType();
                Logger.logInfo("doctor IM-Service", "onReceiveMessageState custom mimeType = " + mimeType);
                // A text/prompt message with cType 4 also writes apply_type 0 into the contact
                // values.
                if (tmpType.equals("text/prompt") && cType == 4) {
                    values.put("apply_type", 0);
                }
                Cursor cursor = getContentResolver().query(IMDBProvider.bjxhContactUri, null, "im_id =?", new String[]{from}, null);
                // The receive time is used only when no date came with the message; a date that is
                // present is parsed as RFC text.
                long rDate = System.currentTimeMillis();
                if (!TextUtils.isEmpty(date))
                    rDate = DateUtils.parseRfcMillis(date, 0);
                Logger.logInfo("doctor IM-Service", "onReceiveMessageState rDate " + rDate);
                final long tDate = rDate;
                final String tmpCallId = callId;
                // An unknown sender is inserted from info when it is present. Otherwise the
                // contact is fetched first, and the message is stored when the request finishes.
                if (cursor == null || cursor.getCount() == 0) {
                    if (!TextUtils.isEmpty(info)) {
                        Logger.logInfo("doctor IM-Service", "zw==onReceiveMessageState========== no imid=== insert contact info");
                        getContentResolver().insert(IMDBProvider.bjxhContactUri, values);
                        dealReceiveMessage(from, to, tmpType, content, cType, tmpCallId, tDate);
                    } else {
                        Logger.logInfo("doctor IM-Service", "zw==onReceiveMessageState========== no imid=== GetListByPhoneListRequest");
                        List<String> imidList = new ArrayList<>();
                        imidList.add(from);

                        // The request gets the cType, and dealReceiveMessage runs on success and
                        // on error alike, so the message is stored even when the contact cannot be
                        // fetched. The captured final copies carry the values into that later
                        // callback.
                        ImContactSyncRequest request = new ImContactSyncRequest(IMService.this, cType);
                        request.requestUsers(imidList);
                        request.setCallback(new ApiRequest.ResultCallback<Void>() {
                            @Override
                            public void onSuccess(String method, String requestMark, Void results) {
                                dealReceiveMessage(from, to, tmpType, content, cType, tmpCallId, tDate);
                            }

                            @Override
                            public void onError(String method, String requestMark, int code) {
                                dealReceiveMessage(from, to, tmpType, content, cType, tmpCallId, tDate);
                            }
                        });
                        request.executeWithProgress(false);
                    }
                } else {
                    // A known contact is updated only when there is something to write; with no
                    // info and no status column the row stays as it is.
                    if (values.size() > 0) {
                        Logger.logInfo("doctor IM-Service", "zw==onReceiveMessageState == has imid=== update contact info");
                        // 更新联系人信息
                        getContentResolver().update(IMDBProvider.bjxhContactUri, values, "im_id =?", new String[]{from});
                    }

                    dealReceiveMessage(from, to, tmpType, content, cType, tmpCallId, tDate);
                }
                // The cursor is closed in every branch, including while a contact sync request is
                // still running.
                if (cursor != null) {
                    cursor.close();
                }
            }
            unlockCpu();
        }

        /**
         * Only logs; typing events from peers are neither stored nor sent to clients.
         */
        public void onTypingIndication(String from, boolean isTyping) {
            lockCpu();
            Logger.logInfo("doctor IM-Service", "onTypingIndication \nfrom=" + from + "\nisTyping=" + isTyping);
            unlockCpu();
        }

        /**
         * Passes the capture-start notice to the client before the camera stream starts.
         */
        public void onCaptureStreamStartBefore(String callId) {
            lockCpu();
            Logger.logInfo("doctor IM-Service", "onCaptureStreamStartBefore callId=" + callId);

            int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    final IIMCallBack cb = callbacks.getBroadcastItem(i);
                    cb.onCaptureStreamStartBefore(callId);
                } catch (RemoteException e) {
                    Logger.logException(e);
                }
            }
            callbacks.finishBroadcast();
            unlockCpu();
        }

        /**
         * Handles the engine reporting the logged-in account offline: every tracked call is hung
         * up with 487, the account is removed and accountImid is cleared, then outsideLoginAction
         * is broadcast and the service stops itself. Reports for other accounts, for a null
         * account, or arriving when no account is set are ignored.
         */
        @Override
        public void onOffline(String account) {
            lockCpu();
            Logger.logInfo("doctor IM-Service", "onOffline account=" + account);
            if (accountImid == null) {
                unlockCpu();
                return;
            }
            if (account != null&& account.equals(accountImid)) {
                Iterator<CallInfo> iterator = calls.iterator();
                while (iterator.hasNext()) {
                    CallInfo callInfo = iterator.next();
                    hangupCall(callInfo.getCallId(), 487);
                }
                IMApi.IMSystemConfigApi().deleteAccount(account);
                accountImid = null;

                Intent broadCast = new Intent(MessageContract.Callback.outsideLoginAction);
                sendBroadcast(broadCast);
                stopSelf();
            }
            unlockCpu();
        }
    }

    /**
     * Tells the notifier which conversation is open; dealReceiveMessage asks notifier.isViewing to
     * mark incoming messages as read.
     */
    public void setViewing2(String imid, int type) {
        notifier.setViewing(imid, type);
    }

    // 获取音频焦点
    private void requestAudioFocus(int stream, int mode) {
        // A stream of -1 is ignored. Transient focus is requested only when the stream differs
        // from the one already held: ringing on STREAM_RING and then answering on
        // STREAM_VOICE_CALL requests focus twice, while a second voice-call request does not. The
        // audio mode is applied every time.
        if (stream == -1)
            return;

        if (audioMode != stream) {
            audioManager.requestAudioFocus(null, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            audioFocused = true;
        }
        audioMode = stream;

        setAudioMode(mode);
    }

    // 释放音频焦点
    private void abandonAudioFocus() {
        // Does nothing when no focus is held (audioMode -1). Otherwise it restores MODE_NORMAL,
        // abandons focus and clears audioFocused, after which setSpeakerOn stops recording
        // speakerOn and onHeadsetChanged stops acting.
        if (audioMode != -1) {
            setAudioMode(AudioManager.MODE_NORMAL);
            audioManager.abandonAudioFocus(null);
            audioFocused = false;
            audioMode = -1;
        }
    }

    private void setAudioMode(int mode) {
        // setMode is called only when the mode actually changes.
        if (audioManager.getMode() != mode) {
            audioManager.setMode(mode);
        }
    }

    /**
     * Records the request in speakerOn only while audio focus is held. A connected headset always
     * turns the speaker off whatever was requested; without one, the speaker is switched only when
     * it differs from the current state.
     */
    private void setSpeakerOn(boolean speakerOn) {
        if (audioFocused)
            this.speakerOn = speakerOn;
        if (headsetOn) {
            audioManager.setSpeakerphoneOn(false);
        } else {
            if (audioManager.isSpeakerphoneOn() != speakerOn) {
                audioManager.setSpeakerphoneOn(speakerOn);
            }
        }
    }

    private void setMuted(boolean mute) {
        // Sets the system microphone mute and keeps the muted field in step, so isMuted reflects
        // the last value set here.
        audioManager.setMicrophoneMute(mute);
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * With no account yet it runs the full loginIm from stored settings; otherwise it asks the
     * engine to register the existing account again. It is used by the binder and by
     * networkReceiver when the network returns.
     */
    public void accountRegister2() {
        Logger.logInfo("doctor IM-Service", "=zw=accountRegister==");
        if (TextUtils.isEmpty(accountImid)) {
            loginIm();
        } else {
            Logger.logInfo("doctor IM-Service", "==accountRegister=====accountImid=" + accountImid);
            IMApi.IMSystemConfigApi().accountRegister(accountImid);
        }

    }

    /**
     * Unregisters only when an account is set; onRegState then receives the new state from the
     * engine.
     */
    public void accountUnRegister2() {
        Logger.logInfo("doctor IM-Service", "=zw=accountUnRegister==");
        if (!TextUtils.isEmpty(accountImid)) {
            Logger.logInfo("doctor IM-Service", "==accountUnRegister=====accountImid=" + accountImid);
            IMApi.IMSystemConfigApi().accountUnRegister(accountImid);
        }
    }


    /**
     * Converts the engine's state for accountImid into the AccountStateInfo that the binder
     * returns to clients.
     */
    public AccountStateInfo getAccountStateInfo2() {
        IMAccountStateInfo info = IMApi.IMSystemConfigApi().getAccountStateInfo(accountImid);
        AccountStateInfo accountStateInfo = new AccountStateInfo(info.getAccount(), info.getRegIsActive(), info.getRegExpiresSec(), info.getRegExpiresSec(), info.getOnlineStatus());

        return accountStateInfo;
    }

    /**
     * Uploads the file first and sends the chat message only after the upload succeeds, using the
     * same callId as the stored row. On success the row gets voice_status 6 and type 6 (sending),
     * and the upload response is passed to sendMessage2; if sending throws, ImMsgUtil marks the
     * row type 5. On upload failure the row gets voice_status 7 and type 5.
     */
    public void sendFileMessage2(final String sender, final String receiver, String localPath, String remote, int type, int duration, final String callId) {
        // 发送文件
        FileUploadRequest request = new FileUploadRequest(IMService.this, sender, receiver, localPath, remote, type, duration);
        request.setCallback(new UploadListener() {

            @Override
            public void onSuccess(String response) {
                Logger.logInfo("doctor IM-Service", "zw==== run upload=OK");
                // 更新状态
                ContentValues values = new ContentValues();
                values.put("voice_status", 6);
                values.put("type", 6);
                final String url = response;
                getContentResolver().update(IMDBProvider.messagesUri, values,
                        "globalMsgId=? ", new String[]{callId});
                try {
                    sendMessage2(sender, receiver, url, callId);
                } catch (Exception e) {
                    Logger.logInfo("doctor IM-Service", "zw==== run upload=OK, send message failed");
                    ImMsgUtil.updateMsgTypeTo5(IMService.this, callId);
                }
            }

            @Override
            public void onFailure(int code, String response) {
                Logger.logInfo("doctor IM-Service", "zw==== run upload=failed");
                ContentValues values = new ContentValues();
                values.put("voice_status", 7);
                values.put("type", 5);
                getContentResolver().update(IMDBProvider.messagesUri, values,
                        "globalMsgId=? ", new String[]{callId});
            }
        });
        request.upload();

    }

    public void sendTypingIndication2(String to, boolean isTyping) {
        // The sender is always the logged-in account; only the recipient comes from the client.
        IMApi.IMUserApi().sendTypingIndication(accountImid, to, isTyping);
    }

    /**
     * Places an outgoing call after checks that each end in a toast: record-audio permission,
     * network, and no call already under way (audio in call or communication mode, a native call
     * ringing or off-hook, or a tracked IM call). A tracked call to the same peer only reopens its
     * call screen. A new call gets a generated id, state 0 and the 288 by 352 video default, and
     * is tracked only when the account is registered and the engine returns 0; any other return
     * tracks nothing and shows no message.
     */
    public void makeCall2(final String peerImid, String consultType, boolean isVideoCall) {
        synchronized (IMService.this) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
                toast.setText(R.string.yb_recording_permission_error);
                toast.show();
                return;
            }

            if (!NetworkUtils2.isNetworkAvailable(this)) {
                toast.setText(R.string.yb_net_connect_failure_toast);
                toast.show();
                return;
            }
            int msgMode = audioManager.getMode();
            boolean isNativeBusy = msgMode == AudioManager.MODE_IN_CALL
                    || msgMode == AudioManager.MODE_IN_COMMUNICATION;
            if (!isNativeBusy && !haveCall2()) {
                CallInfo call = findCallByPeer(peerImid);
                if (call != null) {
                    launchCallActivity(call);
                } else {
                    String callId = ImMessageUtils.generateId();
                    Logger.logInfo("doctor IM-Service", "makeCall callId:" + callId);
                    String contactName = ImMsgUtil.getContactName(this, peerImid, "");

                    call = new CallInfo(callId, peerImid, isVideoCall, 0, false, consultType, "", contactName);
                    if (isVideoCall) {
                        call.setWidth(288);
                        call.setHeight(352);
                    }
                    // isRegistered also shows a toast for states 500 and 503, so an unregistered
                    // account gets feedback here.
                    if (isRegistered()) {
                        int ret = IMApi.IMUserApi().makeCall(accountImid, peerImid,
                                consultType, callId, isVideoCall);
                        if (ret == 0) {
                            Logger.logInfo("doctor IM-Service", "makeCall success");
                            // Native phone monitoring, focus and the call screen are set up only
                            // after the engine has accepted the call.
                            telephonyManager.listen(phoneStateListener,
                                    PhoneStateListener.LISTEN_CALL_STATE);
                            calls.add(call);
                            requestAudioFocus(AudioManager.STREAM_VOICE_CALL,
                                    AudioManager.MODE_IN_COMMUNICATION);
                            launchCallActivity(call);
                        }
                    }
                }
            } else {
                toast.setText(R.string.im_error_msg_in_call);
                toast.show();
            }
        }
    }


    public void answerCall(String callId, int code) {
        // The code comes from the caller: 200 when a client answers, 180 when onIncomingCall
        // starts ringing.
        IMApi.IMUserApi().answer(callId, code);
    }

    public void hangupCall(String callId, int code) {
        // Only asks the engine; the call stays in calls until onCallState reports state 6 or 7.
        IMApi.IMUserApi().hangup(callId, code);
    }

    /**
     * Static and independent of service state, so it can set a call's render window without going
     * through the binder.
     */
    public static int setRenderWindow2(String callId, IMWindow wnd) {
        return IMApi.IMUserApi().setRenderWindow(callId, wnd);
    }

    public int toggleCamera2(String callId) {
        return IMApi.IMUserApi().toggleCamera(callId);
    }

    public int toggleCameraWithFacing2(String callId, int deviceId) {
        return IMApi.IMUserApi().toggleCamera(callId, deviceId);
    }

    /**
     * A native phone call that is ringing or off-hook counts as a call, so IM calls are refused
     * during one.
     */
    public boolean haveCall2() {
        int mode = telephonyManager.getCallState();
        if (mode == TelephonyManager.CALL_STATE_OFFHOOK
                || mode == TelephonyManager.CALL_STATE_RINGING)
            return true;

        return (calls.size() > 0);
    }

    public boolean haveVideoCall2() {
        for (CallInfo callInfo : calls) {
            if (callInfo.isVideoCall()) {
                return true;
            }
        }
        return false;
    }

    private void cancelAllMsgNotification2() {
        notifier.clearAllNotifications();
    }

    /**
     * Does nothing for an untracked callId, so a call that has already ended gets no notification.
     */
    private void showNotificationForCall2(String callId) {
        CallInfo callInfo = findCall(callId);
        if (callInfo != null) {
            notifier.showCallNotification(callInfo, hasHome);
        }
    }

    private void cancelCallNotification2() {
        notifier.cancelCallNotification();
    }

    /**
     * Linear search that returns the first match. A null or empty callId never matches, so the
     * result is null.
     */
    private CallInfo findCall(String callId) {
        CallInfo call = null;
        Iterator<CallInfo> iterator = calls.iterator();
        while (iterator.hasNext()) {
            CallInfo callInfo = iterator.next();
            if (!TextUtils.isEmpty(callId) && callId.equals(callInfo.getCallId())) {
                call = callInfo;
                break;
            }
        }
        return call;
    }

    /**
     * Same search by peer imid; an empty peer never matches.
     */
    private CallInfo findCallByPeer(String peer) {
        CallInfo call = null;
        Iterator<CallInfo> iterator = calls.iterator();
        while (iterator.hasNext()) {
            CallInfo callInfo = iterator.next();
            if (!TextUtils.isEmpty(peer) && peer.equals(callInfo.getImid())) {
                call = callInfo;
                break;
            }
        }
        return call;
    }

    /**
     * Opens the call screen through inCallAction with the CallInfo as the call_info extra.
     * NEW_TASK is required to start an activity from a service context, and the extras class
     * loader lets CallInfo be unparcelled from the extras.
     */
    private void launchCallActivity(CallInfo call) {
        Intent i = new Intent(MessageContract.Callback.inCallAction);
        i.setExtrasClassLoader(CallInfo.class.getClassLoader());
        i.putExtra("call_info", call);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    /**
     * Shared end point for live and offline messages. An empty type and the call signalling types
     * are dropped. Text-like types are inserted unless a type-1 row with the same globalMsgId
     * exists, and are then notified. Every other type goes to the download queue with file status
     * 1 and is notified only after the download finishes. A message is marked read when its
     * conversation is open.
     */
    private void dealReceiveMessage(String from, final String to,
                                    String mimeType, final String content, final int cType, String callId, long millis) {
        if (TextUtils.isEmpty(mimeType) ||
                mimeType.equals("application/videophone")
                || mimeType.equals("application/phone")
        ) {
            // 收到音视频通话消息
            return;
        }
        final ChatMessage info = new ChatMessage(from, to, callId, content, mimeType, millis, 1);
        info.setBjxhState(cType);
        info.setContactImid(from);
        // 是否正在查看该会话
        boolean isViewing = notifier.isViewing(info);

        info.setRead(isViewing);

        if (TextUtils.isEmpty(mimeType)
                || mimeType.equals("text/plain")
                || mimeType.equals("text/arimage")
                || mimeType.equals("text/card")
                || mimeType.equals("text/advice")
                || mimeType.equals("text/prompt")) {
            // Holding dbLock across the query and insert keeps the duplicate check valid when live
            // and offline deliveries overlap.
            synchronized (dbLock) {
                Cursor mCursor = getContentResolver().query(
                        IMDBProvider.messagesUri,
                        null,
                        "globalMsgId=? and type=1",
                        new String[]{info.getGlobalMsgId()},
                        "date desc  limit 50");
                // A null cursor or an empty result both lead to the insert; the notification that
                // follows is shown even when the row already existed.
                if (mCursor == null || !mCursor.moveToFirst()) {
                    ContentValues values = info.getContentValues();
                    getContentResolver().insert(IMDBProvider.messagesUri, values);
                    Logger.logInfo("doctor IM-Service", "zww dealReceiveMessage=====insert callid=" + info.getGlobalMsgId());

                }
                if (mCursor != null) {
                    mCursor.close();
                }
            }

            notifier.showMessageNotification(info, hasHome);
        } else {
            Logger.logInfo("doctor IM-Service", "zw dealReceiveMessage down file======");
            info.setFileStatus(1);
            fileDownloader.enqueue(info, new DownloadRequest.DownloadCallback() {
                @Override
                public void onDownloaded(ChatMessage message) {
                    notifier.showMessageNotification(message, hasHome);
                }
            });
        }
    }

    /**
     * Fetches the account's offline list and passes each entry to dealReceiveMessage, without the
     * recipient check or contact sync that live messages get. Sender and receiver addresses are
     * reduced to usernames with extractUsername, and the current time is the fallback given to
     * parseMillis for the send time. Text-like duplicates are filtered by the globalMsgId check in
     * dealReceiveMessage.
     */
    private void pullOfflineMessages() {
        // 获取消息
        OfflineListRequest request = new OfflineListRequest(IMService.this, accountImid);
        request.setCallback(new OfflineListRequest.OfflineListCallback() {
            @Override
            public void onOfflineListLoaded(List<ImMessage> list) {
                // 保存离线消息
                for (ImMessage msg : list) {
                    final String callId = msg.getCallid();
                    long tm = DateUtils.parseMillis(msg.getSendTime(), System.currentTimeMillis());
                    Logger.logInfo("doctor IM-Service", "zw getOfflineMessageTask sendSec =" + tm);
                    final String from = msg.getSender();
                    final String to = msg.getReceiver();

                    final String tmpFrom = ImMessageUtils.extractUsername(from);
                    final String tmpTo = ImMessageUtils.extractUsername(to);

                    dealReceiveMessage(tmpFrom, tmpTo, msg.getContentType(),
                            msg.getImContent(), ValueHelper.parseIntOrDefault(msg.getcType(), 0), callId, tm);
                }
            }
        });
        request.send();
    }

    /**
     * Always sends from the logged-in account; onSendMessageState later updates the row whose
     * globalMsgId equals this callId.
     */
    public void sendMessage2(final String to, final String mimeType, final String cont,
                      final String callId) {
        // 发送消息
        IMApi.IMUserApi().sendMessage(accountImid, to, mimeType, cont, callId);

    }

    public void resendTextMessage2(final String to, final String mimeType,
                            final String cont, final String callId) {
        Logger.logInfo("doctor IM-Service", "resendTextMessage callId = " + callId);
        // An empty callId returns before any database change, because rows are matched only by
        // globalMsgId.
        if (TextUtils.isEmpty(callId))
            return;
        ContentValues values = new ContentValues();
        values.put("type", 6);
        values.put("date", System.currentTimeMillis());
        // The row is stamped with the resend time and type 6 before the send, so that the
        // server's answer (onSendMessageState) is not overwritten; type 5 if the send threw.
        getContentResolver().update(IMDBProvider.messagesUri, values, "globalMsgId=?", new String[]{callId});
        try {
            sendMessage2(to, mimeType, cont, callId);
            Logger.logInfo("doctor IM-Service", "resend message sucess!");
        } catch (Exception e) {
            Logger.logInfo("doctor IM-Service", "resend message failed!");
            values.put("type", 5);
            getContentResolver().update(IMDBProvider.messagesUri, values, "globalMsgId=?", new String[]{callId});
        }

    }


    /**
     * True only for regState 200. As a side effect, 500 and 503 each show their own toast; any
     * other state other than 200 returns false without a message.
     */
    private boolean isRegistered() {
        switch (regState) {
            case 500:
                toast.setText(R.string.im_connect_failed);
                toast.show();
                break;
            case 503:
                toast.setText(R.string.yb_net_connect_failure_toast);
                toast.show();
                break;
        }
        return regState == 200;
    }

}
