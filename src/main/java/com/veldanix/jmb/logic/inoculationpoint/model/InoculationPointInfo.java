/*
 * Holds one inoculation point as a list entry, with code, name, address, distance, coordinates,
 * flags, image URL and update time kept as strings. Field declarations are split around the
 * accessors. The getters at the end are aliases that read those same fields under other names; for
 * instance, getCode returns station_code and getWorkTime returns stationDay.
 */
package com.veldanix.jmb.logic.inoculationpoint.model;

import java.io.Serializable;

/**
 * 接种点模型
 */
public class InoculationPointInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String station_code;
	private String station_name;
	private String station_address;// 地址
	
	/**
	 * Distance is kept as ready text; no calculation from the coordinates happens in this class.
	 */
	private String distance;// 距离
	
	private String station_type;
	
	public String getStation_code() {
		return station_code;
	}
	
	public void setStation_code(String station_code) {
		this.station_code = station_code;
	}
	
	public String getStation_name() {
		return station_name;
	}
	
	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}
	
	public String getStation_lng() {
		return station_lng;
	}
	
	public void setStation_lng(String station_lng) {
		this.station_lng = station_lng;
	}
	
	public String getStation_lat() {
		return station_lat;
	}
	
	public void setStation_lat(String station_lat) {
		this.station_lat = station_lat;
	}
	
	public String getIs_number() {
		return is_number;
	}
	
	public void setIs_number(String is_number) {
		this.is_number = is_number;
	}
	
	public String getIs_smart() {
		return is_smart;
	}
	
	public void setIs_smart(String is_smart) {
		this.is_smart = is_smart;
	}
	
	public String getNumber_desc() {
		return number_desc;
	}
	
	public void setNumber_desc(String number_desc) {
		this.number_desc = number_desc;
	}
	
	public String getStationImgUrl() {
		return stationImgUrl;
	}
	
	public void setStationImgUrl(String stationImgUrl) {
		this.stationImgUrl = stationImgUrl;
	}
	
	public String getOperateType() {
		return operateType;
	}
	
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
	
	public String getStationDay() {
		return stationDay;
	}
	
	public void setStationDay(String stationDay) {
		this.stationDay = stationDay;
	}

	public String getStation_type() {
		return station_type;
	}

	public void setStation_type(String station_type) {
		this.station_type = station_type;
	}

	/**
	 * is_number, is_smart and number_desc are plain strings with no parsing or validation here.
	 */
	private String is_number;
	
	private String is_smart;
	
	private String number_desc;
	
	private String stationImgUrl;// 接种点图片地址
	
	private String operateType;
	
	private String stationDay;// 接种日期
	
	/**
	 * update_time is stored as text, so this class enforces no date format.
	 */
	private String update_time;// 更新时间
	
	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	private String station_lng;// 接种点经度
	
	private String station_lat;// 接种点纬度
	
	public String getStation_address() {
		return station_address;
	}
	
	public void setStation_address(String station_address) {
		this.station_address = station_address;
	}
	
	public String getDistance() {
		return distance;
	}
	
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	/**
	 * A static getter for the serialization id; it returns the constant 1 and does not depend on
	 * any instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/** 接种点编码（同 station_code） */
	public String getStationCode() {
		return station_code;
	}

	/** 接种点名称（同 station_name） */
	public String getStationName() {
		return station_name;
	}

	public String getCode() {
		return station_code;
	}

	public String getName() {
		return station_name;
	}

	/** 数字化门诊标志：is_number 为 "1" 时显示勋章 */
	public String getMedalFlag() {
		return is_number;
	}

	/** 门诊日 */
	public String getWorkTime() {
		return stationDay;
	}

	public String getLng() {
		return station_lng;
	}

	public String getLat() {
		return station_lat;
	}
}
