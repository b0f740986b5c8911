/*
 * Asks the server to send an SMS verification code on the v36/m/mobile/code path with
 * password-keyed encryption. requestCode fills the user code and the code type before the request
 * starts. On success the server's message is replaced by a local confirmation string.
 */
package com.zenvator.d.user;

import android.content.Context;

import com.zenvator.image.CipherUtils;
import com.zenvator.library.R;
import com.zenvator.network.ApiRequest;

/**
 * <p>Title: SmsCodeRequest</p>
 * <p>Description: 获取短信验证码</p>
 */
public class SmsCodeRequest extends ApiRequest<Void> {

    public SmsCodeRequest(Context context) {
        super(context, "user_port", "v36/m/mobile/code");
        setEncryptMode(CipherUtils.KeyType.PASSWORD);
    }

    public void requestCode(String userCode, String type) {
        putParam("usercode", userCode);
        putParam("extcode", "+86");
        putParam("type", type);
        // No setTimestamp call precedes this, so loginTime is whatever timestamp the base request
        // already holds.
        putParam("loginTime", getTimestamp());
    }

    @Override
    protected void onSuccess(String returncode, String encryptParam, String tag, String message) {
        // Listeners receive the local resource text, not the server message.
        notifySuccess(tag, getString(R.string.yb_valid_code_send_sucess_toast), null);
    }

    @Override
    protected void onFailure(String returncode, String encryptParam, String tag, String message) {
        notifyFailure(tag, message, 2001);
    }

}
