/*
 * Reports a triage-guide session as completed for one patient. setParams supplies the patient id,
 * and success forwards the server info with no payload.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.network.ApiRequest;

/**
 * 导医完成接口
 */

public class TriageGuideCompleteRequest extends ApiRequest<Void> {

    public TriageGuideCompleteRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/doctor/triageGuide/complete");
    }

    public void setParams(String patientId) {
        putParam("patientId", patientId);
    }

    @Override
    protected void onSuccess(String status, String jsonData, String serverTime, String info) {
        notifySuccess(serverTime, info, null);
    }

    @Override
    protected void onFailure(String status, String jsonData, String serverTime, String info) {
        // Status "IB7520" maps to code 2002, so callers can tell it apart from the generic 2001
        // failure.
        if ("IB7520".equals(status)) {
            notifyFailure(serverTime, info, 2002);
        } else {
            notifyFailure(serverTime, info, 2001);
        }
    }
}
