/*
 * Fetches the doctor's follow-up list and writes each entry into the contact table behind
 * IMDBProvider.bjxhContactUri, keyed by a customer_id taken from the entry's uid. An entry with no
 * existing row is inserted with its full set of columns, while an existing row gets only its
 * image, status, relation and consult-flag columns refreshed. Results go only to the provider:
 * onSuccess never notifies a caller and onFailure does nothing. statusText turns the server's
 * status code into a display string for both status columns.
 */
package com.zenvator.doctor.request2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvator.doctor.R;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取随访列表并同步到联系人表
 */
public class FollowupListSync extends ApiRequest {

    public FollowupListSync(Context context) {
        super(context, "ip_port", "api-web/", "followup/doctor/followups");
    }


    @Override
    protected void onSuccess(String richTxt, String resultJson, String apiUrl, String msgId) {
        // Declared outside the try so the finally block can close a cursor left open when parsing
        // throws mid-loop.
        Cursor cursor = null;
        try {
            JSONObject object = new JSONObject(resultJson);

            JSONArray array = JsonUtils.getJsonArray(object, "list");
            // A response without "list" leaves the contact table untouched.
            if (null == array) {
                return;
            }

            JSONObject arrayItem = null;
            for (int i = 0; i < array.length(); i++) {

                arrayItem = JsonUtils.getJsonObjectAt(array, i);
                if (null == arrayItem) {
                    continue;
                }
                ContentValues values = new ContentValues();

                String customer_id = JsonUtils.getString(arrayItem, "uid");
                // One query per entry decides between insert and update; a null cursor is treated
                // the same as no match.
                cursor = getContext().getContentResolver().query(IMDBProvider.bjxhContactUri, null, " customer_id =?", new String[]{customer_id}, null);
                if (null == cursor || cursor.getCount() == 0) {
                    // On insert the uid fills phone and customer_id alike, type is fixed at 0, and
                    // rel falls back to -1 through getIntOrDefault.
                    values.put("phone", JsonUtils.getString(arrayItem, "uid"));
                    values.put("name", JsonUtils.getString(arrayItem, "name"));
                    values.put("customer_id", JsonUtils.getString(arrayItem, "uid"));
                    values.put("im_id", JsonUtils.getString(arrayItem, "imId"));
                    values.put("type", 0);
                    values.put("rel", JsonUtils.getIntOrDefault(arrayItem, "relation", -1));
                    values.put("img", JsonUtils.getString(arrayItem, "avatar"));
                    values.put("status", statusText(JsonUtils.getString(arrayItem, "status")));
                    values.put("status_consult", statusText(JsonUtils.getString(arrayItem, "status")));
                    values.put("isConsult", true);
                    getContext().getContentResolver().insert(IMDBProvider.bjxhContactUri, values);
                } else {
                    // The update omits name, phone, im_id and type, so those columns keep the
                    // values from when the row was first inserted.
                    values = new ContentValues();
                    values.put("customer_id", JsonUtils.getString(arrayItem, "uid"));
                    values.put("img", JsonUtils.getString(arrayItem, "avatar"));
                    values.put("status", statusText(JsonUtils.getString(arrayItem, "status")));
                    values.put("status_consult", statusText(JsonUtils.getString(arrayItem, "status")));
                    values.put("isConsult", true);
                    values.put("rel", JsonUtils.getIntOrDefault(arrayItem, "relation", -1));
                    getContext().getContentResolver().update(IMDBProvider.bjxhContactUri, values, " customer_id =?", new String[]{customer_id});
                }
                // Closed inside the loop so each entry's query releases its cursor, and set to
                // null so the finally block does not close it again.
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (JSONException e) {
            // Rows written before a parse error stay written; the error is only logged.
            Logger.logException(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onFailure(String richTxt, String resultJson, String apiUrl, String msgId) {

    }

    /**
     * 将随访状态码转换为显示文本，未知状态返回空串
     */
    private String statusText(String state) {
        // Codes are matched as exact strings, so "04" or " 4" fall through; any unmatched or null
        // state leaves this empty default, which is then stored as the status text.
        String status = "";
        if ("0".equals(state)) {
            status = getString(R.string.status_sz_0);
        } else if ("1".equals(state)) {
            status = getString(R.string.status_sz_1);
        } else if ("2".equals(state)) {
            status = getString(R.string.status_sz_2);
        } else if ("3".equals(state)) {
            status = getString(R.string.status_sz_3);
        } else if ("4".equals(state)) {
            status = getString(R.string.status_sz_4);
        } else if ("5".equals(state)) {
            status = getString(R.string.status_sz_5);
        } else if ("6".equals(state)) {
            status = getString(R.string.status_sz_6);
        } else if ("40".equals(state)) {
            status = getString(R.string.status_sz_40);
        } else if ("50".equals(state)) {
            status = getString(R.string.status_sz_50);
        } else if ("7".equals(state)) {
            status = getString(R.string.status_sz_7);
        } else if ("41".equals(state)) {
            status = getString(R.string.status_sz_41);
        } else if ("51".equals(state)) {
            status = getString(R.string.status_sz_51);
        } else if ("90".equals(state)) {
            status = getString(R.string.status_sz_90);
        } else if ("91".equals(state)) {
            status = getString(R.string.status_sz_91);
        }
        return status;
    }

}
