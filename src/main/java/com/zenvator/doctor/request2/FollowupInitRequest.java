/*
 * Loads the data needed to complete a follow-up and flattens it into one map. The "patient" object
 * becomes a PatientInfo under "patient", four string fields of the "followup" object are copied to
 * top-level keys, and consultations that carry a suggestion are collected under "consulationList".
 * Malformed JSON is logged and reported as failure 2001; a transport failure is forwarded with the
 * same code.
 */
package com.zenvator.doctor.request2;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.doctor.bean.PatientInfo;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随访初始化信息
 */
public class FollowupInitRequest extends ApiRequest<Map<String, Object>> {

    public FollowupInitRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/doctor/followup/initComplete");
    }

    /**
     * The follow-up id given here is sent under the patientId parameter name.
     */
    public void setParams(String followupId) {
        putParam("patientId", followupId);
    }

    @Override
    protected void onSuccess(String richTxt, String resultJson, String extParams, String callBackFunName) {
        try {
            Map<String, Object> dataInfo = new HashMap<>();
            JSONObject dataJson = new JSONObject(resultJson);
//            patient
            JSONObject subJson = JsonUtils.getJsonObject(dataJson, "patient");
            PatientInfo patientInfo = new PatientInfo();
            patientInfo.setPatientid(JsonUtils.getString(subJson, "id"));
            patientInfo.setPatientName(JsonUtils.getString(subJson, "name"));
            patientInfo.setAvatar(JsonUtils.getString(subJson, "avatar"));
            patientInfo.setRelationType(JsonUtils.getString(subJson, "relation"));
            patientInfo.setAttention(JsonUtils.getString(subJson, "attention"));
            dataInfo.put("patient", patientInfo);

            //          followup
            subJson = JsonUtils.getJsonObject(dataJson, "followup");
            // All follow-up values, including isCommitPrescription, are stored as strings, so
            // callers compare text rather than booleans.
            dataInfo.put("followupName", JsonUtils.getString(subJson, "followupName"));
            dataInfo.put("followupTime", JsonUtils.getString(subJson, "followupTime"));
            dataInfo.put("orgId", JsonUtils.getString(subJson, "orgId"));
            dataInfo.put("isCommitPrescription", JsonUtils.getString(subJson, "isCommitPrescription"));
//            consulationList
            List<Map<String, String>> consultationInfo = new ArrayList<>();
            // The key keeps the server's spelling, and the same spelling is reused as the output
            // key below, so callers must look up "consulationList" exactly.
            JSONArray dataArray = JsonUtils.getJsonArray(dataJson, "consulationList");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    subJson = JsonUtils.getJsonObjectAt(dataArray, i);
                    if (subJson != null) {
                        Map<String, String> dataMap = new HashMap<>();
                        String doctorName = JsonUtils.getString(subJson, "doctorName");
                        String suggestion = JsonUtils.getString(subJson, "suggestion");
                        // Entries with an empty or missing suggestion are dropped, while
                        // doctorName is kept even if empty; for [{suggestion ""}, {doctorName "X",
                        // suggestion "rest"}] only the second becomes a map.
                        if (!TextUtils.isEmpty(suggestion)) {
                            dataMap.put("doctorName", doctorName);
                            dataMap.put("suggestion", suggestion);
                            consultationInfo.add(dataMap);
                        }
                    }
                }
            }
            // The list is always put, so callers get an empty list rather than no key when the
            // array is absent or every entry was dropped.
            dataInfo.put("consulationList", consultationInfo);
            notifySuccess(extParams, callBackFunName, dataInfo);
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
