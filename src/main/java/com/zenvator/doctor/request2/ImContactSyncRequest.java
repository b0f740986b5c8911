/*
 * Looks up users by IM id through a BaseClient/Control.do service call and inserts each returned
 * user into the contact table behind IMDBProvider.bjxhContactUri. requestUsers must be called
 * first to set the servicecode, plant and data parameters. onSuccess then passes the body to
 * parseResponse, and its boolean result picks notifySuccess with a null payload or notifyFailure
 * with code 2001. The syncType given to the constructor selects which flag columns are set on
 * every inserted row.
 */
package com.zenvator.doctor.request2;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.zenvator.im.db.IMDBProvider;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 *
 */

public class ImContactSyncRequest extends ApiRequest<Void> {


    // 同步类型，决定写入哪些状态字段
    private int syncType;

    /**
     * syncType is fixed for the instance, so each kind of sync needs its own request object.
     */
    public ImContactSyncRequest(Context context, int syncType) {
        super(context, "ip_port", "BaseClient/Control.do");
        this.syncType = syncType;
    }

    /**
     * 按 im_id 查询用户列表
     *
     * @param imIds 查询的im_id
     */
    public void requestUsers(List<String> imIds) {

        // Builds data as {"list":[{"imid":id},...]}, one object per id in list order; an empty
        // list gives an empty array.
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        try {
            for (int i = 0; i < imIds.size(); i++) {
                JSONObject objs = new JSONObject();
                objs.put("imid", imIds.get(i));
                ja.put(objs);
            }
            jo.put("list", ja);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("servicecode", "IUsercodeService_getUserList");
        putParam("plant", "ANDROID");
        putParam("data", jo);
    }

    @Override
    protected void onSuccess(String url, String response, String callbackId, String tag) {
        // Success is reported only when parseResponse returns true. An empty or malformed body
        // reports failure.
        if (parseResponse(response)) {
            notifySuccess(callbackId, tag, null);
        } else {
            notifyFailure(callbackId, tag, 2001);
        }
    }

    @Override
    protected void onFailure(String url, String response, String callbackId, String tag) {
        // A transport failure reports the same 2001 code as an unparseable body, so callers cannot
        // tell the two apart by code.
        notifyFailure(callbackId, tag, 2001);
    }
    /**
     * Expects the body to be a bare JSON array of users; an object-shaped body throws
     * JSONException and yields false.
     */
    private  boolean parseResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONArray ja = new JSONArray(response);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = JsonUtils.getJsonObjectAt(ja, i);
                if (jo == null) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("name", JsonUtils.getString(jo, "name"));
                cv.put("type", JsonUtils.getString(jo, "utype"));
                cv.put("img", JsonUtils.getString(jo, "avatar"));
                cv.put("customer_id", JsonUtils.getString(jo, "uid"));
                cv.put("im_id", JsonUtils.getString(jo, "imid"));
                // Every row gets rel -1, and type is copied from utype.
                cv.put("rel", -1);
                    // Case 7 sets both isDYFZ and isJJJZ; 4 and any other unlisted value add no
                    // flag.
                    switch (syncType) {
                        case 1:
                            cv.put("isConsult", true);
                            break;
                        case 2:
                            cv.put("status_referral", true);
                            break;
                        case 3:
                            cv.put("isConsultation", true);
                            break;
                        case 5:
                            cv.put("isDYFZ", true);
                            break;
                        case 6:
                            cv.put("isJJJZ", true);
                            break;
                        case 7:
                            cv.put("isDYFZ", true);
                            cv.put("isJJJZ", true);
                            break;
                        default:
                            break;
                    }

                // Each user is inserted without a prior customer_id lookup, so whether an existing
                // row is replaced or duplicated is left to the provider.
                getContext().getContentResolver().insert(IMDBProvider.bjxhContactUri, cv);
            }
            // Observers of messagesUri, not bjxhContactUri, are notified once after the loop; a
            // JSONException skips this notification.
            getContext().getContentResolver().notifyChange(IMDBProvider.messagesUri, null);
        } catch (JSONException e) {
            Logger.logException(e);
            return false;
        }
        return true;
    }


}
