/*
 * Sends a friend application to the "doctor/myFriends/addFriendApply" web API endpoint and reports
 * the outcome through the ApiRequest success and failure callbacks. The caller builds the request,
 * fills in the target and message with setApplyParams, and then sends it. Success carries a
 * localized confirmation string and no data. Failures are split into distinct numeric codes
 * according to the server's return code.
 */
package com.zenvator.doctor.request;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.doctor.R;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友
 */

public class AddFriendRequest extends ApiRequest<Void> {

	public AddFriendRequest(Context context)
	{
		super(context, "ip_port","api-web/","doctor/myFriends/addFriendApply");
	}

	/**
	 * Both values go out as plain request parameters named "friendId" and "applyMessage", so call
	 * this before the request is sent.
	 */
	public void setApplyParams(String friendId,String applyMessage)
	{
		putParam("friendId",friendId);
		putParam("applyMessage",applyMessage);
	}

	@Override
	protected void onSuccess(String returnCode, String data, String msgId, String msg) {
		// The server's msg is ignored; the listener always receives the localized success text and
		// a null payload.
		notifySuccess(msgId,getString(R.string.buddy_validation_success_toast),null);
	}

	@Override
	protected void onFailure(String returnCode, String status, String msgId, String message) {
		// IB4010 keeps the server message under code 2002, while IB4020 replaces it with a
		// localized string under 2003.
		if ("IB4010".equals(returnCode))
			notifyFailure(msgId,message,2002);
		else if("IB4020".equals(returnCode))
			notifyFailure(msgId,getString(R.string.apply_hy_success),2003);
		else if ("500000".equals(returnCode))
		{
			// Stays empty if status cannot be parsed, in which case code 2007 is delivered with an
			// empty message.
			String msg = "";
			try{
				JSONObject jsonObject = new JSONObject(status);
				msg = JsonUtils.getString(jsonObject,"status");
				if (!TextUtils.isEmpty(msg))
				{
					// Only a non-empty status is stored in app info under "userStatus", and this
					// happens before the failure is reported.
					getAppInfo().setString("userStatus",msg);
				}
			}catch (JSONException e){
				Logger.logException(e);
			}
			notifyFailure(msgId,msg,2007);
		}
		else
			notifyFailure(msgId,message, 2001);
	}
}
