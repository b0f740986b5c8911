/*
 * Sends a batch template save to DoctorClient/Control.do. Each template in the list goes into
 * "mList" and each id to delete goes into "delList", both inside the "data" parameter. On success
 * the caller gets the app's save-success string.
 */
package com.zenvator.doctor.request;

import android.content.Context;

import com.zenvator.doctor.R;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新所有的模板类型
 *
 */
public class TemplateUpdateRequest extends ApiRequest<Void> {

    public TemplateUpdateRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * Each map needs "doctorId", "content" and "type", while "id" is optional. Neither list can be
     * null; empty lists send empty arrays.
     */
    public void submitTemplates(List<HashMap<String, Object>> templateList, List<String> delIdList) {

        JSONObject jData = new JSONObject();

        JSONArray jModel = new JSONArray();

        JSONArray jModelDel = new JSONArray();
        try {
            for (int i = 0; i < templateList.size(); i++) {
                JSONObject jModal = new JSONObject();
                Object objectId = templateList.get(i).get("id");
                // A null id or one whose string form is empty leaves out the "id" key for that
                // entry. Any other id is sent as its string form.
                if (objectId != null && !"".equals(objectId.toString())) {
                    jModal.put("id", templateList.get(i).get("id").toString());
                }
                jModal.put("doctorId", templateList.get(i).get("doctorId").toString());
                jModal.put("content", templateList.get(i).get("content"));
                jModal.put("type", templateList.get(i).get("type"));
                // put(i, ...) keeps the array positions in the same order as templateList.
                jModel.put(i, jModal);
            }
            for (int j = 0; j < delIdList.size(); j++) {
                JSONObject jModalDel = new JSONObject();
                jModalDel.put("id", delIdList.get(j));
                jModelDel.put(jModalDel);
            }

            jData.put("mList", jModel);
            jData.put("delList", jModelDel);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("servicecode", "ITemplateService_updateAlltemplate");
        putParam("plant", "ANDROID");
        putParam("data", jData);
    }

    @Override
    protected void onSuccess(String code, String json, String msg, String response) {
        notifySuccess(msg, getString(R.string.yb_save_success), null);
    }

    @Override
    protected void onFailure(String code, String json, String msg, String response) {
        notifyFailure(msg, response, 2001);
    }


}
