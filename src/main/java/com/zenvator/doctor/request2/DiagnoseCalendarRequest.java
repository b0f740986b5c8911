/*
 * Requests the server's calendar endpoint with no extra parameters and passes the caller only the
 * nested "calendar" object of the response. A body that does not parse as JSON is logged and
 * reported as failure code 2001 with a retry message, and a transport failure is forwarded with
 * the same code.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询面诊日历
 */
public class DiagnoseCalendarRequest extends ApiRequest<JSONObject> {


    public DiagnoseCalendarRequest(Context context) {
        super(context, "ip_port", "api-web/", "facediagnose/doctor/calendar");
    }


    @Override
    protected void onSuccess(String richTxt, String resultJson, String extParams, String callBackFunName) {
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            notifySuccess(extParams, callBackFunName, JsonUtils.getJsonObject(jsonObject, "calendar"));
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(extParams, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String richTxt, String resultJson, String extParams, String callBackFunName) {
        notifyFailure(extParams, callBackFunName, 2001);
    }

}
