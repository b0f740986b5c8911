/*
 * Looks up a customer's basic profile by uid, writes it into the local contacts table behind
 * IMDBProvider.bjxhContactUri, and then reports the customer's imid to the caller. bindCustomer
 * must run before the request is sent. It stores the customer id, apply type and relation that
 * onSuccess later uses both as the row's lookup key and as written values.
 */
package com.zenvator.doctor.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客户id信息
 *
 */
public class CustomerInfoRequest extends ApiRequest<String> {

    public CustomerInfoRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/otherSimpleInfo");
    }

    /**
     * Set by bindCustomer and read in onSuccess: customerId selects the contact row, and applyType
     * and rel are written into it.
     */
    private String customerId;
    private String applyType;
    private int rel;

    public void bindCustomer(String customerId, String applyType, int rel) {
        this.customerId = customerId;
        this.applyType = applyType;
        this.rel = rel;
        putParam("uid", customerId);
    }

    @Override
    protected void onSuccess(String code, String json, String msg, String response) {
        try {
            JSONObject jsonAnswer = new JSONObject(json);

            String imId = JsonUtils.getString(jsonAnswer, "imid");

            ContentValues values = new ContentValues();

            // Only non-empty fields are put, so an update does not overwrite stored columns with
            // blanks. rel is written in every case.
            if (!TextUtils.isEmpty(JsonUtils.getString(jsonAnswer, "name"))) {
                values.put("name", JsonUtils.getString(jsonAnswer, "name"));
            }
            if (!TextUtils.isEmpty(JsonUtils.getString(jsonAnswer, "uid"))) {
                values.put("customer_id", JsonUtils.getString(jsonAnswer, "uid"));
            }
            if (!TextUtils.isEmpty(JsonUtils.getString(jsonAnswer, "imid"))) {
                values.put("im_id", JsonUtils.getString(jsonAnswer, "imid"));
            }
            if (!TextUtils.isEmpty(JsonUtils.getString(jsonAnswer, "utype"))) {
                values.put("type", JsonUtils.getString(jsonAnswer, "utype"));
            }
            if (!TextUtils.isEmpty(JsonUtils.getString(jsonAnswer, "avatar"))) {
                values.put("img", JsonUtils.getString(jsonAnswer, "avatar"));
            }
            values.put("rel", rel);

            // apply_type is stored only when utype is "1", and apply_state is added only when
            // applyType is also "0". For example, utype "1" with applyType "0" writes apply_type
            // "0" and apply_state 1, while utype "2" writes neither.
            if (JsonUtils.getString(jsonAnswer, "utype").equals("1")) {
                values.put("apply_type", applyType);
                if (applyType.equals("0")) {
                    values.put("apply_state", 1);
                }
            }

            // The lookup uses the bound customerId, not the uid from the reply. A null cursor or
            // zero rows leads to an insert; otherwise the matching rows are updated with the same
            // values.
            Cursor cursor = getContext().getContentResolver().query(IMDBProvider.bjxhContactUri, null, " customer_id =?", new String[]{customerId}, null);

            if (cursor == null || cursor.getCount() == 0) {
                getContext().getContentResolver().insert(IMDBProvider.bjxhContactUri, values);
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                getContext().getContentResolver().update(IMDBProvider.bjxhContactUri, values, " customer_id =?", new String[]{customerId});
                cursor.close();
            }
            // The success value is the imid read from the reply, not anything read back from the
            // table.
            notifySuccess(msg, response, imId);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(msg, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String json, String msg, String response) {
        notifyFailure(msg, response, 2001);
    }
}
