/*
 * Content of a follow-up application message. It adds to the inherited patient id, name and avatar
 * a numeric szId, an imid, the organisation and its short name, the apply time, a refusal text and
 * a list of tag strings. All values pass through unchecked.
 */
package com.zenvator.doctor.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访申请消息内容
 */
public class ConsultMsgContent extends PatientMsgContent {
	private long szId;
	private String imid;
	private String orgId;
	private String orgShortName;
	private String applyTime;
	private String refuse;
	/**
	 * Starts as an empty list, so getTagList never returns null, even before any tag has been
	 * added.
	 */
	private List<String> tagList = new ArrayList<>();

	public long getSzId() {
		return szId;
	}

	public void setSzId(long szId) {
		this.szId = szId;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgShortName() {
		return orgShortName;
	}

	public void setOrgShortName(String orgShortName) {
		this.orgShortName = orgShortName;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getRefuse() {
		return refuse;
	}

	public void setRefuse(String refuse) {
		this.refuse = refuse;
	}

	/**
	 * Returns the live list, not a copy, so changes a caller makes to it also change this
	 * message's tags.
	 */
	public List<String> getTagList() {
		return tagList;
	}

	/**
	 * Appends without checking, so duplicate and null tags are kept in the order they were added.
	 */
	public void addTag(String tag) {
		tagList.add(tag);
	}
}
