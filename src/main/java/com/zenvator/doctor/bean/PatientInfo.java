/*
 * Serializable list entry for one patient: id, name, avatar, relation type, attention flag and
 * remark, all text with plain accessors.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 患者信息
 */
public class PatientInfo implements Serializable {
	/**
	 * Spelled with a lowercase i, unlike patientId in the other beans, so the accessors are
	 * getPatientid and setPatientid, and name-based mapping must use this exact spelling.
	 */
	private String patientid;
	private String patientName;
	private String avatar;
	private String relationType;
	/**
	 * The attention flag is text, not a boolean, so callers compare string values.
	 */
	private String attention;
	private String remark;

	public String getPatientid() {
		return patientid;
	}

	public void setPatientid(String patientid) {
		this.patientid = patientid;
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

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
