/*
 * Holds plain string values plus one nested XgChangeHistoryInfo, read and written through paired
 * getters and setters. No method validates, converts or combines anything. Each setter stores its
 * argument as given, and the matching getter returns that same reference. A field stays null until
 * its setter runs. The nested history object is itself Serializable, so the whole object graph can
 * go through Java serialization together. What any value means, including the yes/no-looking ones,
 * is left to whoever reads it.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure.
 * Adding, removing or retyping a field changes that id, and bytes written before such a change
 * then fail to deserialize with InvalidClassException.
 */
public class CheckUserHasXGInfo implements Serializable {

	/**
	 * Every field is a String, including ones named like flags such as canDelete, isShow and
	 * showBespeakIcon. A check on them has to compare text, and a null field is a separate case
	 * from any flag value.
	 */
	private String type;
	private String showMsg;
	private String showMsgType;
	private String name;
	private String cid;
	private String cardTypeText;
	private String qrCodeValue;
	private String qrCode;
	private String bactId;
	private String childCode;
	private String infoUrl;
	private String personType;
	private String jmFchildno;
	private String canDelete;
	private String editUrl;
	private String showNextShot;
	private String isShow;
	private String deleteShowMsg;
	private String showBespeakIcon;
	private String status;
	private String statusType;

	/**
	 * The same rule holds here. vaccineCount, for example, is text, so a caller that needs a
	 * number must parse it and handle null or non-numeric input itself; nothing in this class
	 * checks the format.
	 */
	private String preTime;
	private String vaccineCode;
	private String vaccineCount;
	private String vaccineName;
	private String productNo;
	private String productName;
	private String factoryNo;
	private String factoryName;
	private String vaccineIntroduce;
	private String hasXGBespeak;
	private String needSign;

	/**
	 * priceId and stationCode also appear in StationAreaInfo, but the two classes keep separate
	 * copies. No code in either class moves values from one to the other.
	 */
	private String reservationCode;
	private String priceId;
	private String stationName;
	private String stationDesc;
	private String reservationTime;
	private String canCancel;
	private String num;
	private String addUrl;
	private String stationCode;

	/**
	 * yyEndTime, yyTime and yydate also exist in XgChangeHistoryInfo. The ones here are this
	 * object's own values and are independent of the nested changeHistory.
	 */
	private String yyEndTime;
	private String yyTime;
	private String yydate;
	private String changeFlag;
	private String canChangeTime;
	/**
	 * The nested object is held by reference. setChangeHistory stores the passed object itself, so
	 * later edits made through that object show up here, and the reverse; null means none was set.
	 */
	private XgChangeHistoryInfo changeHistory;
	private String healthLogoUrl;

	/**
	 * Every accessor below is a direct field read or write with no side effects. Call order among
	 * them does not matter, and a getter called before its setter returns null.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}

	public String getShowMsgType() {
		return showMsgType;
	}

	public void setShowMsgType(String showMsgType) {
		this.showMsgType = showMsgType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCardTypeText() {
		return cardTypeText;
	}

	public void setCardTypeText(String cardTypeText) {
		this.cardTypeText = cardTypeText;
	}

	public String getQrCodeValue() {
		return qrCodeValue;
	}

	public void setQrCodeValue(String qrCodeValue) {
		this.qrCodeValue = qrCodeValue;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getBactId() {
		return bactId;
	}

	public void setBactId(String bactId) {
		this.bactId = bactId;
	}

	public String getChildCode() {
		return childCode;
	}

	public void setChildCode(String childCode) {
		this.childCode = childCode;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public String getPersonType() {
		return personType;
	}

	public void setPersonType(String personType) {
		this.personType = personType;
	}

	public String getJmFchildno() {
		return jmFchildno;
	}

	public void setJmFchildno(String jmFchildno) {
		this.jmFchildno = jmFchildno;
	}

	public String getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(String canDelete) {
		this.canDelete = canDelete;
	}

	public String getEditUrl() {
		return editUrl;
	}

	public void setEditUrl(String editUrl) {
		this.editUrl = editUrl;
	}

	public String getShowNextShot() {
		return showNextShot;
	}

	public void setShowNextShot(String showNextShot) {
		this.showNextShot = showNextShot;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getDeleteShowMsg() {
		return deleteShowMsg;
	}

	public void setDeleteShowMsg(String deleteShowMsg) {
		this.deleteShowMsg = deleteShowMsg;
	}

	public String getShowBespeakIcon() {
		return showBespeakIcon;
	}

	public void setShowBespeakIcon(String showBespeakIcon) {
		this.showBespeakIcon = showBespeakIcon;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public String getPreTime() {
		return preTime;
	}

	public void setPreTime(String preTime) {
		this.preTime = preTime;
	}

	public String getVaccineCode() {
		return vaccineCode;
	}

	public void setVaccineCode(String vaccineCode) {
		this.vaccineCode = vaccineCode;
	}

	public String getVaccineCount() {
		return vaccineCount;
	}

	public void setVaccineCount(String vaccineCount) {
		this.vaccineCount = vaccineCount;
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

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getFactoryNo() {
		return factoryNo;
	}

	public void setFactoryNo(String factoryNo) {
		this.factoryNo = factoryNo;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public String getVaccineIntroduce() {
		return vaccineIntroduce;
	}

	public void setVaccineIntroduce(String vaccineIntroduce) {
		this.vaccineIntroduce = vaccineIntroduce;
	}

	public String getHasXGBespeak() {
		return hasXGBespeak;
	}

	public void setHasXGBespeak(String hasXGBespeak) {
		this.hasXGBespeak = hasXGBespeak;
	}

	/**
	 * needSign and cardTypeText also appear in StationDayInfo as separate fields; nothing links
	 * the two classes.
	 */
	public String getNeedSign() {
		return needSign;
	}

	public void setNeedSign(String needSign) {
		this.needSign = needSign;
	}

	public String getReservationCode() {
		return reservationCode;
	}

	public void setReservationCode(String reservationCode) {
		this.reservationCode = reservationCode;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationDesc() {
		return stationDesc;
	}

	public void setStationDesc(String stationDesc) {
		this.stationDesc = stationDesc;
	}

	public String getReservationTime() {
		return reservationTime;
	}

	public void setReservationTime(String reservationTime) {
		this.reservationTime = reservationTime;
	}

	public String getCanCancel() {
		return canCancel;
	}

	public void setCanCancel(String canCancel) {
		this.canCancel = canCancel;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getAddUrl() {
		return addUrl;
	}

	public void setAddUrl(String addUrl) {
		this.addUrl = addUrl;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getYyEndTime() {
		return yyEndTime;
	}

	public void setYyEndTime(String yyEndTime) {
		this.yyEndTime = yyEndTime;
	}

	public String getYyTime() {
		return yyTime;
	}

	public void setYyTime(String yyTime) {
		this.yyTime = yyTime;
	}

	public String getYydate() {
		return yydate;
	}

	public void setYydate(String yydate) {
		this.yydate = yydate;
	}

	public String getChangeFlag() {
		return changeFlag;
	}

	public void setChangeFlag(String changeFlag) {
		this.changeFlag = changeFlag;
	}

	public String getCanChangeTime() {
		return canChangeTime;
	}

	public void setCanChangeTime(String canChangeTime) {
		this.canChangeTime = canChangeTime;
	}

	/**
	 * Returns the live nested object, not a copy, so a caller that edits it is editing this
	 * object's state.
	 */
	public XgChangeHistoryInfo getChangeHistory() {
		return changeHistory;
	}

	public void setChangeHistory(XgChangeHistoryInfo changeHistory) {
		this.changeHistory = changeHistory;
	}

	public String getHealthLogoUrl() {
		return healthLogoUrl;
	}

	public void setHealthLogoUrl(String healthLogoUrl) {
		this.healthLogoUrl = healthLogoUrl;
	}
}
