/*
 * Fetches the title the current doctor has selected and passes the reply's selectTitle string to
 * the caller.
 */
package com.zenvator.doctor.request;

import android.content.Context;

import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询医生选择的职称
 *
 */
public class DoctorTitleRequest extends ApiRequest<String> {

    public DoctorTitleRequest(Context context) {
        super(context, "ip_port", "api-web/", "v35/doctor/myinfo/selectTitle");
    }

    @Override
    protected void onSuccess(String code, String json, String msg, String response) {
        try {
            JSONObject jsonResponse = new JSONObject(json);
            // optString returns an empty string when selectTitle is missing, so such a reply still
            // succeeds. Only a json that cannot be parsed as an object fails.
            notifySuccess(msg, response, jsonResponse.optString("selectTitle"));
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(msg, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String json, String msg, String response) {
        notifyFailure(msg, response, 2001);
    }
}
