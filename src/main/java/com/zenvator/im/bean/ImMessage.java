/*
 * Carries one IM message's fields as plain strings in a Serializable bean with no logic, so each
 * unset field reads as null. The setters store references as given, so callers share the strings
 * they pass in.
 */
package com.zenvator.im.bean;

import java.io.Serializable;

/**
 * IM消息内容
 */
public class ImMessage implements Serializable {
	private String imContent;
	/**
	 * id has only a setter, so it can be stored but not read back through this class.
	 */
	private String id;
	private String name;
	private String sender;
	private String receiver;
	private String contentType;
	private String content;
	/**
	 * The accessors for rType, cType, oUrl and tUrl keep the field's lower-case first letter, as
	 * in getrType and settUrl, so callers must use those exact names.
	 */
	private String rType;
	private String cType;
	private String oUrl;
	private String tUrl;
	private String times;
	private String sendTime;
	private String callid;
	/**
	 * adviceId, like id, has only a setter, so its value can be stored but not read back through
	 * this class.
	 */
	private String adviceId;
	/**
	 * info and imContent are fields separate from content; nothing here links them or derives one
	 * from another.
	 */
	private String info;

	public String getImContent() {
		return imContent;
	}

	public void setImContent(String imContent) {
		this.imContent = imContent;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getrType() {
		return rType;
	}

	public void setrType(String rType) {
		this.rType = rType;
	}

	public String getcType() {
		return cType;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}

	public String getoUrl() {
		return oUrl;
	}

	public void setoUrl(String oUrl) {
		this.oUrl = oUrl;
	}

	public String gettUrl() {
		return tUrl;
	}

	public void settUrl(String tUrl) {
		this.tUrl = tUrl;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getCallid() {
		return callid;
	}

	public void setCallid(String callid) {
		this.callid = callid;
	}

	public void setAdviceId(String adviceId) {
		this.adviceId = adviceId;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
