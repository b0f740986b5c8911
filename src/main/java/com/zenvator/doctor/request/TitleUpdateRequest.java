/*
 * Saves the doctor's chosen title. setTitleId sends the stored userId as doctorId along with the
 * given titleId, and success reports the app's update-committed string.
 */
package com.zenvator.doctor.request;

import android.content.Context;

import com.zenvator.doctor.R;
import com.zenvator.network.ApiRequest;

/**
 * 选择职称
 *
 */
public class TitleUpdateRequest extends ApiRequest<Void> {

    public TitleUpdateRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/title/updateTitle");
    }

    public void setTitleId(String titleId) {
        // doctorId is read from app info when setTitleId runs, so it reflects whatever userId is
        // stored at that moment.
        putParam("doctorId", getAppInfo().getString("userId"));
        putParam("titleId", titleId);
    }

    @Override
    protected void onSuccess(String code, String json, String msg, String response) {
        notifySuccess(msg, getString(R.string.update_commit_ok), null);
    }

    @Override
    protected void onFailure(String code, String json, String msg, String response) {
        notifyFailure(msg, response, 2001);
    }
}
