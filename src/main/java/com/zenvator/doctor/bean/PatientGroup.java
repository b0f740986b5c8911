/*
 * Serializable patient group: an int tagId, a name and a member count.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 患者分组
 */
public class PatientGroup implements Serializable {
	private int tagId;
	private String tagName;
	/**
	 * The count defaults to 0 and is only set from outside; nothing here recomputes it from actual
	 * members.
	 */
	private int number;

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
