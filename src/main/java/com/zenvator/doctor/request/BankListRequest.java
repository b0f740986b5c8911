/*
 * Fetches a bank dictionary list from DoctorClient/Control.do and turns the reply into BankBean
 * objects. Callers create the request and then call setView, which sets the service code, platform
 * tag and nested data object. The json part of the reply reaches onSuccess, which parses it as an
 * array.
 */
package com.zenvator.doctor.request;

import android.content.Context;

import com.zenvator.doctor.bean.BankBean;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取银行列表
 *
 */
public class BankListRequest extends ApiRequest<List<BankBean>> {

    public BankListRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * Wraps view as {"model":{"view":view}} under "data". A JSONException from put is only logged,
     * and the three params are still added with whatever was built.
     */
    public void setView(String view) {
        JSONObject jsonModal = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonModal.put("view", view);
            jsonData.put("model", jsonModal);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        putParam("servicecode", "IDictionaryService_findBank");
        putParam("plant", "ANDROID");
        putParam("data", jsonData);
    }

    @Override
    protected void onSuccess(String code, String json, String msg, String response) {
        try {
            List<BankBean> bankBeanList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json);
            // getJsonObjectAt gives null for entries that are not objects, and those entries are
            // skipped, so the list can be shorter than the array. An empty array gives an empty
            // list.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JsonUtils.getJsonObjectAt(jsonArray, i);
                if (jsonObject != null) {
                    BankBean bank = new BankBean();
                    bank.setId(JsonUtils.getInt(jsonObject, "id"));
                    bank.setType(JsonUtils.getString(jsonObject, "type"));
                    bank.setView(JsonUtils.getString(jsonObject, "view"));
                    bank.setValue(JsonUtils.getString(jsonObject, "value"));
                    bank.setIsValid(JsonUtils.getString(jsonObject, "isValid"));
                    bankBeanList.add(bank);
                }
            }
            notifySuccess(msg, response, bankBeanList);
        } catch (Exception e) {
            Logger.logException(e);
            notifyFailure(msg, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String json, String msg, String response) {
        notifyFailure(msg, response, 2001);
    }
}
