/*
 * Sends a decision on a friend application and maps failure codes from the server to local failure
 * numbers.
 */
package com.zenvator.doctor.request3;

import android.content.Context;

import com.zenvator.network.ApiRequest;

public class DealFriendApplyRequest extends ApiRequest<Void> {
	
	public DealFriendApplyRequest(Context context){
		super(context, "ip_port", "api-web/", "doctor/myFriends/dealApply");
	}
	
	/**
	 * The numeric messId and isAgree are sent as decimal strings, e.g. 12 becomes "12".
	 */
	public void dealApply(long messId, String friendId, int isAgree){
		putParam("messId",messId+"");
		putParam("friendId",friendId);
		putParam("isAgree",isAgree+"");
	}

	@Override
	protected void onSuccess(String code, String rawData, String tips,
			String responseData) {
		notifySuccess(tips, responseData, null);
	}

	@Override
	protected void onFailure(String code, String rawData, String tips,
			String responseData) {
		// IB4010 and IB4030 each get their own number; any other code falls through to 2001.
		if ("IB4010".equals(code)) {
			notifyFailure(tips, responseData, 2002);
		} else if ("IB4030".equals(code)) {
			notifyFailure(tips, responseData, 2009);
		}else {
			notifyFailure(tips, responseData, 2001);
		}
	}

}
