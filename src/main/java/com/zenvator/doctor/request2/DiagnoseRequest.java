/*
 * Asks a shared control endpoint for the diagnosis details of one follow-up and packs the reply
 * into a map. setParams builds the body from a service code, a platform marker and a data object
 * that wraps the uid under "model". onSuccess reads type, status and tag. When type is not 1,
 * "message" is read as an object and only its name is kept. When type is 1, "message" is read as
 * an array whose first element fills a ConsultFollowUpBean.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.bean.ConsultFollowUpBean;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnoseRequest extends ApiRequest<Map<String, Object>> {

    public DiagnoseRequest(Context context) {
        super(context, "ip_port", "BaseClient/Control.do");
    }

    /**
     * Call this before sending; the uid is nested as {"model":{"uid":...}} inside the data
     * parameter.
     */
    public void setParams(String followUpUid) {
        JSONObject jsonObject = new JSONObject();
        JSONObject model = new JSONObject();
        try {
            model.put("uid", followUpUid);
            jsonObject.put("model", model);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("servicecode", "IIMService_getDiagnose");
        putParam("plant", "ANDROID");
        putParam("data", jsonObject);
    }

    @Override
    protected void onSuccess(String code, String response, String method, String desc) {
        try {
            JSONObject json = new JSONObject(response);
            String consultType = JsonUtils.getString(json,"type");
            String status = JsonUtils.getString(json,"status");
            String action = JsonUtils.getString(json,"tag");
            String name = "";
            ConsultFollowUpBean followUpBean = new ConsultFollowUpBean();
            // parseInt throws on a missing or non-numeric type; the catch below reports that as
            // failure 2001.
            if (Integer.parseInt(consultType) != 1) {
                JSONObject messageBean = JsonUtils.getJsonObject(json,"message");
                // For types other than 1 the bean stays empty, and only the name comes from the
                // message object.
                name = JsonUtils.getString(messageBean,"name");
            } else {
                JSONArray messageArray = JsonUtils.getJsonArray(json,"message");
                JSONObject messageBean = null;
                // A missing array or a missing first element falls back to an empty object, so the
                // reads below see absent keys instead of throwing.
                if (messageArray != null) {
                    messageBean = JsonUtils.getJsonObjectAt(messageArray,0);
                }
                if (messageBean == null) {
                    messageBean = new JSONObject();
                }
                String patName = JsonUtils.getString(messageBean,"patName");
                // For type 1 the patient name also becomes the map's "name" entry.
                name = patName;
                followUpBean.setPatName(patName);
                String renames = JsonUtils.getString(messageBean,"renames");
                followUpBean.setRenames(renames);
                String commentCount = JsonUtils.getString(messageBean,"commentCount");
                followUpBean.setCommentCount(commentCount);
                String docname = JsonUtils.getString(messageBean,"docname");
                followUpBean.setDocname(docname);
                String endTime = JsonUtils.getString(messageBean,"endTime");
                followUpBean.setEndTime(endTime);
                String patientId = JsonUtils.getString(messageBean,"patientId");
                followUpBean.setPatientId(patientId);
                String doctorId = JsonUtils.getString(messageBean,"doctorId");
                followUpBean.setDoctorId(doctorId);
                String orderId = JsonUtils.getString(messageBean,"orderId");
                followUpBean.setOrderId(orderId);
                String suggestion = JsonUtils.getString(messageBean,"suggestion");
                followUpBean.setSuggestion(suggestion);
                String patientEva = JsonUtils.getString(messageBean,"patientEva");
                followUpBean.setPatientEva(patientEva);
                String doctorEva = JsonUtils.getString(messageBean,"doctorEva");
                followUpBean.setDoctorEva(doctorEva);
                String id = JsonUtils.getString(messageBean,"id");
                followUpBean.setId(id);
                String startTime = JsonUtils.getString(messageBean,"startTime");
                followUpBean.setStartTime(startTime);
                String total = JsonUtils.getString(messageBean,"total");
                followUpBean.setTotal(total);
                // The entry's own status goes on the bean, while the top-level status goes into
                // the map separately.
                String statusbean = JsonUtils.getString(messageBean,"status");
                followUpBean.setStatus(statusbean);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("consultType",consultType);
            data.put("status",status);
            data.put("name",name);
            data.put("tag",action);
            // The key is spelled "consultFllowUpBean", and callers must read it with that exact
            // spelling.
            data.put("consultFllowUpBean",followUpBean);
            notifySuccess(method, desc, data);
        } catch (Exception e) {
            Logger.logException(e);
            notifyFailure(method, "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String response, String method, String desc) {
        notifyFailure(method, desc, 2001);
    }
}
