/*
 * Describes one income entry: when it was created, the amount gained, settlement and service
 * details with their display names, payment type, a detail flag, a package ID, and how the
 * patient's payment splits between doctor and institution by amount and ratio. Every value,
 * numbers included, is held as a String and passed through unchanged by plain accessors, so
 * parsing and arithmetic fall to callers.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**收益记录
 *
 */
public class IncomeRecord implements Serializable {
	/**
	 * Fixed stream version for Java serialization; altering it breaks reading entries serialized
	 * before.
	 */
	private static final long serialVersionUID = -242549805442656132L;
	/**
	 * id
	 */
	private String id;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 所得金额
	 */
	private String totalView;
	/**
	 * 结算状态
	 */
	private String balanceStatus;
	/**
	 * 结算状态 text
	 */
	private String balanceStatusName;
    /**
     * 服务类型
     */
	private String serviceType;
	/**
	 * 服务类型 text
	 */
	private String serviceTypeName;
	/**
	 * 咨询类型或套餐名称
	 */
	private String serviceName;
	/**
	 * 付款类型
	 */
	private String payName;
	/**
	 * 是否有详情
	 */
	private String isDetail;
	/**
	 * 套餐id
	 */
	private String packageid;
	/**
	 * 患者支付价格
	 */
	private String paidAmount;
	/**
	 * 医生提成金额
	 */
	private String extract_amount;
	/**
	 * 医生提成比率
	 */
	private String extract_ratio;
	/**
	 * 机构提成金额
	 */
	private String org_extract_amount;
	/**
	 * 机构提成比率
	 */
	private String org_extract_ratio;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	/**
	 * Declared after its accessors, which Java allows; unlike the other fields it has no doc
	 * comment, and it starts null.
	 */
	private String bizType;

	public String getTotalView() {
		return totalView;
	}

	public void setTotalView(String totalView) {
		this.totalView = totalView;
	}

	public String getBalanceStatus() {
		return balanceStatus;
	}

	public void setBalanceStatus(String balanceStatus) {
		this.balanceStatus = balanceStatus;
	}

	public String getBalanceStatusName() {
		return balanceStatusName;
	}

	public void setBalanceStatusName(String balanceStatusName) {
		this.balanceStatusName = balanceStatusName;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getServiceTypeName() {
		return serviceTypeName;
	}

	public void setServiceTypeName(String serviceTypeName) {
		this.serviceTypeName = serviceTypeName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	/**
	 * A String rather than a boolean, so callers compare its text to tell whether a detail view
	 * exists.
	 */
	public String getIsDetail() {
		return isDetail;
	}

	public void setIsDetail(String isDetail) {
		this.isDetail = isDetail;
	}

	public String getPackageid() {
		return packageid;
	}

	public void setPackageid(String packageid) {
		this.packageid = packageid;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}

	/**
	 * Accessor names use camel case while the field is extract_amount, so getter-based
	 * introspection sees extractAmount but field-based reflection sees extract_amount.
	 */
	public String getExtractAmount() {
		return extract_amount;
	}

	public void setExtractAmount(String extract_amount) {
		this.extract_amount = extract_amount;
	}

	/**
	 * The ratio is stored as given; nothing here checks that it agrees with extract_amount and
	 * paidAmount.
	 */
	public String getExtractRatio() {
		return extract_ratio;
	}

	public void setExtractRatio(String extract_ratio) {
		this.extract_ratio = extract_ratio;
	}

	/**
	 * Same naming split as the doctor's fields: org_extract_amount sits behind
	 * getOrgExtractAmount.
	 */
	public String getOrgExtractAmount() {
		return org_extract_amount;
	}

	public void setOrgExtractAmount(String org_extract_amount) {
		this.org_extract_amount = org_extract_amount;
	}

	public String getOrgExtractRatio() {
		return org_extract_ratio;
	}

	public void setOrgExtractRatio(String org_extract_ratio) {
		this.org_extract_ratio = org_extract_ratio;
	}
}
