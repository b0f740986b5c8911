/*
 * Sends edits to a doctor's profile. Each setter builds a one-field object and passes it to
 * putParam under "doctor", so how several setters on one request combine depends on putParam. A
 * success shows the edit toast without reading the response; code IC2103 fails with 2002 and every
 * other code with 2001.
 */
package com.zenvator.doctor.profile;

import android.content.Context;

import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.IcdBean;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateRequest extends ApiRequest<Void> {
    public ProfileUpdateRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/base/update");
    }

    public void setBirthday(String birthday) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("birthday", birthday);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("doctor", jsonParam);
    }

    public void setDoctorEmail(String doctorEmail) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("doctorEmail", doctorEmail);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("doctor", jsonParam);
    }

    public void setDoctorDescription(String doctorDescription) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("doctorDescription", doctorDescription);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("doctor", jsonParam);
    }

    public void setTeacherTitle(String teacherTitle) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("teacherTitle", teacherTitle);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("doctor", jsonParam);
    }

    /**
     * Sends the expertise note inside "doctor" and the list under "experts" as a JSON string
     * rather than an array. experts must not be null, and its order is kept.
     */
    public void updateExperts(String doctorExports, List<IcdBean> experts) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("doctorExports", doctorExports);
            for (int i = 0; i < experts.size(); i++) {
                JSONObject jsonIcd = new JSONObject();
                jsonIcd.put("icdId", experts.get(i).getIcdId());
                jsonIcd.put("icdName", experts.get(i).getIcdName());
                jsonArray.put(i, jsonIcd);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("experts", jsonArray.toString());
        putParam("doctor", jsonObject);
    }

    @Override
    protected void onSuccess(String code, String responseData, String tag, String message) {
        // The response body is not parsed, so userStatus is left unchanged by an edit.
        notifySuccess(tag, getString(R.string.edit_success_toast), null);
    }

    @Override
    protected void onFailure(String code, String responseData, String tag, String message) {
        // IC2103 yields result 2002; every other code yields 2001.
        if ("IC2103".equals(code)) {
            notifyFailure(tag, message, 2002);
        } else {
            notifyFailure(tag, message, 2001);
        }
    }
}
