/*
 * Fetches the home-screen message summaries and merges each one into the local home message store
 * through MessageManager. Each element of the "list" array becomes a MessageBean. Some business
 * types are dropped and type 11 is merged into 8. A read flag is taken from the local home-message
 * table before updateHomeMessage is called. Network failures are ignored and parse errors are only
 * logged, so this request never reports back to a caller.
 */
package com.zenvator.doctor.home;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenvator.doctor.bean.MessageBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取首页消息
 *
 */
public class HomeMsgRequest extends ApiRequest {

    /**
     * Builds the URL from the "ip_port" host key, the "api-web/" prefix and the home message path.
     * No parameters are added.
     */
    public HomeMsgRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/home/msgHome");
    }

    @Override
    protected void onSuccess(String baseUrl, String response, String url, String message) {
        try {
            JSONObject json = new JSONObject(response);

            JSONArray msgArray = JsonUtils.getJsonArray(json, "list");
            // A response without a "list" array changes nothing locally.
            if (msgArray == null) return;

            MessageManager messageManager = MessageManager.getInstance();
            JSONObject subJson;
            MessageBean messageBean;
            int msgBiztype;
            boolean readcount;
            String msgTime;
            for (int i = 0, len = msgArray.length(); i < len; i++) {
                subJson = JsonUtils.getJsonObjectAt(msgArray, i);
                if (subJson == null) continue;

                messageBean = new MessageBean();
                msgTime = JsonUtils.getString(subJson, "createTime");
                messageBean.setCreateTime(msgTime);
                messageBean.setMsgDesc(JsonUtils.getString(subJson, "msgDesc"));
                messageBean.setMsgId(JsonUtils.getString(subJson, "msgId"));
                // A missing type reads as -1. That value passes both filters below and is stored
                // as "-1".
                msgBiztype = JsonUtils.getIntOrDefault(subJson, "msgBiztype", -1);

                //11归并到8
                if (msgBiztype > 28 || msgBiztype == 5) continue;
                // Types above 28 and type 5 are skipped just above. Type 11 is folded into 8, and the
                // bean takes the folded type.
                if (msgBiztype == 11) {
                    msgBiztype = 8;
                }
                messageBean.setMsgBiztype(String.valueOf(msgBiztype));

                // Type 2 counts as read without a database lookup. Every other type looks up its
                // row by the stored string type, so type 11 is matched against the row for "8".
                if (msgBiztype == 2) {
                    readcount = true;
                } else {
                    Cursor c = getContext().getContentResolver().query(IMDBProvider.homeMessageUri,
                            new String[] { "readcount" }, " msg_biz_type =?", new String[] {
                                    messageBean.getMsgBiztype()
                            }, null);
                    if (c != null) {
                        // The flag is true only when a row exists and its readcount column is the
                        // string "1". An empty cursor gives false. The cursor is closed before the
                        // next element is handled.
                        readcount = c.moveToFirst() && "1".equals(c.getString(c.getColumnIndex("readcount")));
                        c.close();
                    } else {
                        readcount = false;
                    }
                }

                // Elements without a createTime are parsed but not saved, so an update needs a
                // timestamp.
                if (!TextUtils.isEmpty(msgTime)) {
                    messageManager.updateHomeMessage(messageBean, readcount);
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop, and elements handled before it stay saved.
            Logger.logException(e);
        }
    }

    @Override
    protected void onFailure(String baseUrl, String response, String url, String message) {
        //不需要提示错误信息
    }
}
