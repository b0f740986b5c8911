package com.zenvator.im;

import com.zenvator.im.IIMCallBack;
import com.zenvator.im.bean.AccountStateInfo;

/**
 * The IM service's binder: account, messages, calls and notifications.
 */
interface IIMService {
    void registerCallback(IIMCallBack cb, String callId);
    void unregisterCallback(String callId);
    int getRegState();
    long getCallStart(String callId);
    int[] getCallResolution(String callId);
    boolean silenceRinger();
    void toggleSpeaker();
    boolean isSpeakerOn();
    void toggleMute();
    boolean isMute();
    boolean isHeadsetOn();
    void accountRegister();
    AccountStateInfo getAccountStateInfo();
    void sendFileMessage(String sender, String receiver, String localPath, String remotePath, int type, int duration, String callId);
    void sendMessage(String receiver, String contentType, String body, String callId);
    void resendTextMessage(String sender, String receiver, String contentType, String callId);
    void sendTypingIndication(String receiver, boolean isTyping);
    void makeCall(String peerImid, String consultType, boolean isVideo);
    void answer(String callId);
    void hangup(String callId);
    int toggleCamera(String callId);
    int toggleCameraWithFacing(String callId, int deviceId);
    boolean haveCall();
    boolean haveVideoCall();
    void cancelAllMsgNotification();
    void showNotificationForCall(String callId);
    void cancelCallNotification();
    void setViewing(String imid, int type);
    void setHasHome(boolean hasHome);
}
