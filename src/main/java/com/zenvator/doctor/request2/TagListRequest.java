/*
 * Loads the list of patient groups from the web API and maps each "list" entry into a PatientGroup
 * with its tag id, name and number. No parameters are set, so the request is sent as constructed.
 * Parse errors are logged and become a 2001 failure with a fixed message.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.bean.PatientGroup;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取标签列表
 */

public class TagListRequest extends ApiRequest<List<PatientGroup>> {

    public TagListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v36/doctor/tagList");
    }

    @Override
    protected void onSuccess(String status, String jsonData, String serverTime, String info) {
        try {
            List<PatientGroup> results = new ArrayList<>();

            JSONObject obj = new JSONObject(jsonData);
            JSONArray items = JsonUtils.getJsonArray(obj, "list");
            // A missing "list" gives length 0, so the callback succeeds with an empty list rather
            // than failing.
            int length = items == null ? 0 : items.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = JsonUtils.getJsonObjectAt(items, i);
                if (item != null) {
                    PatientGroup group = new PatientGroup();
                    // tagId and number are read as ints and tagName as a string, and entries that
                    // are not objects are skipped.
                    group.setTagId(JsonUtils.getInt(item, "tagId"));
                    group.setTagName(JsonUtils.getString(item, "tagName"));
                    group.setNumber(JsonUtils.getInt(item, "number"));
                    results.add(group);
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
