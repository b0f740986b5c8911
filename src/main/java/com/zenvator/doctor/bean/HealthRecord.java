/*
 * Holds one health record's details, an attached file's type and name, approval data and a list of
 * PhotoItem images, all read and written through plain accessors. It is Serializable so it can be
 * passed whole, and toString renders every field for logs.
 */
package com.zenvator.doctor.bean;

import com.zenvator.photopicker.PhotoItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 病历信息
 */
public class HealthRecord implements Serializable {
	/**
	 * Fixed stream version; change it and records serialized earlier no longer deserialize.
	 */
	private static final long serialVersionUID = -8333536615739117052L;
	/**
	 * 记录id
	 */
	private String id;

	/**
	 * 检查时间
	 */
	private String checkTime;
	/**
	 * 医院名称
	 */
	private String hospitalName;
	/**
	 * 科室名称
	 */
	private String roomName;

	/**
	 * 内容描述
	 */
	private String descripiton;

	/**
	 * 报告数
	 */
    private String reportCount;

	/**
	 * 标题
	 */
    private String healthRecordName;

	/**
	 * 病历类型
	 */
    private int recorderType;

	/**
	 * 文件类型
	 */
	private String type;
	/**
	 * 文件名称
	 */
	private String fileName;

	/**
	 * 认证ID
	 */
	private int approvaId;

	/**
	 * 认证内容
	 */
	private String approvaContent;

	/**
	 * 图片集合
	 */
	private ArrayList<PhotoItem> picList;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getDescripiton() {
		return descripiton;
	}

	public void setDescripiton(String descripiton) {
		this.descripiton = descripiton;
	}

	/**
	 * The count is kept as text; callers must parse it before doing arithmetic.
	 */
	public String getReportCount() {
		return reportCount;
	}

	public void setReportCount(String reportCount) {
		this.reportCount = reportCount;
	}

	public String getHealthRecordName() {
		return healthRecordName;
	}

	public void setHealthRecordName(String healthRecordName) {
		this.healthRecordName = healthRecordName;
	}

	/**
	 * An int, so an unset record type reads as 0 rather than null.
	 */
	public int getRecorderType() {
		return recorderType;
	}

	public void setRecorderType(int recorderType) {
		this.recorderType = recorderType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Also an int defaulting to 0, whereas DoctorApproval keeps its approvaId as a String, so
	 * moving values between them needs conversion.
	 */
	public int getApprovaId() {
		return approvaId;
	}

	public void setApprovaId(int approvaId) {
		this.approvaId = approvaId;
	}

	public String getApprovaContent() {
		return approvaContent;
	}

	public void setApprovaContent(String approvaContent) {
		this.approvaContent = approvaContent;
	}


	/**
	 * Returns the stored list itself; serializing a record whose list holds images succeeds only
	 * if PhotoItem is Serializable.
	 */
	public ArrayList<PhotoItem> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<PhotoItem> picList) {
		this.picList = picList;
	}

	@Override
	public String toString() {
		// Labelled HealthRecordBean; approvaId is printed inside quotes though it is an int, and
		// picList uses ArrayList.toString, which calls each PhotoItem's toString.
		return "HealthRecordBean{" +
				"id='" + id + '\'' +
				", checkTime='" + checkTime + '\'' +
				", hospitalName='" + hospitalName + '\'' +
				", roomName='" + roomName + '\'' +
				", descripiton='" + descripiton + '\'' +
				", reportCount='" + reportCount + '\'' +
				", healthRecordName='" + healthRecordName + '\'' +
				", recorderType=" + recorderType +
				", type='" + type + '\'' +
				", fileName='" + fileName + '\'' +
				", approvaId='" + approvaId + '\'' +
				", approvaContent='" + approvaContent + '\'' +
				", picList=" + picList +
				'}';
	}
}
