/*
 * Describes one priced vaccine entry that AdultVaccineParser reads with Gson as the payload of
 * AdultModelBaseInfo for request type 1170. The class also extends AdultModelBaseInfo itself, so
 * each entry inherits that base's members, such as getCode() and getMessage(). Gson fills
 * inherited fields along with the ones declared here. All values, counts and times included, are
 * kept as Strings except other_cost_list.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;
import java.util.List;

public class AdultBactPriceListInfo extends AdultModelBaseInfo implements Serializable {
	/**
	 * No serialVersionUID is declared, so the value Java derives changes with any change to the
	 * members declared in this class.
	 */
	private String priceId;
	private String factoryName;
	private String vaccine_price;
	private String vaccine_class;
	private String vaccine_spec;
	private String vaccine_producer;

	private String bactName;
	/**
	 * stockNum and registNum are kept as text, so comparing them needs conversion first: as
	 * Strings, "9" sorts after "10".
	 */
	private String stockNum;
	private String registNum;

	/**
	 * These keys end in Time, unlike the canBespeak...Date keys of AdultBactDjList, so the two
	 * classes read different JSON names.
	 */
	private String canBespeakStartTime;
	private String canBespeakEndTime;
	private String bespeakFlag;

	private List<AdultBactOtherCost> other_cost_list;

	/**
	 * total_price is taken as given, and nothing here adds vaccine_price and other_cost_list to
	 * produce it.
	 */
	private String total_price;

	/**
	 * surplusPersonNum and the lack fields share names with AdultBactPriceInfo but are separate
	 * fields, with no link between the classes.
	 */
	private String surplusPersonNum;
	private String lackTimeLimit;
	private String lackPersonLimit;

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getBactName() {
		return bactName;
	}

	public void setBactName(String bactName) {
		this.bactName = bactName;
	}

	public String getStockNum() {
		return stockNum;
	}

	public void setStockNum(String stockNum) {
		this.stockNum = stockNum;
	}

	public String getRegistNum() {
		return registNum;
	}

	public void setRegistNum(String registNum) {
		this.registNum = registNum;
	}

	public String getCanBespeakStartTime() {
		return canBespeakStartTime;
	}

	public void setCanBespeakStartTime(String canBespeakStartTime) {
		this.canBespeakStartTime = canBespeakStartTime;
	}

	public String getCanBespeakEndTime() {
		return canBespeakEndTime;
	}

	public void setCanBespeakEndTime(String canBespeakEndTime) {
		this.canBespeakEndTime = canBespeakEndTime;
	}

	public String getBespeakFlag() {
		return bespeakFlag;
	}

	public void setBespeakFlag(String bespeakFlag) {
		this.bespeakFlag = bespeakFlag;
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

	public List<AdultBactOtherCost> getOther_cost_list() {
		return other_cost_list;
	}

	public void setOther_cost_list(List<AdultBactOtherCost> other_cost_list) {
		this.other_cost_list = other_cost_list;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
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

}
