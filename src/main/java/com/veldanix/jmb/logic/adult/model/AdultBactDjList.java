/*
 * Holds one record that AdultVaccineParser reads with Gson for request type 1172, inside an
 * AdultModelBaseInfo wrapper. Gson matches JSON keys to these field names, so renaming a field
 * stops it from being filled and leaves it null. Every value, dates, status codes and sortNum
 * included, is kept as a String. The class does no parsing or checking, so callers convert values
 * as needed.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

public class AdultBactDjList implements Serializable {

	/**
	 * A fixed UID keeps serialized instances readable after fields are added or removed, and
	 * fields missing from an older stream come back null. Changing this value makes all earlier
	 * serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String stationDesc;
	private String payStatusDesc;
	/**
	 * payStatus and payStatusDesc are separate keys, and nothing here keeps them consistent.
	 */
	private String payStatus;
	private String payLastTime;
	private String registerId;
	private String childCode;

	private String adultName;
	private String createTime;
	private String adultCid;
	private String stationName;
	private String stationCode;
	private String bactId;
	private String bactName;
	private String phone;
	private String flag;
	/**
	 * The bespeak dates are stored exactly as received, with no format checked or enforced here.
	 */
	private String bespeakEndDate;
	/**
	 * Gson reads a JSON number under sortNum as its text. Compared as Strings, "10" orders before
	 * "9".
	 */
	private String sortNum;
	private String canBespeakStartDate;
	private String canBespeakEndDate;
	private String priceId;
	private String remindMsg;
	/**
	 * isRandom is a String, not a boolean, so a JSON true or false arrives as the text "true" or
	 * "false".
	 */
	private String isRandom;

	public String getStationDesc() {
		return stationDesc;
	}

	public void setStationDesc(String stationDesc) {
		this.stationDesc = stationDesc;
	}

	public String getPayStatusDesc() {
		return payStatusDesc;
	}

	public void setPayStatusDesc(String payStatusDesc) {
		this.payStatusDesc = payStatusDesc;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getPayLastTime() {
		return payLastTime;
	}

	public void setPayLastTime(String payLastTime) {
		this.payLastTime = payLastTime;
	}

	public String getRegisterId() {
		return registerId;
	}

	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}

	public String getChildCode() {
		return childCode;
	}

	public void setChildCode(String childCode) {
		this.childCode = childCode;
	}

	public String getAdultName() {
		return adultName;
	}

	public void setAdultName(String adultName) {
		this.adultName = adultName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAdultCid() {
		return adultCid;
	}

	public void setAdultCid(String adultCid) {
		this.adultCid = adultCid;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getBactId() {
		return bactId;
	}

	public void setBactId(String bactId) {
		this.bactId = bactId;
	}

	public String getBactName() {
		return bactName;
	}

	public void setBactName(String bactName) {
		this.bactName = bactName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getBespeakEndDate() {
		return bespeakEndDate;
	}

	public void setBespeakEndDate(String bespeakEndDate) {
		this.bespeakEndDate = bespeakEndDate;
	}

	public String getSortNum() {
		return sortNum;
	}

	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}

	public String getCanBespeakStartDate() {
		return canBespeakStartDate;
	}

	public void setCanBespeakStartDate(String canBespeakStartDate) {
		this.canBespeakStartDate = canBespeakStartDate;
	}

	public String getCanBespeakEndDate() {
		return canBespeakEndDate;
	}

	public void setCanBespeakEndDate(String canBespeakEndDate) {
		this.canBespeakEndDate = canBespeakEndDate;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getRemindMsg() {
		return remindMsg;
	}

	public void setRemindMsg(String remindMsg) {
		this.remindMsg = remindMsg;
	}
	
	public String getIsRandom() {
		return isRandom;
	}

	public void setIsRandom(String isRandom) {
		this.isRandom = isRandom;
	}

	/**
	 * Returns the constant above. Being static, it is not part of any instance's serialized state.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
