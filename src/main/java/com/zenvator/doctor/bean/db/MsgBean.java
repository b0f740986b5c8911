/*
 * Message kept in the local database through LitePal, as DataSupport shows. It holds the business
 * type and id, sender, times, title, code, the raw JSON content text, the target, a new-message
 * flag and a parsed content object. updateMsgContent edits one key inside the JSON text and writes
 * it back. msgContentObj is held separately and is never rebuilt from that text, so the two can
 * differ after an update.
 */
package com.zenvator.doctor.bean.db;

import android.text.TextUtils;
import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 本地保存的消息
 */
public class MsgBean extends DataSupport implements Serializable {
	/**
	 * An int here, while MessageBean keeps its type as text, so values crossing between the two
	 * must be converted.
	 */
	private int msgBiztype;
	private long bizId;
	private String msgId;
	private String userId;
	private String avatar;
	private String createBy;
	private String createName;
	private String createTime;
	private String msgDesc;
	private String msgTitle;
	private String msgCode;
	private String msgContent;
	private String orgId;
	private String msgIsoperat;
	private String sendTo;
	/**
	 * The field is named isNew, but its setter is setNew, which matters to any code that finds
	 * fields through setter names.
	 */
	private boolean isNew;
	/**
	 * Holds any Serializable object next to msgContent; this class never fills it from the JSON
	 * text.
	 */
	private Serializable msgContentObj;

	public int getMsgBiztype() {
		return msgBiztype;
	}

	public void setMsgBiztype(int msgBiztype) {
		this.msgBiztype = msgBiztype;
	}

	public long getBizId() {
		return bizId;
	}

	public void setBizId(long bizId) {
		this.bizId = bizId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMsgDesc() {
		return msgDesc;
	}

	public void setMsgDesc(String msgDesc) {
		this.msgDesc = msgDesc;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setMsgIsoperat(String msgIsoperat) {
		this.msgIsoperat = msgIsoperat;
	}

	public void setSendTo(String sendTo) {
		this.sendTo = sendTo;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public Serializable getMsgContentObj() {
		return msgContentObj;
	}

	public void setMsgContentObj(Serializable msgContentObj) {
		this.msgContentObj = msgContentObj;
	}

	/**
	 * Sets one key of the msgContent JSON text.
	 */
	public void updateMsgContent(String key, String value) {
		try {
			// Null or empty content starts a fresh object; for any other text, malformed JSON
			// makes the constructor throw JSONException.
			JSONObject content = TextUtils.isEmpty(msgContent) ? new JSONObject() : new JSONObject(msgContent);
			// Replaces any existing value for the key. On Android's org.json, a null value removes
			// the key. Example: content {"a":"1"} with key "b" and value "2" becomes
			// {"a":"1","b":"2"}, in an order org.json does not guarantee.
			content.put(key, value);
			// Only the text is rewritten; the stored row changes only after the caller saves this
			// object again.
			msgContent = content.toString();
		} catch (JSONException e) {
			// Rethrown unchecked, so callers are not forced to catch it and malformed stored
			// content ends the call with the JSON error as the cause.
			throw new IllegalArgumentException(e);
		}
	}
}
