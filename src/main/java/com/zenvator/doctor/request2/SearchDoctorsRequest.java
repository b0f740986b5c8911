/*
 * Fetches one page of doctors from the search API and maps each "list" entry into a DoctorInfo.
 * setCurPage chooses the page before sending, and no other search parameter is set here. Parse
 * errors are logged and reported as a 2001 failure with a fixed message, and server failures pass
 * on the server info with the same code.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索医生请求
 */

public class SearchDoctorsRequest extends ApiRequest<List<DoctorInfo>> {

    public SearchDoctorsRequest(Context context) {
        super(context, "ip_port", "api-web/", "v36/search/findDoctors");
    }

    // 页码
    public void setCurPage(int curPage) {
        putParam("curPage", curPage);
    }

    @Override
    protected void onSuccess(String status, String jsonData, String serverTime, String info) {
        try {
            List<DoctorInfo> results = new ArrayList<>();

            JSONObject obj = new JSONObject(jsonData);
            JSONArray items = JsonUtils.getJsonArray(obj, "list");
            // Without a "list" array the callback still succeeds with an empty list, and entries
            // that are not objects are skipped.
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = JsonUtils.getJsonObjectAt(items, i);
                    if (item != null) {
                        DoctorInfo doctor = new DoctorInfo();
                        // Response keys differ from the bean names: "doctorId" fills the id,
                        // "hosName" the hospital, "roomName" the room name, "docTitleName" the
                        // title, and "exportDescription" the value given to setDocExports.
                        doctor.setId(JsonUtils.getString(item, "doctorId"));
                        doctor.setDocName(JsonUtils.getString(item, "docName"));
                        doctor.setAvatar(JsonUtils.getString(item, "avatar"));
                        doctor.setDocHospital(JsonUtils.getString(item, "hosName"));
                        doctor.setDocRoomName(JsonUtils.getString(item, "roomName"));
                        doctor.setDocTitle(JsonUtils.getString(item, "docTitleName"));
                        doctor.setDocExports(JsonUtils.getString(item, "exportDescription"));
                        results.add(doctor);
                    }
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
