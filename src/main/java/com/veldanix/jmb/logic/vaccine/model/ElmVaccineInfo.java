/*
 * Holds one entry as flat text fields: ids, source and station, child and vaccine details, FAQ and
 * cancel text, a flag with a link and click message, shot ages and a reminder. Every field is a
 * String with a matching getter and setter that store and return the value unchanged. The class is
 * Serializable, so an entry can travel whole between components.
 */
package com.veldanix.jmb.logic.vaccine.model;

import java.io.Serializable;

/**
 * 预约中心信息
 */
public class ElmVaccineInfo implements Serializable {
	/**
	 * eryy_id and yy_id are two separate identifiers; setting one does not touch the other.
	 */
	private String eryy_id;// 预约ID
	private String yy_id;// 疫苗接种个性化实例数据ID
	private String yy_from;// 预约来源
	private String yy_station;// 疫苗提供单位
	private String create_date;// 创建日期
	private String vaccine_info;// 疫苗信息(预约时使用)
	private String child_code;// 儿童编号
	private String child_name;// 儿童名称
	private String station_name;// 接种单位名称
	private String station_desc;// 接种单位描述
	/**
	 * Held as a String rather than a boolean, so callers must compare its text, and null means no
	 * value was given.
	 */
	private String is_allow_reservation;// 允许预约
	private String msg;// 疫苗接种个性化实例创建消息
	private String vaccine_name;// 疫苗名称
	private String vaccine_code;// 疫苗代码
	
	/**
	 * Kept as text so codes such as 0001 and 0000 keep their leading zeros, which an int would
	 * drop.
	 */
	private String faq_name;//返回码 0001或0000
	private String faq_answer;//预约说明
	private String cancel_msg;//主要用于医院取消反馈(手动输入的取消原因)
	private String reason;//非疫苗接种计划内原因
	
	/**
	 * flag, contentInfoUrl and clickErrorMsg are independent strings; nothing here ties the link
	 * or the message to the flag's value.
	 */
	private String flag;//数据标识
	private String contentInfoUrl;//页面链接地址
	private String clickErrorMsg;//点击后提示信息
	
	/**
	 * Stored as given; no format for the ages is checked.
	 */
	private String shotAges;
	
	private String flagName;
	
	/**
	 * A separate field from ElmBactInfo's remindMsg; the two are not linked.
	 */
	private String remindMsg;//我的预约新增的提示消息
	
	public String getFaq_name() {
		return faq_name;
	}
	public void setFaq_name(String faq_name) {
		this.faq_name = faq_name;
	}
	public String getFaq_answer() {
		return faq_answer;
	}
	public void setFaq_answer(String faq_answer) {
		this.faq_answer = faq_answer;
	}
	public String getCancel_msg() {
		return cancel_msg;
	}
	public void setCancel_msg(String cancel_msg) {
		this.cancel_msg = cancel_msg;
	}
	/**
	 * Declared among the methods but still an ordinary instance field, serialized like the others.
	 */
	private String mobphone;//联系电话
	
	
	public String getMobphone() {
		return mobphone;
	}
	public void setMobphone(String mobphone) {
		this.mobphone = mobphone;
	}
	/**
	 * Accessors perform no checks, so empty strings and nulls pass straight through.
	 */
	public String getEryy_id() {
		return eryy_id;
	}
	public void setEryy_id(String eryy_id) {
		this.eryy_id = eryy_id;
	}
	public String getYy_id() {
		return yy_id;
	}
	public void setYy_id(String yy_id) {
		this.yy_id = yy_id;
	}
	public String getYy_from() {
		return yy_from;
	}
	public void setYy_from(String yy_from) {
		this.yy_from = yy_from;
	}
	public String getYy_station() {
		return yy_station;
	}
	public void setYy_station(String yy_station) {
		this.yy_station = yy_station;
	}
	public String getCreate_date() {
		return create_date;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	public String getVaccine_info() {
		return vaccine_info;
	}
	public void setVaccine_info(String vaccine_info) {
		this.vaccine_info = vaccine_info;
	}
	public String getChild_code() {
		return child_code;
	}
	public void setChild_code(String child_code) {
		this.child_code = child_code;
	}
	public String getChild_name() {
		return child_name;
	}
	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}
	public String getStation_name() {
		return station_name;
	}
	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}
	public String getStation_desc() {
		return station_desc;
	}
	public void setStation_desc(String station_desc) {
		this.station_desc = station_desc;
	}
	public String getIs_allow_reservation() {
		return is_allow_reservation;
	}
	public void setIs_allow_reservation(String is_allow_reservation) {
		this.is_allow_reservation = is_allow_reservation;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getVaccine_name() {
		return vaccine_name;
	}
	public void setVaccine_name(String vaccine_name) {
		this.vaccine_name = vaccine_name;
	}
	public String getVaccine_code() {
		return vaccine_code;
	}
	public void setVaccine_code(String vaccine_code) {
		this.vaccine_code = vaccine_code;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getContentInfoUrl() {
		return contentInfoUrl;
	}
	public void setContentInfoUrl(String contentInfoUrl) {
		this.contentInfoUrl = contentInfoUrl;
	}
	public String getClickErrorMsg() {
		return clickErrorMsg;
	}
	public void setClickErrorMsg(String clickErrorMsg) {
		this.clickErrorMsg = clickErrorMsg;
	}
	public String getShotAges() {
		return shotAges;
	}
	public void setShotAges(String shotAges) {
		this.shotAges = shotAges;
	}
	public String getFlagName() {
		return flagName;
	}
	public void setFlagName(String flagName) {
		this.flagName = flagName;
	}
	public String getRemindMsg() {
		return remindMsg;
	}
	public void setRemindMsg(String remindMsg) {
		this.remindMsg = remindMsg;
	}
	
	
	
}
