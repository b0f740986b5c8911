/*
 * Loads a patient's profile and follow-up history and returns both in one map. setParams sends the
 * given id as patientId. onSuccess copies the "patient" object's fields into a nested map stored
 * under "patient". It also builds ConsultRecord items from "followUpList" under "adviceList",
 * turning some status codes into display text.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.ConsultRecord;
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

public class PatientHealthRequest extends ApiRequest<Map<String, Object>> {

    public PatientHealthRequest(Context context) {
        super(context, "ip_port", "", "doctor/check/patienthealth");
    }

    public void setParams(String followUp) {
        putParam("patientId", followUp);
    }


    @Override
    protected void onSuccess(String resultCode, String resultMsg, String method, String desc) {
        try {
            Map<String, Object> patInfo = new HashMap<String, Object>();
            JSONObject json = new JSONObject(resultMsg);
            JSONObject patient = JsonUtils.getJsonObject(json, "patient");
            // The nested map is always present under "patient" and is empty when the reply has no
            // patient object.
            Map<String, Object> map = new HashMap<String, Object>();
            if (patient != null) {
                // Several map keys differ from the JSON keys, for example patientName becomes
                // patName, provinceId becomes province and cityName becomes tcity; readers use the
                // map keys.
                map.put("patName", JsonUtils.getString(patient, "patientName"));
                map.put("patSex", JsonUtils.getString(patient, "sex"));
                map.put("patBirthday", JsonUtils.getString(patient, "birthday"));
                map.put("patAge", JsonUtils.getString(patient, "age"));
                map.put("avatar", JsonUtils.getString(patient, "avatar"));
                map.put("weight", JsonUtils.getString(patient, "weight"));
                map.put("patEmail", JsonUtils.getString(patient, "patientEmail"));
                map.put("birthAddress", JsonUtils.getString(patient, "birthAddress"));
                map.put("height", JsonUtils.getString(patient, "height"));
                map.put("obstericalHistory", JsonUtils.getString(patient, "obstericalHistory"));
                map.put("familyHistory", JsonUtils.getString(patient, "familyHistory"));
                map.put("pastHistory", JsonUtils.getString(patient, "pastHistory"));
                // The map key "persionHsitory" and, below, the JSON key "adderss" are used exactly
                // as spelled.
                map.put("persionHsitory", JsonUtils.getString(patient, "persionHistory"));
                map.put("province", JsonUtils.getString(patient, "provinceId"));
                map.put("city", JsonUtils.getString(patient, "cityId"));
                map.put("area", JsonUtils.getString(patient, "areaId"));
                map.put("ismarry", JsonUtils.getString(patient, "ismarry"));
                map.put("address", JsonUtils.getString(patient, "adderss"));
                map.put("identityCard", JsonUtils.getString(patient, "identityCard"));
                map.put("identityType", JsonUtils.getString(patient, "identityType"));
                map.put("drugAllergy", JsonUtils.getString(patient, "drugAllergy"));
                map.put("currentResult", JsonUtils.getString(patient, "currentResult"));
                map.put("tcity", JsonUtils.getString(patient, "cityName"));
                map.put("tprovince", JsonUtils.getString(patient, "provinceName"));
                map.put("tcountries", JsonUtils.getString(patient, "areaName"));
            }
            patInfo.put("patient", map);
            List<ConsultRecord> listData = new ArrayList<>();
            JSONArray array = JsonUtils.getJsonArray(json, "followUpList");
            int size = array != null ? array.length() : 0;
            for (int i = 0; i < size; i++) {
                JSONObject maps = JsonUtils.getJsonObjectAt(array,i);
                if (maps == null) {
                    continue;
                }
                ConsultRecord consultRecord = new ConsultRecord();
                // endTime is read as a long value.
                consultRecord.setEndTime(JsonUtils.getLong(maps,"endTime"));
                consultRecord.setDoctorName(JsonUtils.getString(maps,"doctorName"));
                consultRecord.setSuggestion(JsonUtils.getString(maps,"suggestion"));
                String status = JsonUtils.getString(maps,"status");
                // Status "2" becomes the consult_online_consultation text, and "40" or "50" become
                // the collect_consult text; any other code is stored unchanged, so "1" stays "1".
                if ("2".equals(status)) {
                    status = getContext().getString(R.string.consult_online_consultation);
                } else if ("40".equals(status) || "50".equals(status)) {
                    status = getContext().getString(R.string.collect_consult);
                }
                consultRecord.setStatus(status);
                listData.add(consultRecord);
            }
            patInfo.put("adviceList", listData);
            notifySuccess(method, desc, patInfo);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(method, "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", 2001);
        }
    }

    @Override
    protected void onFailure(String resultCode, String resultMsg, String method, String desc) {
        notifyFailure(method, desc, 2001);
    }
}
