/*
 * Fetches the doctor's online chat list from "v32/doctor/doctorOnline/doctorOnlineChatList" and
 * hands the raw reply string to the caller without parsing it. Failures follow the shared pattern:
 * a 500000 code with a status body stores the parsed user status in app info and reports code
 * 2007, and everything else reports code 2001 with the server's message.
 */
package com.zenvator.doctor.request;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.image.Logger;
import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线聊天列表
 * 
 */
public class OnlineChatListRequest extends ApiRequest<String> {

	public OnlineChatListRequest(Context context) {
		super(context, "ip_port","api-web/", "v32/doctor/doctorOnline/doctorOnlineChatList");
	}

	@Override
	protected void onSuccess(String returnCode, String data, String msgId, String msg) {
		// data is passed through as the unparsed JSON string, so the caller is responsible for
		// decoding it.
		notifySuccess(msgId, msg, data);
	}

	@Override
	protected void onFailure(String returnCode, String status, String msgId, String message) {
		// A 500000 code with a null status falls through to the generic 2001 branch.
		if ("500000".equals(returnCode) && status != null) {
			String msg = "";
			try {
				JSONObject jsonObject = new JSONObject(status);
				msg = JsonUtils.getString(jsonObject, "status");
				if (!TextUtils.isEmpty(msg)) {
					getAppInfo().setString("userStatus", msg);
				}
			} catch (JSONException e) {
				Logger.logException(e);
			}
			// msg is empty when status could not be parsed.
			notifyFailure(msgId, msg, 2007);
		} else
			notifyFailure(msgId, message, 2001);
	}
}
