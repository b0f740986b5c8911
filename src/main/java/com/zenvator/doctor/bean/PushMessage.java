/*
 * Serializable push notification as shown to the user: time, sender name and message text, all
 * plain strings.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMessage implements Serializable {
	private String time;
	private String name;
	private String message;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
