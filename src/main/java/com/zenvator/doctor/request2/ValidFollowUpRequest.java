/*
 * Checks the state of a follow-up task through the Control.do endpoint and hands back the "type"
 * string from the response. validFollowUp builds the body before sending. A parse error or a
 * server failure both end in a 2001 failure.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证随访任务状态
 */

public class ValidFollowUpRequest extends ApiRequest<String> {

    public ValidFollowUpRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    public void validFollowUp(String szId, String patient) {
        JSONObject dataObj = new JSONObject();
        JSONObject modelObj = new JSONObject();
        try {
            // The object named dataObj holds the ids and becomes the "model" value, and the
            // wrapper named modelObj is sent as "data", giving
            // {"model":{"id":...,"patientId":...}}.
            dataObj.put("id", szId);

            dataObj.put("patientId", patient);

            modelObj.put("model", dataObj);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("plant", "ANDROID");
        putParam("servicecode", "IFollowUpService_validFollowUp");
        putParam("data", modelObj);
    }

    @Override
    protected void onSuccess(String status, String jsonData, String serverTime, String info) {
        try {
            JSONObject obj = new JSONObject(jsonData);
            // The type string is passed to the listener unchanged, and interpreting it is left to
            // the caller.
            String type = JsonUtils.getString(obj, "type");
            notifySuccess(serverTime, info, type);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(serverTime, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String status, String jsonData, String serverTime, String info) {
        notifyFailure(serverTime, info, 2001);
    }
}
