/*
 * Serializable content of a referral message. It names a doctor by id, name and avatar, and a
 * patient by id and name. It does not extend PatientMsgContent, so it cannot be passed where that
 * type is expected, even though it holds similar patient fields.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 转诊消息内容
 */
public class DoctorMsgContent implements Serializable {
	/**
	 * The single avatar field sits beside both the doctor and the patient fields, and this class
	 * does not tie it to either one.
	 */
	private String avatar;
	private String doctorId;
	private String doctorName;
	private String patientId;
	private String patientName;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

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
}
