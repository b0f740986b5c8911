/*
 * Posts a doctor's practice certification and reports the outcome through notifySuccess or
 * notifyFailure. submitCertification must be called first to place the six fields under
 * "authentication". On success the returned status is saved as "userStatus".
 */
package com.zenvator.doctor.profile;

import android.content.Context;

import com.zenvator.doctor.R;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationRequest extends ApiRequest<Void> {
    public CertificationRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/practice/certification");
    }

    /**
     * A JSONException is only logged, so a partly filled object is still sent.
     */
    public void submitCertification(String cerType, String cerCode, String qualificationCertificate,
                                    String qualificationCode, String practiceCertificate,
                                    String practiceCode) {
        JSONObject certification = new JSONObject();
        try {
            certification.put("cerType", cerType);
            certification.put("cerCode", cerCode);
            certification.put("practiceCode", practiceCode);
            certification.put("practiceCertificate", practiceCertificate);
            certification.put("qualificationCode", qualificationCode);
            certification.put("qualificationCertificate", qualificationCertificate);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("authentication", certification);
    }

    @Override
    protected void onSuccess(String code, String responseData, String tag, String message) {
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            // Saves the server's status before notifying, so listeners already see the new
            // userStatus. A response that is not a JSON object turns into failure code 2001.
            getAppInfo().setString("userStatus", JsonUtils.getString(jsonObject, "status"));
            notifySuccess(tag, getString(R.string.save_personal_info_success_toast), null);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String responseData, String tag, String message) {
        // IC2103 is reported with its own result code
        if ("IC2103".equals(code)) {
            notifyFailure(tag, message, 2002);
        } else {
            // Every other failure code maps to 2001, the same code used for an unreadable success
            // response.
            notifyFailure(tag, message, 2001);
        }
    }
}
