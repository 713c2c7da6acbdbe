/*
 * Carries the details of one inoculation point as strings, including coordinates, contact data,
 * service scope, two URLs and an attached NoticeInfo. Most members are plain accessors. A second
 * set of getters near the end reads the same fields under other names; for example, getWorkTime
 * returns station_day and getIsDigital returns is_number. Only getStation_phone changes what it
 * returns, swapping ASCII commas for full-width ones.
 */
package com.veldanix.jmb.logic.inoculationpoint.model;

import android.text.TextUtils;

import com.veldanix.jmb.logic.specific.model.NoticeInfo;

import java.io.Serializable;

public class InoculationPointDetailInfo implements Serializable
{

	private static final long	serialVersionUID	= 1L;

	private String station_code;// 编号
	
	private String station_name;// 接种点名称
	
	/**
	 * Longitude and latitude stay as text here; nothing in this class parses or checks them, so
	 * callers must convert them before use.
	 */
	private String station_lng;// 经度
	
	private String station_lat;// 纬度
	
	private String station_sum_number;
	
	private String station_current_number;
	
	private String station_day;// 接种日
	
	private String station_contact;// 联系人
	
	private String station_phone;// 联系电话
	
	private String station_address;// 地址
	
	/**
	 * is_number and is_smart are flag strings passed through unchanged, with no parsing or
	 * validation in this class.
	 */
	private String is_number;
	
	private String is_smart;
	
	private String station_program_url;
	
	private String station_process_url;
    
	private String service_scope;// 服务范围
	
	private String station_type;
	
	/**
	 * Serializing this object also serializes the held NoticeInfo, so that object's class must be
	 * Serializable or writing the object fails.
	 */
	private NoticeInfo noticeInfo;// 接种点须知
	
	/**
	 * The accessors for knowledgeUrl sit above the field's declaration, which Java allows for
	 * instance fields used inside methods.
	 */
	public String getKnowledgeUrl()
	{
		return knowledgeUrl;
	}

	public void setKnowledgeUrl(String knowledgeUrl)
	{
		this.knowledgeUrl = knowledgeUrl;
	}

	private String showMap;// 是否显示地图
	
	private String station_desc;// 描述
	
	private String knowledgeUrl;
	
	public String getStation_desc() 
	{
		return station_desc;
	}

	public void setStation_desc(String station_desc) 
	{
		this.station_desc = station_desc;
	}

	public String getShowMap() {
		return showMap;
	}

	public void setShowMap(String showMap) {
		this.showMap = showMap;
	}

	public String getStation_code() 
	{
		return station_code;
	}

	public void setStation_code(String station_code) 
	{
		this.station_code = station_code;
	}

	public String getStation_name() 
	{
		return station_name;
	}

	public void setStation_name(String station_name) 
	{
		this.station_name = station_name;
	}

	public String getStation_lng() 
	{
		return station_lng;
	}

	public void setStation_lng(String station_lng) 
	{
		this.station_lng = station_lng;
	}

	public String getStation_lat() 
	{
		return station_lat;
	}

	public void setStation_lat(String station_lat) 
	{
		this.station_lat = station_lat;
	}

	public String getStation_sum_number() {
		return station_sum_number;
	}

	public void setStation_sum_number(String station_sum_number) {
		this.station_sum_number = station_sum_number;
	}

	public String getStation_current_number() {
		return station_current_number;
	}

	public void setStation_current_number(String station_current_number) {
		this.station_current_number = station_current_number;
	}

	public String getStation_day() {
		return station_day;
	}

	public void setStation_day(String station_day) {
		this.station_day = station_day;
	}

	public String getStation_contact() {
		return station_contact;
	}

	public void setStation_contact(String station_contact) {
		this.station_contact = station_contact;
	}

	/**
	 * Replaces every ASCII comma with a full-width comma, so "a,b" comes back as "a，b"; the stored
	 * field itself is left unchanged.
	 */
	public String getStation_phone() {
		// The isEmpty check lets null and empty values fall through, and they are returned as they
		// are.
		if(!TextUtils.isEmpty(station_phone) && station_phone.contains(",")){
			return station_phone.replace(",", "，");
		}
		return station_phone;
	}

	public void setStation_phone(String station_phone) {
		this.station_phone = station_phone;
	}

	public String getStation_address() {
		return station_address;
	}

	public void setStation_address(String station_address) {
		this.station_address = station_address;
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

	public String getStation_program_url() {
		return station_program_url;
	}

	public void setStation_program_url(String station_program_url) {
		this.station_program_url = station_program_url;
	}

	public String getStation_process_url() {
		return station_process_url;
	}

	public void setStation_process_url(String station_process_url) {
		this.station_process_url = station_process_url;
	}

	public String getService_scope() {
		return service_scope;
	}

	public void setService_scope(String service_scope) {
		this.service_scope = service_scope;
	}

	public String getStation_type() {
		return station_type;
	}

	public void setStation_type(String station_type) {
		this.station_type = station_type;
	}

	public NoticeInfo getNoticeInfo() {
		return noticeInfo;
	}

	public void setNoticeInfo(NoticeInfo noticeInfo) {
		this.noticeInfo = noticeInfo;
	}

	/**
	 * getName and getAddress are aliases for station_name and station_address with no other logic.
	 */
	public String getName() {
		return station_name;
	}

	public String getAddress() {
		return station_address;
	}

	/** 纬度（同 station_lat） */
	public String getLatitude() {
		return station_lat;
	}

	/** 经度（同 station_lng） */
	public String getLongitude() {
		return station_lng;
	}

	/** 联系人（同 station_contact） */
	public String getLinkMan() {
		return station_contact;
	}

	/** 联系电话（同 station_phone） */
	public String getLinkPhone() {
		// Unlike getStation_phone, this returns the raw field, so commas are not converted;
		// getPhone below behaves the same way.
		return station_phone;
	}

	public String getPhone() {
		return station_phone;
	}

	public String getServiceScope() {
		return service_scope;
	}

	/** 接种日（同 station_day） */
	public String getWorkTime() {
		return station_day;
	}

	/** 数字化门诊标志（同 is_number） */
	public String getIsDigital() {
		return is_number;
	}

	/** 当前接种状态（同 station_current_number） */
	public String getCurrentStatus() {
		return station_current_number;
	}
}
