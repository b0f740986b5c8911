/*
 * Serializable row of a consultation history: end time, doctor name, suggestion and status, each
 * with a plain getter and setter.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 咨询记录
 */
public class ConsultRecord implements Serializable {
	/**
	 * Unlike the text times in the other beans, the end time is a long; this class enforces no
	 * unit or epoch.
	 */
	private long endTime;
	private String doctorName;
	private String suggestion;
	private String status;

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
