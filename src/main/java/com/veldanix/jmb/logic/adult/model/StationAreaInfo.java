/*
 * Holds nineteen string values with plain getters and setters that store and return each value
 * unchanged. Coordinates, distance and stock count are all kept as text, so no arithmetic or
 * comparison happens here. A caller that sorts or measures must parse these values and deal with
 * null or malformed text itself. Unset fields read as null.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * The serialization id is computed from the class shape, so any field change stops previously
 * serialized instances from being read back.
 */
public class StationAreaInfo implements Serializable {

    /**
     * Most fields use snake_case names with matching getters like getStation_code. isSelfStation
     * and the five fields from priceId onward use camelCase; both spellings are kept exactly as
     * written.
     */
    private String station_area_code;
    private String station_area_name;
    private String isSelfStation;
    private String station_code;
    private String station_name;
    /**
     * Two coordinate pairs are kept: station_lng/station_lat and
     * station_gcj02_lng/station_gcj02_lat. They are independent fields, and setting one pair never
     * updates the other.
     */
    private String station_lng;
    private String station_lat;
    private String is_number;
    private String is_allow_bespeak;
    private String station_address;
    /**
     * distance and stock_num are text. Comparing them as strings puts "10" before "9", so numeric
     * sorting needs parsing first.
     */
    private String distance;
    private String stock_num;
    private String station_gcj02_lng;
    private String station_gcj02_lat;
    /**
     * priceId and showMsg also exist in CheckUserHasXGInfo as separate fields; nothing here ties
     * the two together.
     */
    private String priceId;
    /**
     * The three lack* values are independent strings, and no relation between them is enforced
     * here.
     */
    private String lackTimeLimit;
    private String lackPersonLimit;
    private String lackFlag;
    private String showMsg;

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

    public String getIsSelfStation() {
        return isSelfStation;
    }

    public void setIsSelfStation(String isSelfStation) {
        this.isSelfStation = isSelfStation;
    }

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

    public String getIs_allow_bespeak() {
        return is_allow_bespeak;
    }

    public void setIs_allow_bespeak(String is_allow_bespeak) {
        this.is_allow_bespeak = is_allow_bespeak;
    }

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

    public String getStock_num() {
        return stock_num;
    }

    public void setStock_num(String stock_num) {
        this.stock_num = stock_num;
    }

    public String getStation_gcj02_lng() {
        return station_gcj02_lng;
    }

    public void setStation_gcj02_lng(String station_gcj02_lng) {
        this.station_gcj02_lng = station_gcj02_lng;
    }

    public String getStation_gcj02_lat() {
        return station_gcj02_lat;
    }

    public void setStation_gcj02_lat(String station_gcj02_lat) {
        this.station_gcj02_lat = station_gcj02_lat;
    }

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getLackTimeLimit() {
		return lackTimeLimit;
	}

	public void setLackTimeLimit(String lackTimeLimit) {
		this.lackTimeLimit = lackTimeLimit;
	}

	public String getLackPersonLimit() {
		return lackPersonLimit;
	}

	public void setLackPersonLimit(String lackPersonLimit) {
		this.lackPersonLimit = lackPersonLimit;
	}

	public String getLackFlag() {
		return lackFlag;
	}

	public void setLackFlag(String lackFlag) {
		this.lackFlag = lackFlag;
	}

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}
}
