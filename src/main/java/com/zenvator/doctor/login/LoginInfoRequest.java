/*
 * Loads the signed-in doctor's profile, stores it in the user config, prepares the per-user IM
 * database, and decides from the account status whether login may go on. onSuccess first switches
 * the IM database to the returned imid and stores the profile fields. It then asks the provider to
 * close its database, seeds the default home message types and refreshes MessageManager's user id,
 * and only after that checks the status. Every failure path goes through the overridden
 * notifyFailure, which clears the stored user after notifying the caller.
 */
package com.zenvator.doctor.login;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 **/
public class LoginInfoRequest extends ApiRequest<Void> {

    /**
     * The user config from app info. It is written on success and cleared on any failure.
     */
    private UserConfig userStore;

    public LoginInfoRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/simpleInfoV2");
        userStore = getAppInfo();
    }

    @Override
    protected void onSuccess(String baseUrl, String response, String url, String message) {
        try {
            JSONObject json = new JSONObject(response);
            String imId = JsonUtils.getString(json, "imid");
            // The IM database is switched to the returned imid before the provider's "dbclose"
            // call and before the default type inserts below.
            userStore.switchImDatabase(imId);
            userStore.setString("userImid", imId);
            userStore.setString("userId", JsonUtils.getString(json, "uid"));
            // userType is fixed to "1" here and is not read from the response.
            userStore.setString("userType", "1");
            userStore.setString("userName", JsonUtils.getString(json, "name"));
            userStore.setString("userAvatar", JsonUtils.getString(json, "avatar"));
            String userStatus = JsonUtils.getString(json, "status");
            userStore.setString("userStatus", userStatus);

            // Calls the provider method "dbclose" on the messages URI. It runs after the switch
            // above and before the home message table is queried or written.
            getContext().getContentResolver().call(IMDBProvider.messagesUri, "dbclose", null, null);

            insertDefaultMsgTypes();
            // Runs after the userId has been written above.
            MessageManager.getInstance().refreshUserId();

            // 只有这些状态允许登录
            if ("0".equals(userStatus) || "1".equals(userStatus) || "2".equals(userStatus) || "3".equals(userStatus)
                    || "4".equals(userStatus) || "7".equals(userStatus) || "8".equals(userStatus)) {
                // Accepted statuses are 0, 1, 2, 3, 4, 7 and 8. A status of "5", or a missing one,
                // falls to the failure branch. In that case the profile was already stored, but
                // notifyFailure then clears it.
                notifySuccess(url, message, null);
            } else {
                notifyFailure(url, getString(R.string.yb_login_failure_remind_content), 2001);
            }

        } catch (JSONException e) {
            Logger.logException(e);
            // Only JSONException is caught here. As with the other failures, the stored user is
            // cleared.
            notifyFailure(url, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String baseUrl, String response, String url, String message) {
        notifyFailure(url, message, 2001);
    }

    /**
     * Every failure clears the stored user after the caller has been notified. This covers a
     * rejected status, a parse error and a network error, so a failed profile load never leaves a
     * user behind.
     */
    @Override
    public void notifyFailure(String baseUrl, String message, int error) {
        super.notifyFailure(baseUrl, message, error);
        userStore.clearUser();
    }

    /**
     * 插入默认的首页消息类型.
     */
    private void insertDefaultMsgTypes() {
        // 医易随访处理
        insertMsgType(2, true);
        // 系统消息
        insertMsgType(8, true);
    }

    /**
     * Inserts a home message type row only when no row with this msg_biz_type exists. An existing
     * row keeps its title and is_show_home values. A null cursor is treated as no row.
     */
    private void insertMsgType(int msgBizType, boolean show) {
        ContentValues values;
        Cursor c = getContext().getContentResolver().query(IMDBProvider.homeMessageUri, null, " msg_biz_type =?", new String[] { msgBizType
                +"" }, null);
        values = new ContentValues();
        // The title comes from app info's string resource lookup, keyed by the type number.
        values.put("msg_title", getAppInfo().getStringRes(msgBizType));
        values.put("msg_biz_type", msgBizType+"");
        values.put("is_show_home", show);
        if (c == null || c.getCount() == 0) {
            getContext().getContentResolver().insert(IMDBProvider.homeMessageUri, values);
        }
        if (c != null) {
            c.close();
        }
    }

    @Override
    protected Dialog createProgressDialog() {
        // Shows the login dialog instead of the default progress dialog.
        return createLoginDialog(getContext());
    }

}
