/*
 * Sends updated columns as a JSON array and reports success with no payload. Every failure maps to
 * code 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.network.ApiRequest;

import org.json.JSONArray;

/**
 * 更新栏目
 */
public class UpdateColumnRequest extends ApiRequest<String> {

    public UpdateColumnRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/article/column/updateColumn");
    }

    public void requestUpdateColumn(JSONArray strColumn) {
        // The JSONArray is passed to putParam as the array object, not as a string.
        putParam("columnStr", strColumn);
    }

    @Override
    protected void onSuccess(String tag, String msg, String attach, String resultInfo) {
        notifySuccess(attach, resultInfo, null);
    }

    @Override
    protected void onFailure(String statusCode, String msg, String attach, String resultInfo) {
        notifyFailure(attach, resultInfo, 2001);
    }
}
