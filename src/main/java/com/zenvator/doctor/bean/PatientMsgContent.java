/*
 * Serializable patient identity carried inside a message: id, name and avatar with plain
 * accessors. ConsultMsgContent extends it, so those three fields are shared by follow-up
 * application messages.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 消息中的患者信息
 */
public class PatientMsgContent implements Serializable {
	private String patientId;
	private String patientName;
	private String avatar;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
