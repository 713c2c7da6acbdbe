/*
 * Serializable bean of a user's profile and linked third-party account data: photo, nick names,
 * mobile number, edit permissions with their messages, and whether a password is set. Every field
 * is a String with a plain getter and setter. The class never checks or converts any of them.
 */
package com.veldanix.jmb.logic.user.model;

import java.io.Serializable;

/**
 * 用户第三方登陆信息
 */
public class UserOtherInfo implements Serializable {

	private String userPhoto;
	private String userNickName;
    private String editPhotoMsg;
    /**
     * This is a text flag, not a boolean; the class never interprets it, so any yes/no reading is
     * left to the code that uses it. It is paired by name with editPhotoMsg.
     */
    private String canEditPhoto;
    private String userId;
    private String editPhoneMsg;
    /**
     * This is the phone counterpart of canEditPhoto and is also kept as raw text. It sits beside
     * editPhoneMsg and mobilePhone, which the class stores independently without relating them.
     */
    private String canEditPhone;
    private String mobilePhone;
	/**
	 * The WeChat and QQ nick names are stored separately from userNickName, so a profile may carry
	 * all three at once, or any of them null.
	 */
	private String wxNickName;
	private String qqNickName;
	private String hasPassword;//是否设置密码

	public String getUserPhoto() {
		return userPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
	public String getUserNickName() {
		return userNickName;
	}
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getEditPhotoMsg() {
		return editPhotoMsg;
	}
	public void setEditPhotoMsg(String editPhotoMsg) {
		this.editPhotoMsg = editPhotoMsg;
	}


	public String getCanEditPhoto() {
		return canEditPhoto;
	}
	public void setCanEditPhoto(String canEditPhoto) {
		this.canEditPhoto = canEditPhoto;
	}


	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEditPhoneMsg() {
		return editPhoneMsg;
	}
	public void setEditPhoneMsg(String editPhoneMsg) {
		this.editPhoneMsg = editPhoneMsg;
	}


	public String getCanEditPhone() {
		return canEditPhone;
	}
	public void setCanEditPhone(String canEditPhone) {
		this.canEditPhone = canEditPhone;
	}


	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}


	public String getWxNickName() {
		return wxNickName;
	}
	public void setWxNickName(String wxNickName) {
		this.wxNickName = wxNickName;
	}


	public String getQqNickName() {
		return qqNickName;
	}
	public void setQqNickName(String qqNickName) {
		this.qqNickName = qqNickName;
	}


	 public String getHasPassword() {
		return hasPassword;
	}
	 public void setHasPassword(String hasPassword) {
		this.hasPassword = hasPassword;
	}


}
