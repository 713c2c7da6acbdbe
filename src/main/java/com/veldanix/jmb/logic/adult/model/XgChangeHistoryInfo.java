/*
 * Holds eight strings and is nested in CheckUserHasXGInfo as its changeHistory; the accessors
 * store and return values unchanged.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

public class XgChangeHistoryInfo implements Serializable {

	private String reservationCode;
	/**
	 * reservationDate and reservationTime are independent text values; nothing here joins them
	 * into a single moment.
	 */
	private String reservationDate;
	private String reservationTime;
	private String yyTime;
	private String yyEndTime;
	private String stationName;
	/**
	 * yydate and yyDate differ only in letter case, yet they are two separate fields with separate
	 * getters and setters. Writing one leaves the other as it was, so a reader must pick whichever
	 * one was filled.
	 */
	private String yydate;
	private String yyDate;

	public String getReservationCode() {
		return reservationCode;
	}

	public void setReservationCode(String reservationCode) {
		this.reservationCode = reservationCode;
	}

	public String getReservationDate() {
		return reservationDate;
	}

	public void setReservationDate(String reservationDate) {
		this.reservationDate = reservationDate;
	}

	public String getReservationTime() {
		return reservationTime;
	}

	public void setReservationTime(String reservationTime) {
		this.reservationTime = reservationTime;
	}

	public String getYyTime() {
		return yyTime;
	}

	public void setYyTime(String yyTime) {
		this.yyTime = yyTime;
	}

	public String getYyEndTime() {
		return yyEndTime;
	}

	public void setYyEndTime(String yyEndTime) {
		this.yyEndTime = yyEndTime;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getYydate() {
		return yydate;
	}

	public void setYydate(String yydate) {
		this.yydate = yydate;
	}

	public String getYyDate() {
		return yyDate;
	}

	public void setYyDate(String yyDate) {
		this.yyDate = yyDate;
	}
}
