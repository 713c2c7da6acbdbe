/*
 * Carries four text values: a person code, a booking id, a registration id and the name of the
 * booking station. It is Serializable, and every field starts null until its setter is called.
 */
package com.veldanix.jmb.logic.appointment.model;

import java.io.Serializable;

public class CheckHasInfo implements Serializable {
	
	private String personCode;//人的id
	/**
	 * The booking id and the registration id are separate fields, and either may be null while the
	 * other is set.
	 */
	private String bespeakId;//预约号
	private String registerId;//挂号号
	// 预约站点名称
	private String outStationName;
	
	public String getPersonCode() {
		return personCode;
	}
	
	public void setPersonCode(String personCode) {
		this.personCode = personCode;
	}
	
	public String getBespeakId() {
		return bespeakId;
	}
	
	public void setBespeakId(String bespeakId) {
		this.bespeakId = bespeakId;
	}
	
	public String getRegisterId() {
		return registerId;
	}
	
	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}

	public String getOutStationName() {
		return outStationName;
	}

	public void setOutStationName(String outStationName) {
		this.outStationName = outStationName;
	}
	
}
