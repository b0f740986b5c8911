/*
 * Syncs the doctor's friends and pending friend applications from the friend endpoint into the
 * contact table behind IMDBProvider.bjxhContactUri. onSuccess reads a "friends" object that holds
 * two arrays. Entries in "friends" are written with apply_type 0, and entries in "applyTo" with
 * apply_state 0. For every entry a query on customer_id decides between update and insert, reusing
 * one Cursor that is closed before each new query and in finally. Friends are processed before
 * applications, so a uid that appears in both ends up holding the application values.
 */
package com.zenvator.doctor.request2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenvator.im.db.IMDBProvider;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步好友及好友申请
 */
public class FriendSyncRequest extends ApiRequest {

    public FriendSyncRequest(Context context) {
        super(context, "ip_port", "api-web/", "friend/doctor/friends");
    }

    @Override
    protected void onSuccess(String url, String response, String callbackId, String tag) {
        // Shared by both loops so that finally can close whichever cursor was opened last.
        Cursor c = null;
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject jo = JsonUtils.getJsonObject(obj, "friends");
            // Without the outer "friends" object, neither array is processed.
            if (jo == null) {
                return;
            }
            JSONArray ja = JsonUtils.getJsonArray(jo, "friends");
            // Either array may be absent; each loop below is skipped on its own when its array is
            // null.
            JSONArray appyarray = JsonUtils.getJsonArray(jo, "applyTo");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject json = JsonUtils.getJsonObjectAt(ja, i);
                    if (json == null) {
                        continue;
                    }
                    String patientId = JsonUtils.getString(json, "uid");
                    if (c != null) {
                        c.close();
                    }
                    c = getContext().getContentResolver().query(
                            IMDBProvider.bjxhContactUri, null, " customer_id =?",
                            new String[]{patientId}, null);
                    // Name, avatar, customer_id and im_id are put only when non-empty, so an
                    // update never blanks stored values; type is always 1.
                    ContentValues cv = new ContentValues();
                    if (!TextUtils.isEmpty(JsonUtils.getString(json, "name"))) {
                        cv.put("name", JsonUtils.getString(json, "name"));
                    }
                    cv.put("type", 1);
                    if (!TextUtils.isEmpty(JsonUtils.getString(json, "avatar"))) {
                        cv.put("img", JsonUtils.getString(json, "avatar"));
                    }
                    if (!TextUtils.isEmpty(patientId)) {
                        cv.put("customer_id", patientId);
                    }
                    if (!TextUtils.isEmpty(JsonUtils.getString(json, "imId"))) {
                        cv.put("im_id", JsonUtils.getString(json, "imId"));
                    }

                    // Friends always get apply_type 0, while the application loop stores messId in
                    // this column.
                    cv.put("apply_type", 0);

                    // For an existing row the stored apply_state is read: 0, the value the
                    // application loop writes, becomes 1, and any other value is left untouched.
                    // New friend rows are inserted with no apply_state.
                    if (c != null && c.getCount() != 0) {
                        // getCount() is non-zero here, so a first row exists; only that row is
                        // consulted, even when several rows share the customer_id.
                        c.moveToFirst();
                        // The column is read as a string and parsed to an int before the
                        // comparison.
                        int state = Integer.parseInt(c.getString(
                                c.getColumnIndex("apply_state")));
                        if (state == 0) {
                            cv.put("apply_state", 1);
                        }
                        getContext().getContentResolver().update(IMDBProvider.bjxhContactUri,
                                cv, " customer_id =?", new String[]{patientId});
                    } else {
                        getContext().getContentResolver().insert(IMDBProvider.bjxhContactUri, cv);
                    }
                }
            }


            // Every application sets apply_state 0 and writes message, applyTime and messId
            // unconditionally, unlike the optional name, avatar, uid and imId.
            if (appyarray != null) {
                for (int i = 0; i < appyarray.length(); i++) {
                    JSONObject appjo = JsonUtils.getJsonObjectAt(appyarray, i);
                    if (appjo == null) {
                        continue;
                    }
                    String patientid = JsonUtils.getString(appjo, "uid");
                    ContentValues cv = new ContentValues();
                    if (!TextUtils.isEmpty(JsonUtils.getString(appjo, "name"))) {
                        cv.put("name", JsonUtils.getString(appjo, "name"));
                    }
                    cv.put("type", 1);
                    if (!TextUtils.isEmpty(JsonUtils.getString(appjo, "avatar"))) {
                        cv.put("img", JsonUtils.getString(appjo, "avatar"));
                    }
                    cv.put("apply_message", JsonUtils.getString(appjo, "message"));
                    cv.put("apply_time", JsonUtils.getString(appjo, "applyTime"));
                    cv.put("apply_type", JsonUtils.getString(appjo, "messId"));
                    cv.put("apply_state", 0);
                    if (!TextUtils.isEmpty(JsonUtils.getString(appjo, "uid"))) {
                        cv.put("customer_id", patientid);
                    }
                    if (!TextUtils.isEmpty(JsonUtils.getString(appjo, "imId"))) {
                        cv.put("im_id", JsonUtils.getString(appjo, "imId"));
                    }
                    // Same close-before-requery step as in the friends loop.
                    if (c != null) {
                        c.close();
                    }
                    c = getContext().getContentResolver().query(
                            IMDBProvider.bjxhContactUri, null, " customer_id =?",
                            new String[]{patientid}, null);
                    // A matching row is overwritten with the application values, so apply_state
                    // goes back to 0 even if the friends loop had set it to 1.
                    if (c != null && c.getCount() != 0) {
                        getContext().getContentResolver().update(IMDBProvider.bjxhContactUri,
                                cv, " customer_id =?", new String[]{patientid});
                    } else {
                        getContext().getContentResolver().insert(IMDBProvider.bjxhContactUri, cv);
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure is only logged; rows already updated or inserted stay as written.
            Logger.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Empty, so a failed request neither touches the table nor notifies a caller.
     */
    @Override
    protected void onFailure(String url, String response, String callbackId, String tag) {

    }
}
