/*
 * Holds the answer about a second-class vaccine request: the status codes described beside each
 * field, a page address, and a message and title for display. It does not implement Serializable.
 */
package com.veldanix.jmb.logic.city.model;

public class RxRtInfo {
	
	private String is_rxru,// 1：可接种二类疫苗 2：不可
			is_can_send, // 是否可以发送预防接种申请  1：可以 2：不可以
			is_show_mginfo,  // （ 1  立即展示  2替换所有弹层）
			rxrt_url; // *二类疫苗特殊处理说明页面地址
	
	private String msg,title; // 接口提示，标题；

	// 1 可接种 2 不可接种
	public String getIs_rxru() {
		return is_rxru;
	}

	public void setIs_rxru(String is_rxru) {
		this.is_rxru = is_rxru;
	}

	// 1 可发送预防接种申请 2 不可
	public String getIs_can_send() {
		return is_can_send;
	}

	public void setIs_can_send(String is_can_send) {
		this.is_can_send = is_can_send;
	}

	public String getIs_show_mginfo() {
		return is_show_mginfo;
	}

	public void setIs_show_mginfo(String is_show_mginfo) {
		this.is_show_mginfo = is_show_mginfo;
	}

	public String getRxrt_url() {
		return rxrt_url;
	}

	public void setRxrt_url(String rxrt_url) {
		this.rxrt_url = rxrt_url;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	/**
	 * getValue, getSourceId and getAuthStatus each return is_rxru, so all three always equal
	 * getIs_rxru and change only through setIs_rxru.
	 */
	public String getValue() {
		return is_rxru;
	}

	public String getSourceId() {
		return is_rxru;
	}

	public String getAuthStatus() {
		return is_rxru;
	}
}
