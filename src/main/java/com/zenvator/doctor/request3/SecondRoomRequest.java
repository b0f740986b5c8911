/*
 * Fetches the list of second-level rooms and returns them as ConsultRoom entries, reading roomName
 * and roomId from each element of "list". Unlike the other list requests here, it checks for an
 * empty response body first and treats that as success too.
 */
package com.zenvator.doctor.request3;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.doctor.bean.ConsultRoom;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondRoomRequest extends ApiRequest<List<ConsultRoom>> {

    public SecondRoomRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/rooms/getSecondRooms");
    }

    @Override
    protected void onSuccess(String baseUrl, String response, String url, String message) {
        try {
            // Created before parsing so that every success path gives the caller a list, never
            // null.
            List<ConsultRoom> consultRoomList = new ArrayList<>();
            JSONArray jsonArray;
            // An empty or null body skips parsing and reports an empty list rather than a JSON
            // error.
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                jsonArray = JsonUtils.getJsonArray(json, "list");
                if (jsonArray != null) {
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        JSONObject requestObject = JsonUtils.getJsonObjectAt(jsonArray, i);
                        // Null elements are skipped, so the result can be shorter than the
                        // server's array.
                        if (requestObject == null) continue;

                        ConsultRoom consultRoom = new ConsultRoom();
                        consultRoom.setRoomname(JsonUtils.getString(requestObject, "roomName"));
                        consultRoom.setId(JsonUtils.getString(requestObject, "roomId"));
                        consultRoomList.add(consultRoom);
                    }
                }
            }
            notifySuccess(url, message, consultRoomList);
        } catch (JSONException e) {
            Logger.logException(e);
            // Parse errors become a generic message with code 2001 instead of the parser's own
            // text.
            notifyFailure(url, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String baseUrl, String response, String url, String message) {
        // Network failures keep the server's message.
        notifyFailure(url, message, 2001);
    }
}
