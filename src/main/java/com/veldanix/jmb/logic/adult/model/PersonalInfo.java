/*
 * Holds seventeen string fields with plain getters and setters; XGNewInfo keeps a list of these.
 * Setters store values as given, getters return them unchanged, and an unset field reads as null.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization id is computed from the class shape and
 * changes whenever fields change. This also affects XGNewInfo, which serializes these records
 * inside its person list.
 */
public class PersonalInfo implements Serializable {
	/**
	 * Many names match fields in CheckUserHasXGInfo, such as name, cid, qrCodeValue, childCode,
	 * bactId and jmFchildno. The two classes share no type or code, so values must be copied
	 * between them by hand.
	 */
	private String name;
	private String cid;
	private String qrCodeValue;
	private String childCode;
	private String infoUrl;
	private String canDelete;
	private String deleteShowMsg;
	private String editUrl;
	private String showNextShot;
	private String personType;
	private String bactId;

	/**
	 * stayTime, messageTitle and messageTime are Strings with no format check, so any date or time
	 * parsing has to happen in the code that reads them.
	 */
	private String stayTime;
	private String messageTitle;
	private String messageTime;

	/**
	 * downloadflag and showHealthCard are text, not booleans. Tests on them compare strings, and
	 * null remains a separate case from every flag value.
	 */
	private String jmFchildno;
	private String downloadflag;
	private String showHealthCard;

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

	public String getQrCodeValue() {
		return qrCodeValue;
	}

	public void setQrCodeValue(String qrCodeValue) {
		this.qrCodeValue = qrCodeValue;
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

	public String getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(String canDelete) {
		this.canDelete = canDelete;
	}

	public String getDeleteShowMsg() {
		return deleteShowMsg;
	}

	public void setDeleteShowMsg(String deleteShowMsg) {
		this.deleteShowMsg = deleteShowMsg;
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

	public String getPersonType() {
		return personType;
	}

	public void setPersonType(String personType) {
		this.personType = personType;
	}

	public String getBactId() {
		return bactId;
	}

	public void setBactId(String bactId) {
		this.bactId = bactId;
	}

	public String getStayTime() {
		return stayTime;
	}

	public void setStayTime(String stayTime) {
		this.stayTime = stayTime;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getJmFchildno() {
		return jmFchildno;
	}

	public void setJmFchildno(String jmFchildno) {
		this.jmFchildno = jmFchildno;
	}

	public String getDownloadflag() {
		return downloadflag;
	}

	public void setDownloadflag(String downloadflag) {
		this.downloadflag = downloadflag;
	}

	public String getShowHealthCard() {
		return showHealthCard;
	}

	public void setShowHealthCard(String showHealthCard) {
		this.showHealthCard = showHealthCard;
	}
}
