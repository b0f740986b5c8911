/*
 * Searches doctors by name one page at a time. The caller sets the page and keyword through
 * requestDoctors, and onSuccess maps each object in the response's "list" array to a DoctorInfo,
 * delivering the list in server order. Malformed JSON is logged and reported as failure 2001; a
 * transport failure is forwarded with the same code.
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
 * 按姓名分页搜索医生
 */
public class DoctorSearchRequest extends ApiRequest<List<DoctorInfo>> {

    public DoctorSearchRequest(Context context) {
        super(context, "ip_port", "api-web/", "v41/search/findDoctors");
    }

    /**
     * Puts curPage and name into the request parameters as given; there is no check on the page
     * number or on an empty keyword.
     */
    public void requestDoctors(int newPage, String keyword) {
        putParam("curPage", newPage);
        putParam("name", keyword);
    }

    @Override
    protected void onSuccess(String richTxt, String resultJson, String extParams, String callBackFunName) {
        try {
            List<DoctorInfo> doctorList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(resultJson);
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "list");
            // A missing "list" is not treated as an error: an empty list is delivered, the same as
            // a page with no matches.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject dataObject = JsonUtils.getJsonObjectAt(jsonArray, i);
                    if (dataObject != null) {
                        DoctorInfo doctorInfo = new DoctorInfo();
                        // Server keys differ from the bean's setters: doctorId fills the id,
                        // hosName the hospital, roomName the room, docTitleName the title and
                        // exportDescription the exports text.
                        doctorInfo.setId(JsonUtils.getString(dataObject, "doctorId"));
                        doctorInfo.setDocName(JsonUtils.getString(dataObject, "docName"));
                        doctorInfo.setAvatar(JsonUtils.getString(dataObject, "avatar"));
                        doctorInfo.setDocHospital(JsonUtils.getString(dataObject, "hosName"));
                        doctorInfo.setDocRoomName(JsonUtils.getString(dataObject, "roomName"));
                        doctorInfo.setDocTitle(JsonUtils.getString(dataObject, "docTitleName"));
                        doctorInfo.setDocExports(JsonUtils.getString(dataObject, "exportDescription"));
                        doctorList.add(doctorInfo);
                    }
                }
            }
            notifySuccess(extParams, callBackFunName, doctorList);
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
