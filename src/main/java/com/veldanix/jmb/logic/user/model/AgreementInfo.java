/*
 * Serializable holder for three user-agreement strings: whether an agreement exists, its text and
 * its address. Each has a plain getter and setter, with no checks or conversion.
 */
package com.veldanix.jmb.logic.user.model;

import java.io.Serializable;

/**
 * 用户协议信息
 */
public class AgreementInfo implements Serializable {

	/**
	 * 是否有用户协议
	 */
	private String has_protocol;
	/**
	 * 用户协议
	 */
	private String user_protocol;
	/**
	 * 用户协议地址
	 */
	private String protocol_url;
	/**
	 * The flag is returned as the raw string it was set to, not as a boolean, so callers must
	 * compare text.
	 */
	public String getHas_protocol() {
		return has_protocol;
	}
	public void setHas_protocol(String has_protocol) {
		this.has_protocol = has_protocol;
	}
	public String getUser_protocol() {
		return user_protocol;
	}
	public void setUser_protocol(String user_protocol) {
		this.user_protocol = user_protocol;
	}
	public String getProtocol_url() {
		return protocol_url;
	}
	public void setProtocol_url(String protocol_url) {
		this.protocol_url = protocol_url;
	}
}
