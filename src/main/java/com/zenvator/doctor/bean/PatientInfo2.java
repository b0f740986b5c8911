/*
 * Serializable detail record for one patient. It holds ids, name, avatar, IM id, attention flag,
 * three rating counts, remark, relation, group name, age, sex and a list of nested PatientTag
 * entries. The attention and groupName fields have setters but no getters here. Tags are only ever
 * added one at a time.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 患者详情
 */
public class PatientInfo2 implements Serializable {
	private String patientId;
	private String patientName;
	private String avatar;
	/**
	 * Upper-case field, so the accessors are getIMID and setIMID.
	 */
	private String IMID;
	/**
	 * Write-only within this class: setAttention has no matching getter.
	 */
	private String attention;
	private String moderate;
	private String negative;
	private String positive;
	private String remark;
	private String relation;
	/**
	 * groupName can be set but not read back through this class.
	 */
	private String groupName;
	private String age;
	private String sex;
	/**
	 * Starts empty, so getTagList never returns null.
	 */
	private List<PatientTag> tagList = new ArrayList<>();

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIMID() {
		return IMID;
	}

	public void setIMID(String IMID) {
		this.IMID = IMID;
	}

	public void setAttention(String attention) {
		this.attention = attention;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Returns the live list, so a caller that edits it changes this patient's tags directly.
	 */
	public List<PatientTag> getTagList() {
		return tagList;
	}

	/**
	 * Appends as given; duplicate and null tags are both kept.
	 */
	public void addTag(PatientTag tag) {
		tagList.add(tag);
	}

	/**
	 * 患者标签
	 */
	public static class PatientTag implements Serializable {
		/**
		 * The tag id can only be written; PatientTag exposes a getter for the name alone.
		 */
		private int tagId;
		private String tagName;

		public void setTagId(int tagId) {
			this.tagId = tagId;
		}

		public String getTagName() {
			return tagName;
		}

		public void setTagName(String tagName) {
			this.tagName = tagName;
		}
	}
}
