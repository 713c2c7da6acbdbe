/*
 * Describes one vaccine offer as strings: its codes and names, shot counts, stock and registration
 * numbers, price and spec details, booking window, booking and price flags, extra costs, a
 * knowledge link, a remaining-count value and three out-of-stock registration settings. Instances
 * come from the no-argument constructor plus setters, or from a 15-argument constructor that fills
 * half of the 30 fields and leaves the rest null. Gson reads and writes registerNum under the key
 * registNum. Because the class is Serializable, a non-null otherCostList must hold serializable
 * OtherCostInfo objects when an instance is serialized.
 */
package com.veldanix.jmb.logic.appointment.model;

import com.google.gson.annotations.SerializedName;
import com.veldanix.jmb.logic.adult.model.OtherCostInfo;

import java.io.Serializable;
import java.util.List;

//定义疫苗
public class AppointmentVaccineInfo implements Serializable {

	private String priceId;
	private String bactId;
	private String bactName;
	private String vaccineCode;// 疫苗code
	/**
	 * Shot counts, stock and registration numbers are all text. Nothing here turns them into
	 * numbers, so callers that parse them see whatever text was stored.
	 */
	private String vaccineCount;//疫苗针数
	private String canChangeCount; //后期可变的大类疫苗的针数
	private String stockNum;//疫苗库存
	/**
	 * Gson maps this field to the key registNum in both directions. The Java name registerNum is
	 * used only by the getter and setter.
	 */
	@SerializedName("registNum")
	private String registerNum; //挂号数
	private String stationIsPay;	//站点是否支持支付操作
	
	private String productNo;// 产品编号
	private String productName;// 产品名称
	// 厂家id
	private String factoryNo;
	// 厂家
	private String factoryName;
	
	private String vaccineSpec;	//疫苗规格
	private String vaccineClass;	//接种途径
	/**
	 * Both prices are stored values. totalPrice is not worked out from vaccinePrice and
	 * vaccineCount, so changing either one leaves totalPrice as it was.
	 */
	private String vaccinePrice;	//疫苗价格
	
	private String totalPrice;	//疫苗合计价格

	/**
	 * The two ends of the booking window are separate strings with no checks, so a start later
	 * than its end is accepted.
	 */
	private String canBespeakStartTime;// 可预约开始时间
	private String canBespeakEndTime;// 可预约结束时间
	private String ageLimitMsg;	//年龄限制
	private String bespeakFlag; //是否可预约
	private String hasMorePrice;//一个疫苗是否多个价格

	/**
	 * hasPay and payShotNum are separate counts, and nothing here checks that they add up to
	 * vaccineCount.
	 */
	private String hasPay;//无需收费疫苗针数
	private String payShotNum;//需支付疫苗针数

	/**
	 * The constructor and setter store the given list reference as is, with no copy.
	 */
	private List<OtherCostInfo> otherCostList;//其他费用list

	private String knowledgeUrl; //疫苗详情url

	private String surplusPersonNum; //获取预约数量

	/**
	 * The three out-of-stock registration settings are filled only by setters, never by the long
	 * constructor.
	 */
	private String lackTimeLimit; //缺货登记（1：可登记时间限制（小时）
	private String lackPersonLimit; //缺货登记（2：接种人数限制
	private String lackNoticeUrl; //缺货登记（3：申请缺货登记提醒

	/**
	 * Leaves every field null. Gson can build instances through this constructor.
	 */
	public AppointmentVaccineInfo() {
	}

	/**
	 * Argument order differs from field order: factoryName comes before vaccinePrice, then
	 * vaccineSpec and vaccineClass. All of these are Strings, so swapped arguments still compile.
	 * bactId, canChangeCount, stockNum, registerNum, stationIsPay, factoryNo, both booking-window
	 * times, ageLimitMsg, bespeakFlag, hasMorePrice, surplusPersonNum and the three lack* fields
	 * stay null.
	 */
	public AppointmentVaccineInfo(String priceId, String bactName,
	                              String vaccineCode, String vaccineCount, String productNo,
	                              String productName, String factoryName, String vaccinePrice,
	                              String vaccineSpec, String vaccineClass, String totalPrice,
	                              String hasPay, String payShotNum,
	                              List<OtherCostInfo> otherCostList, String knowledgeUrl) {
		this.priceId = priceId;
		this.bactName = bactName;
		this.vaccineCode = vaccineCode;
		this.vaccineCount = vaccineCount;
		this.productNo = productNo;
		this.productName = productName;
		this.factoryName = factoryName;
		this.vaccinePrice = vaccinePrice;
		this.vaccineSpec = vaccineSpec;
		this.vaccineClass = vaccineClass;
		this.totalPrice = totalPrice;
		this.hasPay = hasPay;
		this.payShotNum = payShotNum;
		this.otherCostList = otherCostList;
		this.knowledgeUrl = knowledgeUrl;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getBactId() {
		return bactId;
	}

	public void setBactId(String bactId) {
		this.bactId = bactId;
	}

	public String getBactName() {
		return bactName;
	}

	public void setBactName(String bactName) {
		this.bactName = bactName;
	}

	public String getVaccineCode() {
		return vaccineCode;
	}

	public void setVaccineCode(String vaccineCode) {
		this.vaccineCode = vaccineCode;
	}

	public String getVaccineCount() {
		return vaccineCount;
	}

	public void setVaccineCount(String vaccineCount) {
		this.vaccineCount = vaccineCount;
	}

	public String getCanChangeCount() {
		return canChangeCount;
	}

	public void setCanChangeCount(String canChangeCount) {
		this.canChangeCount = canChangeCount;
	}

	public String getStockNum() {
		return stockNum;
	}

	public void setStockNum(String stockNum) {
		this.stockNum = stockNum;
	}

	public String getRegisterNum() {
		return registerNum;
	}

	public void setRegisterNum(String registerNum) {
		this.registerNum = registerNum;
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

	public String getHasMorePrice() {
		return hasMorePrice;
	}

	public void setHasMorePrice(String hasMorePrice) {
		this.hasMorePrice = hasMorePrice;
	}

	public String getHasPay() {
		return hasPay;
	}

	public void setHasPay(String hasPay) {
		this.hasPay = hasPay;
	}

	public String getStationIsPay() {
		return stationIsPay;
	}

	public void setStationIsPay(String stationIsPay) {
		this.stationIsPay = stationIsPay;
	}

	public String getVaccinePrice() {
		return vaccinePrice;
	}

	public void setVaccinePrice(String vaccinePrice) {
		this.vaccinePrice = vaccinePrice;
	}

	public String getVaccineClass() {
		return vaccineClass;
	}

	public void setVaccineClass(String vaccineClass) {
		this.vaccineClass = vaccineClass;
	}

	public String getVaccineSpec() {
		return vaccineSpec;
	}

	public void setVaccineSpec(String vaccineSpec) {
		this.vaccineSpec = vaccineSpec;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getAgeLimitMsg() {
		return ageLimitMsg;
	}

	public void setAgeLimitMsg(String ageLimitMsg) {
		this.ageLimitMsg = ageLimitMsg;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getFactoryNo() {
		return factoryNo;
	}

	public void setFactoryNo(String factoryNo) {
		this.factoryNo = factoryNo;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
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

	public String getPayShotNum() {
		return payShotNum;
	}

	public void setPayShotNum(String payShotNum) {
		this.payShotNum = payShotNum;
	}

	public List<OtherCostInfo> getOtherCostList() {
		return otherCostList;
	}

	public void setOtherCostList(List<OtherCostInfo> otherCostList) {
		this.otherCostList = otherCostList;
	}

	public String getKnowledgeUrl() {
		return knowledgeUrl;
	}

	public void setKnowledgeUrl(String knowledgeUrl) {
		this.knowledgeUrl = knowledgeUrl;
	}

}
