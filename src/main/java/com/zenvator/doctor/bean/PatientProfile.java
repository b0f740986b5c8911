/*
 * Serializable medical profile of a patient. It holds personal data, identity document, contact,
 * four kinds of history and two sets of location fields, all as unchecked text. Accessor names
 * follow the field spellings exactly, for example getObstericalHistory and getPersionHsitory, so
 * callers and any name-based mapping must use those spellings. The province, city and area fields
 * have setters but no getters in this class.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 患者档案
 */
public class PatientProfile implements Serializable {
	private String patientName;
	private String sex;
	private String birthday;
	/**
	 * The marital status is text, not a boolean, so callers compare string values.
	 */
	private String ismarry;
	private String birthAddress;
	/**
	 * Height and weight are text with no unit or range enforced, so any conversion must handle
	 * null and non-numeric values.
	 */
	private String height;
	private String weight;
	private String identityType;
	/**
	 * The identity card number is stored independently of identityType; nothing checks that it
	 * matches the chosen type.
	 */
	private String identityCard;
	private String patEmail;
	private String obstericalHistory;
	private String familyHistory;
	private String pastHistory;
	private String persionHsitory;
	/**
	 * tcity, tprovince and tcountries form a separate group, with getters, apart from province,
	 * city and area below.
	 */
	private String tcity;
	private String tprovince;
	private String tcountries;
	private String address;
	/**
	 * province, city and area are write-only here; only address among the address fields has a
	 * getter.
	 */
	private String province;
	private String city;
	private String area;

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIsmarry() {
		return ismarry;
	}

	public void setIsmarry(String ismarry) {
		this.ismarry = ismarry;
	}

	public String getBirthAddress() {
		return birthAddress;
	}

	public void setBirthAddress(String birthAddress) {
		this.birthAddress = birthAddress;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getIdentityType() {
		return identityType;
	}

	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public String getPatEmail() {
		return patEmail;
	}

	public void setPatEmail(String patEmail) {
		this.patEmail = patEmail;
	}

	public String getObstericalHistory() {
		return obstericalHistory;
	}

	public void setObstericalHistory(String obstericalHistory) {
		this.obstericalHistory = obstericalHistory;
	}

	public String getFamilyHistory() {
		return familyHistory;
	}

	public void setFamilyHistory(String familyHistory) {
		this.familyHistory = familyHistory;
	}

	public String getPastHistory() {
		return pastHistory;
	}

	public void setPastHistory(String pastHistory) {
		this.pastHistory = pastHistory;
	}

	public String getPersionHsitory() {
		return persionHsitory;
	}

	public void setPersionHsitory(String persionHsitory) {
		this.persionHsitory = persionHsitory;
	}

	public String getTcity() {
		return tcity;
	}

	public void setTcity(String tcity) {
		this.tcity = tcity;
	}

	public String getTprovince() {
		return tprovince;
	}

	public void setTprovince(String tprovince) {
		this.tprovince = tprovince;
	}

	public String getTcountries() {
		return tcountries;
	}

	public void setTcountries(String tcountries) {
		this.tcountries = tcountries;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
