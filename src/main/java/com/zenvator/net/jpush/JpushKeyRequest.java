/*
 * Sends the push registration id, tagged with the client version, and an app key pair to the
 * "v34/common/jpush/sendKey" endpoint. setParams must run before sending, because a retry rebuilds
 * its params from the stored token. A failed send starts a fresh request with one fewer retry
 * left. startRequest sends nothing while no access token is stored.
 */
package com.zenvator.net.jpush;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.config.UserConfig;
import com.zenvator.network.ApiRequest;

/**
 * 上传JpushKey
 */
public class JpushKeyRequest extends ApiRequest<String> {
    private int retryCount;
    private String token;

    public JpushKeyRequest(Context context) {
        this(context, 3);
    }

    private JpushKeyRequest(Context context, int limit) {
        super(context, "ip_port", "api-web/", "v34/common/jpush/sendKey");
        retryCount = limit;
    }

    @Override
    protected void onSuccess(String code, String data, String message, String detail) {

    }

    /**
     * The value is kept so a retry can rebuild the same params. For example, registration id "abc"
     * gives a token of "1:abc:" followed by the client version.
     */
    public void setParams(String registrationId) {
        this.token = registrationId;
        putParam("token", "1:" + registrationId + ":" + UserConfig.getInstance().getClientVersion());
        putParam("keys", getAppInfo().getJpushAppKey() + ":" + getAppInfo().getJpushMasterSecret());
    }

    @Override
    protected void onFailure(String code, String data, String message, String detail) {
        // With the default of 3, failures create requests holding 2, 1 and 0, and the one holding
        // 0 stops, so at most three retries follow the first attempt.
        if (retryCount > 0) {
            JpushKeyRequest request = new JpushKeyRequest(getContext(), --retryCount);
            request.setParams(token);
            request.executeWithProgress(false);
        }
    }

    @Override
    public void startRequest() {
        if (!TextUtils.isEmpty(getAppInfo().getString("accessToken"))) {
            super.startRequest();
        }
    }
}
