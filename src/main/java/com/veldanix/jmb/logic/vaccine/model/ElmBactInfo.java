/*
 * Pairs a reminder message with a list of ElmVaccineInfo entries; both are plain fields set and
 * read through accessors.
 */
package com.veldanix.jmb.logic.vaccine.model;

import java.io.Serializable;
import java.util.List;

/**
 * 通知单位下预约中心信息（相当于弹出选择预约中心的提示框中的说明）
 */
public class ElmBactInfo implements Serializable {

	private String remindMsg;  //预约中心说明

	private List<ElmVaccineInfo> vaccList;	//预约中心列表

	
	public String getRemindMsg() {
		return remindMsg;
	}

	public void setRemindMsg(String remindMsg) {
		this.remindMsg = remindMsg;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this object.
	 */
	public List<ElmVaccineInfo> getVaccList() {
		return vaccList;
	}

	public void setVaccList(List<ElmVaccineInfo> vaccList) {
		this.vaccList = vaccList;
	}

}
