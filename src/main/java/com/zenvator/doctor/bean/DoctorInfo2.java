/*
 * Serializable profile of the signed-in doctor. It holds identity, avatar, location, hospital,
 * department, titles, contact, description and three rating counts, all as text. Most fields come
 * in id/name pairs, such as cityId and cityName or hospitalId and hospitalName. Each half is set
 * on its own and nothing here keeps a pair consistent, so whoever changes one must also update the
 * other. The age, binaryPicture and cityName fields have setters but no getters in this class.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 医生本人资料
 */
public class DoctorInfo2 implements Serializable {
	private String doctorId;
	private String doctorName;
	private String sex;
	/**
	 * Age is text alongside a separate birthday; neither is derived from the other here.
	 */
	private String age;
	private String birthday;
	private String avatar;
	/**
	 * originalAvatar is stored independently of avatar, so replacing one leaves the other
	 * unchanged.
	 */
	private String originalAvatar;
	/**
	 * Write-only within this class: set through setBinaryPicture, with no getter.
	 */
	private String binaryPicture;
	private String provinceId;
	private String cityId;
	/**
	 * Only cityId can be read back here; cityName has a setter and no getter.
	 */
	private String cityName;
	private String hospitalId;
	private String hospitalName;
	private String roomId;
	private String roomName;
	/**
	 * The title fields pair a code with its display name, doctorTitle with doctorTitleName and
	 * teacherTitle with teacherTitleName.
	 */
	private String doctorTitle;
	private String doctorTitleName;
	private String teacherTitle;
	private String teacherTitleName;
	private String doctorEmail;
	private String doctorDescription;
	private String doctorExports;
	/**
	 * The moderate, negative and positive ratings are text, so sorting or adding them needs
	 * parsing and handling of null.
	 */
	private String moderate;
	private String negative;
	private String positive;
	private String status;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * No getter matches this setter, so an age stored here is not readable through this class.
	 */
	public void setAge(String age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getOriginalAvatar() {
		return originalAvatar;
	}

	public void setOriginalAvatar(String originalAvatar) {
		this.originalAvatar = originalAvatar;
	}

	/**
	 * Accepts any text, including very long values, with no size check.
	 */
	public void setBinaryPicture(String binaryPicture) {
		this.binaryPicture = binaryPicture;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	/**
	 * Setting cityName does not change cityId, and the reverse is also true.
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getDoctorTitle() {
		return doctorTitle;
	}

	public void setDoctorTitle(String doctorTitle) {
		this.doctorTitle = doctorTitle;
	}

	public String getDoctorTitleName() {
		return doctorTitleName;
	}

	public void setDoctorTitleName(String doctorTitleName) {
		this.doctorTitleName = doctorTitleName;
	}

	public String getTeacherTitle() {
		return teacherTitle;
	}

	public void setTeacherTitle(String teacherTitle) {
		this.teacherTitle = teacherTitle;
	}

	public String getTeacherTitleName() {
		return teacherTitleName;
	}

	public void setTeacherTitleName(String teacherTitleName) {
		this.teacherTitleName = teacherTitleName;
	}

	public String getDoctorEmail() {
		return doctorEmail;
	}

	public void setDoctorEmail(String doctorEmail) {
		this.doctorEmail = doctorEmail;
	}

	public String getDoctorDescription() {
		return doctorDescription;
	}

	public void setDoctorDescription(String doctorDescription) {
		this.doctorDescription = doctorDescription;
	}

	public String getDoctorExports() {
		return doctorExports;
	}

	public void setDoctorExports(String doctorExports) {
		this.doctorExports = doctorExports;
	}

	public String getModerate() {
		return moderate;
	}

	public void setModerate(String moderate) {
		this.moderate = moderate;
	}

	public String getNegative() {
		return negative;
	}

	public void setNegative(String negative) {
		this.negative = negative;
	}

	public String getPositive() {
		return positive;
	}

	public void setPositive(String positive) {
		this.positive = positive;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
