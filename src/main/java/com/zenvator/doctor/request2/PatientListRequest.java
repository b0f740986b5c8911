/*
 * Loads the doctor's patients for a group tag, optionally filtered by name, and maps each "list"
 * entry into a PatientInfo with its id, name, avatar and remark. loadPatients sets the query
 * before sending. Parse errors become a 2001 failure with a fixed message, and server failures
 * pass on the server info with the same code.
 */
package com.zenvator.doctor.request2;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.doctor.bean.PatientInfo;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取患者列表请求
 */

public class PatientListRequest extends ApiRequest<List<PatientInfo>> {

    public PatientListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v36/doctor/patList");
    }

    public void loadPatients(int groupId, String searchKey) {
        // The group id is always sent as "tagId", even when no name filter is given.
        putParam("tagId", groupId);
        // 患者名
        if (!TextUtils.isEmpty(searchKey)) {
            putParam("patientName", searchKey);
        }
    }

    @Override
    protected void onSuccess(String status, String jsonData, String serverTime, String info) {
        try {
            List<PatientInfo> results = new ArrayList<>();

            JSONObject obj = new JSONObject(jsonData);
            JSONArray items = JsonUtils.getJsonArray(obj, "list");
            // A missing "list" yields an empty result list rather than a failure, and entries that
            // are not objects are skipped.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = JsonUtils.getJsonObjectAt(items, i);
                if (item != null) {
                    PatientInfo patient = new PatientInfo();
                    patient.setPatientid(JsonUtils.getString(item, "patientId"));
                    patient.setPatientName(JsonUtils.getString(item, "patientName"));
                    patient.setAvatar(JsonUtils.getString(item, "avatar"));
                    patient.setRemark(JsonUtils.getString(item, "remark"));
                    results.add(patient);
                }
            }

            notifySuccess(serverTime, info, results);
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
