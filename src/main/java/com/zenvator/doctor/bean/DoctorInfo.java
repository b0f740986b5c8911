/*
 * Gathers one doctor's profile, certificates, location, ratings, per-service statuses and schedule
 * into a single Serializable object that is filled and read only through setters and getters. Most
 * String fields start as an empty string, so their getters return "" until set, while docExports
 * and every field from the praise values down start null. The nested SingleService type holds one
 * entry of the service list, and the map and list are kept by reference rather than copied.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 医生对象
 */
public class DoctorInfo implements Serializable {
	/**
	 * Fixed stream version; changing it makes previously serialized DoctorInfo objects fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -2557958787981500198L;
	/**
	 * Initialized to "" so callers reading an unset field get an empty string rather than null;
	 * the same holds for every field from here through isValid except docExports.
	 */
	private String id = "";
	private String codeid = "";
	private String userCode = "";
	private String imid = "";
	private String docName = "";
	private String sex = "";
	private String docHospital = "";
	private String docHospitalid = "";
	private String cerType = "";
	private String cerCode = "";
	private String docRoomName = "";
	private String docRoomid = "";
	private String docTitle = "";
	private String docTitleId = "";
	private String docDescription = "";
	/**
	 * Unlike its neighbours this field has no initializer, so getDocExports returns null until
	 * setDocExports runs.
	 */
	private String docExports ;
	private String docAccount = "";
	private String createBy = "";
	private String createTime = "";
	private String docEmail = "";
	private String birthday = "";
	private String avatar = "";

	private String qualificationCertificate = "";
	private String province = "";
	private String city = "";
	private String countries = "";
	private String isValid = "";

	/**
	 * This field and every one below start null; the praise values are kept as text, so any
	 * counting or comparing needs parsing by the caller.
	 */
	private String goodPraise;
	private String normalPraise;
	private String badPraise;
	private String relationType;
	private String friendId;
	private String qualificationCode;
	private String attention;

	/**
	 * 图文状态
	 */
	private String hzStatus;
	/**
	 * 电话状态
	 */
	private String szStatus;
	/**
	 * 视频状态
	 */
	private String lyStatus;
	/**
	 * 专治状态
	 */
	private String zzStatus;
	/**
	 * 门诊状态
	 */
	private String mzStatus;

	/**
	 * 单项服务列表
	 */
 	private List<SingleService> singleServiceList;

	/**
	 * 医生排班数据
	 */
	private String consultCalendar;

	/**
	 * 医生咨询类型
	 */

	private Map<String,Character> departMap;

	/**
	 * The schedule is stored as one String; this class neither parses nor checks its format.
	 */
	public String getConsultCalendar() {
		return consultCalendar;
	}

	public void setConsultCalendar(String consultCalendar) {
		this.consultCalendar = consultCalendar;
	}

	/**
	 * Returns the stored map itself, so a caller that changes it changes this object's state; null
	 * until setDepartMap is called.
	 */
	public Map<String, Character> getDepartMap() {
		return departMap;
	}

	/**
	 * Keeps the caller's map by reference, with no copy and no null check.
	 */
	public void setDepartMap(Map<String, Character> departMap) {
		this.departMap = departMap;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCodeid() {
		return codeid;
	}

	public void setCodeid(String codeid) {
		this.codeid = codeid;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDocHospital() {
		return docHospital;
	}

	public void setDocHospital(String docHospital) {
		this.docHospital = docHospital;
	}

	public String getDocHospitalid() {
		return docHospitalid;
	}

	public void setDocHospitalid(String docHospitalid) {
		this.docHospitalid = docHospitalid;
	}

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

	public String getDocRoomName() {
		return docRoomName;
	}

	public void setDocRoomName(String docRoomName) {
		this.docRoomName = docRoomName;
	}

	public String getDocRoomid() {
		return docRoomid;
	}

	public void setDocRoomid(String docRoomid) {
		this.docRoomid = docRoomid;
	}

	public String getDocTitle() {
		return docTitle;
	}

	public void setDocTitle(String docTitle) {
		this.docTitle = docTitle;
	}

	public String getDocTitleId() {
		return docTitleId;
	}

	public void setDocTitleId(String docTitleId) {
		this.docTitleId = docTitleId;
	}

	public String getDocDescription() {
		return docDescription;
	}

	public void setDocDescription(String docDescription) {
		this.docDescription = docDescription;
	}

	public String getDocExports() {
		return docExports;
	}

	public void setDocExports(String docExports) {
		this.docExports = docExports;
	}

	public String getDocAccount() {
		return docAccount;
	}

	public void setDocAccount(String docAccount) {
		this.docAccount = docAccount;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDocEmail() {
		return docEmail;
	}

	public void setDocEmail(String docEmail) {
		this.docEmail = docEmail;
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

	public String getQualificationCertificate() {
		return qualificationCertificate;
	}

	public void setQualificationCertificate(String qualificationCertificate) {
		this.qualificationCertificate = qualificationCertificate;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountries() {
		return countries;
	}

	public void setCountries(String countries) {
		this.countries = countries;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getGoodPraise() {
		return goodPraise;
	}

	public void setGoodPraise(String goodPraise) {
		this.goodPraise = goodPraise;
	}

	public String getNormalPraise() {
		return normalPraise;
	}

	public void setNormalPraise(String normalPraise) {
		this.normalPraise = normalPraise;
	}

	public String getBadPraise() {
		return badPraise;
	}

	public void setBadPraise(String badPraise) {
		this.badPraise = badPraise;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getQualificationCode() {
		return qualificationCode;
	}

	public void setQualificationCode(String qualificationCode) {
		this.qualificationCode = qualificationCode;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	/**
	 * szStatus and the other four status fields are free-form Strings; no set of allowed values is
	 * enforced here.
	 */
	public String getSzStatus() {
		return szStatus;
	}

	public void setSzStatus(String szStatus) {
		this.szStatus = szStatus;
	}

	public String getLyStatus() {
		return lyStatus;
	}

	public void setLyStatus(String lyStatus) {
		this.lyStatus = lyStatus;
	}

	public String getZzStatus() {
		return zzStatus;
	}

	public void setZzStatus(String zzStatus) {
		this.zzStatus = zzStatus;
	}

	public String getHzStatus() {
		return hzStatus;
	}

	public void setHzStatus(String hzStatus) {
		this.hzStatus = hzStatus;
	}

	public String getMzStatus() {
		return mzStatus;
	}

	public void setMzStatus(String mzStatus) {
		this.mzStatus = mzStatus;
	}

	/**
	 * Returns the stored list reference, or null if never set; for Java serialization of this
	 * object to succeed, the list and each element in it must be Serializable.
	 */
	public List<SingleService> getSingleServiceList() {
		return singleServiceList;
	}

	/**
	 * Stores the given list without copying, so later changes the caller makes to it show through
	 * getSingleServiceList.
	 */
	public void setSingleServiceList(List<SingleService> singleServiceList) {
		this.singleServiceList = singleServiceList;
	}

	/**
	 * Static nested, so it holds no reference to a DoctorInfo and can be built on its own; it
	 * implements Serializable so lists of it serialize with the outer object.
	 */
	public static class SingleService implements Serializable{

		private static final long serialVersionUID = 6900925790449098533L;
		private int type; //服务类型
		private String status; //服务状态
		private String price;

		/**
		 * The only constructor takes the type, so there is no no-argument constructor; status and
		 * price stay null until their setters run.
		 */
		public SingleService(int type){
			this.type = type;
		}

		public int getType() {
			return type;
		}

		/**
		 * Lets the type change after construction; nothing ties it to the value first given.
		 */
		public void setType(int type) {
			this.type = type;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		/**
		 * Price is kept as text, so formatting and arithmetic are left to callers.
		 */
		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}


}
