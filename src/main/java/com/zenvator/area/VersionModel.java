/*
 * Serializable holder for an app upgrade offer: its description, download address, importance
 * flag, version code and version name, all kept as text with plain accessors.
 */
package com.zenvator.area;

import java.io.Serializable;

/**
 * 版本升级信息
 */
public class VersionModel implements Serializable {
	private String description;
	private String downloadUrl;
	private String isImportant;
	/**
	 * Stored as text, so parse it before comparing versions; as strings, "10" sorts before "9".
	 */
	private String versionCode;
	private String versionName;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIsImportant() {
		return isImportant;
	}

	public void setIsImportant(String isImportant) {
		this.isImportant = isImportant;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
