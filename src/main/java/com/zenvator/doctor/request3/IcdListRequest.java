/*
 * Pages through ICD entries for a room: addQueryParams sets the filters and page, and onSuccess
 * turns the raw JSON array into IcdBean objects with id and name.
 */
package com.zenvator.doctor.request3;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.doctor.bean.IcdBean;
import com.zenvator.network.ApiRequest;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IcdListRequest extends ApiRequest<List<IcdBean>> {

	public IcdListRequest(Context context) {
		super(context, "ip_port", "api-web/", "doctor/icd/findIcdListByRoomId");
	}

	/**
	 * An empty roomId or queryContent is left out of the request rather than sent as an empty
	 * value, while page is always sent as a decimal string, e.g. 2 becomes "2".
	 */
	public void addQueryParams(String roomId, String queryContent, int page){
    	if (!TextUtils.isEmpty(roomId)) {
    		putParam("roomId", roomId);
		}
    	if (!TextUtils.isEmpty(queryContent)) {
    		putParam("icdName", queryContent);
		}
    	putParam("page", page+"");
    }

	@Override
	protected void onSuccess(String code, String rawData, String tips,
			String responseData) {
		try {
			List<IcdBean> result = new ArrayList<IcdBean>();
			// Empty raw data counts as success with an empty list; non-array text throws
			// JSONException and reports failure 2001.
			if (!TextUtils.isEmpty(rawData)) {
				JSONArray jArray = new JSONArray(rawData);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jItem = JsonUtils.getJsonObjectAt(jArray, i);
					if (jItem != null) {
						IcdBean item = new IcdBean();
						item.setIcdId(JsonUtils.getString(jItem, "icdId"));
						item.setIcdName(JsonUtils.getString(jItem, "icdName"));
						result.add(item);
					}
				}
			}
			notifySuccess(tips, responseData, result);
		} catch (JSONException e) {
			Logger.logException(e);
			notifyFailure(tips, "服务器开小差了，请稍后再试", 2001);
		}
	}

	@Override
	protected void onFailure(String code, String rawData, String tips, String responseData) {
		notifyFailure(tips, responseData, 2001);
	}

}
