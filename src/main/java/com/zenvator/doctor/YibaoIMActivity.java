/*
 * Base for screens that use the IM service. bindImService and unbindImService manage the binding,
 * and imService holds the proxy only while the service is connected. Every text helper goes
 * through sendMessage, which builds the JSON body once, saves it to the local conversation when
 * the target calls for that, and then gives the same body and id to the service. Files go through
 * ImCompressTask first. When a message cannot be handed to the service, it is marked with
 * updateMsgTypeTo5 under its id.
 */
package com.zenvator.doctor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.im.IIMService;
import com.zenvator.im.service.IMService;
import com.zenvator.im.util.ImCompressTask;
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.im.util.ImMsgUtil;
import com.zenvator.image.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens that use the IM service: binds it, and sends messages through it.
 * <p>
 * The send helpers take the peer's IM id, the content, the business type (cType) of the
 * conversation, whether the sender's details go with the message, and where it goes: 0 to the
 * peer and into the local conversation, 1 to the peer only, 2 into the local conversation only.
 */
public abstract class YibaoIMActivity extends YibaoActivity {
    private IIMService imService;
    /**
     * Holds the result of bindService, so unbinding is tried only for a binding that was made.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL proxy; ServiceConnection callbacks arrive on the main
            // thread.
            imService = IIMService.Stub.asInterface(service);
            onImServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the connection is lost; until the service connects again, sends take
            // the unbound failure path.
            imService = null;
        }
    };

    public void bindImService() {
        bound = bindService(new Intent(this, IMService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindImService() {
        // Skipping the unbind when nothing is bound keeps unbindService from rejecting a
        // connection that was never registered.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        // Cleared even when nothing was bound, so no old proxy is used after this call.
        imService = null;
    }

    /**
     * The bound service, or null until it is connected.
     */
    public IIMService getImService() {
        return imService;
    }

    /**
     * Runs once the service is connected.
     */
    protected void onImServiceConnected() {
    }

    public void sendTextMessage(String imId, String text, String cType, boolean autoInfo, int target) {
        // Null, empty and whitespace-only text is dropped without being saved or sent; the isEmpty
        // check catches null before trim is called.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        sendMessage(imId, "text/plain", text, cType, autoInfo, target, null);
    }

    public void sendPrompt(String imId, String text, String cType, boolean autoInfo, int target) {
        // No emptiness check here, unlike sendTextMessage.
        sendMessage(imId, "text/prompt", text, cType, autoInfo, target, null);
    }

    public void sendPromptMessage(String imId, String text, String cType, boolean autoInfo, int target,
                                  boolean isRead) {
        // isRead picks the mime type: true gives text/prompt and false gives text/uprompt.
        sendMessage(imId, isRead ? "text/prompt" : "text/uprompt", text, cType, autoInfo, target, null);
    }

    /**
     * 医嘱/建议: rType is the kind of advice.
     */
    public void sendAdviceMessage(String imId, String text, String rType, String cType, int target) {
        // Always includes the sender's details and adds the rType key to the body.
        sendMessage(imId, "text/advice", text, cType, true, target, rType);
    }

    public void sendAdviceMessage(String imId, String text, String cType, boolean autoInfo, int target,
                                  boolean isRead) {
        // Sends the same advice mime type with the caller's autoInfo and no rType key.
        sendMessage(imId, "text/advice", text, cType, autoInfo, target, null);
    }

    /**
     * 发送医生名片
     */
    public void sendCardMessage(String imId, DoctorInfo doctor, String cType) {
        // doctor must not be null; its fields are packed into the card text.
        String card = ImMessageUtils.buildUserInfo(doctor.getId(), "1", doctor.getDocName(),
                doctor.getDocTitle(), doctor.getDocRoomName(), doctor.getDocHospital(),
                doctor.getDocExports(), doctor.getAvatar());
        // Target 0: the card is saved to the local conversation and sent to the peer.
        sendMessage(imId, "text/card", card, cType, true, 0, null);
    }

    /**
     * Copies the file (pictures compressed, with a thumbnail), shows it in the conversation, and
     * has the service upload it and send it to the peer.
     */
    public void sendFileMessage(final String imId, final String path, final String mimeType, final int seconds,
                                final String cType) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Made before compression, so the local record and the service send carry the same id.
        final String msgId = ImMessageUtils.generateId();
        new ImCompressTask(this, path, mimeType, new ImCompressTask.CompressListener() {
            @Override
            public void onThumbnailSaved(String tPath) {
            }

            @Override
            public void onOriginalSaved(String oPath) {
            }

            @Override
            public void onCompressed(String tPath, String oPath) {
                String body = ImMessageUtils.buildVoiceContent(getPrefs(), imId, mimeType, "", cType, "", "",
                        seconds, true).toString();
                // The message is saved with both file paths before the service is asked, so it
                // appears in the conversation even if sending fails.
                ImMsgUtil.saveSipMsgWithPaths(YibaoIMActivity.this, imId, mimeType, body, state(cType), msgId,
                        tPath, oPath);
                try {
                    if (imService != null) {
                        imService.sendFileMessage(imId, mimeType, tPath, oPath, seconds, state(cType), msgId);
                    } else {
                        // No service is bound, so the saved message is marked through
                        // updateMsgTypeTo5 and not sent.
                        ImMsgUtil.updateMsgTypeTo5(YibaoIMActivity.this, msgId);
                    }
                } catch (RemoteException e) {
                    Logger.logException(e);
                    ImMsgUtil.updateMsgTypeTo5(YibaoIMActivity.this, msgId);
                }
            }
        }).execute();
    }

    private void sendMessage(String imId, String mimeType, String content, String cType, boolean autoInfo,
                             int target, String rType) {
        // One id links the local copy, the service send and any failure mark.
        String msgId = ImMessageUtils.generateId();
        JSONObject body = ImMessageUtils.buildTextContent(getPrefs(), msgId, imId, mimeType, content, cType,
                autoInfo);
        try {
            // Only the advice overload with rType passes a non-null value here.
            if (rType != null) {
                body.put("rType", rType);
            }
            // Target 1 skips the local save; targets 0 and 2 save the same body first.
            if (target != 1) {
                // A message that only stays here is shown as sent; one that goes out waits for
                // the engine (type 6 until the send state arrives).
                String localMime = target == 2 && "text/plain".equals(mimeType) ? "text/splain" : mimeType;
                // Example: target 2 with text/plain is saved as text/splain with the flag false,
                // and target 0 is saved as text/plain with the flag true.
                ImMsgUtil.saveSipMsgWithFlag(this, imId, localMime, body.toString(), state(cType), msgId, target != 2);
            }
            // Local-only messages stop here and never reach the service.
            if (target == 2) {
                return;
            }
            // Thrown so that an unbound service goes down the same log-and-mark path as a failed
            // remote call.
            if (imService == null) {
                throw new RemoteException("IM service not bound");
            }
            imService.sendMessage(imId, mimeType, body.toString(), msgId);
        } catch (RemoteException | JSONException e) {
            Logger.logException(e);
            // Also reached by a JSONException from adding rType, in which case nothing was saved
            // or sent.
            ImMsgUtil.updateMsgTypeTo5(this, msgId);
        }
    }

    private static int state(String cType) {
        try {
            // Example: "3" gives 3, while null, empty or non-numeric text gives 0, because
            // parseInt throws NumberFormatException for each of them.
            return Integer.parseInt(cType);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
