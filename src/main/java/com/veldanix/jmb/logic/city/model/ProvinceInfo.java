/*
 * Holds one region entry as code, name and level strings; the class does not check that the code
 * fits the level, and the fixed serialVersionUID keeps older serialized forms readable after
 * compatible changes.
 */
package com.veldanix.jmb.logic.city.model;

import java.io.Serializable;

/**
 * 省/市/区县信息
 */
public class ProvinceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 区域编码 */
	private String code;

	/** 区域名称 */
	private String name;

	/** 区域级别 */
	private String level;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
