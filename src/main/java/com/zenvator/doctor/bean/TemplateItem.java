/*
 * Serializable reply template: id, type, content and the id of the doctor who owns it, all text.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 回复模板
 */
public class TemplateItem implements Serializable {
	private String id;
	private String type;
	private String content;
	/**
	 * The owner is stored as a bare id; nothing here checks that it matches the signed-in doctor.
	 */
	private String doctorId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
}
