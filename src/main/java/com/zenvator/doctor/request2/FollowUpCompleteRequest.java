/*
 * Marks a follow-up task as completed by posting a "model" object to the web API. The object holds
 * the follow-up id, patient id, doctor suggestion and patient evaluation score, and
 * submitEvaluation must fill it before the request is sent. Success forwards the server time and
 * info with no payload, and every failure is reported with code 2001.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随访完成
 */

public class FollowUpCompleteRequest extends ApiRequest<Void> {

    public FollowUpCompleteRequest(Context context) {
        super(context, "ip_port", "api-web/", "v35/doctor/followup/doComplete");
    }

    public void submitEvaluation(String szId, String patientId, String suggestion, int score) {
        JSONObject modelObj = new JSONObject();
        try {
            // 随访id
            modelObj.put("id", szId);
            // 用户id
            modelObj.put("patientId", patientId);
            // 医生建议
            modelObj.put("suggestion", suggestion);
            // 患者评价
            modelObj.put("patientEva", score);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        // The model object is attached even when building it threw, because the exception is only
        // logged.
        putParam("model", modelObj);
    }

    @Override
    protected void onSuccess(String status, String jsonData, String serverTime, String info) {
        notifySuccess(serverTime, info, null);
    }

    @Override
    protected void onFailure(String status, String jsonData, String serverTime, String info) {
        notifyFailure(serverTime, info, 2001);
    }
}
