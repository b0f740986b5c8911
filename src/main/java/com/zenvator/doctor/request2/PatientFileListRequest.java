/*
 * Fetches one kind of patient health record list and turns it into HealthRecord objects for the
 * caller. The type passed to the constructor selects both the endpoint from PATHS and the response
 * key from RESULT_KEYS, so the two arrays must stay index-aligned. requestRecords adds the
 * patientId parameter, and onSuccess delivers the parsed list through notifySuccess.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.bean.HealthRecord;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取患者档案列表请求
 *
 */

public class PatientFileListRequest extends ApiRequest<List<HealthRecord>> {
    /**
     * Valid types are 0 to 3; any other value throws ArrayIndexOutOfBoundsException in the
     * constructor.
     */
    private static final String[] PATHS = {
            "doctor/patient/recordList", "doctor/patient/checkList",
            "doctor/patient/hyList", "doctor/patient/otherList"};
    /**
     * Entry i is the response key for PATHS[i]; for example, type 1 requests
     * doctor/patient/checkList and reads checkList.
     */
    private static final String[] RESULT_KEYS = {"recordFilelist", "checkList", "hyList", "otherList"};
    // 档案类型，作为 PATHS 和 RESULT_KEYS 的下标
    private int type;

    public PatientFileListRequest(Context context, int type) {
        super(context, "ip_port", "", PATHS[type]);
        this.type = type;
    }

    public void requestRecords(String id) {
        putParam("patientId", id);
    }

    @Override
    protected void onSuccess(String url, String response, String callbackId, String tag) {
        try {
            List<HealthRecord> results = new ArrayList<>();
            JSONArray ja = JsonUtils.getJsonArray(new JSONObject(response), RESULT_KEYS[type]);
            // A missing key or a null entry is skipped, so success is still reported, possibly
            // with an empty list.
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = JsonUtils.getJsonObjectAt(ja, i);
                    if (jo != null) {
                        HealthRecord h = new HealthRecord();
                        h.setId(JsonUtils.getString(jo, "recordId"));
                        h.setFileName(JsonUtils.getString(jo, "filename"));
                        h.setHospitalName(JsonUtils.getString(jo, "hospitalName"));
                        h.setCheckTime(JsonUtils.getString(jo, "checkTime"));
                        h.setType(JsonUtils.getString(jo, "type"));
                        results.add(h);
                    }
                }
            }
            notifySuccess(callbackId, tag, results);
        } catch (JSONException e) {
            Logger.logException(e);
            // A malformed body passes a fixed user-facing message where onFailure passes tag.
            notifyFailure(callbackId, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String url, String response, String callbackId, String tag) {
        notifyFailure(callbackId, tag, 2001);
    }
}
