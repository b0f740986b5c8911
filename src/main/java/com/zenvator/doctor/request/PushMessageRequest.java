/*
 * Fetches one page of push messages through DoctorClient/Control.do and converts the reply's
 * messageList into PushMessage objects carrying time, patient name and content. fetchPage must be
 * called first, because it sets the page, service code and platform parameters. onSuccess then
 * parses the json part of the reply.
 */
package com.zenvator.doctor.request;

import android.content.Context;

import com.zenvator.doctor.bean.PushMessage;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送
 *
 */
public class PushMessageRequest extends ApiRequest<List<PushMessage>> {

    public PushMessageRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * Builds {"page":{"curpage":curPage,"pagesize":pageSize}} under "data". The values are passed
     * through without any check or adjustment.
     */
    public void fetchPage(int curPage, int pageSize) {
        JSONObject jsonPage = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonPage.put("curpage", curPage);
            jsonPage.put("pagesize", pageSize);
            data.put("page", jsonPage);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("plant", "ANDROID");
        putParam("servicecode", "IPatientMessageService_findPushMessage");
        putParam("data", data);
    }

    @Override
    protected void onSuccess(String code, String json, String msg, String response) {
        try {
            List<PushMessage> messageList = new ArrayList<>();
            JSONObject jsonResponse = new JSONObject(json);
            JSONArray jsonMsgList = JsonUtils.getJsonArray(jsonResponse, "messageList");
            // A missing messageList still reports success with an empty list. An array whose
            // entries are all non-objects gives the same result, because such entries are skipped.
            if (jsonMsgList != null) {
                for (int i = 0; i < jsonMsgList.length(); i++) {
                    JSONObject jsonMsg = JsonUtils.getJsonObjectAt(jsonMsgList, i);
                    if (jsonMsg != null) {
                        PushMessage message = new PushMessage();
                        // The reply's field names differ from the bean's: createTime maps to time,
                        // pat_name to name, and messContent to message.
                        message.setTime(JsonUtils.getString(jsonMsg, "createTime"));
                        message.setName(JsonUtils.getString(jsonMsg, "pat_name"));
                        message.setMessage(JsonUtils.getString(jsonMsg, "messContent"));
                        messageList.add(message);
                    }
                }
            }
            notifySuccess(msg, response, messageList);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(msg, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String json, String msg, String response) {
        notifyFailure(msg, response, 2001);
    }
}
