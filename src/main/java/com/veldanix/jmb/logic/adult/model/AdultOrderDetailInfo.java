/*
 * Holds the detail of one order as text fields, lists and a nested change history, plus two nested
 * types for vaccine lines and their extra costs. The class only stores and returns values: no
 * getter computes anything, so prices, statuses and flags are exactly what a caller set. Several
 * values exist under two spellings, such as station_code and stationCode or vaccine_list and
 * vaccineList. These pairs are unrelated fields, so readers must use the same accessor the writer
 * used. List setters keep the caller's list object rather than a copy.
 */
package com.veldanix.jmb.logic.adult.model;

import com.veldanix.jmb.logic.children.model.ChangeHistoryInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Extends AdultModelObjectBaseInfo and adds only private fields with accessors. It declares no
 * serialVersionUID, so Java derives one from the class shape, and any field change alters it.
 */
public class AdultOrderDetailInfo extends AdultModelObjectBaseInfo implements
		Serializable {
	/**
	 * The payment fields are free text: payLastTime, payTime and refundTime are not parsed, and no
	 * order between them is enforced.
	 */
	private String payStatus;
	private String payLastTime;
	private String payStatusDesc;
	private String payNo;
	private String payType;
	private String payTime;
	private String refundTime;
	/**
	 * isAlipay, isWpay, isUacPay and the is_* flags below are Strings read back unchanged, and are
	 * null when never set. Each caller decides which text means true.
	 */
	private String isAlipay;
	private String isWpay;
	private String isUacPay;
	private String is_go_pay;
	private String is_cancel_refund;
	private String is_cancel;
	/**
	 * station_code and stationCode (declared further down) are separate fields, as are
	 * station_name and stationName. Setting station_code leaves getStationCode() returning null.
	 */
	private String station_desc;
	private String station_code;
	/**
	 * vaccine_list and vaccineList hold separate lists of the same element type. getVaccine_list()
	 * never falls back to vaccineList, so a list stored through one setter is invisible through
	 * the other getter.
	 */
	private List<VaccineListInfo> vaccine_list;
	private List<VaccineListInfo> vaccineList;

	/**
	 * The reservation fields are independent strings. is_can_cancel, is_cancel, canReBespeak and
	 * canChangeTime are separate flags with no logic tying them to reservation_status.
	 */
	private String reservation_code;
	private String reservation_display_code;
	private String reservation_status;
	private String reservation_begin_time;
	private String reservation_end_time;
	private String is_can_cancel;
	private String reservation_status_desc;

	private String reservation_date;
	private String child_name;
	private String vaccine_name;
	/**
	 * vaccine_all_price is stored as given; nothing here totals the prices in the vaccine lists,
	 * so it can disagree with them.
	 */
	private String vaccine_all_price;

	private String station_name;
	private String stationName;
	private String yd_tx_msg;
	private String child_code;
	private String child_cid;
	/**
	 * yydate is a separate field from reservation_date; neither is derived from the other.
	 */
	private String yydate;
	private String yyType;
	private String historyOrderId;
	private String stationCode;
	private String qrCode;
	private String canReBespeak;
	private String cancelShowMsg;
	private String canChangeTime;
	private String changeFlag;
	/**
	 * The change history reuses ChangeHistoryInfo from the children model package, so a change to
	 * that type affects both models.
	 */
	private ChangeHistoryInfo changeHistory;
	private String preTime;
	private String msg;
	/**
	 * Despite its name, changeMsgArray is a List. It and showMsgList are null until set, so
	 * callers must check for null before iterating.
	 */
	private List<String> changeMsgArray;

	private List<String> showMsgList;

	/**
	 * Returns the stored list itself, so changes a caller makes to it also change this object.
	 */
	public List<String> getChangeMsgArray() {
		return changeMsgArray;
	}

	public void setChangeMsgArray(List<String> changeMsgArray) {
		this.changeMsgArray = changeMsgArray;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getYyType() {
		return yyType;
	}

	public void setYyType(String yyType) {
		this.yyType = yyType;
	}

	public String getHistoryOrderId() {
		return historyOrderId;
	}

	public void setHistoryOrderId(String historyOrderId) {
		this.historyOrderId = historyOrderId;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getCanReBespeak() {
		return canReBespeak;
	}

	public void setCanReBespeak(String canReBespeak) {
		this.canReBespeak = canReBespeak;
	}

	public String getCancelShowMsg() {
		return cancelShowMsg;
	}

	public void setCancelShowMsg(String cancelShowMsg) {
		this.cancelShowMsg = cancelShowMsg;
	}

	public String getCanChangeTime() {
		return canChangeTime;
	}

	public void setCanChangeTime(String canChangeTime) {
		this.canChangeTime = canChangeTime;
	}

	public String getChangeFlag() {
		return changeFlag;
	}

	public void setChangeFlag(String changeFlag) {
		this.changeFlag = changeFlag;
	}

	public ChangeHistoryInfo getChangeHistory() {
		return changeHistory;
	}

	public void setChangeHistory(ChangeHistoryInfo changeHistory) {
		this.changeHistory = changeHistory;
	}

	public String getPreTime() {
		return preTime;
	}

	public void setPreTime(String preTime) {
		this.preTime = preTime;
	}

	public String getStation_code() {
		return station_code;
	}

	public void setStation_code(String station_code) {
		this.station_code = station_code;
	}

	/**
	 * Reads vaccineList only. An order filled through setVaccine_list returns null here.
	 */
	public List<VaccineListInfo> getVaccineList() {
		return vaccineList;
	}

	public void setVaccineList(List<VaccineListInfo> vaccineList) {
		this.vaccineList = vaccineList;
	}

	public String getReservation_code() {
		return reservation_code;
	}

	public void setReservation_code(String reservation_code) {
		this.reservation_code = reservation_code;
	}

	public String getReservation_display_code() {
		return reservation_display_code;
	}

	public void setReservation_display_code(String reservation_display_code) {
		this.reservation_display_code = reservation_display_code;
	}

	public String getReservation_status() {
		return reservation_status;
	}

	public void setReservation_status(String reservation_status) {
		this.reservation_status = reservation_status;
	}

	public String getReservation_begin_time() {
		return reservation_begin_time;
	}

	public void setReservation_begin_time(String reservation_begin_time) {
		this.reservation_begin_time = reservation_begin_time;
	}

	public String getReservation_end_time() {
		return reservation_end_time;
	}

	public void setReservation_end_time(String reservation_end_time) {
		this.reservation_end_time = reservation_end_time;
	}

	public String getIs_can_cancel() {
		return is_can_cancel;
	}

	public void setIs_can_cancel(String is_can_cancel) {
		this.is_can_cancel = is_can_cancel;
	}

	public String getReservation_status_desc() {
		return reservation_status_desc;
	}

	public void setReservation_status_desc(String reservation_status_desc) {
		this.reservation_status_desc = reservation_status_desc;
	}

	public String getReservation_date() {
		return reservation_date;
	}

	public void setReservation_date(String reservation_date) {
		this.reservation_date = reservation_date;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getVaccine_name() {
		return vaccine_name;
	}

	public void setVaccine_name(String vaccine_name) {
		this.vaccine_name = vaccine_name;
	}

	public String getVaccine_all_price() {
		return vaccine_all_price;
	}

	public void setVaccine_all_price(String vaccine_all_price) {
		this.vaccine_all_price = vaccine_all_price;
	}

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getYd_tx_msg() {
		return yd_tx_msg;
	}

	public void setYd_tx_msg(String yd_tx_msg) {
		this.yd_tx_msg = yd_tx_msg;
	}

	public String getChild_code() {
		return child_code;
	}

	public void setChild_code(String child_code) {
		this.child_code = child_code;
	}

	public String getChild_cid() {
		return child_cid;
	}

	public void setChild_cid(String child_cid) {
		this.child_cid = child_cid;
	}

	public String getYydate() {
		return yydate;
	}

	public void setYydate(String yydate) {
		this.yydate = yydate;
	}

	public String getIs_cancel() {
		return is_cancel;
	}

	public void setIs_cancel(String is_cancel) {
		this.is_cancel = is_cancel;
	}

	public String getStation_desc() {
		return station_desc;
	}

	public void setStation_desc(String station_desc) {
		this.station_desc = station_desc;
	}

	/**
	 * Reads vaccine_list only; it is the counterpart of getVaccineList and shares no state with
	 * it.
	 */
	public List<VaccineListInfo> getVaccine_list() {
		return vaccine_list;
	}

	public void setVaccine_list(List<VaccineListInfo> vaccine_list) {
		this.vaccine_list = vaccine_list;
	}

	/**
	 * Returns the text as stored, with no mapping to payStatusDesc; both must be set separately.
	 */
	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getPayLastTime() {
		return payLastTime;
	}

	public void setPayLastTime(String payLastTime) {
		this.payLastTime = payLastTime;
	}

	public String getPayStatusDesc() {
		return payStatusDesc;
	}

	public void setPayStatusDesc(String payStatusDesc) {
		this.payStatusDesc = payStatusDesc;
	}

	public String getPayNo() {
		return payNo;
	}

	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getIs_go_pay() {
		return is_go_pay;
	}

	public void setIs_go_pay(String is_go_pay) {
		this.is_go_pay = is_go_pay;
	}

	public String getIs_cancel_refund() {
		return is_cancel_refund;
	}

	public void setIs_cancel_refund(String is_cancel_refund) {
		this.is_cancel_refund = is_cancel_refund;
	}

	public String getIsAlipay() {
		return isAlipay;
	}

	public void setIsAlipay(String isAlipay) {
		this.isAlipay = isAlipay;
	}

	public String getIsWpay() {
		return isWpay;
	}

	public void setIsWpay(String isWpay) {
		this.isWpay = isWpay;
	}

	public String getIsUacPay() {
		return isUacPay;
	}

	public void setIsUacPay(String isUacPay) {
		this.isUacPay = isUacPay;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getRefundTime() {
		return refundTime;
	}

	public void setRefundTime(String refundTime) {
		this.refundTime = refundTime;
	}

	/**
	 * Same reference semantics as the other list getters: no copy is made and null is returned
	 * when unset.
	 */
	public List<String> getShowMsgList() {
		return showMsgList;
	}

	public void setShowMsgList(List<String> showMsgList) {
		this.showMsgList = showMsgList;
	}

	/**
	 * Static nested class, so a vaccine line can be created and serialized without an enclosing
	 * order. It repeats several values in two spellings: bactId and bact_id, vaccine_code and
	 * vaccineCode, vaccine_count and vaccineCount, vaccine_name and vaccineName.
	 */
	public static class VaccineListInfo implements Serializable {
		private String hasPrice;

		private String bactId;
		private String bact_id;
		private String vaccine_code;
		private String vaccine_name;
		private String msg;
		/**
		 * Count, unit price and total_price are all text. Setting count "2" and price "100" leaves
		 * total_price at whatever was last set, because nothing multiplies them.
		 */
		private String vaccine_count;
		private String vaccine_price;
		private String price_id;
		private String vaccine_spec;

		private String vaccine_class;

		public String getHasPrice() {
			return hasPrice;
		}

		public void setHasPrice(String hasPrice) {
			this.hasPrice = hasPrice;
		}

		public String getBactId() {
			return bactId;
		}

		public void setBactId(String bactId) {
			this.bactId = bactId;
		}

		public String getBact_id() {
			return bact_id;
		}

		public void setBact_id(String bact_id) {
			this.bact_id = bact_id;
		}

		public String getVaccine_code() {
			return vaccine_code;
		}

		public void setVaccine_code(String vaccine_code) {
			this.vaccine_code = vaccine_code;
		}

		public String getVaccine_name() {
			return vaccine_name;
		}

		public void setVaccine_name(String vaccine_name) {
			this.vaccine_name = vaccine_name;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getVaccine_count() {
			return vaccine_count;
		}

		public void setVaccine_count(String vaccine_count) {
			this.vaccine_count = vaccine_count;
		}

		public String getVaccine_price() {
			return vaccine_price;
		}

		public void setVaccine_price(String vaccine_price) {
			this.vaccine_price = vaccine_price;
		}

		public String getPrice_id() {
			return price_id;
		}

		public void setPrice_id(String price_id) {
			this.price_id = price_id;
		}

		public String getVaccine_spec() {
			return vaccine_spec;
		}

		public void setVaccine_spec(String vaccine_spec) {
			this.vaccine_spec = vaccine_spec;
		}

		public String getVaccine_class() {
			return vaccine_class;
		}

		public void setVaccine_class(String vaccine_class) {
			this.vaccine_class = vaccine_class;
		}

		public String getVaccine_producer() {
			return vaccine_producer;
		}

		public void setVaccine_producer(String vaccine_producer) {
			this.vaccine_producer = vaccine_producer;
		}

		public String getTotal_price() {
			return total_price;
		}

		public void setTotal_price(String total_price) {
			this.total_price = total_price;
		}

		public String getJz_status() {
			return jz_status;
		}

		public void setJz_status(String jz_status) {
			this.jz_status = jz_status;
		}

		/**
		 * Returns the stored list of extra costs directly, or null if none was set.
		 */
		public List<OtherCostInfo> getOther_cost_list() {
			return other_cost_list;
		}

		public void setOther_cost_list(List<OtherCostInfo> other_cost_list) {
			this.other_cost_list = other_cost_list;
		}

		/**
		 * These fields are declared after the accessors that use them; Java allows that, and
		 * declaration order has no effect here.
		 */
		private String vaccine_producer;
		private String total_price;
		private String jz_status;
		private List<OtherCostInfo> other_cost_list;

		private String vaccineCode;
		private String vaccineCount;
		private String vaccineName;
		/**
		 * payShotNum is the only primitive field. It reads 0 when never set, so an unset value
		 * cannot be told apart from an explicit 0, unlike the String fields, which read null.
		 */
		private int payShotNum;
		private String factoryName;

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

		public String getVaccineName() {
			return vaccineName;
		}

		public void setVaccineName(String vaccineName) {
			this.vaccineName = vaccineName;
		}

		public int getPayShotNum() {
			return payShotNum;
		}

		public void setPayShotNum(int payShotNum) {
			this.payShotNum = payShotNum;
		}

		public String getFactoryName() {
			return factoryName;
		}

		public void setFactoryName(String factoryName) {
			this.factoryName = factoryName;
		}

		/**
		 * Non-static inner class: each instance holds a hidden reference to a VaccineListInfo and
		 * must be created as vaccine.new OtherCostInfo(). Serializing an instance also writes that
		 * enclosing vaccine line.
		 */
		public class OtherCostInfo implements Serializable {
			private String other_cost_name;
			private String other_cost_price;

			public String getOther_cost_name() {
				return other_cost_name;
			}

			public void setOther_cost_name(String other_cost_name) {
				this.other_cost_name = other_cost_name;
			}

			/**
			 * other_cost_price is text, and nothing adds it into total_price or vaccine_all_price.
			 */
			public String getOther_cost_price() {
				return other_cost_price;
			}

			public void setOther_cost_price(String other_cost_price) {
				this.other_cost_price = other_cost_price;
			}
		}
	}

}
