/*
 * Keeps the current user's doctor messages in a LitePal table. It turns server JSON into MsgBean
 * rows and parses their msgContent JSON into typed beans for lists. It also mirrors the newest
 * message of each biz type into a home-screen row through IMDBProvider's content URI. Every save
 * goes through saveMessage, which picks the match key by biz type (createBy for 5, otherwise bizId
 * or msgId) and, except for type 5, then refreshes the home row. init must run before any other
 * call, because it supplies the Context, the UserConfig and the cached userId that scopes every
 * query.
 */
package com.zenvator.doctor.message2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenvator.config.UserConfig;
import com.zenvator.doctor.bean.ConsultMsgContent;
import com.zenvator.doctor.bean.DoctorMsgContent;
import com.zenvator.doctor.bean.MessageBean;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.image.DateUtils;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.im.db.IMDBProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MessageManager {
    /**
     * Created eagerly, so getInstance never returns null, but the instance cannot query or save
     * anything until init has supplied its Context and UserConfig.
     */
    private static MessageManager instance = new MessageManager();

    public static synchronized MessageManager getInstance() {
        return instance;
    }

    private Context context;
    private UserConfig preferences;
    /**
     * Cached copy of the stored "userId"; every read, write and match filter uses it, so it stays
     * stale until refreshUserId runs.
     */
    private String userId;

    public void init(Context context) {
        this.context = context;
        preferences = UserConfig.getInstance();
        userId = preferences.getString("userId");
    }

    /**
     * Rereads userId without touching the Context; after the stored value changes, queries keep
     * matching the previous user until this is called.
     */
    public void refreshUserId() {
        userId = preferences.getString("userId");
    }

    /**
     * Stores a leave message (biz type 5) from a flat JSON object. Each field lands both in a
     * column and in msgContent via updateMsgContent, because saveMessage reads msgContent back for
     * type 5.
     */
    public void saveMessageFromJson(JSONObject jsonObject) {
        MsgBean msgBean = new MsgBean();
        msgBean.setMsgBiztype(5);
        msgBean.setUserId(userId);
        // avatar
        String avatar = JsonUtils.getString(jsonObject, "avatar");
        msgBean.setAvatar(avatar);
        msgBean.updateMsgContent("avatar", avatar);
        // patientId
        String patientId = JsonUtils.getString(jsonObject, "patientId");
        msgBean.setCreateBy(patientId);
        msgBean.updateMsgContent("patientId", patientId);
        // patientName
        String patientName = JsonUtils.getString(jsonObject, "patientName");
        msgBean.setCreateName(patientName);
        msgBean.updateMsgContent("patientName", patientName);
        // content
        String msgDesc = JsonUtils.getString(jsonObject, "content");
        msgBean.setMsgDesc(msgDesc);
        // create time
        String replyTime = JsonUtils.getString(jsonObject, "replyTime");
        String leaveTime = JsonUtils.getString(jsonObject, "leaveTime");
        msgBean.updateMsgContent("replyTime", replyTime);
        msgBean.updateMsgContent("leaveTime", leaveTime);
        // replyTime wins when present; otherwise the leave time is used. For example, replyTime ""
        // and leaveTime "t1" gives createTime "t1".
        msgBean.setCreateTime(TextUtils.isEmpty(replyTime) ? leaveTime : replyTime);
        // isNew
        MsgBean oldMsg = DataSupport.where("userId=?" +
                        " and msgBiztype=?" +
                        " and createBy=?",
                userId,
                String.valueOf(msgBean.getMsgBiztype()),
                msgBean.getCreateBy())
                .findFirst(MsgBean.class);
        // Copies the unread flag of the stored row for the same user, type and patient, so
        // re-saving the conversation keeps its read state instead of the new bean's own flag.
        if (oldMsg != null) {
            msgBean.setNew(oldMsg.isNew());
        }
        saveMessage(msgBean);
    }

    /**
     * Builds a MsgBean from a server message, applies per-type rules and saves it. Types 7, 9 and
     * 10 return null without saving. A missing msgBiztype reads as -1, falls to the default branch
     * and is saved with -1.
     */
    public MsgBean parseMessage(JSONObject jsonObject, boolean isNew) {
        MsgBean msgBean = new MsgBean();
        msgBean.setBizId(JsonUtils.getLong(jsonObject, "bizId"));
        msgBean.setUserId(userId);
        msgBean.setMsgId(JsonUtils.getString(jsonObject, "msgId"));
        msgBean.setCreateBy(JsonUtils.getString(jsonObject, "createBy"));
        msgBean.setCreateName(JsonUtils.getString(jsonObject, "createName"));
        msgBean.setCreateTime(JsonUtils.getString(jsonObject, "createTime"));
        msgBean.setMsgDesc(JsonUtils.getString(jsonObject, "msgDesc"));
        // MsgContent
        String msgContent = JsonUtils.getString(jsonObject, "msgContent");
        msgBean.setMsgContent(msgContent);
        // orgId is pulled out of msgContent so listMessagesByCodeAndOrg can filter on it;
        // malformed JSON is only logged and leaves orgId unset.
        if (!TextUtils.isEmpty(msgContent)) {
            try {
                JSONObject msgContentObj = new JSONObject(msgContent);
                msgBean.setOrgId(JsonUtils.getString(msgContentObj, "orgId"));
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        msgBean.setMsgTitle(JsonUtils.getString(jsonObject, "msgTitle"));
        String msgCode = JsonUtils.getString(jsonObject, "msgCode");
        int msgBizType = JsonUtils.getIntOrDefault(jsonObject, "msgBiztype", -1);
        switch (msgBizType) {
            case 9:
            case 10:
                return null;
            case 2:
                // map server codes to local ones
                if ("0105010".equals(msgCode)) {
                    msgCode = "0000000";
                } else if ("0105050".equals(msgCode)) {
                    msgCode = "0000006";
                    // Forces the unread flag on for this code, overriding the caller's isNew
                    // argument.
                    isNew = true;
                }
                break;
            // For type 5, a non-empty patient id and name from msgContent replace createBy and
            // createName, so the row is keyed by patient, matching the rows saveMessageFromJson
            // writes.
            case 5:
                if (!TextUtils.isEmpty(msgContent)) {
                    try {
                        JSONObject msgContentObj = new JSONObject(msgContent);
                        String patientId = JsonUtils.getString(msgContentObj, "patientId");
                        if (!TextUtils.isEmpty(patientId)) {
                            msgBean.setCreateBy(patientId);
                        }
                        String patientName = JsonUtils.getString(msgContentObj, "patientName");
                        if(!TextUtils.isEmpty(patientName)){
                            msgBean.setCreateName(patientName);
                        }
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }
                break;
            case 7:
                return null;
            case 11:
                // Type 11 is stored as type 8, so it shares that type's rows, list queries and
                // home entry.
                msgBizType = 8;
                break;
            default:
                break;
        }
        msgBean.setMsgCode(msgCode);
        msgBean.setMsgBiztype(msgBizType);
        msgBean.setMsgIsoperat(JsonUtils.getString(jsonObject, "msgIsoperat"));
        msgBean.setSendTo(JsonUtils.getString(jsonObject, "sendTo"));
        msgBean.setAvatar(JsonUtils.getString(jsonObject, "avatar"));
        msgBean.setNew(isNew);
        // Saving here also refreshes the home row for non-5 types, so callers get back a bean that
        // is already persisted.
        saveMessage(msgBean);
        return msgBean;
    }

    /**
     * Inserts or updates the home screen row of the message's biz type.
     *
     * @param message item
     * @param isNew   value stored as readcount when the row already exists
     */
    public void updateHomeMessage(MessageBean message, boolean isNew) {
        // A message without a biz type is ignored entirely, since the type is the key of the home
        // row.
        if (!TextUtils.isEmpty(message.getMsgBiztype())) {
            ContentValues values = new ContentValues();
            Cursor cursor = context.getContentResolver().query(IMDBProvider.homeMessageUri,
                    new String[]{"date"},
                    " msg_biz_type =?",
                    new String[]{message.getMsgBiztype()},
                    null);
            // createTime is turned into epoch millis by DateUtils, with the current time passed as
            // the fallback argument.
            long time = DateUtils.parseMillis(message.getCreateTime(), System.currentTimeMillis());
            values.put("date", time);
            if (!TextUtils.isEmpty(message.getMsgId())) {
                values.put("msg_id", message.getMsgId());
            }
            if (!TextUtils.isEmpty(message.getMsgDesc())) {
                values.put("msg_desc", message.getMsgDesc());
            }
            values.put("msg_biz_type", message.getMsgBiztype());
            // The title is looked up in UserConfig by the numeric type, so a non-numeric biz type
            // throws NumberFormatException here, before any write.
            values.put("msg_title", preferences.getStringRes(Integer.parseInt(message.getMsgBiztype())));
            if (cursor != null && cursor.moveToFirst()) {
                values.put("readcount", isNew);
                String oldString = cursor.getString(cursor.getColumnIndex("date"));
                // An empty stored date counts as 0, so any positive new time replaces it.
                long oldTime = TextUtils.isEmpty(oldString) ? 0L : Long.parseLong(oldString);
                Logger.logInfo("MsgUtil", "zw updateHomeMessage oldTime=" + oldTime + "time=" + time);
                // Only a message at least as recent as the one shown updates the row. With a
                // stored 1000, a new 900 is skipped and a new 1000 or 1200 updates; a time of 0 or
                // less never updates.
                if (time > 0 && time >= oldTime) {
                    context.getContentResolver().update(IMDBProvider.homeMessageUri, values,
                            " msg_biz_type =?", new String[]{message.getMsgBiztype()});
                }
            } else {
                // 未在主页显示
                values.put("readcount", 1);
                // Inserted rows always carry readcount 1, whatever isNew is, and the date check
                // does not apply to inserts.
                context.getContentResolver().insert(IMDBProvider.homeMessageUri, values);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets readcount on the existing home row of the given type. When no row exists nothing is
     * inserted, so this only affects types already shown.
     */
    public void updateReadCount(int biztype, boolean isRead) {
        Context context = this.context;
        ContentValues values = new ContentValues();
        Cursor cursor = context.getContentResolver().query(IMDBProvider.homeMessageUri,
                null, " msg_biz_type =?", new String[]{"" + biztype}, null);
        if (cursor != null && cursor.moveToFirst()) {
            values.put("readcount", isRead);
            context.getContentResolver().update(IMDBProvider.homeMessageUri, values,
                    " msg_biz_type =?", new String[]{"" + biztype});
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns all of the current user's messages of one type, ordered by createTime descending.
     * Each has msgContentObj filled by parseMsgContent, which is null for types other than 1, 2
     * and 5 or for empty content.
     */
    public List<MsgBean> listMessagesByType(int type) {
        List<MsgBean> list = DataSupport.where("userId=? and msgBiztype=?",
                userId,
                String.valueOf(type))
                .order("createTime desc")
                .find(MsgBean.class);
        for (MsgBean bean : list) {
            Serializable obj = parseMsgContent(type, bean);
            bean.setMsgContentObj(obj);
        }
        return list;
    }

    /**
     * Same as listMessagesByType but returns one page; offset counts skipped rows, so limit 20 and
     * offset 40 returns rows 41 to 60.
     */
    public List<MsgBean> listMessagesByTypePage(int type, int limit, int offset) {
        List<MsgBean> list = DataSupport.where("userId=? and msgBiztype=?",
                userId,
                String.valueOf(type))
                .order("createTime desc")
                .limit(limit)
                .offset(offset)
                .find(MsgBean.class);
        for (MsgBean bean : list) {
            Serializable obj = parseMsgContent(type, bean);
            bean.setMsgContentObj(obj);
        }
        return list;
    }

    /**
     * Lists one type's messages whose msgCode is (or, with notIn, is not) "0000000", optionally
     * limited to one orgId. Values are appended in placeholder order, so the orgId value is added
     * only together with its clause. For example, notIn true and orgId "" gives "userId=? and
     * msgBiztype=? and msgCode not in (?) " with three values.
     */
    public List<MsgBean> listMessagesByCodeAndOrg(int type, boolean notIn, String orgId) {
        List<String> whereList = new ArrayList<>();
        StringBuilder whereSql = new StringBuilder();
        whereSql.append("userId=?")
                .append(" and msgBiztype=?")
                .append(" and msgCode ")
                .append(notIn ? "not" : "")
                .append(" in (?) ")
                .append(TextUtils.isEmpty(orgId) ? "" : " and orgId=? ");
        whereList.add(whereSql.toString());
        whereList.add(userId);
        whereList.add(String.valueOf(type));
        whereList.add("0000000");
        if (!TextUtils.isEmpty(orgId)) {
            whereList.add(orgId);
        }
        List<MsgBean> list = DataSupport.where(whereList.toArray(new String[whereList.size()]))
                .order("createTime desc")
                .find(MsgBean.class);
        for (MsgBean bean : list) {
            Serializable obj = parseMsgContent(type, bean);
            bean.setMsgContentObj(obj);
        }
        return list;
    }

    public void updateMessageContent(MsgBean msgBean, String createTime, String msgCode, String msgDesc) {
        // Always marks the message read as part of the update.
        updateMessageContentAndRead(msgBean, createTime, msgCode, msgDesc, true);
    }

    /**
     * msgCode is kept when the new one is empty, but msgDesc and createTime are always
     * overwritten, even with null. markRead false leaves isNew as it was, and saving also
     * refreshes the home row for non-5 types.
     */
    public void updateMessageContentAndRead(MsgBean msgBean, String createTime, String msgCode, String msgDesc, boolean markRead) {
        if (!TextUtils.isEmpty(msgCode)) {
            msgBean.setMsgCode(msgCode);
        }
        msgBean.setMsgDesc(msgDesc);
        msgBean.setCreateTime(createTime);
        if (markRead) {
            msgBean.setNew(false);
        }
        saveMessage(msgBean);
    }

    /**
     * Updates existing rows only, with no insert and no home-row change, and returns LitePal's
     * count of rows changed. Type 5 matches on createBy; other types match on bizId.
     */
    public int updateMessageRecord(MsgBean msgBean) {
        int bizType = msgBean.getMsgBiztype();
        if (!msgBean.isNew()) {
            // LitePal skips fields holding their default value when updating, so a false isNew
            // must be marked with setToDefault to actually be written.
            msgBean.setToDefault("isNew");
        }
        if (bizType == 5) {
            return msgBean.updateAll("userId=? and msgBiztype=? and createBy=?",
                    userId,
                    String.valueOf(msgBean.getMsgBiztype()),
                    msgBean.getCreateBy());
        } else {
            return msgBean.updateAll("userId=? and msgBiztype=? and bizId=?",
                    userId,
                    String.valueOf(msgBean.getMsgBiztype()),
                    String.valueOf(msgBean.getBizId()));
        }
    }

    /**
     * Saves or updates a message and, for non-5 types, the home row. For type 5 the parsed leave
     * body is also stored as its own LyBean row keyed by userId and lyId, but only when lyId is
     * positive.
     */
    public void saveMessage(MsgBean msgBean) {
        int bizType = msgBean.getMsgBiztype();
        if (!msgBean.isNew()) {
            // Same default-value handling as in updateMessageRecord, so a read message is stored
            // as read.
            msgBean.setToDefault("isNew");
        }
        if (bizType == 5) {
            String patientId = "";
            LyBean body = ((LyBean) parseMsgContent(bizType, msgBean));
            if (body != null && body.getLyId() > 0) {
                body.saveOrUpdate("userId=? and lyId=?",
                        userId,
                        String.valueOf(body.getLyId()));
                // The body's patientId becomes the match key; saveLeaveMessage falls back to
                // createBy when it is empty.
                patientId = body.getPatientId();
            }
            saveLeaveMessage(msgBean, patientId);
        } else {
            saveMessageByBizId(msgBean);
        }
    }

    /**
     * Matches the stored leave row by user, type and patient, so each patient keeps a single row
     * that every new message replaces.
     */
    private void saveLeaveMessage(MsgBean msgBean, String patientId) {
        List<String> checkArgs = new ArrayList<>();
        checkArgs.add("userId=?" +
                " and msgBiztype=?" +
                " and createBy=?");
        checkArgs.add(userId);
        checkArgs.add(String.valueOf(msgBean.getMsgBiztype()));
        checkArgs.add(TextUtils.isEmpty(patientId) ? msgBean.getCreateBy() : patientId);
        saveAndUpdateHome(msgBean, checkArgs);
    }

    /**
     * Matches by bizId when it is positive, otherwise by msgId; for example, bizId 0 and msgId
     * "m1" gives "... and msgId=?" with value "m1".
     */
    private void saveMessageByBizId(MsgBean msgBean) {
        List<String> checkArgs = new ArrayList<>();
        boolean isBizId = msgBean.getBizId() > 0;
        checkArgs.add("userId=?" +
                " and msgBiztype=?" +
                " and " +
                (isBizId ? "bizId" : "msgId") +
                "=?");
        checkArgs.add(userId);
        checkArgs.add(String.valueOf(msgBean.getMsgBiztype()));
        checkArgs.add(String.valueOf(isBizId ? msgBean.getBizId() : msgBean.getMsgId()));
        saveAndUpdateHome(msgBean, checkArgs);
    }

    /**
     * checkArgs holds the where clause first and its values after, the form LitePal's saveOrUpdate
     * takes: a match is updated and no match inserts a new row.
     */
    private void saveAndUpdateHome(MsgBean msgBean, List<String> checkArgs) {
        msgBean.saveOrUpdate(checkArgs.toArray(new String[checkArgs.size()]));
        // Type 5 rows never touch the home table.
        if(msgBean.getMsgBiztype()!= 5) {
            MessageBean messageBean = new MessageBean();
            messageBean.setMsgBiztype(String.valueOf(msgBean.getMsgBiztype()));
            messageBean.setCreateTime(msgBean.getCreateTime());
            messageBean.setMsgDesc(msgBean.getMsgDesc());
            updateHomeMessage(messageBean, msgBean.isNew());
        }
    }

    /**
     * Decodes msgContent into a typed object: LyBean for type 5, DoctorMsgContent for 1 and
     * ConsultMsgContent for 2. Empty content, any other type, or malformed JSON (which is logged)
     * all give null.
     */
    private Serializable parseMsgContent(int bizType, MsgBean bean) {
        try {
            long bizId = bean.getBizId();
            String content = bean.getMsgDesc();
            String jsonString = bean.getMsgContent();
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            JSONObject obj = new JSONObject(jsonString);
            switch (bizType) {
                case 5:
                    return parseLeaveMessage(obj);
                case 1: {
                    DoctorMsgContent doctorMsgContent = new DoctorMsgContent();
                    doctorMsgContent.setAvatar(JsonUtils.getString(obj, "avatar"));
                    doctorMsgContent.setDoctorId(JsonUtils.getString(obj, "doctorId"));
                    doctorMsgContent.setDoctorName(JsonUtils.getString(obj, "doctorName"));
                    doctorMsgContent.setPatientId(JsonUtils.getString(obj, "patientId"));
                    doctorMsgContent.setPatientName(JsonUtils.getString(obj, "patientName"));
                    return doctorMsgContent;
                }
                case 2:
                    return parseApplyMessage(obj);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * The top-level bizId becomes szId and messRefuse becomes refuse. A missing tagList adds no
     * tags, and entries that are not objects are skipped.
     */
    public ConsultMsgContent parseApplyMessage(JSONObject obj) {
        ConsultMsgContent bean = new ConsultMsgContent();
        bean.setSzId(JsonUtils.getLong(obj, "bizId"));
        bean.setPatientId(JsonUtils.getString(obj, "patientId"));
        bean.setPatientName(JsonUtils.getString(obj, "patientName"));
        bean.setImid(JsonUtils.getString(obj, "IMID"));
        bean.setAvatar(JsonUtils.getString(obj, "avatar"));
        bean.setOrgId(JsonUtils.getString(obj, "orgId"));
        bean.setOrgShortName(JsonUtils.getString(obj, "orgShortName"));
        bean.setApplyTime(JsonUtils.getString(obj, "applyTime"));
        bean.setRefuse(JsonUtils.getString(obj, "messRefuse"));
        JSONArray tagList = JsonUtils.getJsonArray(obj, "tagList");
        for (int i = 0; tagList != null && i < tagList.length(); i++) {
            JSONObject tag = JsonUtils.getJsonObjectAt(tagList, i);
            if (tag != null) {
                bean.addTag(JsonUtils.getString(tag, "tagName"));
            }
        }
        return bean;
    }

    /**
     * Builds a LyBean for the cached userId; its lyId is what saveMessage checks to decide whether
     * the body gets its own row.
     */
    public LyBean parseLeaveMessage(JSONObject msgContentObj) {
        LyBean bean = new LyBean();
        bean.setUserId(userId);
        bean.setPatientId(JsonUtils.getString(msgContentObj, "patientId"));
        bean.setPatientName(JsonUtils.getString(msgContentObj, "patientName"));
        bean.setAvatar(JsonUtils.getString(msgContentObj, "avatar"));
        bean.setContent(JsonUtils.getString(msgContentObj, "content"));
        bean.setReplyContent(JsonUtils.getString(msgContentObj, "replyContent"));
        bean.setReplyTime(JsonUtils.getString(msgContentObj, "replyTime"));
        bean.setLeavePicture(JsonUtils.getString(msgContentObj, "leavePicture"));
        bean.setThumbnailPicture(JsonUtils.getString(msgContentObj, "thumbnailPicture"));
        long lyId = JsonUtils.getLong(msgContentObj, "bizId");
        if (lyId <= 0) {
            // fall back to "id" when there is no bizId
            lyId = JsonUtils.getLong(msgContentObj, "id");
        }
        bean.setLyId(lyId);
        // fall back to applyTime when leaveTime is empty
        String leaveTime = JsonUtils.getString(msgContentObj, "leaveTime");
        leaveTime = TextUtils.isEmpty(leaveTime) ? JsonUtils.getString(msgContentObj, "applyTime")
                : leaveTime;
        bean.setLeaveTime(leaveTime);
        // 是否过期
        bean.setExpire(JsonUtils.getString(msgContentObj, "isExpire").equals("1"));
        return bean;
    }
}
