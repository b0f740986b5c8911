/*
 * Posts a caller-built JSON object as the raw request body to update a doctor's online info. On
 * success it reports the app's saved-setting string instead of reply data.
 */
package com.zenvator.doctor.request;

import android.content.Context;

import com.zenvator.doctor.R;
import com.zenvator.network.ApiRequest;

import org.json.JSONObject;

public class DoctorOnlineRequest extends ApiRequest<Void> {

    public DoctorOnlineRequest(Context context) {
        super(context, "ip_port", "api-web/", "v32/doctor/doctorOnline/updateDoctorOnlineInfo");
    }

    /**
     * The object is sent as its toString form, with nothing added or checked here.
     */
    public void submitOnlineInfo(JSONObject jsonObject) {
        setRawParams(jsonObject.toString());
    }

    @Override
    protected void onSuccess(String code, String json, String msg, String response) {
        notifySuccess(msg, getString(R.string.setting_saved_toast), null);
    }

    @Override
    protected void onFailure(String code, String json, String msg, String response) {
        notifyFailure(msg, response, 2001);
    }
}
