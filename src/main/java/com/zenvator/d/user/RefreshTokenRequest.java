/*
 * Refreshes the login tokens on the v36/m/login/refresh path through a single shared instance.
 * Requests that ran into an expired token are queued with addPending while isRefreshing is true.
 * After a successful refresh the new tokens are saved, a refreshTokenAction broadcast is sent and
 * the handler restarts every queued request. A missing token, a failed reply or an unparsable
 * reply instead broadcasts loginTimeoutAction.
 */
package com.zenvator.d.user;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvator.image.IntentActions;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.library.R;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>Title: RefreshTokenRequest</p>
 * <p>Description: 刷新动态令牌</p>
 */

public class RefreshTokenRequest extends ApiRequest<Void> {

    private static RefreshTokenRequest instance;
    public final String tag = "LoginRefreshRequest";

    /**
     * The Handler is bound to the looper of the thread that first calls getInstance, so queued
     * requests are restarted on that thread.
     */
    private RefreshTokenRequest(Context context) {
        super(context, "user_port", "v36/m/login/refresh");
        pendingRequests = new ArrayList<>();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                for (Iterator iterator = pendingRequests.iterator(); iterator.hasNext();) {
                    ApiRequest request = (ApiRequest) iterator.next();
                    request.startRequest();
                }
                pendingRequests.clear();
                return false;
            }
        });
        // The refresh token is read once here; startRequest only rechecks the current stored value
        // for emptiness and does not replace this body.
        setRawParams(getAppInfo().getString("refreshToken"));
    }

    /**
     * 获取唯一实例
     *
     * @return RefreshTokenRequest
     */
    public static synchronized RefreshTokenRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RefreshTokenRequest(context);
        }
        return instance;
    }

    /**
     * 是否正在刷新令牌
     *
     * @return true，刷新请求正在执行
     */
    public static boolean isRefreshing() {
        // True only while an instance exists and its AsyncTask status is RUNNING; before the first
        // start, or once it has finished, this is false.
        return instance != null && (instance.getStatus() == AsyncTask.Status.RUNNING);
    }

    /**
     * 暂存触发动态令牌刷新的请求
     *
     * @param request 暂存的请求
     */
    public void addPending(ApiRequest request) {
        pendingRequests.add(request);
    }

    /**
     * Filled by addPending and emptied only by the handler after a successful refresh; on failure
     * the queued requests stay in the list without being started.
     */
    private List<ApiRequest> pendingRequests;// 待执行请求
    private Handler handler;

    @Override
    public void startRequest() {
        // With no stored refresh token the network call is skipped and the token-expired path runs
        // immediately.
        String refreshToken = getAppInfo().getString("refreshToken");
        if (TextUtils.isEmpty(refreshToken)) {
            notifyTokenExpired();
        } else {
            super.startRequest();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Clearing the singleton lets the next getInstance build a fresh request with the current
        // stored token.
        instance = null;
    }

    @Override
    protected void onSuccess(String returncode, String encryptParam, String tag, String message) {
        try {
            JSONObject jsonObject = new JSONObject(encryptParam);
            String json = JsonUtils.getString(jsonObject, "resp");
            getAppInfo().saveAuthTokens(json, getTimestamp());
            Intent intent = new Intent(IntentActions.Actions.refreshTokenAction);
            getContext().sendBroadcast(intent);
            // Queued requests are replayed through the handler after the new tokens are saved, so
            // each request starts with the refreshed credentials.
            handler.sendEmptyMessage(0);
        } catch (Exception ex) {
            Logger.logException(ex);
            notifyTokenExpired();
        }
    }

    @Override
    protected void onFailure(String returncode, String encryptParam, String tag, String message) {
        notifyTokenExpired();
    }

    /**
     * 通知：令牌过期
     */
    private void notifyTokenExpired() {
        // The toast is shown only when a userId is stored, but the timeout broadcast is sent in
        // every case.
        if (!TextUtils.isEmpty(getAppInfo().getString("userId"))) {
            Toast.makeText(getContext(), R.string.yb_login_token_timeout, Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(IntentActions.Actions.loginTimeoutAction);
        getContext().sendBroadcast(intent);
    }

}
