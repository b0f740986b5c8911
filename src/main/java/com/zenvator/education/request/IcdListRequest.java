/*
 * Sends caller parameters to the findIcdListByRoomId endpoint and returns the entries as a
 * SelectionSet whose list holds each entry's name, id and isExsit value as strings.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.SelectionSet;
import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：ICD列表
 */
public class IcdListRequest extends ApiRequest<SelectionSet> {
    public IcdListRequest(Context ctx) {
        super(ctx, "ip_port","api-web/", "doctor/icd/findIcdListByRoomId");
    }
    /**
     * Takes Object values, so each map value is handed to putParam as given.
     */
    public void requestAll(Map<String,Object> conditions) {
        for (String key : conditions.keySet()) {
            putParam(key, conditions.get(key));
        }
    }
    @Override
    protected void onSuccess(String cmd, String payload, String tag, String flag) {
        try {
            SelectionSet icdSet=new SelectionSet();
            List<SelectionSet.Icd> icdList=new ArrayList<SelectionSet.Icd>();
            // The payload must be a top-level JSON array; an object or other text throws
            // JSONException and is reported as 2001 with the fixed message.
            JSONArray jsonArray=new JSONArray(payload);
            if(jsonArray!=null){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject obj= JsonUtils.getJsonObjectAt(jsonArray,i);
                    if(obj!=null){
                        SelectionSet.Icd icd=new SelectionSet.Icd();
                        icd.setIcdName(obj.optString("icdName"));
                        icd.setIcdId(obj.optString("icdId"));
                        // Every field is read with optString, so a missing key becomes an empty
                        // string rather than an error.
                        icd.setIsExsit(obj.optString("isExsit"));
                        icdList.add(icd);
                    }
                }
                icdSet.setIcdList(icdList);
                // notifySuccess runs only after the whole array is converted, so an empty array
                // still succeeds with an empty list.
                notifySuccess(tag, flag, icdSet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String payload, String tag, String flag) {
        // Server failures always map to 2001.
        notifyFailure(tag, flag, 2001);
    }
}
