/*
 * Serializable holder of four string values (vaccineCode, personCode, bactId, productNo) read and
 * written through plain accessors; it has no logic of its own, and each field stays null until its
 * setter is called.
 */
package com.veldanix.jmb.logic.city.model;

import java.io.Serializable;

public class CanJumpInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String vaccineCode,personCode,bactId,productNo;
	
	public String getVaccineCode() {
		return vaccineCode;
	}
	public void setVaccineCode(String vaccineCode) {
		this.vaccineCode = vaccineCode;
	}
	public String getPersonCode() {
		return personCode;
	}
	public void setPersonCode(String personCode) {
		this.personCode = personCode;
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

}
