/*
 * Asks the payment service which institution handles an order, using the pay/payQueryInstitution
 * path on the ip_port host; callers pass the order id through setParams before starting, and no
 * result data is returned.
 */
package com.zenvator.d.pay;

import android.content.Context;

import com.zenvator.network.ApiRequest;

/**
 * <p>Title: PayInstitutionRequest</p>
 */

public class PayInstitutionRequest extends ApiRequest<Void> {
    public PayInstitutionRequest(Context context) {
        super(context, "ip_port", "pay-core-web/", "pay/payQueryInstitution");
    }

    public void setParams(String orderId) {
        putParam("orderId", orderId);
    }

    @Override
    protected void onSuccess(String returncode, String encryptParam, String tag, String message) {
        notifySuccess(tag, message, null);
    }

    @Override
    protected void onFailure(String returncode, String encryptParam, String tag, String message) {
        // Every server failure is reported with code 2001, whatever returncode was.
        notifyFailure(tag, message, 2001);
    }
}
