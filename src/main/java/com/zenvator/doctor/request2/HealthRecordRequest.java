/*
 * Loads one health record and its pictures for a given record and patient and returns them as a
 * HealthRecord. putParams supplies the two ids. onSuccess fills the picture list from
 * "medicalPicList" and the record fields from the "healthRecord" object. onFailure maps result
 * codes to 2001 or 2010.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.bean.HealthRecord;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;
import com.zenvator.photopicker.PhotoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 病历查询
 */
public class HealthRecordRequest extends ApiRequest<HealthRecord> {

    public HealthRecordRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/doctor/healthInfo/findById");
    }

    public void putParams(String healthRecordId, String patientId) {
        putParam("healthRecordId", healthRecordId);
        putParam("patientId", patientId);
    }

    @Override
    protected void onSuccess(String resultCode, String resultMsg, String method, String desc) {
        try {
            HealthRecord record = new HealthRecord();
            JSONObject json = new JSONObject(resultMsg);
            // An empty reply object gives a HealthRecord with no fields set, which is still passed
            // to notifySuccess.
            if (json.length() > 0) {
                JSONArray array = JsonUtils.getJsonArray(json, "medicalPicList");
                ArrayList<PhotoItem> pictures = new ArrayList<>();
                // A missing picture array gives an empty list, which is still set on the record.
                int size = array != null ? array.length() : 0;
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObjectAt = JsonUtils.getJsonObjectAt(array,i);
                    if (jsonObjectAt == null) {
                        continue;
                    }
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.setId(JsonUtils.getString(jsonObjectAt,"id"));
                    photoItem.setPath(JsonUtils.getString(jsonObjectAt,"medicalPicUrl"));
                    // sortCode is stored as an int, but the list keeps the array's order and is
                    // not sorted by it.
                    photoItem.setSortCode(JsonUtils.getInt(jsonObjectAt,"sortCode"));
                    pictures.add(photoItem);
                }
                record.setPicList(pictures);
                JSONObject recordObject = JsonUtils.getJsonObject(json, "healthRecord");
                // Without a "healthRecord" object the record carries only the pictures.
                if (recordObject != null) {
                    record.setId(JsonUtils.getString(recordObject,"healthRecordId"));
                    record.setRecorderType(JsonUtils.getInt(recordObject,"recorderType"));
                    record.setCheckTime(JsonUtils.getString(recordObject,"checkTime"));
                    record.setHospitalName(JsonUtils.getString(recordObject,"hospitalName"));
                    record.setRoomName(JsonUtils.getString(recordObject,"roomName"));
                    // The setter spelled setDescripiton receives the "description" value.
                    record.setDescripiton(JsonUtils.getString(recordObject,"description"));
                    record.setReportCount(JsonUtils.getString(recordObject,"reportCount"));
                    record.setHealthRecordName(JsonUtils.getString(recordObject,"healthRecordName"));
                    record.setApprovaId(JsonUtils.getInt(recordObject,"approvaId"));
                    record.setApprovaContent(JsonUtils.getString(recordObject,"approvaContent"));
                }
            }
            notifySuccess(method, desc, record);
        } catch (Exception e) {
            Logger.logException(e);
            notifyFailure(method, "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", 2001);
        }
    }

    @Override
    protected void onFailure(String resultCode, String resultMsg, String method, String desc) {
        // IBA060 maps to 2010 and every other result code maps to 2001.
        if (resultCode.equals("IBA060")) {
            notifyFailure(method, desc, 2010);
        } else {
            notifyFailure(method, desc, 2001);
        }
    }
}
