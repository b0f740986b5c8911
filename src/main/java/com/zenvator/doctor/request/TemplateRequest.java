/*
 * Loads the doctor's common-phrase templates from the "DoctorClient/Control.do" gateway and groups
 * them by category. The constructor fully prepares the request: the service code
 * "ITemplateService_getAlltemplate", the platform "ANDROID", and an empty model. onSuccess reads
 * three fixed category arrays from the reply object and builds a list of TemplateItem for each.
 * Every category key is present in the result, empty when the server omits it. Server failures are
 * reported as code 2001 with the server's message.
 */
package com.zenvator.doctor.request;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.doctor.bean.TemplateItem;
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

/**
 * 常用语列表
 * 
 */
public class TemplateRequest extends ApiRequest<Map<String, List<TemplateItem>>> {

    public TemplateRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
        JSONObject jo = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // Any JSONException here is only logged; the parameters below are set regardless.
            data.put("model", jo);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("servicecode", "ITemplateService_getAlltemplate");
        putParam("plant", "ANDROID");
        putParam("data", data);

    }

    @Override
    protected void onSuccess(String returnCode, String data, String msgId, String msg) {
        try {
            // data must be a JSON object; otherwise the outer catch reports the generic 2001
            // failure.
            JSONObject jo = new JSONObject(data);
            Map<String, List<TemplateItem>> map = new HashMap<String, List<TemplateItem>>();

            // These three strings serve as both the JSON keys and the keys of the result map.
            String[] typeArr = new String[] { "YuYue", "BingQing", "ZiXun" };
            for (String type : typeArr) {
                JSONArray ja = JsonUtils.getJsonArray(jo, type);
                // A fresh list per category means a missing array still maps to an empty list.
                List<TemplateItem> list = new ArrayList<TemplateItem>();
                if (null != ja) {
                    {
                        // This inner catch isolates each category: if one element fails, items
                        // parsed so far are kept, and the loop moves on to the next category.
                        try {
                            for (int i = 0; i < ja.length(); i++) {
                                // The item is created before the null check and simply discarded
                                // when the element is not an object.
                                TemplateItem item = new TemplateItem();
                                JSONObject job = JsonUtils.getJsonObjectAt(ja, i);
                                if (job != null) {
                                    item.setId(JsonUtils.getString(job, "id"));
                                    item.setType(JsonUtils.getString(job, "type"));
                                    item.setContent(JsonUtils.getString(job, "content"));
                                    String doctorId = JsonUtils.getString(job, "doctorId");
                                    // A null or empty doctorId is normalized to "", so consumers
                                    // never see null in that field.
                                    if (TextUtils.isEmpty(doctorId)) {
                                        doctorId = "";
                                    }
                                    item.setDoctorId(doctorId);
                                    list.add(item);
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    }
                }
                // put runs once for each of the three fixed types, so all three keys are always in
                // the map passed to notifySuccess.
                map.put(type, list);
            }
            notifySuccess(msgId, msg, map);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(msgId, "服务器开小差了，请稍后再试", 2001);
        }

    }

    @Override
    protected void onFailure(String returnCode, String status, String msgId, String message) {
        notifyFailure(msgId, message, 2001);
    }
}
