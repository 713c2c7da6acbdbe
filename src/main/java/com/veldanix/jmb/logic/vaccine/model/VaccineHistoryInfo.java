/*
 * Describes one vaccine dose in a child's history: dose count and date state as ints, a date
 * color, and batch, maker, unit and site details. It also holds a nested list of records of the
 * same type, so entries can form a tree. It is a plain bean, where each field has a getter and
 * setter that store and return the value as given, and it implements neither Serializable nor
 * Parcelable.
 */
package com.veldanix.jmb.logic.vaccine.model;

import java.util.List;

public class VaccineHistoryInfo {

	private String vaccine_code; // 疫苗代码
	private String vaccine_name; // 疫苗名称
	/**
	 * An int, so an unset count reads as 0 and cannot be told apart from an explicit 0.
	 */
	private int vaccine_count; // 疫苗剂次
	private String vaccine_time; // 疫苗接种日期
	/**
	 * The color is free text; nothing here checks it against the three listed.
	 */
	private String vaccine_time_color;// 接种日期颜色, 红色，黄色，灰色
	/**
	 * Defaults to 0, which by the codes listed here is the not-vaccinated state, so an object
	 * whose type was never set reads as not vaccinated.
	 */
	private int vaccine_time_type;// 接种日期状态，0.未接种，1提示，2接种，3倒计时
	/**
	 * The name covers codes 1 to 3 only; nothing keeps it in step with vaccine_time_type, so the
	 * two must be set together.
	 */
	private String vaccine_time_type_name; // 接种日期状态， 1提示，2接种，3倒计时
	private String vaccine_productno; // 疫苗产品号
	/**
	 * Child records of the same class. The getter returns this list itself or null, so code
	 * walking the tree must check for null at each level, and nothing here stops a record from
	 * listing itself.
	 */
	private List<VaccineHistoryInfo> vaccineHistoryInfoList;
	private String batch_number; // 批号
	private String manufacture_name; // 生产企业
	private String vacc_unit; // 接种单位

	private String exist_remind_vaccine; // 是否有已延期/取消通知
	private String exist_replace_vaccine;// 是否有已换打通知
	private String vaccine_class; // 疫苗一致性分类
	private String monitor_code;// 疫苗批检码
	private String shot_place;// 接种部位
	private String batch_expiry_date;// 批号有效期
	/**
	 * Stored as a plain string; no URL check is made.
	 */
	private String pdfUrl;//条形码URL
	private String child_vaccine_code;//子疫苗代码

	public String getVaccine_class() {
		return vaccine_class;
	}

	public void setVaccine_class(String vaccine_class) {
		this.vaccine_class = vaccine_class;
	}

	/**
	 * Returns a primitive, so it is never null; see the default-0 note on the field.
	 */
	public int getVaccine_count() {
		return vaccine_count;
	}

	public int getVaccine_time_type() {
		return vaccine_time_type;
	}

	public List<VaccineHistoryInfo> getVaccineHistoryInfoList() {
		return vaccineHistoryInfoList;
	}

	public void setVaccineHistoryInfoList(
			List<VaccineHistoryInfo> vaccineHistoryInfoList) {
		this.vaccineHistoryInfoList = vaccineHistoryInfoList;
	}

	public String getBatch_number() {
		return batch_number;
	}

	public void setBatch_number(String batch_number) {
		this.batch_number = batch_number;
	}

	public String getManufacture_name() {
		return manufacture_name;
	}

	public void setManufacture_name(String manufacture_name) {
		this.manufacture_name = manufacture_name;
	}

	public String getVacc_unit() {
		return vacc_unit;
	}

	public void setVacc_unit(String vacc_unit) {
		this.vacc_unit = vacc_unit;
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

	public String getChild_vaccine_code() {
		return child_vaccine_code;
	}

	public void setChild_vaccine_code(String child_vaccine_code) {
		this.child_vaccine_code = child_vaccine_code;
	}

	public void setVaccine_count(int vaccine_count) {
		this.vaccine_count = vaccine_count;
	}

	public String getVaccine_productno() {
		return vaccine_productno;
	}

	public void setVaccine_productno(String vaccine_productno) {
		this.vaccine_productno = vaccine_productno;
	}

	public String getVaccine_time() {
		return vaccine_time;
	}

	public void setVaccine_time(String vaccine_time) {
		this.vaccine_time = vaccine_time;
	}

	public String getVaccine_time_color() {
		return vaccine_time_color;
	}

	public void setVaccine_time_color(String vaccine_time_color) {
		this.vaccine_time_color = vaccine_time_color;
	}

	public void setVaccine_time_type(int vaccine_time_type) {
		this.vaccine_time_type = vaccine_time_type;
	}

	public String getVaccine_time_type_name() {
		return vaccine_time_type_name;
	}

	public void setVaccine_time_type_name(String vaccine_time_type_name) {
		this.vaccine_time_type_name = vaccine_time_type_name;
	}

	public String getExist_remind_vaccine() {
		return exist_remind_vaccine;
	}

	public void setExist_remind_vaccine(String exist_remind_vaccine) {
		this.exist_remind_vaccine = exist_remind_vaccine;
	}

	public String getExist_replace_vaccine() {
		return exist_replace_vaccine;
	}

	public void setExist_replace_vaccine(String exist_replace_vaccine) {
		this.exist_replace_vaccine = exist_replace_vaccine;
	}

	public String getMonitor_code() {
		return monitor_code;
	}

	public void setMonitor_code(String monitor_code) {
		this.monitor_code = monitor_code;
	}

	public String getShot_place() {
		return shot_place;
	}

	public void setShot_place(String shot_place) {
		this.shot_place = shot_place;
	}

	public String getBatch_expiry_date() {
		return batch_expiry_date;
	}

	public void setBatch_expiry_date(String batch_expiry_date) {
		this.batch_expiry_date = batch_expiry_date;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

}
