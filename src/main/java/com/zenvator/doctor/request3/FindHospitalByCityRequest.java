/*
 * Fetches the hospitals of one city: setParams sends the city id as cityId, and onSuccess turns
 * each object in the response's list array into an AreaBean whose id and name hold the hospital
 * org id and name.
 */
package com.zenvator.doctor.request3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvator.area.AreaBean;
import com.zenvator.network.ApiRequest;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;

public class FindHospitalByCityRequest extends ApiRequest<List<AreaBean>> {

	public FindHospitalByCityRequest(Context context) {
		super(context, "ip_port", "api-web/", "doctor/search/findHospitalByCity");
	}

    public void setParams(String cityid) {
        putParam("cityId",cityid);
    }

	@Override
	protected void onSuccess(String code, String rawData, String tips,
			String responseData) {
		try {
			List<AreaBean> result = new ArrayList<>();
			JSONObject jObj = new JSONObject(rawData);
			JSONArray jArray = JsonUtils.getJsonArray(jObj, "list");
			// A missing list array gives an empty result, not a failure.
			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jItem = JsonUtils.getJsonObjectAt(jArray, i);
					// Entries that are not objects are skipped, so the result can be shorter than
					// the array.
					if (jItem != null) {
						AreaBean item = new AreaBean();
						item.setAreaId(JsonUtils.getString(jItem, "hospitalOrgId"));
						item.setAreaName(JsonUtils.getString(jItem, "hospitalOrgName"));
						result.add(item);

					}
				}
			}
			notifySuccess(tips, responseData, result);
		} catch (JSONException e) {
			// Bad JSON reports failure with 2001 and a fixed message in place of responseData.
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
