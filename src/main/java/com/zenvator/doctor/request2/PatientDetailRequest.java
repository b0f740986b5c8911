/*
 * Fetches one patient's details by patient id and maps the response's "patient" object into a
 * PatientInfo2, including its tag list. setParams must be called before sending so that the
 * request carries the id. Any exception while mapping is logged and turned into a failure with
 * code 2001 and a fixed message.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.bean.PatientInfo2;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取患者详情
 */

public class PatientDetailRequest extends ApiRequest<PatientInfo2> {

    public PatientDetailRequest(Context context) {
        super(context, "ip_port", "mypatient/findPatientByPID");
    }

    public void setParams(String patientId) {
        putParam("patientId", patientId);
    }

    @Override
    protected void onSuccess(String status, String jsonData, String serverTime, String info) {
        try {
            PatientInfo2 item = new PatientInfo2();
            JSONObject obj = new JSONObject(jsonData);
            // Every field is read through JsonUtils from the nested "patient" object, and the
            // remark comes from the key "reMark" with exactly that capitalisation.
            JSONObject patient = JsonUtils.getJsonObject(obj, "patient");
            item.setAvatar(JsonUtils.getString(patient, "avatar"));
            item.setPatientId(JsonUtils.getString(patient, "patientId"));
            item.setIMID(JsonUtils.getString(patient, "IMID"));
            item.setPatientName(JsonUtils.getString(patient, "patientName"));
            item.setAttention(JsonUtils.getString(patient, "attention"));
            item.setModerate(JsonUtils.getString(patient, "moderate"));
            item.setNegative(JsonUtils.getString(patient, "negative"));
            item.setPositive(JsonUtils.getString(patient, "positive"));
            item.setRemark(JsonUtils.getString(patient, "reMark"));
            item.setRelation(JsonUtils.getString(patient, "relation"));
            item.setGroupName(JsonUtils.getString(patient, "groupName"));

            JSONArray items = JsonUtils.getJsonArray(patient, "tagList");
            // A missing "tagList" gives a null array and the loop ends at once, leaving the
            // patient with no tags. Entries that do not yield an object are skipped.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject object = JsonUtils.getJsonObjectAt(items, i);
                if (object != null) {
                    PatientInfo2.PatientTag tag = new PatientInfo2.PatientTag();
                    tag.setTagId(JsonUtils.getInt(object, "tagId"));
                    tag.setTagName(JsonUtils.getString(object, "tagName"));
                    item.addTag(tag);
                }
            }

            notifySuccess(serverTime, info, item);
        } catch (Exception e) {
            Logger.logException(e);
            notifyFailure(serverTime, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String status, String jsonData, String serverTime, String info) {
        notifyFailure(serverTime, info, 2001);
    }
}
