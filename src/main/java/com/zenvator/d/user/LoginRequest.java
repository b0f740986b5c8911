/*
 * Logs a user in on the v36/m/login path with password-keyed encryption. The constructor pre-fills
 * the stored userCode and password. setCredentials replaces them. On success the credentials are
 * persisted and the resp tokens are saved with the request timestamp. Every failure path clears
 * the stored user through the notifyFailure override.
 */
package com.zenvator.d.user;

import android.app.Dialog;
import android.content.Context;

import com.zenvator.image.CipherUtils;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: LoginRequest</p>
 * <p>Description: 用户登录</p>
 */

public class LoginRequest extends ApiRequest<Void> {

    private String userCode;
    private String password;

    /**
     * Parameters are filled here from stored values, so a request built and started without
     * setCredentials retries the last saved login.
     */
    public LoginRequest(Context base) {
        super(base, "user_port", "v36/m/login");

        setEncryptMode(CipherUtils.KeyType.PASSWORD);
        userCode = getAppInfo().getString("userCode");
        password = getAppInfo().getString("password");
        // The nonce built from the password becomes the timestamp, which is sent as loginTime and
        // later handed to saveAuthTokens.
        setTimestamp(generateNonce(password));
        putParam("usercode", userCode);
        putParam("extcode", "+86");
        putParam("credentials", password);
        putParam("loginTime", getTimestamp());
    }

    /**
     * The timestamp is regenerated from the new password so that loginTime and the value later
     * given to saveAuthTokens match these credentials.
     */
    public void setCredentials(String userCode, String password) {
        this.userCode = userCode;
        this.password = password;
        setTimestamp(generateNonce(password));
        putParam("usercode", userCode);
        putParam("extcode", "+86");
        putParam("credentials", password);
        putParam("loginTime", getTimestamp());
    }

    @Override
    protected void onSuccess(String returncode, String encryptParam, String tag, String message) {
        // Credentials are stored before the response is parsed. If parsing then fails,
        // notifyFailure runs the clearUser override anyway.
        getAppInfo().setString("userCode", userCode);
        getAppInfo().setString("password", password);
        try {
            JSONObject jsonObject = new JSONObject(encryptParam);
            String json = JsonUtils.getString(jsonObject, "resp");
            getAppInfo().saveAuthTokens(json, getTimestamp());
            notifySuccess(tag, message, null);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String returncode, String encryptParam, String tag, String message) {
        // notifyFailure below calls clearUser again, so on this path it runs twice.
        getAppInfo().clearUser();
        notifyFailure(tag, message, 2001);
    }

    /**
     * Overridden so that every failure, including the parse error in onSuccess, clears the stored
     * user before the base class reports it.
     */
    @Override
    public void notifyFailure(String tag, String message, int errorbehavior) {
        getAppInfo().clearUser();
        super.notifyFailure(tag, message, errorbehavior);
    }

    /**
     * 登录专用的等待对话框
     */
    @Override
    protected Dialog createProgressDialog() {
        return createLoginDialog(getContext());
    }

}
