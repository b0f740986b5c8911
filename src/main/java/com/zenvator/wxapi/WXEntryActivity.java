/*
 * Receives the intent the WeChat SDK sends back to the app. It hands that intent to the SDK, which
 * calls onReq or onResp on this activity, and then closes the screen at once. Subclasses override
 * onResp to act on the answer; here both requests and answers are ignored.
 */
package com.zenvator.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvator.config.UserConfig;

/**
 * Where WeChat comes back after a share: its answer is read and the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new API object is built for each incoming intent, using the app id from UserConfig,
        // and this activity is passed as the handler.
        WXAPIFactory.createWXAPI(this, UserConfig.getInstance().getWxAppId()).handleIntent(getIntent(), this);
        // Finishing right after the hand-off keeps this screen from staying on top of the app.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one the
        // activity was created with.
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, UserConfig.getInstance().getWxAppId()).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
