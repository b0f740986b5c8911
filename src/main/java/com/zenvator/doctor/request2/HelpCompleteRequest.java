/*
 * Reports a consultation as completed for one patient through the web API. setParams supplies the
 * patient id before sending, and success forwards the server info with no payload.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.network.ApiRequest;

/**
 * 问诊完成接口
 */

public class HelpCompleteRequest extends ApiRequest<Void> {

    public HelpCompleteRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/doctor/help/complete");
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
        // Status "IB7620" maps to failure code 2002, so callers can tell it apart from the generic
        // 2001 failure.
        if ("IB7620".equals(status)) {
            notifyFailure(serverTime, info, 2002);
        } else {
            notifyFailure(serverTime, info, 2001);
        }
    }
}
