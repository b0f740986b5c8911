/*
 * Sends a doctor's text message to a patient through the Control.do endpoint. If a local message
 * record was attached, it marks that record as sent once the server confirms. pushMessage builds
 * the body, and setMsg is optional but must be called before the response arrives for the local
 * update to happen.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接口
 */

public class PushMessageRequest extends ApiRequest<Void> {

    /**
     * Local record to update after a successful push; if it is null, the push succeeds without
     * touching local storage.
     */
    private MsgBean msg;

    public PushMessageRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    public void pushMessage(String patientId, String msgContent) {
        JSONObject dataObj = new JSONObject();
        JSONObject modelObj = new JSONObject();
        JSONObject patientObj = new JSONObject();
        try {
            patientObj.put("id", patientId);// 患者id

            modelObj.put("messContent", msgContent);

            dataObj.put("model", modelObj);
            dataObj.put("patient", patientObj);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("servicecode", "IPatientMessageService_pushMessageToPatient");
        putParam("plant", "ANDROID");
        putParam("data", dataObj);

    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    @Override
    protected void onSuccess(String status, String jsonData, String serverTime, String info) {
        if (msg != null) {
            MessageManager db = MessageManager.getInstance();
            // Code "0000008" and the server time as creation time are set before saving, so the
            // stored record carries the server's timestamp rather than the device's.
            msg.setMsgCode("0000008");
            msg.setCreateTime(serverTime);
            db.updateMessageRecord(msg);
        }
        notifySuccess(serverTime, info, null);
    }

    @Override
    protected void onFailure(String status, String jsonData, String serverTime, String info) {
        notifyFailure(serverTime, info, 2001);
    }
}
