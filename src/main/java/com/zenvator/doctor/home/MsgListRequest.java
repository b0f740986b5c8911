/*
 * Downloads one message list for a given business type, stores every element locally and then
 * reports success to the caller. The constructor picks the endpoint from a static type-to-path
 * table. onSuccess uses the same type to decide how elements are stored: type 1 elements are built
 * field by field into a MsgBean, and other types are handed to MessageManager.parseMessage. Parse
 * failures and network failures both end in notifyFailure with code 2001.
 */
package com.zenvator.doctor.home;

import android.content.Context;
import android.util.SparseArray;

import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表更新
 *
 */
public class MsgListRequest extends ApiRequest<Void> {
    /**
     * Only business types 1, 2 and 8 have an endpoint. SparseArray.get returns null for any other
     * value passed to the constructor.
     */
    private static SparseArray<String> pathByBizType = new SparseArray<>();
    static {
        pathByBizType.put(1, "doctor/referralCommend/msgList");
        pathByBizType.put(2, "doctor/followUp/msgList");
        pathByBizType.put(8, "doctor/system/msgList");
    }

    /**
     * Kept so that onSuccess picks the storage path that matches the endpoint the URL was built
     * from.
     */
    private int bizType;

    public MsgListRequest(Context context, int bizType) {
        super(context);
        this.bizType = bizType;
        buildUrl("ip_port", "api-web/", pathByBizType.get(bizType));
    }

    @Override
    protected void onSuccess(String baseUrl, String response, String url, String message) {
        try {
            JSONObject json = new JSONObject(response);

            JSONArray msgArray = JsonUtils.getJsonArray(json, "list");
            if (msgArray != null) {
                JSONObject subJson;
                MessageManager messageManager = MessageManager.getInstance();
                MsgBean msgBean;
                for (int i = 0, len = msgArray.length(); i < len; i++) {
                    subJson = JsonUtils.getJsonObjectAt(msgArray, i);
                    if (subJson == null) continue;

                    // Type 1 elements carry the creator and patient fields at top level. The bean
                    // is filled directly, and the same values are also written into its content
                    // under doctorId, doctorName, avatar, patientId and patientName.
                    if (bizType == 1) { //转诊消息保存
                        msgBean = new MsgBean();
                        msgBean.setMsgBiztype(1);
                        // Messages are tagged with the logged-in user's id from app info, not with
                        // a value from the response.
                        msgBean.setUserId(getAppInfo().getUserId());
                        msgBean.setCreateBy(JsonUtils.getString(subJson, "createBy"));
                        msgBean.setCreateName(JsonUtils.getString(subJson, "createName"));
                        msgBean.setCreateTime(JsonUtils.getString(subJson, "createTime"));
                        msgBean.setMsgId(JsonUtils.getString(subJson, "msgId"));
                        msgBean.setMsgDesc(JsonUtils.getString(subJson, "msgDesc"));
                        msgBean.setAvatar(JsonUtils.getString(subJson, "avatar"));
                        msgBean.updateMsgContent("doctorId", msgBean.getCreateBy());
                        msgBean.updateMsgContent("doctorName", msgBean.getCreateName());
                        msgBean.updateMsgContent("avatar", msgBean.getAvatar());
                        msgBean.updateMsgContent("patientId", JsonUtils.getString(subJson, "patientId"));
                        msgBean.updateMsgContent("patientName", JsonUtils.getString(subJson, "patientName"));
                        messageManager.saveMessage(msgBean);
                    } else {
                        // Other types are parsed and stored by MessageManager with the flag false.
                        // The pushed-message path in UnsentMessageRequest passes true instead.
                        messageManager.parseMessage(subJson, false);
                    }
                }
            }

            // Success is reported with no payload, even when the list was missing, so callers read
            // the stored messages rather than a result object.
            notifySuccess(url, message, null);
        } catch (Exception e) {
            Logger.logException(e);
            // Any exception, including one thrown partway through the list after some elements
            // were saved, is reported as a generic server error with code 2001.
            notifyFailure(url, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String baseUrl, String response, String url, String message) {
        notifyFailure(url, message, 2001);
    }
}
