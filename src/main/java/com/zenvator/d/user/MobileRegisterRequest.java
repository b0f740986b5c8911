/*
 * Registers a new user by mobile number on the v36/m/reg/mobile path with password-keyed
 * encryption. submit digests the password, derives the timestamp from that digest and fills all
 * parameters, so it must run before the request starts. On success the user code is stored and the
 * resp tokens are saved with that timestamp.
 */
package com.zenvator.d.user;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.zenvator.e.digest.DigestUtils;
import com.zenvator.image.CipherUtils;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONObject;

/**
 * <p>Title: MobileRegisterRequest</p>
 * <p>Description: 用户注册</p>
 */
public class MobileRegisterRequest extends ApiRequest<Void> {
    public MobileRegisterRequest(Context context) {
        super(context, "user_port", "v36/m/reg/mobile");
        setEncryptMode(CipherUtils.KeyType.PASSWORD);
    }

    private String userCode;
    private String encryptedPassword;

    public void submit(String userCode, String password, String validCode, String channelId) {
        this.userCode = userCode;
        // The password is sent only as its hex digest, and the same digest seeds the nonce used as
        // loginTime.
        encryptedPassword = DigestUtils.digestStringHex(password);
        setTimestamp(generateNonce(this.encryptedPassword));
        putParam("usercode", userCode);
        putParam("extcode", "+86");
        putParam("credentials", encryptedPassword);
        putParam("loginTime", getTimestamp());
        putParam("validCode", validCode);
        // channelId is optional; for null or empty input the key is left out entirely rather than
        // sent blank.
        if (!TextUtils.isEmpty(channelId)) {
            putParam("channelId", channelId);
        }
    }

    @Override
    protected void onSuccess(String returncode, String encryptParam, String tag, String message) {
        // Only the user code is persisted here, unlike login, which also stores the password.
        getAppInfo().setString("userCode", userCode);
        try {
            JSONObject jsonObject = new JSONObject(encryptParam);
            String json = JsonUtils.getString(jsonObject, "resp");
            getAppInfo().saveAuthTokens(json, getTimestamp());
            notifySuccess(tag, message, null);
        } catch (Exception e) {
            Logger.logException(e);
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String returncode, String encryptParam, String tag, String message) {
        notifyFailure(tag, message, 2001);
    }

    @Override
    protected Dialog createProgressDialog() {
        Dialog dialog = createRequestDialog(getContext());
        // The dialog cannot be dismissed by back or outside taps while registration is in flight.
        dialog.setCancelable(false);// 不允许取消对话框
        dialog.setCanceledOnTouchOutside(false);// 禁止点击对话框以外区域取消对话框
        return dialog;
    }

}
