/*
 * Static helpers over the IM content provider, covering the contact table and the messages table.
 * Contact lookups map between im_id, customer_id and name, and return "" when no row matches or
 * the query throws. logCallMessage turns a finished or failed call into a ChatMessage, starts a
 * contact sync for unknown callers and inserts the row. The save helpers build outgoing messages
 * and pass them to saveOrUpdateMsg, which upserts by globalMsgId. Small updaters then change a
 * stored message's date or type by the same key.
 */
package com.zenvator.im.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.doctor.request2.ImContactSyncRequest;
import com.zenvator.image.DateUtils;
import com.zenvator.image.Logger;
import com.zenvator.im.bean.CallInfo;
import com.zenvator.im.bean.ChatMessage;
import com.zenvator.im.db.IMDBProvider;

import java.util.ArrayList;
import java.util.List;

public class ImMsgUtil {
    /**
     * 根据customer_id列获取im_id,若获取不到则返回""
     */
    public static String getImIdByCustomerId(Context context, String customerId) {
        // Stays "" when the cursor is null, empty or the query throws; if several rows match only
        // the first is read.
        String imId = "";

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(IMDBProvider.bjxhContactUri, new String[]{"im_id"},
                    "customer_id=?", new String[]{customerId}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                imId = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imId;
    }

    /**
     * 根据im_id获取customer_id列,若获取不到则返回""
     */
    public static String getCustomerIdByImId(Context context, String imId) {
        // Same pattern as the lookup above, in the reverse direction.
        String customerId = "";
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(IMDBProvider.bjxhContactUri, new String[]{"customer_id"},
                    "im_id=?", new String[]{imId}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                customerId = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return customerId;
    }

    /**
     * 根据im_id,或者customer_id获取联系人名称 若获取不到则返回""
     */
    public static String getContactName(Context context, String imId, String customerId) {
        String name = "";
        Cursor cursor = null;

        try {
            // imId wins when both are given; if both are empty no query runs, the cursor stays
            // null and "" is returned.
            if (!TextUtils.isEmpty(imId)) {
                cursor = context.getContentResolver().query(IMDBProvider.bjxhContactUri, new String[]{"name"},
                        "im_id=?", new String[]{imId}, null);
            } else if (!TextUtils.isEmpty(customerId)) {
                cursor = context.getContentResolver().query(IMDBProvider.bjxhContactUri, new String[]{"name"},
                        "customer_id=?", new String[]{customerId}, null);
            }
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }


    /**
     * Takes seconds, for example 3725 gives h=1, remainder 125, m=2, s=5, padded to "01","02","05"
     * for the hour format; 75 gives "01","15" for the minutes-only format.
     */
    private static String formatCallDuration(Context context, long callDuration) {
        long s = 0, m = 0, h = 0;
        if (callDuration < 3600) {
            h = 0;
            if (callDuration >= 60) {
                m = callDuration / 60;
                s = callDuration - m * 60;
            } else if (callDuration < 60) {
                m = 0;
                s = callDuration;
            }
        } else {
            h = callDuration / 3600;
            s = callDuration - h * 3600;
            if (s >= 60) {
                m = s / 60;
                s = s - m * 60;
            }
        }

        String sH = h + "";
        String sM = m + "";
        String sS = s + "";
        // Padding adds one zero only to single digits, so 120 hours prints as "120".
        if (h <= 9) {
            sH = "0" + sH;
        }
        if (m <= 9) {
            sM = "0" + sM;
        }
        if (s <= 9) {
            sS = "0" + sS;
        }

        if (h > 0) {
            return context.getString(R.string.im_callDetailsDurationFormat1, sH, sM, sS);
        } else {
            return context.getString(R.string.im_callDetailsDurationFormat, sM, sS);
        }
    }

    /**
     * Only calls that never started (start == 0) are mapped, by code and by who hung up or which
     * direction; started calls and unlisted codes return resId unchanged.
     */
    public static int getCallEndResId(CallInfo callInfo, int resId) {
        Logger.logInfo("IMMsgUtil", "zw=====getUnstartCallEndResId ===code=" + callInfo.getCode());
        if (callInfo.getStart() == 0) {
            switch (callInfo.getCode()) {
                case 404:
                case 408:
                    if (callInfo.isHangupBySelf()) {
                        return R.string.im_call_self_busy;
                    } else {
                        return R.string.im_call_other_timeout;
                    }
                case 700:
                    return R.string.im_error_msg_incall_700;
                case 200:
                case 660:
                case 486:// 忙线
                case 603:
                case 487:// 对方拒绝或取消
                    if (callInfo.isIncoming()) {
                        if (callInfo.isHangupBySelf()) {
                            return R.string.im_call_self_refuse;
                        } else {
                            return R.string.im_call_other_cancel;
                        }
                    } else {
                        if (callInfo.isHangupBySelf()) {
                            return R.string.im_call_self_cancel;
                        } else {
                            return R.string.im_call_other_busy;
                        }
                    }
            }
        }
        return resId;
    }

    public static ChatMessage logCallMessage(Context context, CallInfo callInfo) {
        long start = callInfo.getStart();
        String rDate = callInfo.getDate();
        Logger.logInfo("IMMsgUtil", "zw==logMsgForCall===rDate=" + rDate);
        // When the parsed date is 0, the time falls back to the call start and then to the current
        // time.
        long time = DateUtils.parseRfcMillis(rDate, 0L);
        if (time == 0) {
            if (start > 0) {
                time = start;
            } else {
                time = System.currentTimeMillis();
            }
        }
        // 1呼入，2呼出，3未接通的来电
        String imId;
        int bjxhState;
        boolean incoming = callInfo.isIncoming();
        int code = callInfo.getCode();
        int callType = incoming ? 1 : 2;
        String remarks = context.getString(R.string.im_call_noconnect);
        Logger.logInfo("IMMsgUtil", "zw=====callInfo.isIncoming()" + incoming);
        Logger.logInfo("IMMsgUtil", "zw=====callInfo.getCode()" + code);
        long callTime = 0;
        String duration;
        // The duration is measured from start to now, so this must be called when the call ends;
        // e.g. 75000 ms becomes 75 s and is formatted as "01","15".
        if (start > 0) {
            Logger.logInfo("IMMsgUtil", "zw=====call.isIncoming() calling");
            // 通话时长
            callTime = System.currentTimeMillis() - start;
            duration = context.getString(R.string.im_call_duration) + formatCallDuration(context, callTime / 1000);
            Logger.logInfo("IMMsgUtil", "zw==logMsgForCall=1==content=" + duration);
        } else {
            // Only an incoming call that never started and whose code is not 603 counts as type 3;
            // an outgoing unstarted call stays type 2.
            if (incoming && code != 603) {
                callType = 3;
            }
            // R.string.im_call_self_busy is the text used when getCallEndResId finds no mapping.
            duration = context.getString(getCallEndResId(callInfo, R.string.im_call_self_busy));
            Logger.logInfo("IMMsgUtil", "zw==logMsgForCall=2==content=" + duration);
        }

        Logger.logInfo("IMMsgUtil", "zw==logMsgForCall===callType=" + callType);

        String from;
        String to;
        String msg;
        int type;

        imId = callInfo.getImid();
        UserConfig config = UserConfig.getInstance();
        String imIdSelf = config.getString("userImid");
        // consultType must be a decimal integer string, otherwise parseInt throws before anything
        // is stored.
        bjxhState = Integer.parseInt(callInfo.getConsultType());
        if (incoming) {
            from = callInfo.getImid();
            to = imIdSelf;
            type = 1;

            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(IMDBProvider.bjxhContactUri, null,
                        "im_id=?", new String[]{imId}, null);
                // An incoming caller missing from the contact table triggers a sync request for
                // that single im_id; unlike the lookups, exceptions here are not caught.
                if (cursor == null || cursor.getCount() == 0) {
                    List<String> imIds = new ArrayList<>();
                    imIds.add(imId);
                    Logger.logInfo("IMMsgUtil", "zw===11= msgUtil bjxhState=" + bjxhState);
                    ImContactSyncRequest request = new ImContactSyncRequest(context, bjxhState);
                    request.requestUsers(imIds);
                    request.executeWithProgress(false);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // Outgoing rows use the literal sender "SELF", the same marker the save helpers use.
            from = "SELF";
            to = callInfo.getImid();
            type = 2;
        }

        String mimeType;
        if (callInfo.isVideoCall()) {
            mimeType = "application/videophone";
        } else {
            mimeType = "application/phone";
        }
        msg = ImMessageUtils.buildTextContent(config, "", to, mimeType, duration, bjxhState + "", false).toString();
        Logger.logInfo("IMMsgUtil", "zw==logMsgForCall===sipContent=" + msg);
        ChatMessage message = new ChatMessage(from, to, callInfo.getCallId(), msg, mimeType, time, type);
        // Unanswered incoming calls stay unread with voiceIsPlay 0; every other call is stored as
        // read with voiceIsPlay 1.
        if (callType == 3) {
            message.setRead(false);
            message.setVoiceIsPlay(0);
        } else {
            message.setRead(true);
            message.setVoiceIsPlay(1);
        }
        message.setBjxhState(bjxhState);
        message.setContactImid(imId);
        // This is a second contact query, returning "" when the contact is not yet synced.
        message.setContactUid(getCustomerIdByImId(context, imId));
        message.setCallCode(code);
        message.setCallTime(callTime);
        // The row is inserted directly, without the existence check that saveOrUpdateMsg performs.
        context.getContentResolver().insert(IMDBProvider.messagesUri, message.getContentValues());
        return message;
    }

    /**
     * 获取拨打电话时的状态码
     */
    public static int getCallCode(Context context, String msgId) {
        int callCode = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(IMDBProvider.messagesUri, new String[]{"call_code"},
                    "globalMsgId=?",
                    new String[]{msgId}, null);
            // Returns 0 when no message matches or the query throws.
            if (cursor != null && cursor.moveToFirst()) {
                callCode = cursor.getInt(cursor.getColumnIndex("call_code"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callCode;
    }

    /**
     * 修改消息时间
     *
     * @param msgId   消息唯一标识
     * @param date    时间
     * @return 影响行数
     */
    public static int updateMsgDate(Context context, String msgId, long date) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        // Updates every row with this globalMsgId and returns how many changed, 0 when none match.
        return context.getContentResolver().update(IMDBProvider.messagesUri,
                values,
                "globalMsgId=?",
                new String[]{msgId});
    }


    public static void saveSipMsg(Context context, String imId, String mimeType, String msg, int bjxhState, String callId) {
        saveSipMsgWithFlag(context, imId, mimeType, msg, bjxhState, callId, true);
    }

    public static void saveSipMsgWithFlag(Context context, String imid, String mimeType, String msg, int bjxhState, String callId, boolean isRead) {
        Logger.logInfo("IMMsgUtil", "saveDbMsg callId = " + callId);
        // isRead only picks the type (6 or 2); the read flag is set separately below.
        int type = isRead ? 6 : 2;
        ChatMessage message = new ChatMessage("SELF",
                imid,
                callId,
                msg,
                mimeType,
                System.currentTimeMillis(),
                type);

        // Both pseudo types are stored as "text/plain" with type 2 whatever isRead was, and
        // "text/srplain" also replaces the sender "SELF" with the contact's im id.
        if ("text/splain".equals(mimeType) || "text/srplain".equals(mimeType)) {
            message.setMimeType("text/plain");
            message.setType(2);
            if ("text/srplain".equals(mimeType)) {
                message.setFrom(imid);
            }
        } else if ("audio/3gp".equals(mimeType)) {
            // 已读
            message.setVoiceIsPlay(1);
        }
        // Only "text/uprompt" is stored unread, renamed to "text/prompt"; all other types are
        // marked read.
        if ("text/uprompt".equals(mimeType)) {
            message.setRead(false);
            message.setMimeType("text/prompt");
        } else {
            message.setRead(true);
        }

        message.setBjxhState(bjxhState);
        message.setContactImid(imid);
        saveOrUpdateMsg(context, message);
    }

    public static void saveSipMsgWithPaths(Context context, String imId, String mimeType, String msg, int bjxhState, String callId, String tPath, String oPath) {
        Logger.logInfo("IMMsgUtil", "saveDbMsg callId = " + callId);
        // Unlike saveSipMsgWithFlag, type is fixed at 6, the message is always read and
        // "text/uprompt" gets no special handling.
        int type = 6;
        String from = "SELF";
        ChatMessage message = new ChatMessage(from,
                imId,
                callId,
                msg,
                mimeType,
                System.currentTimeMillis(),
                type);

        if ("text/splain".equals(mimeType) || "text/srplain".equals(mimeType)) {
            message.setMimeType("text/plain");
            message.setType(2);
            if ("text/srplain".equals(mimeType)) {
                message.setFrom(imId);
            }
        } else if ("audio/3gp".equals(mimeType)) {
            // 已读
            message.setVoiceIsPlay(1);
        }

        message.setRead(true);
        message.setBjxhState(bjxhState);
        message.setContactImid(imId);
        message.setTPath(tPath);
        message.setOPath(oPath);
        saveOrUpdateMsg(context, message);
    }

    /**
     * The stored row is overwritten with all of msg's values when one with the same globalMsgId
     * exists; otherwise a new row is inserted.
     */
    public static void saveOrUpdateMsg(Context context, ChatMessage msg) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(IMDBProvider.messagesUri, null,
                "globalMsgId=?", new String[]{msg.getGlobalMsgId()}, null);
        if (cursor != null && cursor.moveToFirst()) {
            Logger.logInfo("IMMsgUtil", "saveDbMsgForReceive update======");
            resolver.update(IMDBProvider.messagesUri,
                    msg.getContentValues(),
                    "globalMsgId=?",
                    new String[]{msg.getGlobalMsgId()});
        } else {
            Logger.logInfo("IMMsgUtil", "saveDbMsgForReceive insert======msg.getContentValues()=" + msg.getContentValues());
            resolver.insert(IMDBProvider.messagesUri, msg.getContentValues());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Unlike updateMsgTypeTo5, the update is issued even for an empty msgId.
     */
    public static void updateMsgTypeTo6(Context context, String msgId) {
        ContentValues values = new ContentValues();
        values.put("type", 6);
        context.getContentResolver().update(IMDBProvider.messagesUri,
                values,
                "globalMsgId=?",
                new String[]{msgId});
    }

    public static void updateMsgTypeTo5(Context context, String msgId) {
        // A null or empty id skips the update entirely.
        if (!TextUtils.isEmpty(msgId)) {
            ContentValues values = new ContentValues();
            values.put("type", 5);
            context.getContentResolver().update(IMDBProvider.messagesUri,
                    values,
                    "globalMsgId=?",
                    new String[]{msgId});
        }
    }

}
