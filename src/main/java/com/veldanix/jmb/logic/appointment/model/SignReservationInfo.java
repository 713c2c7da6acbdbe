/*
 * Wraps one booking id string, which is null until setBespeakId is called.
 */
package com.veldanix.jmb.logic.appointment.model;

import java.io.Serializable;

public class SignReservationInfo implements Serializable{

	private String bespeakId;

	public String getBespeakId() {
		return bespeakId;
	}

	public void setBespeakId(String bespeakId) {
		this.bespeakId = bespeakId;
	}
    
}
