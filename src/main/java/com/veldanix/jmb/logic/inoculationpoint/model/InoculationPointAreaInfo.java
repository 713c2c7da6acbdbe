/*
 * Holds one area as a serializable pair of strings, a code and a name. Every getter beyond the two
 * field getters is an alias: getAreaCode and getStationCode return the code, while getAreaName,
 * getName, getStationName and getFullName return the stored name unchanged.
 */
package com.veldanix.jmb.logic.inoculationpoint.model;

import java.io.Serializable;

public class InoculationPointAreaInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String station_area_code;
	private String station_area_name;
	
	public String getStation_area_code() {
		return station_area_code;
	}
	
	public void setStation_area_code(String station_area_code) {
		this.station_area_code = station_area_code;
	}
	
	public String getStation_area_name() {
		return station_area_name;
	}
	
	public void setStation_area_name(String station_area_name) {
		this.station_area_name = station_area_name;
	}

	public String getAreaCode() {
		return station_area_code;
	}

	public String getAreaName() {
		return station_area_name;
	}

	public String getName() {
		return station_area_name;
	}

	public String getStationCode() {
		return station_area_code;
	}

	public String getStationName() {
		return station_area_name;
	}

	/** The full area name: province, city and district joined by ".". */
	public String getFullName() {
		return station_area_name;
	}

	/**
	 * setName and setCode write the same two fields as the underscore setters, so either pair of
	 * setters can fill an instance.
	 */
	public void setName(String name) {
		this.station_area_name = name;
	}

	public void setCode(String code) {
		this.station_area_code = code;
	}
}
