/*
 * Looks up a doctor's docAccount by sending a service-code request whose data object nests a page
 * size and a user id, then reads docAccount from the "doctor" object of the reply and passes it on
 * as a plain string.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：查询医生的 docAccount
 */
public class DocAccountRequest extends ApiRequest<String> {
    /**
     * @param ctx 上下文
     */
    public DocAccountRequest(Context ctx) {
        // Here the base path and endpoint are passed as one string to a two-argument constructor,
        // rather than as separate segments.
        super(ctx, "ip_port","api-web/v34/doctor/order/findDocPayOrder");
    }

    /**
     * Builds data as {"page":{"pagesize":pagesize},"model":{"id":userId}}; for pagesize 10 and
     * userId "42" that is {"page":{"pagesize":10},"model":{"id":"42"}}.
     */
    public void setParams(int pagesize,String userId) {
        JSONObject page = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject model = new JSONObject();
        try {
            model.put("id",userId);
            page.put("pagesize", pagesize);
            data.put("page", page);
            data.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These three parameters are added even if building data failed above, in which case data
        // holds whatever was put before the exception.
        putParam("servicecode", "IOrderService_findDocOrder");
        putParam("plant", "ANDROID");
        putParam("data", data);
    }

    @Override
    protected void onSuccess(String cmd, String payload, String tag, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(payload);
            JSONObject jsonObject1 = JsonUtils.getJsonObject(jsonObject, "doctor");
            // A missing doctor object and a missing docAccount both give an empty string, so
            // success is reported with "" rather than as a failure.
            String docAccount = jsonObject1 == null ? "" : jsonObject1.optString("docAccount");
            notifySuccess(tag, flag, docAccount);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error passes the flag argument in the message position, not the fixed
            // message text.
            notifyFailure(tag, flag, 2001);
        }
    }

    @Override
    protected void onFailure(String code, String payload, String tag, String flag) {
        if(code.equals("ef1000")) {
            notifyFailure(tag, flag, 2002);
        } else if(code.equals("ef1001")){
            notifyFailure(tag, flag, 2003);
        } else {
            notifyFailure(tag, flag, 2001);
        }
    }
}
