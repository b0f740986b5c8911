/*
 * Submits the first-time doctor profile: basic fields go under "doctor" and the chosen areas of
 * expertise go as an array under "export". A successful response stores its status as "userStatus"
 * before notifying. Any failure, or a success body that cannot be parsed, is reported with code
 * 2001.
 */
package com.zenvator.doctor.profile;

import android.content.Context;

import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.IcdBean;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCompletionRequest extends ApiRequest<Void> {

    public ProfileCompletionRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/base/perfect");
    }

    /**
     * experts must not be null; an empty list sends an empty array. Each entry keeps its list
     * position, so index i becomes array element i with its icdId and icdName.
     */
    public void submitProfile(String doctorName, String sex, String provinceId, String cityId,
                              String hospitalId, String roomId, String doctorTitle,
                              String doctorExports, List<IcdBean> experts) {
        JSONObject jsonParam = new JSONObject();
        JSONArray exportsArray = new JSONArray();
        try {
            jsonParam.put("doctorName", doctorName);
            jsonParam.put("sex", sex);
            jsonParam.put("hospitalId", hospitalId);
            jsonParam.put("roomId", roomId);
            jsonParam.put("cityId", cityId);
            jsonParam.put("doctorTitle", doctorTitle);
            jsonParam.put("provinceId", provinceId);
            jsonParam.put("doctorExports", doctorExports);
            for (int i = 0; i < experts.size(); i++) {
                JSONObject jsonExpert = new JSONObject();
                jsonExpert.put("icdId", experts.get(i).getIcdId());
                jsonExpert.put("icdName", experts.get(i).getIcdName());
                exportsArray.put(i, jsonExpert);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("doctor", jsonParam);
        putParam("export", exportsArray);
    }

    @Override
    protected void onSuccess(String code, String responseData, String tag, String message) {
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            getAppInfo().setString("userStatus", JsonUtils.getString(jsonObject, "status"));
            notifySuccess(tag, getString(R.string.save_personal_info_success_toast), null);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String responseData, String tag, String message) {
        // Unlike the certification and update requests, no server code gets the separate 2002
        // result here.
        notifyFailure(tag, message, 2001);
    }
}
