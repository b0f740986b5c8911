/*
 * Requests a patient's short profile by patientId and maps the reply's "patient" object to a
 * PatientInfo2. Call setPatientId before sending; the id is the request's only parameter.
 */
package com.zenvator.doctor.request;

import android.content.Context;

import com.zenvator.doctor.bean.PatientInfo2;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 *
 */
public class PatientInfoRequest extends ApiRequest<PatientInfo2> {

    public PatientInfoRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/patient/simpleInfo");
    }

    public void setPatientId(String patientId) {
        putParam("patientId", patientId);
    }

    @Override
    protected void onSuccess(String code, String json, String msg, String response) {
        try {
            // The reply must hold a "patient" object. Without one, the request fails with the same
            // fallback message as a parse error, so this path never passes a null PatientInfo2 to
            // notifySuccess.
            JSONObject jsonResponse = JsonUtils.getJsonObject(new JSONObject(json), "patient");
            if (jsonResponse != null) {
                PatientInfo2 patientInfo = new PatientInfo2();
                patientInfo.setPatientId(JsonUtils.getString(jsonResponse, "patientId"));
                patientInfo.setPatientName(JsonUtils.getString(jsonResponse, "patientName"));
                patientInfo.setAvatar(JsonUtils.getString(jsonResponse, "avatar"));
                patientInfo.setAge(JsonUtils.getString(jsonResponse, "age"));
                patientInfo.setSex(JsonUtils.getString(jsonResponse, "sex"));
                patientInfo.setAttention(JsonUtils.getString(jsonResponse, "attention"));
                patientInfo.setRelation(JsonUtils.getString(jsonResponse, "relation"));
                // The reply key is "reMark" with a capital M, so a lowercase "remark" field would
                // not be read.
                patientInfo.setRemark(JsonUtils.getString(jsonResponse, "reMark"));
                notifySuccess(msg, response, patientInfo);
            } else {
                notifyFailure(msg, "服务器开小差了，请稍后再试", 2001);
            }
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
