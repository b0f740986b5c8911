/*
 * Submits a cash withdrawal application to the "DoctorClient/Control.do" gateway. The constructor
 * sets no parameters, so applyCash must be called before sending to supply the service code, the
 * platform and the bank details. Success delivers a localized confirmation with a null payload,
 * and every failure is reported as code 2001 with the server's message.
 */
package com.zenvator.doctor.request;

import android.content.Context;

import com.zenvator.doctor.R;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请提现
 *
 */
public class WithdrawCashRequest extends ApiRequest<Void> {

    public WithdrawCashRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * The arguments map to the model fields: bankNumber becomes "accountNumber", bankUser becomes
     * "accountName", and ccyAmt is sent as the string "money".
     */
    public void applyCash(int bankId,String bankName,String bankNumber,String bankUser,String ccyAmt) {
        JSONObject jo = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jo.put("bankId", bankId);
            jo.put("bankName",bankName);
            jo.put("accountNumber",bankNumber);
            jo.put("accountName",bankUser);
            jo.put("money",ccyAmt);
            data.put("model", jo);
        }catch (JSONException e){
            Logger.logException(e);
        }
        putParam("servicecode", "IApplyTakecashService_add");
        putParam("plant", "ANDROID");
        putParam("data", data);
    }

    @Override
    protected void onSuccess(String returnCode, String data, String msgId, String msg) {
        // The server's msg is replaced by the localized success text.
        notifySuccess(msgId, getString(R.string.cash_money_success),null);
    }

    @Override
    protected void onFailure(String returnCode, String status, String msgId, String message) {
        notifyFailure(msgId, message, 2001);
    }

}
