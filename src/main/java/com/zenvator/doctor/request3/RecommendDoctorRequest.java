/*
 * Sends a doctor and patient pair to the transfer recommendation endpoint, and ignores both the
 * response and any failure.
 */
package com.zenvator.doctor.request3;

import android.content.Context;

import com.zenvator.network.ApiRequest;

public class RecommendDoctorRequest extends ApiRequest {

    public RecommendDoctorRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/transfer/recommendDoctor");
    }

    /**
     * Both ids go out as request parameters, so call this before the request runs.
     */
    public void setDoctorAndPatientIds(String doctorId, String patientId) {
        putParam("doctorId", doctorId);
        putParam("patientId", patientId);
    }

    @Override
    protected void onSuccess(String baseUrl, String response, String url, String message) {

    }

    @Override
    protected void onFailure(String baseUrl, String response, String url, String message) {
        //不需要提示错误信息
    }
}
