/*
 * Reuses WXEntryActivity's intent handling and only overrides onResp, turning the SDK's answer
 * into a broadcast.
 */
package com.zenvator.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.zenvator.image.IntentActions;

/**
 * Where WeChat comes back after a payment: the payment sheet hears the answer's code ("0" paid,
 * "-1" failed, "-2" cancelled).
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // The numeric errCode travels as the string extra "code" under the tenPay result action,
        // for whichever receiver registered for that action.
        sendBroadcast(new Intent(IntentActions.Actions.tenPayResultAction).putExtra("code", String.valueOf(resp.errCode)));
    }
}
