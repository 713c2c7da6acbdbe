/*
 * Models one home-page button and adds alias accessors over the same fields rather than new state,
 * so a value set under one name is seen under the other. Because the aliases share storage, a
 * badge count written through either setter changes what both count getters return. The fixed
 * serialVersionUID keeps older serialized forms readable after compatible changes.
 */
package com.veldanix.jmb.logic.city.model;

import java.io.Serializable;

/**
 * 城市首页功能按钮
 */
public class CityBtnsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 按钮类型id，如 4 为消息 */
	private String id;

	/** 按钮名称 */
	private String name;

	/** 分组类型：1 儿童，2 成人，3 知识等 */
	private String type;

	/** 城市编码 */
	private String city_code;

	/** 排序 */
	private String order_by;

	/** 更新时间 */
	private String update_time;

	/** 图标地址 */
	private String url;

	/** 适用起始月龄 */
	private String startAge;

	/** 适用结束月龄 */
	private String endAge;

	/** 未读数量，只在内存中使用 */
	private int noReadCount;

	/** 角标状态，只在内存中使用 */
	private String flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getOrder_by() {
		return order_by;
	}

	public void setOrder_by(String order_by) {
		this.order_by = order_by;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStartAge() {
		return startAge;
	}

	public void setStartAge(String startAge) {
		this.startAge = startAge;
	}

	public String getEndAge() {
		return endAge;
	}

	public void setEndAge(String endAge) {
		this.endAge = endAge;
	}

	/**
	 * This is a primitive int, so a button whose count was never set reads 0.
	 */
	public int getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/** 同 id（按钮功能编码） */
	public String getCode() {
		return id;
	}

	/**
	 * Like getCode, this returns id, so the code and the function type can never differ.
	 */
	public String getFunType() {
		return id;
	}

	/** 同 name */
	public String getTitle() {
		return name;
	}

	/** 同 noReadCount */
	public int getBadgeCount() {
		return noReadCount;
	}

	/**
	 * This writes noReadCount; for example, setBadgeCount(3) makes both getBadgeCount and
	 * getNoReadCount return 3.
	 */
	public void setBadgeCount(int badgeCount) {
		this.noReadCount = badgeCount;
	}
}
