/*
 * Serializable record of one city entry: its id, name, code, an access address and several string
 * flags, each kept exactly as set with no validation or conversion.
 */
package com.veldanix.jmb.logic.city.model;

import java.io.Serializable;

public class CityInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Flag-like fields such as is_last_selected and is_last are plain strings, so callers compare
	 * text values rather than booleans; all fields stay null until set.
	 */
	private String id,cityName,cityCode,accessIp,is_last_selected,is_last,is_show_mginfo,nulladd_reson;
	private String highlight_url; //高亮地址
	
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getAccessIp() {
		return accessIp;
	}
	public void setAccessIp(String accessIp) {
		this.accessIp = accessIp;
	}
	public String getIs_last_selected() {
		return is_last_selected;
	}
	public void setIs_last_selected(String is_last_selected) {
		this.is_last_selected = is_last_selected;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIs_last() {
		return is_last;
	}
	public void setIs_last(String is_last) {
		this.is_last = is_last;
	}
	public String getIs_show_mginfo() {
		return is_show_mginfo;
	}
	public void setIs_show_mginfo(String is_show_mginfo) {
		this.is_show_mginfo = is_show_mginfo;
	}
	public String getNulladd_reson() {
		return nulladd_reson;
	}
	public void setNulladd_reson(String nulladd_reson) {
		this.nulladd_reson = nulladd_reson;
	}
	public String getHighlight_url() {
		return highlight_url;
	}
	public void setHighlight_url(String highlight_url) {
		this.highlight_url = highlight_url;
	}

	/**
	 * Alias of getCityName with no matching setter, so the name can only be changed through
	 * setCityName.
	 */
	public String getName() {
		return cityName;
	}
}
