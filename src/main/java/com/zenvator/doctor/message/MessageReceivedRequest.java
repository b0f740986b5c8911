/*
 * Sends the server a list of received message ids as an acknowledgement, and ignores both the
 * response and any failure.
 */
package com.zenvator.doctor.message;

import android.content.Context;

import com.zenvator.network.ApiRequest;

import java.util.List;

import org.json.JSONArray;

/**
 * 通知服务器消息已收到
 *
 */
public class MessageReceivedRequest extends ApiRequest {

    /**
     * Uses the two-part constructor with the full message-controller path, unlike the api-web
     * requests.
     */
    public MessageReceivedRequest(Context context) {
        super(context, "ip_port", "message-controller-web/message/doctor/messageReceived");
    }

    /**
     * The ids are sent as one JSON array under "msgIds". Set them before the request is enqueued.
     */
    public void setMsgIds(List<String> msgIds) {
        putParam("msgIds", new JSONArray(msgIds));
    }

    @Override
    protected void onSuccess(String baseUrl, String response, String url, String message) {

    }

    @Override
    protected void onFailure(String baseUrl, String response, String url, String message) {
        //不需要提示错误信息
    }
}
