/*
 * Stand-in for the native IM engine's callback base (see IMApi): the events the engine reports.
 */
package com.zenvator.im.api;

public class IFC_IMCallBack {

    public void onCallState(String callId, int state, int code) {
    }

    public void onOutgoingCallResponce(String callId, String date) {
    }

    public void onCallMediaState(String callId, int mediaState) {
    }

    public void onIncomingCall(boolean isVideo, String callId, String from, String to, String consultType,
                               String date, String resolution) {
    }

    public void onRegState(int state, int responceCode) {
    }

    public void onSendMessageState(String callId, String date, int state) {
    }

    public void onReceiveMessageState(String callId, String from, String to, String mimeType, String content,
                                      String date) {
    }

    public void onTypingIndication(String from, boolean isTyping) {
    }

    public void onCaptureStreamStartBefore(String callId) {
    }

    public void onOffline(String account) {
    }
}
