/*
 * Locally stored message left by a patient, persisted through LitePal because it extends
 * DataSupport. It holds the message id, the owning user, the patient's identity, the content and
 * time, a reply and its time, full and thumbnail pictures and an expiry flag. Fields are set one
 * by one; nothing here checks that a reply time exists only when a reply does.
 */
package com.zenvator.doctor.bean.db;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * 留言
 */
public class LyBean extends DataSupport implements Serializable {
	/**
	 * lyId is a field of its own, separate from any id LitePal assigns when the row is saved, so a
	 * lookup by lyId needs an explicit condition.
	 */
	private long lyId;
	/**
	 * userId marks which local account a stored row belongs to, letting rows from different
	 * accounts share one table.
	 */
	private String userId;
	private String patientId;
	private String patientName;
	private String avatar;
	private String content;
	private String replyContent;
	private String replyTime;
	private String leaveTime;
	/**
	 * The full picture and its thumbnail are separate fields; setting one leaves the other
	 * unchanged.
	 */
	private String leavePicture;
	private String thumbnailPicture;
	/**
	 * Defaults to false, so a stored row counts as not expired until setExpire(true) is called.
	 */
	private boolean expire;

	public long getLyId() {
		return lyId;
	}

	public void setLyId(long lyId) {
		this.lyId = lyId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	public String getLeavePicture() {
		return leavePicture;
	}

	public void setLeavePicture(String leavePicture) {
		this.leavePicture = leavePicture;
	}

	public String getThumbnailPicture() {
		return thumbnailPicture;
	}

	public void setThumbnailPicture(String thumbnailPicture) {
		this.thumbnailPicture = thumbnailPicture;
	}

	public boolean isExpire() {
		return expire;
	}

	public void setExpire(boolean expire) {
		this.expire = expire;
	}
}
