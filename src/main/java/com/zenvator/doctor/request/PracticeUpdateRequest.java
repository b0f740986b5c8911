/*
 * Submits a doctor's practice location as the area ids of province, city, hospital and room. On
 * success it reports the app's update-committed string.
 */
package com.zenvator.doctor.request;

import android.content.Context;

import com.zenvator.area.AreaBean;
import com.zenvator.doctor.R;
import com.zenvator.network.ApiRequest;

/**
 * 提交执业地点
 *
 */
public class PracticeUpdateRequest extends ApiRequest<Void> {

    public PracticeUpdateRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/practice/updatePractice");
    }

    public void submitPractice(AreaBean province,AreaBean city,AreaBean hospital,AreaBean office) {
        // doctorId comes from the stored app info "userId", not from the caller. All four AreaBean
        // arguments are dereferenced, so none can be null.
        putParam("doctorId", getAppInfo().getString("userId"));
        putParam("province", province.getAreaId());
        putParam("city", city.getAreaId());
        putParam("hospitalId", hospital.getAreaId());
        putParam("roomId", office.getAreaId());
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
