/*
 * Holds the state of one vaccine notice: the vaccine and bactId it concerns, whether it was
 * processed, its online-check and signature options, read and update times, the reminder text and
 * noticeId. All fields are plain values behind getters and setters, and the class is Serializable
 * as a whole.
 */
package com.veldanix.jmb.logic.vaccine.model;

import java.io.Serializable;

public class InformInfo implements Serializable {
	private String bactId;
	private String vaccineCode;
	private String vaccineName;
	private String productNo;
	/**
	 * The only primitive field, so it defaults to false and is never null, unlike the String flags
	 * below.
	 */
	private boolean hasProcessed;
	/**
	 * onLineCheck and isSignName are Strings, not booleans, so their yes/no meaning rests on the
	 * text callers compare against.
	 */
	private String onLineCheck;//是否选择在线登记
	private String isSignName;//是否可以输入签名
	private String readTime ;//已读时间
	private String vaccineRemind;//疫苗接种须知
	/**
	 * Stored and returned as received; nothing here encodes or decodes it.
	 */
	private String noticeId;//加密的noticeId
	private String updateTime;//通知单进度刷新时间

	
	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getVaccineRemind() {
		return vaccineRemind;
	}

	public void setVaccineRemind(String vaccineRemind) {
		this.vaccineRemind = vaccineRemind;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getOnLineCheck() {
		return onLineCheck;
	}

	public void setOnLineCheck(String onLineCheck) {
		this.onLineCheck = onLineCheck;
	}

	public String getIsSignName() {
		return isSignName;
	}

	public void setIsSignName(String isSignName) {
		this.isSignName = isSignName;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public String getBactId() {
		return bactId;
	}

	public void setBactId(String bactId) {
		this.bactId = bactId;
	}

	public String getVaccineCode() {
		return vaccineCode;
	}

	public void setVaccineCode(String vaccineCode) {
		this.vaccineCode = vaccineCode;
	}

	public String getVaccineName() {
		return vaccineName;
	}

	public void setVaccineName(String vaccineName) {
		this.vaccineName = vaccineName;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public boolean isHasProcessed() {
		return hasProcessed;
	}

	public void setHasProcessed(boolean hasProcessed) {
		this.hasProcessed = hasProcessed;
	}

}
