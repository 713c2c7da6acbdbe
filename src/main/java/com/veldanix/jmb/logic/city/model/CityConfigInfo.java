/*
 * Serializable set of per-city settings that other code reads to decide what to show: string flags
 * whose codes are given beside each field, customer-service contact values, and two nested groups
 * (XgInfo and AdvertInfo). Several alias accessors read or write the same fields as the
 * underscore-named ones, so getPhone and getKf_phone, or getServiceTime and getKf_time, always
 * return the same value. No accessor checks or converts its input, so every value is stored as
 * given. Anything never set stays null, or false for AdvertInfo's booleans.
 */
package com.veldanix.jmb.logic.city.model;

import java.io.Serializable;

public class CityConfigInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String is_ymzd;  //预约重点疫苗时是否展示弹层 1  代表展示 2 代表不展示
	
	/**
	 * Customer-service phone, also exposed through getPhone and setPhone, which share this field.
	 */
	private String kf_phone;  
	
	/**
	 * Customer-service time text; getServiceTime and setServiceTime read and write this same
	 * field.
	 */
	private String kf_time;
	
	private String kf_zx_url;
	
	private String is_erbact; //是否支持儿童二类疫苗 1是  2否
	
	// 高亮字段是否显示,0不显示，1显示
	private String highlight_url;

	private String isAdultBind; // 成人绑定人是否可接种 1 是
	
	private String stationTypeList;  //成人体检医院门店
	
	/**
	 * Nested settings object that is null until setXgInfo is called, so callers must check it
	 * before reading its fields.
	 */
	private XgInfo xgInfo;

	private AdvertInfo advertInfo;

	/**
	 * Kept as a raw string, separate from advertInfo; nothing here parses it into that object or
	 * fills it from that object.
	 */
	private String advertConfigInfoJson;

	private String loginNeedSms; // 是否登录和预约身份证时需要短信验证 1是 其它否

	private String isNewBind;  //绑定异常号码时是否显示新的绑定界面 1用新版
	
	private String healthEvalType;  //健康评估页面版本，1原来的2新的
	
	public String getIs_ymzd() {
		return is_ymzd;
	}

	public void setIs_ymzd(String is_ymzd) {
		this.is_ymzd = is_ymzd;
	}

	public String getKf_phone() {
		return kf_phone;
	}

	public void setKf_phone(String kf_phone) {
		this.kf_phone = kf_phone;
	}

	public String getKf_time() {
		return kf_time;
	}

	public void setKf_time(String kf_time) {
		this.kf_time = kf_time;
	}

	public String getKf_zx_url() {
		return kf_zx_url;
	}

	public void setKf_zx_url(String kf_zx_url) {
		this.kf_zx_url = kf_zx_url;
	}

	public String getIs_erbact() {
		return is_erbact;
	}

	public void setIs_erbact(String is_erbact) {
		this.is_erbact = is_erbact;
	}

	public String getHighlight_url() {
		return highlight_url;
	}

	public void setHighlight_url(String highlight_url) {
		this.highlight_url = highlight_url;
	}

	public String getIsAdultBind() {
		return isAdultBind;
	}

	public void setIsAdultBind(String isAdultBind) {
		this.isAdultBind = isAdultBind;
	}

	public String getStationTypeList() {
		return stationTypeList;
	}

	public void setStationTypeList(String stationTypeList) {
		this.stationTypeList = stationTypeList;
	}
	
	public XgInfo getXgInfo() {
		return xgInfo;
	}

	public void setXgInfo(XgInfo xgInfo) {
		this.xgInfo = xgInfo;
	}

	public AdvertInfo getAdvertInfo() {
		return advertInfo;
	}

	public void setAdvertInfo(AdvertInfo advertInfo) {
		this.advertInfo = advertInfo;
	}

	public String getAdvertConfigInfoJson() {
		return advertConfigInfoJson;
	}

	public void setAdvertConfigInfoJson(String advertConfigInfoJson) {
		this.advertConfigInfoJson = advertConfigInfoJson;
	}

	public String getLoginNeedSms() {
		return loginNeedSms;
	}

	public void setLoginNeedSms(String loginNeedSms) {
		this.loginNeedSms = loginNeedSms;
	}

	public String getIsNewBind() {
		return isNewBind;
	}

	public void setIsNewBind(String isNewBind) {
		this.isNewBind = isNewBind;
	}

	public String getHealthEvalType() {
		return healthEvalType;
	}

	public void setHealthEvalType(String healthEvalType) {
		this.healthEvalType = healthEvalType;
	}

	/** 同 kf_phone（客服电话） */
	public String getPhone() {
		// Alias of getKf_phone: both read kf_phone, so a value stored by either setter is returned
		// by both getters.
		return kf_phone;
	}

	public void setPhone(String phone) {
		// Overwrites kf_phone, replacing anything stored by setKf_phone.
		this.kf_phone = phone;
	}

	/** 同 kf_time（客服时间） */
	public String getServiceTime() {
		return kf_time;
	}

	public void setServiceTime(String serviceTime) {
		// Writes kf_time, so getKf_time returns this value afterwards.
		this.kf_time = serviceTime;
	}

	/** 同 is_erbact */
	public String getErbact() {
		// Read-only alias of getIs_erbact with no matching setter, so the value can only come from
		// setIs_erbact.
		return is_erbact;
	}

	/**
	 * Two string flags grouped under the city config, both stored as given with no defaults.
	 */
	public static class XgInfo implements Serializable {
		private String isShow,showBespeakIcon;

		public String getIsShow() {
			return isShow;
		}

		public void setIsShow(String isShow) {
			this.isShow = isShow;
		}

		public String getShowBespeakIcon() {
			return showBespeakIcon;
		}

		public void setShowBespeakIcon(String showBespeakIcon) {
			this.showBespeakIcon = showBespeakIcon;
		}
	}

	/**
	 * Advertising display settings; number-like values such as the highlight counts are kept as
	 * strings and are not parsed here.
	 */
	public static class AdvertInfo implements Serializable {
		private String indexShowTime, bannerShow, adultBannerShow, childHlNum, adultHlNum, highlightNum,hlDetailShow;
		/**
		 * These cache flags default to false when never set, whereas the string fields above
		 * default to null.
		 */
		private boolean cleanChildAdCache, cleanAdultAdCache, cleanHlAdCache;

		public String getIndexShowTime() {
			return indexShowTime;
		}

		public void setIndexShowTime(String indexShowTime) {
			this.indexShowTime = indexShowTime;
		}

		public String getBannerShow() {
			return bannerShow;
		}

		public void setBannerShow(String bannerShow) {
			this.bannerShow = bannerShow;
		}

		public String getAdultBannerShow() {
			return adultBannerShow;
		}

		public void setAdultBannerShow(String adultBannerShow) {
			this.adultBannerShow = adultBannerShow;
		}

		public String getChildHlNum() {
			return childHlNum;
		}

		public void setChildHlNum(String childHlNum) {
			this.childHlNum = childHlNum;
		}

		public String getAdultHlNum() {
			return adultHlNum;
		}

		public void setAdultHlNum(String adultHlNum) {
			this.adultHlNum = adultHlNum;
		}

		public String getHighlightNum() {
			return highlightNum;
		}

		public void setHighlightNum(String highlightNum) {
			this.highlightNum = highlightNum;
		}

		public String getHlDetailShow() {
			return hlDetailShow;
		}
		
		public void setHlDetailShow(String hlDetailShow) {
			this.hlDetailShow = hlDetailShow;
		}
		
		public boolean isCleanChildAdCache() {
			return cleanChildAdCache;
		}

		public void setCleanChildAdCache(boolean cleanChildAdCache) {
			this.cleanChildAdCache = cleanChildAdCache;
		}

		public boolean isCleanAdultAdCache() {
			return cleanAdultAdCache;
		}

		public void setCleanAdultAdCache(boolean cleanAdultAdCache) {
			this.cleanAdultAdCache = cleanAdultAdCache;
		}

		public boolean isCleanHlAdCache() {
			return cleanHlAdCache;
		}

		public void setCleanHlAdCache(boolean cleanHlAdCache) {
			this.cleanHlAdCache = cleanHlAdCache;
		}
	}

}
