/*
 * Fetches pending offline messages for one receiver id and then acknowledges them. It reuses
 * ApiRequest with a fixed listener. On success that listener parses the data JSON's list into
 * ImMessage objects, hands them to the OfflineListCallback, and sends a second ApiRequest to
 * offlineListAffirm carrying the returned sequence.
 */
package com.zenvator.im.request;

import android.content.Context;

import com.zenvator.image.JsonUtils;
import com.zenvator.im.bean.ImMessage;
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.net.upload.UploadListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 获取离线消息列表并确认已获取
 */
public class OfflineListRequest extends ApiRequest {
    //回调
    private OfflineListCallback callback2;

    public OfflineListRequest(final Context context, String mImid) {
        // Uses the im_ftp base URL key. The receiver is the only parameter sent.
        super(context, "im_ftp", "/offline/getOfflineList");
        putParam("receiver", mImid);
        // Installs the parent's UploadListener. Callers register through the setCallback overload
        // below, which takes an OfflineListCallback and leaves this listener in place.
        setCallback(new UploadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String sequence = JsonUtils.getString(jsonObject, "sequence");
                    String more = JsonUtils.getString(jsonObject, "more");
                    JSONArray imsg = JsonUtils.getJsonArray(jsonObject, "list");
                    // A missing list ends processing silently, with no callback and no
                    // acknowledgement.
                    if (imsg == null) {
                        return;
                    }
                    List<ImMessage> messageList = new ArrayList<>();
                    for (int i = 0; i < imsg.length(); i++) {
                        JSONObject msgObj = JsonUtils.getJsonObjectAt(imsg, i);
                        if (msgObj != null) {
                            ImMessage imMessage = ImMessageUtils.parseImContent(msgObj.toString());
                            if (imMessage != null && !"noui/*".equals(imMessage.getContentType())) {
                                messageList.add(imMessage);
                            }
                        }
                    }
                    // The callback receives the list even when it is empty.
                    if (callback2 != null) {
                        callback2.onOfflineListLoaded(messageList);
                    }

                    //【请求】确认已获取离线消息
                    ApiRequest offlineListAffirmRequest = new ApiRequest(context, "im_ftp", "/offline/offlineListAffirm");
                    // The acknowledgement is sent after the callback returns. It has no listener,
                    // so its outcome is not observed.
                    offlineListAffirmRequest.putParam("sequence", sequence);
                    offlineListAffirmRequest.send();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    public void setCallback(OfflineListCallback callback) {
        callback2 = callback;
    }

    public interface OfflineListCallback {
        void onOfflineListLoaded(List<ImMessage> messageList);
    }
}
