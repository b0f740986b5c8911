/*
 * Serializable professional title: a text titleId, a display titleName and an int type.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 职称
 */
public class DoctorTitle implements Serializable {
	private String titleId;
	private String titleName;
	/**
	 * Type is an int that defaults to 0 when unset, while the id is text.
	 */
	private int type;

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
