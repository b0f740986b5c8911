/*
 * Serializable record of one follow-up consultation between a patient and a doctor, with every
 * value, including times, counts and ratings, held as text. Only id and patientId have getters
 * here; every other field is write-only within this class. Any read of those values must go
 * through some means outside it, such as a field-based serializer.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 随访咨询
 */
public class ConsultFollowUpBean implements Serializable {
	private String id;
	private String patientId;
	private String patName;
	private String renames;
	/**
	 * Counts are stored as text, so no parsing happens here; a caller converting commentCount or
	 * total must handle null or non-numeric values itself.
	 */
	private String commentCount;
	private String docname;
	/**
	 * startTime and endTime are plain strings with no format enforced by this class.
	 */
	private String endTime;
	private String doctorId;
	private String orderId;
	private String suggestion;
	private String patientEva;
	private String doctorEva;
	private String startTime;
	private String total;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public void setPatName(String patName) {
		this.patName = patName;
	}

	public void setRenames(String renames) {
		this.renames = renames;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public void setDocname(String docname) {
		this.docname = docname;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public void setPatientEva(String patientEva) {
		this.patientEva = patientEva;
	}

	public void setDoctorEva(String doctorEva) {
		this.doctorEva = doctorEva;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
