/*
 * Fetches the rooms of one hospital and returns them as AreaBean entries, using roomOrgId as the
 * id and roomOrgName as the name. Set the hospital id with setHospitalId before the request runs.
 * A missing list yields an empty result, and a JSON error is reported as a generic server error
 * with code 2001.
 */
package com.zenvator.doctor.request3;

import android.content.Context;

import com.zenvator.area.AreaBean;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalRoomRequest extends ApiRequest<List<AreaBean>> {

    public HospitalRoomRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/search/findRoomByHospital");
    }

    /**
     * Sent as the "hospitalId" parameter, and must be set before the request runs.
     */
    public void setHospitalId(String hospitalId) {
        putParam("hospitalId", hospitalId);
    }

    @Override
    protected void onSuccess(String baseUrl, String response, String url, String message) {
        try {
            JSONObject json = new JSONObject(response);
            List<AreaBean> areaBeanList = new ArrayList<>();

            JSONArray jsonArray = JsonUtils.getJsonArray(json, "list");
            // Without a "list" array the caller still gets success with an empty list, not null.
            // Null elements are skipped.
            if (jsonArray != null) {
                JSONObject temp;
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    temp = JsonUtils.getJsonObjectAt(jsonArray, i);
                    if (temp == null) continue;

                    AreaBean areaBean = new AreaBean();
                    areaBean.setAreaId(JsonUtils.getString(temp, "roomOrgId"));
                    areaBean.setAreaName(JsonUtils.getString(temp, "roomOrgName"));
                    areaBeanList.add(areaBean);
                }
            }
            notifySuccess(url, message, areaBeanList);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(url, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String baseUrl, String response, String url, String message) {
        // Network failures pass the server's message on unchanged, with code 2001.
        notifyFailure(url, message, 2001);
    }
}
