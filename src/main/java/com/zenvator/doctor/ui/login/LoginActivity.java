/*
 * Finishes the inherited login. Once login succeeds, it requests the login info. When that
 * succeeds, it opens the home screen with any extras this screen was launched with, then closes.
 * On error it only shows the message, so the user stays on this screen.
 */
package com.zenvator.doctor.ui.login;

import android.content.Intent;

import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.login.LoginInfoRequest;
import com.zenvator.network.ApiRequest;
import com.zenvator.ui.register.BaseLoginActivity;

/**
 * 登录界面
 */
public class LoginActivity extends BaseLoginActivity {

    @Override
    protected void onLoginSuccess() {
        LoginInfoRequest req = new LoginInfoRequest(this);
        req.setCallback(new ApiRequest.ResultCallback<Void>() {
            @Override
            public void onSuccess(String api, String msg, Void resp) {
                Intent intent = new Intent(LoginActivity.this, YibaoHomeActivity.class);
                if (getIntent() != null && getIntent().getExtras() != null) {
                    // When the launch intent has no extras, the home intent gets none.
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                LoginActivity.this.finish();
            }

            @Override
            public void onError(String code, String msg, int errorType) {
                showLongToast(msg);
            }
        });
        req.executeWithProgress(true);
    }
}
