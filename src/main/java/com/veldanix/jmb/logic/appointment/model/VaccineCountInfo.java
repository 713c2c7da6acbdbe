/*
 * Describes one shot-count option for a vaccine as text: the vaccine code, the count, the stock, a
 * canSelect flag and a message to show. Each field has a plain getter and setter, and every value
 * starts null. Nothing compares the count with the stock or sets canSelect from them.
 */
package com.veldanix.jmb.logic.appointment.model;

import java.io.Serializable;

//疫苗针数
public class VaccineCountInfo implements Serializable {

	private String vaccineCode;
	private String vaccineCount;
	private String stockNum;
	/**
	 * Kept as text. It is a stored flag, not computed from vaccineCount or stockNum.
	 */
	private String canSelect;	//是否可选择

	private String showMsg;

	public String getVaccineCode() {
		return vaccineCode;
	}

	public void setVaccineCode(String vaccineCode) {
		this.vaccineCode = vaccineCode;
	}

	public String getVaccineCount() {
		return vaccineCount;
	}

	public void setVaccineCount(String vaccineCount) {
		this.vaccineCount = vaccineCount;
	}

	public String getStockNum() {
		return stockNum;
	}

	public void setStockNum(String stockNum) {
		this.stockNum = stockNum;
	}

	public String getCanSelect() {
		return canSelect;
	}

	public void setCanSelect(String canSelect) {
		this.canSelect = canSelect;
	}

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}
}
