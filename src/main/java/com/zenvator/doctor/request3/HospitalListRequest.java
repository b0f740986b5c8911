/*
 * Fetches hospitals for a city id and returns them as maps with keys Name and hosId, taken from
 * hospitalOrgName and hospitalOrgId.
 */
package com.zenvator.doctor.request3;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvator.network.ApiRequest;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;

public class HospitalListRequest extends ApiRequest<List<HashMap<String, String>>> {

	public HospitalListRequest(Context context) {
		super(context, "ip_port", "api-web/", "doctor/find/hospitallist");
	}

	/**
	 * The langid argument is sent under the cityId key.
	 */
	public void setParams(String langid) {
		putParam("cityId",langid);
	}
	
	@Override
	protected void onSuccess(String code, String rawData, String tips,
			String responseData) {
		try {
			List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
			// The raw data must itself be a JSON array; an object or empty text throws
			// JSONException and ends in failure with code 2001.
			JSONArray jArray = new JSONArray(rawData);
			for (int i = 0; i < jArray.length(); i++) {
				// A map is created for every index but added only when the entry is an object.
				HashMap<String, String> item = new HashMap<String, String>();
				JSONObject jItem = JsonUtils.getJsonObjectAt(jArray, i);
				if (jItem != null) {
					item.put("Name", JsonUtils.getString(jItem, "hospitalOrgName"));
					item.put("hosId", JsonUtils.getString(jItem, "hospitalOrgId"));
					result.add(item);
				}
			}
			notifySuccess(tips, responseData, result);
		} catch (JSONException e) {
			Logger.logException(e);
			notifyFailure(tips, "服务器开小差了，请稍后再试", 2001);
		}
	}

	@Override
	protected void onFailure(String code, String rawData, String tips,
			String responseData) {
		notifyFailure(tips, responseData, 2001);
	}

}
