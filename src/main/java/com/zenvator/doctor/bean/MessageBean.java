/*
 * Summary row for one message type on the home screen: type, creation time, description and id,
 * all as text. Unlike the other beans it does not implement Serializable, so it cannot be put into
 * a Bundle or Intent as Serializable.
 */
package com.zenvator.doctor.bean;

/**
 * 首页消息类型的摘要行
 */
public class MessageBean {
	/**
	 * The type is text here, while MsgBean keeps msgBiztype as an int, so callers comparing the
	 * two must convert.
	 */
	private String msgBiztype;
	private String createTime;
	private String msgDesc;
	private String msgId;

	public String getMsgBiztype() {
		return msgBiztype;
	}

	public void setMsgBiztype(String msgBiztype) {
		this.msgBiztype = msgBiztype;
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

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
