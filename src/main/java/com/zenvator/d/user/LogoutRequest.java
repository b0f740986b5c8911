/*
 * Logs the user out on the v36/m/logout path, sending the stored userId as the raw body.
 * startRequest launches the request and then performs the local logout at once: a toast, a
 * logoutAction broadcast, and an application logout without waiting for the server's answer.
 */
package com.zenvator.d.user;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenvator.base.BaseApplication;
import com.zenvator.image.IntentActions;
import com.zenvator.library.R;
import com.zenvator.network.ApiRequest;

/**
 * 退出登陆请求
 */
public class LogoutRequest extends ApiRequest<Void> {

    public LogoutRequest(Context context) {
        super(context, "user_port", "v36/m/logout");
        // The userId is read once at construction; a later change to the stored value is not
        // picked up.
        setRawParams(getAppInfo().getString("userId"));
    }

    @Override
    protected void onSuccess(String returncode, String encryptParam, String tag, String message) {
        notifySuccess(tag, message, null);
    }

    @Override
    protected void onFailure(String returncode, String encryptParam, String tag, String message) {
        notifyFailure(tag, message, 2001);
    }

    @Override
    public void startRequest() {
        // The steps after super.startRequest run whatever the server later answers, so onSuccess
        // and onFailure only report to listeners.
        super.startRequest();
        Toast.makeText(getContext(), R.string.yb_exit_success, Toast.LENGTH_SHORT).show();
        Context context = getContext();
        context.sendBroadcast(new Intent(IntentActions.Actions.logoutAction));
        BaseApplication.getInstance().logoutAndRestart(false);
    }

}
