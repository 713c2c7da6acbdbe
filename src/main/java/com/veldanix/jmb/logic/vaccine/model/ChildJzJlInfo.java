/*
 * Holds one vaccination record of a child as five strings, the shot date among them, with a plain
 * getter and setter for each; it is Serializable so a record can be passed whole.
 */
package com.veldanix.jmb.logic.vaccine.model;

import java.io.Serializable;

// 儿童接种记录
public class ChildJzJlInfo implements Serializable {

	/**
	 * Kept as text; no date format is checked or parsed here.
	 */
	private String shotDate; // 接种日期
	private String bactId;
	private String productNo;
	private String factoryNo;
	private String vaccineCode;

	public String getVaccineCode() {
		return vaccineCode;
	}

	public void setVaccineCode(String vaccineCode) {
		this.vaccineCode = vaccineCode;
	}

	public String getShotDate() {
		return shotDate;
	}

	public void setShotDate(String shotDate) {
		this.shotDate = shotDate;
	}

	public String getBactId() {
		return bactId;
	}

	public void setBactId(String bactId) {
		this.bactId = bactId;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getFactoryNo() {
		return factoryNo;
	}

	public void setFactoryNo(String factoryNo) {
		this.factoryNo = factoryNo;
	}

}
