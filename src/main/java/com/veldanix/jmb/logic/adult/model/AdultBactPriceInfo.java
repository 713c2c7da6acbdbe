/*
 * Carries the price details AdultVaccineParser reads with Gson for request type 1175, wrapped in
 * AdultModelObjectBaseInfo. Gson fills each field from the JSON key of the same name. Snake_case
 * fields such as vaccine_code and camelCase ones such as bactName therefore each expect their own
 * spelling in the response. Nested data comes as other_cost_list of AdultBactOtherCost, adultList
 * of BactAdultInfo entries, and the ydTxMsg string array. The class only stores values, and no
 * price or count is derived here.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;
import java.util.List;

public class AdultBactPriceInfo implements Serializable {

	/**
	 * No serialVersionUID is declared, so Java derives one from this class's shape. Any change to
	 * its members breaks reading instances serialized before.
	 */
	private String vaccine_code;
	private String vaccine_price;
	private String vaccine_class;
	private String vaccine_spec;
	private String vaccine_producer;
	private String total_price;
	private String station_code;
	private String station_name;
	private String surplusPersonNum;
	private String lackTimeLimit;
	private String lackPersonLimit;
	/**
	 * vaccine_count and vaccineCount are separate fields bound to separate keys. A response that
	 * sends only one leaves the other null.
	 */
	private String vaccine_count;
	private String bactName;
	private String vaccineCount;

	/**
	 * payShotNum is the only primitive field. When its key is absent it stays 0, not null, so 0
	 * cannot tell a missing value from zero.
	 */
	private int payShotNum;

	private String factoryName;

	private List<AdultBactOtherCost> other_cost_list;

	/**
	 * BactAdultInfo is a non-static inner class, so serializing a non-empty adultList also writes
	 * each entry's enclosing instance.
	 */
	private List<BactAdultInfo> adultList;

	private String lackNoticeUrl;
	
	/**
	 * ydTxMsg expects a JSON array of strings. The setter stores the given array itself, so later
	 * writes to it show through getYdTxMsg.
	 */
	private String[] ydTxMsg;

	public String getVaccine_code() {
		return vaccine_code;
	}

	public void setVaccine_code(String vaccine_code) {
		this.vaccine_code = vaccine_code;
	}

	public String getBactName() {
		return bactName;
	}

	public void setBactName(String bactName) {
		this.bactName = bactName;
	}

	/**
	 * Each entry reads the keys audltName, adultCid and child_code. A response spelling the name
	 * key differently leaves audltName null.
	 */
	public class BactAdultInfo implements Serializable {

		private String audltName;
		private String adultCid;
		private String child_code;

		public String getAudltName() {
			return audltName;
		}

		public void setAudltName(String audltName) {
			this.audltName = audltName;
		}

		public String getAdultCid() {
			return adultCid;
		}

		public void setAdultCid(String adultCid) {
			this.adultCid = adultCid;
		}

		public String getChild_code() {
			return child_code;
		}

		public void setChild_code(String child_code) {
			this.child_code = child_code;
		}

	}

	public String getVaccine_count() {
		return vaccine_count;
	}

	public void setVaccine_count(String vaccine_count) {
		this.vaccine_count = vaccine_count;
	}

	public String getVaccineCount() {
		return vaccineCount;
	}

	public void setVaccineCount(String vaccineCount) {
		this.vaccineCount = vaccineCount;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getVaccine_price() {
		return vaccine_price;
	}

	public void setVaccine_price(String vaccine_price) {
		this.vaccine_price = vaccine_price;
	}

	public String getVaccine_class() {
		return vaccine_class;
	}

	public void setVaccine_class(String vaccine_class) {
		this.vaccine_class = vaccine_class;
	}

	public String getVaccine_spec() {
		return vaccine_spec;
	}

	public void setVaccine_spec(String vaccine_spec) {
		this.vaccine_spec = vaccine_spec;
	}

	public String getVaccine_producer() {
		return vaccine_producer;
	}

	public void setVaccine_producer(String vaccine_producer) {
		this.vaccine_producer = vaccine_producer;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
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

	public String getSurplusPersonNum() {
		return surplusPersonNum;
	}

	public void setSurplusPersonNum(String surplusPersonNum) {
		this.surplusPersonNum = surplusPersonNum;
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

	public String getLackNoticeUrl() {
		return lackNoticeUrl;
	}

	public void setLackNoticeUrl(String lackNoticeUrl) {
		this.lackNoticeUrl = lackNoticeUrl;
	}

	public int getPayShotNum() {
		return payShotNum;
	}

	public void setPayShotNum(int payShotNum) {
		this.payShotNum = payShotNum;
	}

	public List<AdultBactOtherCost> getOther_cost_list() {
		return other_cost_list;
	}

	/**
	 * Stores the caller's list reference, not a copy, so later changes to that list appear here.
	 */
	public void setOther_cost_list(List<AdultBactOtherCost> other_cost_list) {
		this.other_cost_list = other_cost_list;
	}

	public List<BactAdultInfo> getAdultList() {
		return adultList;
	}

	public void setAdultList(List<BactAdultInfo> adultList) {
		this.adultList = adultList;
	}

	public String[] getYdTxMsg() {
		return ydTxMsg;
	}

	public void setYdTxMsg(String[] ydTxMsg) {
		this.ydTxMsg = ydTxMsg;
	}

}
