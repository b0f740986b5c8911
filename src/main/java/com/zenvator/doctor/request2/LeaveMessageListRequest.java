/*
 * Downloads the first level of leave messages and stores each one through the shared
 * MessageManager instance instead of returning them. onSuccess hands every object in "list" to
 * saveMessageFromJson, then reports success with no data, so callers read the saved messages from
 * MessageManager.
 */
package com.zenvator.doctor.request2;

import android.content.Context;

import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveMessageListRequest extends ApiRequest<Void> {

    public LeaveMessageListRequest(Context context) {
        super(context, "ip_port", "api-web/","doctor/leavemessage/firstLevelList");
    }

    @Override
    protected void onFailure(String resultCode, String resultMsg, String callbackTag, String desc) {
        notifyFailure(callbackTag, desc, 2001);
    }

    @Override
    protected void onSuccess(String resultCode, String resultMsg, String callbackTag, String desc) {
        try {
            JSONObject jsonObject = new JSONObject(resultMsg);
            // An empty reply stores nothing but still reports success.
            if (jsonObject.length() > 0) {
                MessageManager messageManager = MessageManager.getInstance();
                JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "list");
                int length = jsonArray != null ? jsonArray.length() : 0;
                for (int i = 0; i < length; i++) {
                    JSONObject object = JsonUtils.getJsonObjectAt(jsonArray,i);
                    if (object != null) {
                        // Each entry is saved as it is read, so if a later entry throws, the
                        // earlier ones stay saved and a failure is still reported.
                        messageManager.saveMessageFromJson(object);
                    }
                }
            }
            // The result type is Void, so null is the only payload.
            notifySuccess(callbackTag, desc, null);
        } catch (Exception e) {
            Logger.logException(e);
            notifyFailure(callbackTag, "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", 2001);
        }
    }
}
