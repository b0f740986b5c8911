/*
 * Models one stored chat message and maps it to and from a database row. The Cursor constructor
 * reads a row by column name, and getContentValues builds the values for writing one back; the
 * string constants are the shared column names both sides use. Message text is kept raw in body
 * and parsed on each call through ImMessageUtils to get display content and voice length.
 * Direction comes from the sender: a sender equal to SELF, ignoring case, marks an outgoing
 * message. A Parcel constructor also restores all fields in a fixed order.
 */
package com.zenvator.im.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.zenvator.im.util.ImMessageUtils;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    /**
     * Fixes the serialization version so previously serialized instances still load after
     * compatible changes to the class.
     */
    private static final long serialVersionUID = -3884006985239419741L;
    /**
     * Sender marker for messages the local user sent. isOutgoing and getRemoteNumber compare
     * against it ignoring case.
     */
    public static final String SELF = "SELF";

    // Fields for message info
    public static final String FIELD_FROM = "sender";
    public static final String FIELD_FROM_FULL = "full_sender";
    public static final String FIELD_TO = "receiver";
    public static final String FIELD_BODY = "body";
    public static final String FIELD_MIME_TYPE = "mime_type";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_READ = "read";
    public static final String FIELD_ID = "id";
    public static final String ICON = "icon";

    // Fields for contact info and message state
    public static final String FIELD_CONTACT = "contact";
    public static final String FIELD_CONTACT_IM_ID = "im_id";
    public static final String FIELD_CONTACT_UID = "customer_id";
    public static final String FIELD_FILE_STATUS = "voice_status";
    public static final String FIELD_VOICE_PLAY_STATUS = "voice_play_status";
    public static final String FIELD_GLOBAL_MSG_ID = "globalMsgId";
    public static final String BJXH_STATE = "bjxh_state";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_OPATH = "opath";
    public static final String FIELD_TPATH = "tpath";
    public static final String CALL_TIME = "call_time";
    public static final String CALL_CODE = "call_code";
    /**
     * Default status for messages built from fields rather than a row; reading a row overwrites it
     * with the status column.
     */
    public static final int STATUS_NONE = -1;


    //文件上传下载状态
    public static final int FILE_NOT_DOWNLOAD = 1;
    public static final int FILE_DOWNLOADING = 2;
    public static final int FILE_DOWNLOADED = 3;
    public static final int FILE_DOWNLOADFAILED = 4;
    public static final int FILE_UPLODADING = 5;
    public static final int FILE_UPLOADED = 6;
    public static final int FILE_UPLOAD_FAILED = 7;


    public static final String FIELD_TYPE = "type";
    public static final int MSG_TYPE_INBOX = 1;
    public static final int MSG_TYPE_SENT = 2;
    public static final int MSG_TYPE_FAILED = 5;
    public static final int MSG_TYPE_QUEUED = 6;

    private int status = STATUS_NONE;
    private String from;
    private String fullFrom;
    private String to;
    private String globalMsgId;
    private String contact;
    private String imid;
    private String uid;
    private String body;
    private String mimeType;
    private String opath;
    private String tpath;
    private long date;
    private int type;
    private boolean read = false;
    private int fileStatus;// 文件上传下载状态.
    private byte[] icon = null;
    private int voiceIsPlay;//语音是否播放过。
    private int id;
    private int bjxhState;
    private int callCode;
    private long callTime;

    /**
     * Expects a cursor positioned on a row that has every column named below, plus _id. The row's
     * _id becomes id, which getContentValues never writes back.
     */
    public ChatMessage(Cursor c) {
        id = c.getInt(c.getColumnIndex("_id"));
        String sender = c.getString(c.getColumnIndex(FIELD_FROM));
        // A null column leaves the field at its default null; the same pattern repeats for each
        // string column below.
        if (sender != null) {
            from = sender;
        }
        String receiver = c.getString(c.getColumnIndex(FIELD_TO));
        if (receiver != null) {
            to = receiver;
        }
        String opath = c.getString(c.getColumnIndex(FIELD_OPATH));
        if (opath != null) {
            this.opath = opath;
        }
        String tpath = c.getString(c.getColumnIndex(FIELD_TPATH));
        if (tpath != null) {
            this.tpath = tpath;
        }
        String globalMsgId = c.getString(c.getColumnIndex(FIELD_GLOBAL_MSG_ID));
        if (globalMsgId != null) {
            this.globalMsgId = globalMsgId;
        }
        String contact = c.getString(c.getColumnIndex(FIELD_CONTACT));
        if (contact != null) {
            this.contact = contact;
        }
        String imid = c.getString(c.getColumnIndex(FIELD_CONTACT_IM_ID));
        if (imid != null) {
            this.imid = imid;
        }
        String uid = c.getString(c.getColumnIndex(FIELD_CONTACT_UID));
        if (uid != null) {
            this.uid = uid;
        }
        String body = c.getString(c.getColumnIndex(FIELD_BODY));
        if (body != null) {
            this.body = body;
        }
        String mime = c.getString(c.getColumnIndex(FIELD_MIME_TYPE));
        if (mime != null) {
            this.mimeType = mime;
        }

        date = c.getLong(c.getColumnIndex(FIELD_DATE));
        type = c.getInt(c.getColumnIndex(FIELD_TYPE));
        voiceIsPlay = c.getInt(c.getColumnIndex(FIELD_VOICE_PLAY_STATUS));
        status = c.getInt(c.getColumnIndex(FIELD_STATUS));
        // Only the exact text "1" marks the message read. The column must be non-null, because
        // equals is called on the returned string.
        read = c.getString(c.getColumnIndex(FIELD_READ)).equals("1");

        fileStatus = c.getInt(c.getColumnIndex(FIELD_FILE_STATUS));
        // A null blob leaves icon null, so callers must handle a message without an icon.
        byte[] blob = c.getBlob(c.getColumnIndex(ICON));
        if (blob != null) {
            this.icon = blob;
        } else {
            this.icon = null;
        }
        String fullSender = c.getString(c.getColumnIndex(FIELD_FROM_FULL));
        if (fullSender != null) {
            this.fullFrom = fullSender;
        }
        bjxhState = c.getInt(c.getColumnIndex(BJXH_STATE));
        callCode = c.getInt(c.getColumnIndex(CALL_CODE));
        callTime = c.getLong(c.getColumnIndex(CALL_TIME));
    }

    /**
     * Builds a message that has no row yet: id stays 0, status is STATUS_NONE and read is false.
     * imid and uid stay null until setContactImid or setContactUid is called, and contact stays
     * null.
     */
    public ChatMessage(String from, String to, String globalMsgId, String body, String mimeType, long date, int type) {
        this.from = from;
        this.to = to;
        this.body = body;
        this.mimeType = mimeType;
        this.date = date;
        this.type = type;
        this.globalMsgId = globalMsgId;
    }

    /**
     * Reads fields in a fixed order, from id first to callCode last. Whatever writes the parcel
     * must use the same order and types, with icon as a length-prefixed byte array for
     * createByteArray.
     */
    protected ChatMessage(Parcel in) {
        id = in.readInt();
        from = in.readString();
        fullFrom = in.readString();
        to = in.readString();
        globalMsgId = in.readString();
        contact = in.readString();
        imid = in.readString();
        uid = in.readString();
        body = in.readString();
        mimeType = in.readString();
        opath = in.readString();
        tpath = in.readString();
        date = in.readLong();
        type = in.readInt();
        status = in.readInt();
        read = in.readByte() != 0;
        fileStatus = in.readInt();
        icon = in.createByteArray();
        voiceIsPlay = in.readInt();
        bjxhState = in.readInt();
        callTime = in.readLong();
        callCode = in.readInt();
    }

    /**
     * Keys each value by the same column name the Cursor constructor reads. id is not included, so
     * an insert leaves _id to the table. read goes in as a Boolean, while the Cursor constructor
     * compares the stored text with "1".
     */
    public ContentValues getContentValues() {
        ContentValues newValues = new ContentValues();
        newValues.put(FIELD_FROM, this.from);
        newValues.put(FIELD_TO, this.to);
        newValues.put(FIELD_OPATH, this.opath);
        newValues.put(FIELD_TPATH, this.tpath);
        newValues.put(FIELD_GLOBAL_MSG_ID, this.globalMsgId);
        newValues.put(FIELD_CONTACT, this.contact);
        newValues.put(FIELD_CONTACT_IM_ID, this.imid);
        newValues.put(FIELD_CONTACT_UID, this.uid);
        newValues.put(FIELD_BODY, this.body);
        newValues.put(FIELD_MIME_TYPE, this.mimeType);
        newValues.put(FIELD_TYPE, this.type);
        newValues.put(FIELD_DATE, this.date);
        newValues.put(FIELD_STATUS, this.status);
        newValues.put(FIELD_READ, this.read);
        newValues.put(FIELD_FROM_FULL, this.fullFrom);
        newValues.put(FIELD_FILE_STATUS, this.fileStatus);
        newValues.put(ICON, this.icon);
        newValues.put(FIELD_VOICE_PLAY_STATUS, this.voiceIsPlay);
        newValues.put(BJXH_STATE, this.bjxhState);
        newValues.put(CALL_CODE, this.callCode);
        newValues.put(CALL_TIME, this.callTime);

        return newValues;
    }

    public String getFrom() {

        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }


    public String getContact() {
        return contact;
    }

    public void setContactImid(String imid) {
        this.imid = imid;
    }

    public String getContactImid() {
        return this.imid;
    }

    public void setContactUid(String uid) {
        this.uid = uid;
    }

    public String getContactUid() {
        return this.uid;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTo() {
        return to;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean getRead() {
        return this.read;
    }

    /**
     * Works on the contact's IM id, not on from or to.
     */
    public String getDisplayName() {
        return ImMessageUtils.extractUsername(imid);
    }

    /**
     * Returns the other party. For from "self" and to "1001", the SELF check matches ignoring case
     * and the result is "1001"; for from "1002", the result is "1002".
     */
    public String getRemoteNumber() {
        return SELF.equalsIgnoreCase(from) ? to : from;
    }

    /**
     * Parses body on every call and never returns null. It returns an empty string when the body
     * doesn't parse or has no content.
     */
    public String getBodyContent() {
        ImMessage bean = ImMessageUtils.parseImContent(body);
        if (bean == null) return "";
        String content = bean.getContent();
        return content == null ? "" : content;
    }

    /**
     * Also parses body again. It returns 0 when parsing fails; otherwise it applies
     * Integer.parseInt to the times text, which throws NumberFormatException if that text isn't a
     * decimal integer.
     */
    public int getVoiceTime() {
        ImMessage bean = ImMessageUtils.parseImContent(body);
        if (bean != null) {
            return Integer.parseInt(bean.getTimes());
        } else {
            return 0;
        }
    }

    /**
     * True only when the sender equals SELF ignoring case; any other sender, including null,
     * counts as incoming.
     */
    public boolean isOutgoing() {
        return SELF.equalsIgnoreCase(from);
    }

    public long getDate() {
        return date;
    }

    public String getFullFrom() {
        return fullFrom;
    }

    public int getId() {
        return id;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    /**
     * Returns the stored array itself, so writing into it changes this message.
     */
    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getVoiceIsPlay() {
        return voiceIsPlay;
    }

    public void setVoiceIsPlay(int voiceIsPlay) {
        this.voiceIsPlay = voiceIsPlay;
    }

    public String getGlobalMsgId() {
        return globalMsgId;
    }

    public void setGlobalMsgId(String globalMsgId) {
        this.globalMsgId = globalMsgId;
    }

    public int getBjxhState() {
        return bjxhState;
    }

    public void setBjxhState(int bjxhState) {
        this.bjxhState = bjxhState;
    }

    /**
     * opath and tpath map to their own columns and stay null until set or read from a row.
     */
    public String getOPath() {
        return opath;
    }

    public void setOPath(String opath) {
        this.opath = opath;
    }

    public String getTPath() {
        return tpath;
    }

    public void setTPath(String tpath) {
        this.tpath = tpath;
    }

    /**
     * callTime is written under CALL_TIME by getContentValues and read back as a long by the
     * Cursor constructor.
     */
    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public int getCallCode() {
        return callCode;
    }

    public void setCallCode(int callCode) {
        this.callCode = callCode;
    }
}
