/*
 * Sends a doctor's reply to a patient's leave message and mirrors the outcome in local storage.
 * requestReply must run first: it stores the MsgBean and LyBean that both callbacks read, and it
 * puts the request parameters. On success the reply fields returned by the server are copied into
 * the LyBean and saved, with a description text, through saveReplyLocally. On the expiry code the
 * bean is marked expired and saved the same way.
 */
package com.zenvator.doctor.request2;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复留言
 */
public class LeaveMessageReplyRequest extends ApiRequest<Map<String, Object>> {

    private MsgBean msg;
    private LyBean lyBean;

    public LeaveMessageReplyRequest(Context context) {
        super(context, "ip_port", "api-web/", "leavemessage/doctor/reply");
    }

    public void requestReply(MsgBean msg, LyBean lyBean, String replyContent) {
        this.msg = msg;
        this.lyBean = lyBean;
        putParam("patientId", lyBean.getPatientId());
        putParam("doctorId", getAppInfo().getUserId());
        // The leave-message id is sent boxed as a Long under "id".
        putParam("id", Long.valueOf(lyBean.getLyId()));
        putParam("content", replyContent);
    }

    @Override
    protected void onSuccess(String richTxt, String resultJson, String extParams, String callBackFunName) {
        HashMap<String, Object> result = new HashMap<>();
        try {
            // An empty body skips the local save but still reports success, with an empty result
            // map and the reply-success string as the message.
            if (!TextUtils.isEmpty(resultJson)) {
                JSONObject dataJson = new JSONObject(resultJson);
                //把服务器返回的回复信息保存到数据库
                lyBean.setReplyContent(JsonUtils.getString(dataJson, "replyContent"));
                lyBean.setReplyTime(JsonUtils.getString(dataJson, "replyTime"));
                lyBean.setLeaveTime(JsonUtils.getString(dataJson, "leaveTime"));
                // Only the string "1" marks the message expired; a missing or different value sets
                // it not expired.
                lyBean.setExpire("1".equals(JsonUtils.getString(dataJson, "isExpire")));

                String msgDesc = getString(R.string.you_have_reply_patient) + lyBean.getPatientName()
                        + getString(R.string.of_leave_message);
                saveReplyLocally(extParams, msgDesc);
            }
            notifySuccess(extParams, getString(R.string.reply_ly_msg_success), result);
        } catch (JSONException e) {
            Logger.logException(e);
            notifyFailure(extParams, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String richTxt, String resultJson, String extParams, String callBackFunName) {
        if ("IB7912".equals(richTxt)) {
            //提示留言过期
            lyBean.setExpire(true);
            String msgDesc = getContext().getString(R.string.reply_ly_msg_timeout, lyBean.getPatientName());
            saveReplyLocally(extParams, msgDesc);
            notifyFailure(extParams, callBackFunName, 2008);
        } else if ("IB7913".equals(richTxt)) {
            notifyFailure(extParams, callBackFunName, 2009);
        } else {
            notifyFailure(extParams, callBackFunName, 2001);
        }
    }

    private void saveReplyLocally(String createTime, String msgDesc) {
        // Writes the bean's fields into every stored row for this user and leave-message id, then
        // refreshes the message record that shows it; both callers pass extParams as the creation
        // time.
        lyBean.updateAll("userId=? and lyId=?", getAppInfo().getUserId(), String.valueOf(lyBean.getLyId()));

        msg.setMsgContentObj(lyBean);
        msg.setMsgContentObj(lyBean);
        msg.setMsgDesc(msgDesc);
        msg.setCreateTime(createTime);
        msg.setNew(false);

        MessageManager messageManager = MessageManager.getInstance();
        messageManager.updateMessageRecord(msg);
    }

}
