/*
 * Stand-in for the Alipay SDK (a billing service, not to be had): the member the app calls. It
 * answers that the payer cancelled, unless a test has said the next payment goes through.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** For a test only: the next payment is answered as paid. */
    public static void answerNextPaid() {
        nextPaid = true;
    }

    /**
     * Ignores showLoading and reaches no payment service, unlike Alipay's pay, and returns one of
     * two fixed strings.
     */
    public String pay(String orderInfo, boolean showLoading) {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
