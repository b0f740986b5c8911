/*
 * Serializable pair of a disease id and its display name, both text, used for the doctor's areas
 * of expertise.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 擅长(疾病)
 */
public class IcdBean implements Serializable {
	private String icdId;
	private String icdName;

	public String getIcdId() {
		return icdId;
	}

	public void setIcdId(String icdId) {
		this.icdId = icdId;
	}

	public String getIcdName() {
		return icdName;
	}

	public void setIcdName(String icdName) {
		this.icdName = icdName;
	}
}
