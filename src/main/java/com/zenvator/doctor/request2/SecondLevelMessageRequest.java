/*
 * Pulls the second-level leave messages for one patient and stores them locally, delivering no
 * data. requestSecondLevel records the patient id and sets the parameters. onSuccess parses each
 * list entry with MessageManager.parseLeaveMessage and saves or updates it by user id and
 * leave-message id. Any exception while parsing or saving, not only a JSON error, is logged and
 * reported as failure 2001.
 */
package com.zenvator.doctor.request2;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取次要层级留言
 */
public class SecondLevelMessageRequest extends ApiRequest<Void> {
    /**
     * Kept from requestSecondLevel so onSuccess can fill in entries that come back without a
     * patient id.
     */
    private String patientId;

    public SecondLevelMessageRequest(Context context) {
        super(context, "ip_port", "api-web/", "leavemessage/doctor/second-level-list");
    }

    public void requestSecondLevel(String patientId, String id) {
        this.patientId = patientId;
        putParam("patientId", patientId);
        // The id parameter is sent only when non-empty, so a null or empty id leaves it out.
        if (!TextUtils.isEmpty(id)) {
            putParam("id", id);
        }
    }

    @Override
    protected void onSuccess(String richTxt, String resultJson, String extParams, String callBackFunName) {
        try {
            JSONObject dataJson = new JSONObject(resultJson);
            if (dataJson.has("list")) {
                JSONArray secondLevelList = JsonUtils.getJsonArray(dataJson, "list");
                if (secondLevelList != null) {
                    MessageManager messageManager = MessageManager.getInstance();
                    for (int i = 0; i < secondLevelList.length(); i++) {
                        JSONObject dataObj = JsonUtils.getJsonObjectAt(secondLevelList, i);
                        if (dataObj != null) {
                            LyBean secondLyBean = messageManager.parseLeaveMessage(dataObj);
                            // Entries without their own patient id take the requested one before
                            // saving.
                            if (TextUtils.isEmpty(secondLyBean.getPatientId())) {
                                secondLyBean.setPatientId(patientId);
                            }
                            secondLyBean.saveOrUpdate("userId=? and lyId=?", getAppInfo().getUserId(),
                                    String.valueOf(secondLyBean.getLyId()));
                        }
                    }
                }
            }
            // Success is reported with null even when the list is missing or empty, since the
            // result type is Void.
            notifySuccess(extParams, callBackFunName, null);
        } catch (Exception e) {
            Logger.logException(e);
            notifyFailure(extParams, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String richTxt, String resultJson, String extParams, String callBackFunName) {
        notifyFailure(extParams, callBackFunName, 2001);
    }
}
