/*
 * Fetches a patient list from the emergencyRelief endpoint and merges each entry into the contact
 * table behind IMDBProvider.bjxhContactUri, setting the isJJJZ flag on it. onSuccess reads the
 * body's "list" array, queries each entry's uid against customer_id, and then either updates the
 * matching rows or inserts a new one. One Cursor is reused across iterations, closed before each
 * new query and again in finally. No caller is notified on success or failure.
 */
package com.zenvator.doctor.request2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvator.im.db.IMDBProvider;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 急救
 */
public class EmergencyReliefSyncRequest extends ApiRequest {

    public EmergencyReliefSyncRequest(Context context) {
        super(context, "ip_port", "api-web/", "emergencyRelief/doctor/emergencyReliefs");
    }

    @Override
    protected void onSuccess(String url, String response, String callbackId, String tag) {
        // Declared outside the try so finally can close the last cursor the loop opened, even when
        // a JSONException cuts the loop short.
        Cursor c = null;
        try {
            JSONObject jo = new JSONObject(response);
            JSONArray ja = JsonUtils.getJsonArray(jo, "list");
            // A body without "list" syncs nothing; the return still runs finally, where c is null.
            if (ja == null) {
                return;
            }
            for (int i = 0; i < ja.length(); i++) {
                JSONObject json = JsonUtils.getJsonObjectAt(ja, i);
                if (json == null) {
                    continue;
                }
                String patientId = JsonUtils.getString(json, "uid");
                // Closing the previous iteration's cursor before reassigning c keeps at most one
                // cursor open at a time.
                if (c != null) {
                    c.close();
                }
                c = getContext().getContentResolver().query(
                        IMDBProvider.bjxhContactUri, null, " customer_id =?",
                        new String[]{patientId}, null);
                // A row that already exists only has its name, avatar and isJJJZ refreshed; its
                // stored im_id, type and rel are kept.
                if (c != null && c.getCount() != 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("customer_id", JsonUtils.getString(json, "uid"));
                    cv.put("img", JsonUtils.getString(json, "avatar"));
                    cv.put("name", JsonUtils.getString(json, "name"));
                    cv.put("isJJJZ", true);
                    getContext().getContentResolver().update(IMDBProvider.bjxhContactUri, cv,
                            " customer_id =?", new String[]{patientId});
                } else {
                    // A new row gets type 0 and rel read from relation, with -1 passed as the
                    // default.
                    ContentValues cv = new ContentValues();
                    cv.put("name", JsonUtils.getString(json, "name"));
                    cv.put("customer_id", JsonUtils.getString(json, "uid"));
                    cv.put("im_id", JsonUtils.getString(json, "imId"));
                    cv.put("type", 0);
                    cv.put("rel",
                            JsonUtils.getIntOrDefault(json, "relation", -1));
                    cv.put("img", JsonUtils.getString(json, "avatar"));
                    cv.put("isJJJZ", true);
                    getContext().getContentResolver().insert(IMDBProvider.bjxhContactUri, cv);
                }
            }
        } catch (JSONException e) {
            // A malformed body is only logged; rows written before the exception stay, and nothing
            // is reported.
            Logger.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Left empty, so a failed request changes no rows and notifies no one.
     */
    @Override
    protected void onFailure(String url, String response, String callbackId, String tag) {

    }
}
