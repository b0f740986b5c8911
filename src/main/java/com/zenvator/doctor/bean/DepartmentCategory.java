/*
 * Pairs a first-level and a second-level department, each by ID and name, in one Serializable
 * holder whose four String fields start null and change only through their setters.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * Defines no equals, hashCode or toString, so two holders with equal fields are still distinct
 * objects and print as default Object text.
 */
public class DepartmentCategory implements Serializable {
	private static final long serialVersionUID = -3793492928406513772L;
	/**
	 * 一级科室ID
	 */
	private String oneLevelId;

	/**
	 * 一级科室名称
	 */
	private String oneLevelName;

	/**
	 * 二级科室ID
	 */
	private String secLevelId;

	/**
	 * 二级科室名称
	 */
	private String secLevelName;

	public String getSecLevelName() {
		return secLevelName;
	}

	public void setSecLevelName(String secLevelName) {
		this.secLevelName = secLevelName;
	}

	public String getOneLevelName() {
		return oneLevelName;
	}

	public void setOneLevelName(String oneLevelName) {
		this.oneLevelName = oneLevelName;
	}

	public String getOneLevelId() {
		return oneLevelId;
	}

	public void setOneLevelId(String oneLevelId) {
		this.oneLevelId = oneLevelId;
	}

	public String getSecLevelId() {
		return secLevelId;
	}

	public void setSecLevelId(String secLevelId) {
		this.secLevelId = secLevelId;
	}
}
