/*
 * Carries one approval entry, its content and ID, together with a doctor's name and ID as
 * Serializable String fields with plain accessors and a toString for logs.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 机构认证信息
 */
public class DoctorApproval implements Serializable {
	/**
	 * Fixed stream version; changing it makes instances serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3719224462162608447L;

	/**
	 * 认证内容
	 */
	private String approvaContent;
	/**
	 * 认证ID
	 */
	private String approvaId;
	/**
	 * 医生姓名
	 */
	private String doctorName;
	/**
	 * 医生ID
	 */
	private String doctorId;

	public String getApprovaContent() {
		return approvaContent;
	}

	public void setApprovaContent(String approvaContent) {
		this.approvaContent = approvaContent;
	}

	public String getApprovaId() {
		return approvaId;
	}

	public void setApprovaId(String approvaId) {
		this.approvaId = approvaId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	@Override
	public String toString() {
		// Output is labelled PatientNoteBean, so search logs for that text; unset fields show as
		// null.
		return "PatientNoteBean{" +
				"approvaContent='" + approvaContent + '\'' +
				", approvaId='" + approvaId + '\'' +
				", doctorName='" + doctorName + '\'' +
				", doctorId='" + doctorId + '\'' +
				'}';
	}
}
