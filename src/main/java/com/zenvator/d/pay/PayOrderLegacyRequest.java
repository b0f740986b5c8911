/*
 * Submits payment for an order on the pay/payOrder path. Call setOrderParams before starting so
 * orderId and payType are sent. On success the raw encrypted payload is passed on as the String
 * result.
 */
package com.zenvator.d.pay;

import android.content.Context;

import com.zenvator.network.ApiRequest;

/**
 * 支付订单
 */

public class PayOrderLegacyRequest extends ApiRequest<String> {

    public PayOrderLegacyRequest(Context context) {
        super(context, "ip_port", "pay-core-web/", "pay/payOrder");
    }

    public void setOrderParams(String orderId, String payType) {
        putParam("orderId", orderId);
        putParam("payType", payType);
    }

    @Override
    protected void onSuccess(String returncode, String encryptParam, String tag, String message) {
        notifySuccess(tag, message, encryptParam);
    }

    @Override
    protected void onFailure(String returncode, String encryptParam, String tag, String message) {
        // Only returncode IB5009 maps to failure code 2002; any other value, including null, falls
        // through to 2001.
        if ("IB5009".equals(returncode)) {
            notifyFailure(tag, message, 2002);
        } else {
            notifyFailure(tag, message, 2001);
        }
    }
}
