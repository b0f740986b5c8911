/*
 * Polls the server for the doctor's undelivered pushed messages and stores each one through
 * MessageManager. It then turns them into broadcasts, background syncs, one acknowledgement
 * request and a status-bar notification. onSuccess runs processMessages over the notice array and
 * then the operation array. processMessages fills the pending id list and the counters and flags
 * kept in fields, and onSuccess reads them afterwards to decide what to send. Friend applications
 * and matching consultation messages count as handled and do not raise a notification on their
 * own. A single unhandled message of a known type shows its own text, and anything more shows a
 * generic text.
 */
package com.zenvator.doctor.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoApplication;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.login.LoginInfoRequest;
import com.zenvator.doctor.request2.EmergencyReliefSyncRequest;
import com.zenvator.doctor.request2.FollowupListSync;
import com.zenvator.doctor.request2.TriageImmunolSyncRequest;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message2.MessageManager;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.network.ApiRequest;
import com.zenvator.network.RequestExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取未发送消息请求.
 * 该消息用来统计是否有新消息.
 */
public class UnsentMessageRequest extends ApiRequest {

    /**
     * Holds the ids of every parsed message in this response, to be acknowledged in one
     * MessageReceivedRequest. Null elements are skipped and are not acknowledged.
     */
    private List<String> pendingMsgIds = new ArrayList<>(); //保存未确认的消息id
    /**
     * Counts of messages that are handled by other means. Their sum is compared with the number of
     * pushed messages to decide whether a notification is needed.
     */
    private int newConsultCount = 0, consultChangeCount = 0, friendApplyCount = 0;
    /**
     * hasNewLy also switches the notification's tap intent to the "hasNewLy" extra, and it is sent
     * with the new-message broadcast.
     */
    private boolean hasFriendApply = false, hasNewLy = false;
    /**
     * Set when any message has a business type that has no case below. It forces the generic
     * notification, even for a single message.
     */
    private boolean hasUnknownType = false;
    private MessageManager dataManager;

    public UnsentMessageRequest(Context context) {
        super(context, "ip_port", "message-controller-web/message/doctor/getUnSendMessageList");
        // The doctor id is read from the stored userId, so this request must be built after login
        // has saved it.
        String userId = getAppInfo().getString("userId");
        putParam("doctorId", userId);
        dataManager = MessageManager.getInstance();
    }

    @Override
    protected void onSuccess(String baseUrl, String response, String url, String message) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray noticeMsgArray = JsonUtils.getJsonArray(json, "noticeMsgs"),
                    operMsgArray = JsonUtils.getJsonArray(json, "operMsgs");
            // Cleared before both arrays are processed, so the acknowledgement holds only this
            // response's ids.
            pendingMsgIds.clear();
            if (noticeMsgArray != null && noticeMsgArray.length() > 0) {
                processMessages(noticeMsgArray);
            }
            if (operMsgArray != null && operMsgArray.length() > 0) {
                processMessages(operMsgArray);
            }
            // One acknowledgement is enqueued for the ids from both arrays. None is sent when no
            // element was parsed.
            if (pendingMsgIds.size() != 0) {
                //发送消息已收到的请求
                MessageReceivedRequest messageReceivedRequest = new MessageReceivedRequest(getContext());
                messageReceivedRequest.setMsgIds(pendingMsgIds);
                RequestExecutor.getInstance().enqueue(messageReceivedRequest);
            }
            // 弹出通知
            int pushCount = (noticeMsgArray == null ? 0 : noticeMsgArray.length())
                    + (operMsgArray == null ? 0 : operMsgArray.length());
            // Example: 3 pushed messages, one of them a new friend application, give pushCount 3
            // and handleCount 1, so the generic notification is shown. Null array elements still
            // count toward pushCount.
            int handleCount = friendApplyCount + newConsultCount + consultChangeCount;
            if (pushCount > handleCount) {
                // Example: a single type 8 message with desc "X" and no handled messages shows "X"
                // under notification id 8. A single message of an unlisted type sets
                // hasUnknownType and gets the generic text under id -1.
                if (pushCount == 1 && handleCount == 0 && !hasUnknownType) {
                    // 如果只有一条系统未处理消息并且不是需要单独处理的消息，直接弹出该消息内容
                    JSONObject json_Msg = null;
                    // The single message comes from the notice array if that array has elements,
                    // and from the operation array otherwise.
                    if (noticeMsgArray != null && noticeMsgArray.length() > 0) {
                        json_Msg = JsonUtils.getJsonObjectAt(noticeMsgArray, 0);
                    } else if (operMsgArray != null && operMsgArray.length() > 0) {
                        json_Msg = JsonUtils.getJsonObjectAt(operMsgArray, 0);
                    }
                    if (json_Msg != null) {
                        // 以系统消息为msgBiztype来归集
                        int msgBiztype = JsonUtils.getIntOrDefault(json_Msg, "msgBiztype", -1);
                        // Type 11 shares type 8's notification id, in the same way the home list
                        // folds 11 into 8.
                        if (msgBiztype == 11) {
                            msgBiztype = 8;
                        }
                        showNotification(msgBiztype, JsonUtils.getString(json_Msg, "msgDesc"));
                    }
                } else {
                    // Id -1 is the shared slot for the generic notification. The empty desc makes
                    // showNotification use the default text.
                    showNotification(-1, "");
                }
            }
            // Sent once per response, however many applications arrived.
            if (hasFriendApply) {
                getContext().sendBroadcast(new Intent("com.zenvator.doctor.lk.push.friend.new.apply"));
            }
            // Each sync runs at most once per response, however many matching messages were
            // counted.
            if (consultChangeCount > 0) {
                // 有转诊会诊变更时同步
                new EmergencyReliefSyncRequest(getContext()).executeWithProgress(false);
            }
            if (newConsultCount > 0) {
                // 有新会诊申请时同步
                new TriageImmunolSyncRequest(getContext()).executeWithProgress(false);
            }
            // 新消息广播
            Intent intent_NewMsg = new Intent("com.zenvator.doctor.lk.push.new.msg");
            // Sent after every successful parse, even when no message arrived. hasNewLy tells
            // receivers whether a leave message was among them.
            intent_NewMsg.putExtra("hasNewLy", hasNewLy);
            getContext().sendBroadcast(intent_NewMsg);
        } catch (JSONException e) {
            // A JSON error stops processing here. Gathered ids are not acknowledged and none of
            // the broadcasts in onSuccess are sent, but broadcasts already sent by processMessages
            // stand.
            Logger.logException(e);
        }
    }

    /**
     * Handles one array in order. Each message is first stored through MessageManager and its id
     * is queued for acknowledgement. It is then dispatched by msgBiztype to broadcasts, counters
     * or follow-up requests. A JSONException from any message stops the messages after it.
     */
    private void processMessages(JSONArray messages) throws JSONException {
        for (int i = 0, len = messages.length(); i < len; i++) {
            JSONObject json_msg = JsonUtils.getJsonObjectAt(messages, i);
            if (json_msg == null) continue;

            Intent intent = null;
            // Parsed before the switch so that every message is stored, whatever its type. The
            // type 2 and type 5 cases attach extra content to this bean.
            MsgBean msgBean = dataManager.parseMessage(json_msg, true);

            String createBy = JsonUtils.getString(json_msg, "createBy");
            pendingMsgIds.add(JsonUtils.getString(json_msg, "msgId"));

            //message type
            String msgCode = JsonUtils.getString(json_msg, "msgCode");
            int msgBiztype = JsonUtils.getIntOrDefault(json_msg, "msgBiztype", -1);
            // A missing msgContent becomes an empty object, so the lookups below run against an
            // object instead of null.
            JSONObject json_msgContent = JsonUtils.getJsonObject(json_msg, "msgContent");
            if (json_msgContent == null) {
                json_msgContent = new JSONObject();
            }
            String mPatientId;
            switch (msgBiztype) {
                case 1:
                    //转诊
                    getContext().sendBroadcast(new Intent("com.zenvator.doctor.lk.push.zz"));
                    break;
                case 2: {
                    //医易随访
                    intent = new Intent("com.zenvator.doctor.lk.push.sz");
                    // The bean's stored content string is parsed again as JSON. Content that is
                    // not valid JSON throws and ends processing of this array.
                    msgBean.setMsgContentObj(dataManager.parseApplyMessage(new JSONObject(msgBean.getMsgContent())));
                    intent.putExtra("msgBean", msgBean);
                    getContext().sendBroadcast(intent);
                    // Code 0105010 marks a follow-up state change. Besides the general broadcast,
                    // it sends a patient-scoped change broadcast and syncs the follow-up list
                    // without a progress dialog.
                    if (!TextUtils.isEmpty(msgCode) && "0105010".equals(msgCode)) {
                        //随访状态变更
                        mPatientId = JsonUtils.getString(json_msgContent, "patientId");
                        intent = new Intent("com.zenvator.doctor.lk.push.consult.change");
                        intent.putExtra("patientId", mPatientId);
                        getContext().sendBroadcast(intent);
                        new FollowupListSync(getContext()).executeWithProgress(false);
                    }
                    break;
                }
                case 5: //留言
                    // Also makes the notification open the home screen with hasNewLy instead of
                    // newMsg.
                    hasNewLy = true;
                    LyBean lyBean = dataManager.parseLeaveMessage(json_msgContent);
                    intent = new Intent("com.zenvator.doctor.lk.push.ly");
                    msgBean.setMsgContentObj(lyBean);
                    intent.putExtra("msgBean", msgBean);
                    getContext().sendBroadcast(intent);
                    break;
                case 9:
                    // Only codes 0107010 and 0107090 count as consultation changes. Other type 9
                    // codes are stored but not counted, so they add to the gap that triggers a
                    // notification.
                    if (msgCode.equals("0107010") || msgCode.equals("0107090")) {
                        //转诊会诊变更
                        consultChangeCount++;
                        mPatientId = JsonUtils.getString(json_msgContent, "patientId");
                        // The change is already counted, so the sync in onSuccess still runs, but
                        // no patient broadcast is sent without a patient id.
                        if (TextUtils.isEmpty(mPatientId)) {
                            //patientId为空,异常原因
                            break;
                        }
                        intent = new Intent("com.zenvator.doctor.lk.push.consult.change");
                        intent.putExtra("patientId", mPatientId);
                        getContext().sendBroadcast(intent);
                    }
                    break;
                case 10:
                    // Codes 0107020 and 0107080 count as new consultation requests. As with type
                    // 9, the count rises before the patient id is checked.
                    if (msgCode.equals("0107020") || msgCode.equals("0107080")) {
                        //新申请会诊
                        newConsultCount++;
                        mPatientId = JsonUtils.getString(json_msgContent, "patientId");
                        if (TextUtils.isEmpty(mPatientId)) {
                            break;
                        }
                        intent = new Intent("com.zenvator.doctor.lk.push.consult.change");
                        intent.putExtra("patientId", mPatientId);
                        getContext().sendBroadcast(intent);
                    }
                    break;
                case 7:
                    // 好友链接
                    if ("0101050".equals(msgCode)) {
                        // Code 0101050 also raises the stored count of new applications and makes
                        // onSuccess send the new-application broadcast.
                        hasFriendApply = true;
                        friendApplyCount += 1;
                        getAppInfo().incrementNewFriendApplyCount();
                    } else if ("0101060".equals(msgCode)) {
                        // Code 0101060 saves or updates the contact row and then sends the agree
                        // broadcast with the creator's id. Code 0101070 is only counted.
                        friendApplyCount += 1;
                        String friendId = JsonUtils.getString(json_msg, "createBy");
                        String avatar = JsonUtils.getString(json_msgContent, "avatar");
                        String customerId = JsonUtils.getString(json_msgContent, "doctorId");
                        String imId = JsonUtils.getString(json_msgContent, "IMID");
                        String name = JsonUtils.getString(json_msg, "createName");
                        saveFriendRecord(name, customerId, imId, avatar);
                        intent = new Intent("com.zenvator.doctor.lk.push.friend.new.agree");
                        intent.putExtra("friendId", friendId);
                        getContext().sendBroadcast(intent);
                    } else if ("0101070".equals(msgCode)) {
                        friendApplyCount += 1;
                    }
                    break;
                case 8:
                case 11:
                    // Types 8 and 11 both send the system broadcast before any code is checked.
                    getContext().sendBroadcast(new Intent("com.zenvator.doctor.lk.push.system"));
                    // 审核通知或资料变更
                    if ("0109010".equals(msgCode) || "0109020".equals(msgCode)
                            || "0109030".equals(msgCode) || "0109040".equals(msgCode)
                            || "0111010".equals(msgCode)) {
                        // Only the listed codes read a status. An empty status stops here, with no
                        // status update and no status broadcast.
                        String status = JsonUtils.getString(json_msgContent, "status");
                        if (!TextUtils.isEmpty(status)) {
                            getAppInfo().setString("userStatus", status);
                        } else {
                            //状态不正确时不处理
                            break;
                        }
                        // 状态变更广播，type为0时重新获取用户信息
                        intent = new Intent("com.zenvator.doctor.lk.profile.status.change");
                        intent.putExtra("status", status);
                        String type = JsonUtils.getString(json_msgContent, "type");
                        intent.putExtra("type", type);
                        getContext().sendBroadcast(intent);
                        // Type "0" reloads the profile. LoginInfoRequest checks the status again
                        // and clears the user if that fails, and the error callback below then
                        // logs out and restarts the app.
                        if ("0".equals(type)) {
                            LoginInfoRequest loginRequest = new LoginInfoRequest(getContext());
                            loginRequest.setCallback(new CallbackWrapper<Void>() {
                                @Override
                                public void onSuccess(String url, String msg, Void obj) {
                                }

                                @Override
                                public void onError(String url, String message, int error) {
                                    // Shows the failure message before logging out. Success needs
                                    // no action, because LoginInfoRequest has already stored the
                                    // new profile.
                                    Toast.makeText(UnsentMessageRequest.this.getContext(), message, Toast.LENGTH_SHORT).show();
                                    YibaoApplication.getInstance().logoutAndRestart(false);
                                }
                            });
                            loginRequest.executeWithProgress(false);
                        }
                    }
                    break;
                default:
                    hasUnknownType = true;
            }
        }
    }

    /**
     * 保存友联医生信息
     */
    private void saveFriendRecord(String name, String customerId, String imId, String img) {
        // Looks up the contact by customer id. apply_type is set to 0 on both the update path and
        // the insert path, and type is always 1.
        Cursor c = getContext().getContentResolver().query(IMDBProvider.bjxhContactUri, null,
                " customer_id =?", new String[] { customerId }, null);
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("customer_id", customerId);
        values.put("im_id", imId);
        values.put("type", 1);
        // Leaving img out when it is empty keeps an existing image on update.
        if (!TextUtils.isEmpty(img)) {
            values.put("img", img);
        }
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            int applyState = c.getInt(c.getColumnIndex("apply_state"));
            values.put("apply_type", 0);
            // apply_state becomes 1 only when the stored value is not negative, so a negative
            // state is kept. A newly inserted row gets no apply_state here.
            if (applyState >= 0) {
                values.put("apply_state", 1);
            }
            getContext().getContentResolver().update(IMDBProvider.bjxhContactUri, values, " customer_id =?",
                    new String[] { customerId });
        } else {
            values.put("apply_type", 0);
            getContext().getContentResolver().insert(IMDBProvider.bjxhContactUri, values);
        }
        if (c != null) {
            c.close();
        }
    }

    @Override
    protected void onFailure(String baseUrl, String response, String url, String message) {
        //不需要提示错误信息
    }

    //弹出新消息提醒.
    private void showNotification(int msgBiztype, String desc) {
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty desc, as in the generic case, is replaced by the default new-message text.
        if (TextUtils.isEmpty(desc)) {
            desc = getString(R.string.consult_have_newpushmessage_notice);
        }
        final String smsTickerText = desc;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
        builder.setSmallIcon(R.drawable.icon_notification);
        builder.setContentTitle(getString(R.string.notification_title));
        builder.setContentText(desc);
        builder.setTicker(smsTickerText);
        Intent astIntent;
        astIntent = new Intent(getContext(), YibaoHomeActivity.class);
        // Leave messages take priority: if any was seen, tapping opens the home screen with
        // hasNewLy instead of newMsg.
        if (hasNewLy) {
            astIntent.putExtra("hasNewLy", true);
        } else {
            astIntent.putExtra("newMsg", true);
        }
        // Using msgBiztype as the request code gives each type its own PendingIntent.
        // FLAG_CANCEL_CURRENT replaces an older one so that the new extras take effect.
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), msgBiztype, astIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        Notification notify = builder.build();
        // Assigning flags replaces whatever flags the builder set. Tapping the notification
        // dismisses it.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        notify.defaults = Notification.DEFAULT_SOUND;
        notify.audioStreamType = -1;
        //使用不同的的msgBiztype做notificationID来保证弹框
        notificationManager.cancel("push_msg_notiy", msgBiztype);
        notificationManager.notify("push_msg_notiy", msgBiztype, notify);
    }
}
