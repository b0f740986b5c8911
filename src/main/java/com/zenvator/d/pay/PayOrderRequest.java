/*
 * Submits payment for an order on the v40/pay/payOrder path with the same parameters and result
 * handling as the pay/payOrder request. Call setOrderParams before starting. On success the caller
 * receives the encrypted payload string unchanged.
 */
package com.zenvator.d.pay;

import android.content.Context;

import com.zenvator.network.ApiRequest;

/**
 * 支付订单
 */

public class PayOrderRequest extends ApiRequest<String> {

    public PayOrderRequest(Context context) {
        super(context, "ip_port", "pay-core-web/", "v40/pay/payOrder");
    }

    public void setOrderParams(String orderId, String payType) {
        putParam("orderId", orderId);
        putParam("payType", payType);
    }

    /**
     * 成功时把 encryptParam 作为结果返回
     */
    @Override
    protected void onSuccess(String returncode, String encryptParam, String tag, String message) {
        notifySuccess(tag, message, encryptParam);
    }

    @Override
    protected void onFailure(String returncode, String encryptParam, String tag, String message) {
        // IB5009 is the only returncode given code 2002; any other value, null included, is
        // reported as 2001.
        if ("IB5009".equals(returncode)) {
            notifyFailure(tag, message, 2002);
        } else {
            notifyFailure(tag, message, 2001);
        }
    }
}
