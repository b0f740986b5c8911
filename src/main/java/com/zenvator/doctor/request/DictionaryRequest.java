/*
 * Retrieves dictionary entries from the "DoctorClient/Control.do" gateway and delivers them as a
 * list of BankBean. The constructor fully prepares the request: the service code
 * "IDictionaryService_find", the platform "ANDROID", and a data object wrapping an empty model.
 * The reply is expected to be a top-level JSON array rather than an object. Any server failure is
 * passed on as code 2001 with the server's message.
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
 * Uses the older gateway style, where the operation is chosen by the "servicecode" parameter
 * rather than by the URL path.
 */
public class DictionaryRequest extends ApiRequest<List<BankBean>> {

    public DictionaryRequest(Context context)
    {
        super(context, "ip_port", "DoctorClient/Control.do");
        JSONObject jo = new JSONObject();
        JSONObject data = new JSONObject();
        // Putting an empty object into a fresh JSONObject is not expected to fail; any
        // JSONException is only logged, and the parameters are still set.
        try {
            data.put("model", jo);
        }catch (JSONException e){
            Logger.logException(e);
        }
        putParam("servicecode", "IDictionaryService_find");
        putParam("plant", "ANDROID");
        putParam("data", data);
    }

    @Override
    protected void onSuccess(String returnCode, String data, String msgId, String msg) {
        try {
            List<BankBean> list = new ArrayList<>();
            // data must parse as a JSON array; a JSON object or a null value throws and ends in
            // the 2001 failure below.
            JSONArray ja = new JSONArray(data);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = JsonUtils.getJsonObjectAt(ja, i);
                // Array elements that are not objects are skipped, so the list can be shorter than
                // the array.
                if (jo != null){
                    BankBean bl = new BankBean();
                    // "id" is read as an int, while every other field is kept as a string.
                    bl.setId(JsonUtils.getInt(jo,"id"));
                    bl.setType(JsonUtils.getString(jo,"type"));
                    bl.setView(JsonUtils.getString(jo,"view"));
                    bl.setValue(JsonUtils.getString(jo,"value"));
                    bl.setIsValid(JsonUtils.getString(jo,"isValid"));
                    list.add(bl);
                }
            }
            notifySuccess(msgId, msg, list);
        }catch (Exception e){
            Logger.logException(e);
            notifyFailure(msgId, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String returnCode, String status, String msgId, String message) {
        notifyFailure(msgId, message, 2001);
    }
}
