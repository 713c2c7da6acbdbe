/*
 * Holds one user account: the local row id, login name, phone, credentials, photo addresses, push
 * setting, city, nickname, login method, session and station, all as loose strings except the int
 * id. Several fields are reachable through two or more accessor names. getUserName and getName
 * share one field, and so do getMobile and getPhone. getMessageRemind, getNotifySwitch and
 * getPushStatus all read remind_is_push, and getUserCode reads userId. Setting through any alias
 * therefore changes what every other alias returns.
 */
package com.veldanix.jmb.logic.user.model;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {

	/**
	 * 本地数据库主键
	 */
	private int id;
	/**
	 * 用户名（登录账号）
	 */
	private String name;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * Stored as plain text in this object; it is Serializable, so it travels with the rest of the
	 * user.
	 */
	private String password;
	/**
	 * 头像网络地址
	 */
	private String photoUrl;
	/**
	 * 头像本地地址
	 */
	private String photoLocalUrl;
	/**
	 * 是否接收提醒推送，"1"为接收
	 */
	private String remind_is_push;
	/**
	 * Used by ChildrenDBManager as the default city for child records that have none.
	 */
	private String cityCode;
	private String nick_name;
	/**
	 * 登录方式："0"账号，"1"微信，"2"QQ
	 */
	private String login_type;
	private String is_agree_protocol;
	/**
	 * The key that UserInfoManager compares against to decide whether a lookup is the current
	 * user.
	 */
	private String userId;
	/**
	 * Kept with the user object; this class does not clear or expire it.
	 */
	private String sessionId;
	private String r_login_name;
	/**
	 * 用户所属接种门诊编码
	 */
	private String station_code;
	/**
	 * 用户类型
	 */
	private String userType;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Reads the same field as getName; the two names are interchangeable.
	 */
	public String getUserName() {
		return name;
	}
	public void setUserName(String userName) {
		this.name = userName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * Reads the same field as getPhone.
	 */
	public String getMobile() {
		return phone;
	}
	public void setMobile(String mobile) {
		this.phone = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getPhotoLocalUrl() {
		return photoLocalUrl;
	}
	public void setPhotoLocalUrl(String photoLocalUrl) {
		this.photoLocalUrl = photoLocalUrl;
	}
	public String getRemind_is_push() {
		return remind_is_push;
	}
	public void setRemind_is_push(String remind_is_push) {
		this.remind_is_push = remind_is_push;
	}
	/**
	 * This and the next two getters all return remind_is_push; only setMessageRemind and
	 * setRemind_is_push write it.
	 */
	public String getMessageRemind() {
		return remind_is_push;
	}
	public void setMessageRemind(String messageRemind) {
		this.remind_is_push = messageRemind;
	}
	public String getNotifySwitch() {
		return remind_is_push;
	}
	public String getPushStatus() {
		return remind_is_push;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	/**
	 * Same field as getNick_name.
	 */
	public String getNickName() {
		return nick_name;
	}
	public void setNickName(String nickName) {
		this.nick_name = nickName;
	}
	public String getLogin_type() {
		return login_type;
	}
	public void setLogin_type(String login_type) {
		this.login_type = login_type;
	}
	/**
	 * Same field as getLogin_type, so the "0"/"1"/"2" codes apply here too.
	 */
	public String getLoginType() {
		return login_type;
	}
	public void setLoginType(String loginType) {
		this.login_type = loginType;
	}
	public String getIs_agree_protocol() {
		return is_agree_protocol;
	}
	public void setIs_agree_protocol(String is_agree_protocol) {
		this.is_agree_protocol = is_agree_protocol;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * Returns userId; there is no separate user code and no matching setter.
	 */
	public String getUserCode() {
		return userId;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getR_login_name() {
		return r_login_name;
	}
	public void setR_login_name(String r_login_name) {
		this.r_login_name = r_login_name;
	}
	public String getStation_code() {
		return station_code;
	}
	public void setStation_code(String station_code) {
		this.station_code = station_code;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
}
