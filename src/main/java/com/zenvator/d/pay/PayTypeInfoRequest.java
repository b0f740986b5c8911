/*
 * Fetches the payment channels available for a given type and id, and turns the encrypted JSON
 * reply into a list of PayBean. setParams fills the request before it starts. onSuccess builds the
 * list from the payTypeInfolist array, copying five string fields per entry. A malformed reply is
 * turned into a failure, so callers receive either a list or an error code.
 */
package com.zenvator.d.pay;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.area.PayBean;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: PayTypeInfoRequest</p>
 * <p>Description: 获取支付渠道信息</p>
 */

public class PayTypeInfoRequest extends ApiRequest<List<PayBean>> {

    public PayTypeInfoRequest(Context context) {
        super(context, "ip_port", "pay-core-web/", "pay/getPayTypeInfo");
    }

    public void setParams(int type, String id) {
        putParam("type", type);
        putParam("id", id);
    }

    @Override
    protected void onSuccess(String returncode, String encryptParam, String tag, String message) {
        try {
            List<PayBean> list = new ArrayList<>();
            // An empty or null payload is not an error: the caller gets an empty list rather than
            // a failure.
            if (!TextUtils.isEmpty(encryptParam)) {
                JSONObject jsonObject = new JSONObject(encryptParam);
                JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "payTypeInfolist");
                // A reply without a payTypeInfolist array also ends with an empty list.
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = JsonUtils.getJsonObjectAt(jsonArray, i);
                        // Entries for which getJsonObjectAt returns null are skipped, so an array
                        // of three items with one non-object yields a list of two.
                        if (jsonObject == null) {
                            continue;
                        }
                        PayBean payBean = new PayBean();
                        payBean.setPayTypeId(JsonUtils.getString(jsonObject, "payTypeId"));
                        payBean.setPayType(JsonUtils.getString(jsonObject, "payType"));
                        payBean.setDiscount(JsonUtils.getString(jsonObject, "discount"));
                        payBean.setOrgId(JsonUtils.getString(jsonObject, "orgId"));
                        payBean.setIsEnough(JsonUtils.getString(jsonObject, "isEnough"));
                        list.add(payBean);
                    }
                }
            }


            // notifySuccess always receives a non-null list, possibly empty.
            notifySuccess(tag, message, list);
        } catch (JSONException jsonException) {
            Logger.logException(jsonException);
            // Only a parse error of the top-level payload reaches here. The server's message is
            // replaced with a fixed user-facing text, and code 2001 is used.
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String returncode, String encryptParam, String tag, String message) {
        notifyFailure(tag, message, 2001);
    }


}
