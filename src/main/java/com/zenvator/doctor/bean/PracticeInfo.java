/*
 * Bundles a doctor's certificate type and code with qualification and practice certificates and
 * their codes as six Serializable String fields read and written through plain accessors.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 医生执业信息
 *
 */
public class PracticeInfo implements Serializable {
	/**
	 * Fixed stream version; changing it breaks deserializing older instances.
	 */
	private static final long serialVersionUID = 8471227947144990986L;
	/**
	 * These fields start null, unlike DoctorInfo's same-named cerType, cerCode and
	 * qualificationCertificate, which start as empty strings.
	 */
	private String cerType;
	private String cerCode;
	private String qualificationCertificate;
	private String qualificationCode;
	private String practiceCertificate;
	private String practiceCode;

	public String getCerType() {
		return cerType;
	}

	public void setCerType(String cerType) {
		this.cerType = cerType;
	}

	public String getCerCode() {
		return cerCode;
	}

	public void setCerCode(String cerCode) {
		this.cerCode = cerCode;
	}

	public String getQualificationCertificate() {
		return qualificationCertificate;
	}

	public void setQualificationCertificate(String qualificationCertificate) {
		this.qualificationCertificate = qualificationCertificate;
	}

	public String getQualificationCode() {
		return qualificationCode;
	}

	public void setQualificationCode(String qualificationCode) {
		this.qualificationCode = qualificationCode;
	}

	public String getPracticeCertificate() {
		return practiceCertificate;
	}

	public void setPracticeCertificate(String practiceCertificate) {
		this.practiceCertificate = practiceCertificate;
	}

	public String getPracticeCode() {
		return practiceCode;
	}

	public void setPracticeCode(String practiceCode) {
		this.practiceCode = practiceCode;
	}

	@Override
	public String toString() {
		// Labelled OwnPracticeInfoBean in output, so search logs for that text; unset fields print
		// as null.
		return "OwnPracticeInfoBean{" +
				"cerType='" + cerType + '\'' +
				", cerCode='" + cerCode + '\'' +
				", qualificationCertificate='" + qualificationCertificate + '\'' +
				", qualificationCode='" + qualificationCode + '\'' +
				", practiceCertificate='" + practiceCertificate + '\'' +
				", practiceCode='" + practiceCode + '\'' +
				'}';
	}
}
