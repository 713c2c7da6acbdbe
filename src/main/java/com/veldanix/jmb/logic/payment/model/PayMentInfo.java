/*
 * A serializable holder for one payment record, with each detail kept as a String (amount, time
 * and status included) plus a list of linked appointment records. No field is parsed, checked or
 * defaulted here, so any format rules are left to the code that fills or reads it. Every getter
 * returns the stored value itself and every setter stores what it is given, so callers that share
 * the appointments list also share its contents.
 */
package com.veldanix.jmb.logic.payment.model;

import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;

import java.io.Serializable;
import java.util.List;

public class PayMentInfo implements Serializable {
	/**
	 * Fixed at 1L so that serialized instances stay readable after the class is rebuilt; if the
	 * fields change in a way that breaks compatibility and this value is changed too, older
	 * serialized data fails to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 支付主键
	 */
	private String payId;
    /**
     * 支付方式
     */
    private String payType;
	
    /**
     * 支付金额
     */
    private String payAmount;
    /**
     * 支付时间
     */
    private String payTime;
    
    /**
     * 支付状态
     */
	private String payStatus;
	/**
	 * 支付渠道
	 */
	private String payChannel;
	/**
	 * 交易码
	 */
	private String tradeNo;
	/**
	 * 订单号
	 */
	private String orderNo;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 证件号
	 */
	private String idCard;
	/**
	 * 医院名
	 */
	private String hospitalName;
	/**
	 * 病人名
	 */
	private String patientName;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 就诊卡号
	 */
	private String cardNo;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 支付结果
	 */
	private String payResult;
    
    /**
     * Stays null until setAppointments is called; no empty list is created by default.
     */
    private List<AppointMentInfo>appointments;
    
    /**
     * Returns the stored list reference itself, so adding to or removing from the result changes
     * this record too.
     */
    public List<AppointMentInfo> getAppointments() {
		return appointments;
	}

	/**
	 * Stores the given reference without copying; null is accepted and later returned by the
	 * getter.
	 */
	public void setAppointments(List<AppointMentInfo> appointments) {
		this.appointments = appointments;
	}
    /**
     * 支付主键
     */
	public String getPayId() {
		return payId;
	}
	public void setPayId(String payId) {
		this.payId = payId;
	}

	/**
     * 支付方式
     */
	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}
	
	/**
	 * 支付金额
	 */
	public String getPayAmount() {
		// The amount is text, so callers must parse it themselves; nothing here enforces a number
		// format or a currency.
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	/**
	 * 支付时间
	 */
	public String getPayTime() {
		// Kept as an unparsed string; no date or time format is checked here.
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	/**
	 * 支付状态
	 */
	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPayResult() {
		return payResult;
	}

	public void setPayResult(String payResult) {
		this.payResult = payResult;
	}

}
