/*
 * Holds three strings and a list of PersonalInfo, with accessors that store and return each value
 * unchanged, including the list reference.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;
import java.util.List;

public class XGNewInfo implements Serializable {

	private String bactId;
	private String addUrl;
	private String bindMsg;

	/**
	 * An unset list reads as null, not empty, so callers must check before iterating.
	 */
	private List<PersonalInfo> personList;

	public String getBindMsg() {
		return bindMsg;
	}

	public void setBindMsg(String bindMsg) {
		this.bindMsg = bindMsg;
	}

	public String getBactId() {
		return bactId;
	}

	public void setBactId(String bactId) {
		this.bactId = bactId;
	}

	public String getAddUrl() {
		return addUrl;
	}

	public void setAddUrl(String addUrl) {
		this.addUrl = addUrl;
	}

	public List<PersonalInfo> getPersonList() {
		return personList;
	}

	public void setPersonList(List<PersonalInfo> personList) {
		this.personList = personList;
	}
}
