/*
 * Carries one resolved location: coordinates as doubles, an address split from province down to
 * house number, and a numeric region code. toString prints the coordinates, address, province,
 * city, district and adCode, but leaves out streetName and streetNumber.
 */
package com.veldanix.jmb.logic.location;

import java.io.Serializable;

/**
 * 定位结果
 */
public class LocationInfo implements Serializable {
	/**
	 * A fixed version keeps already serialized copies readable after compatible field changes;
	 * changing it makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/** 纬度 */
	private double latitude;

	/** 经度 */
	private double longitude;

	/** 详细地址 */
	private String address;

	/** 省 */
	private String province;

	/** 市 */
	private String city;

	/** 区县 */
	private String district;

	/** 街道 */
	private String streetName;

	/** 门牌号 */
	private String streetNumber;

	/** 行政区划编码 */
	private int adCode;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public int getAdCode() {
		return adCode;
	}

	/**
	 * An int, so any leading zero in a code is lost, and 0 is also the value of a location whose
	 * code was never set.
	 */
	public void setAdCode(int adCode) {
		this.adCode = adCode;
	}

	@Override
	public String toString() {
		// Null fields print as the text null through concatenation, e.g. a location without an
		// address shows address=null.
		return "LocationInfo{latitude=" + latitude + ", longitude=" + longitude + ", address=" + address
				+ ", province=" + province + ", city=" + city + ", district=" + district + ", adCode=" + adCode + "}";
	}
}
