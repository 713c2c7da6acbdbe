/*
 * Carries the result of a user check returned to the app: a check type, an explanation, a message
 * to show, and an address to open after the message. All four are plain strings with no logic
 * tying them together.
 */
package com.veldanix.jmb.logic.user.model;

import java.io.Serializable;

/**
 * 用户验证结果
 */
public class CheckNameInfo implements Serializable {

	/**
	 * 验证类型
	 */
	private String type;
	/**
	 * 验证结果说明
	 */
	private String message;
	/**
	 * 提示信息
	 */
	private String showMsg;
	/**
	 * 提示后打开的地址
	 */
	private String openUrl;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getShowMsg() {
		return showMsg;
	}
	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}
	public String getOpenUrl() {
		return openUrl;
	}
	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}
}
