/*
 * Holds the three flags returned before a child is unbound, with plain getters and setters and no
 * logic. Each flag is text, so callers compare it with equals on "1" rather than testing a
 * boolean. A flag that is never set stays null. There is no serialVersionUID, so the default one
 * changes whenever the fields change.
 */
package com.veldanix.jmb.logic.appointment.model;

import java.io.Serializable;

/**
 * Reply of the check that runs before a child is unbound: each flag is "1" when it holds.
 */
public class AppointmentInfo implements Serializable {

	private String onProgressAppointment;//有未完成的预约
	private String onProgressAppointmentInNearThreeDay;//近三天内有未完成的预约
	private String vaccinatedInRecentOneYear;//近一年内有接种

	public String getOnProgressAppointment() {
		return onProgressAppointment;
	}

	public void setOnProgressAppointment(String onProgressAppointment) {
		this.onProgressAppointment = onProgressAppointment;
	}

	public String getOnProgressAppointmentInNearThreeDay() {
		return onProgressAppointmentInNearThreeDay;
	}

	public void setOnProgressAppointmentInNearThreeDay(String onProgressAppointmentInNearThreeDay) {
		this.onProgressAppointmentInNearThreeDay = onProgressAppointmentInNearThreeDay;
	}

	public String getVaccinatedInRecentOneYear() {
		return vaccinatedInRecentOneYear;
	}

	public void setVaccinatedInRecentOneYear(String vaccinatedInRecentOneYear) {
		this.vaccinatedInRecentOneYear = vaccinatedInRecentOneYear;
	}
}
