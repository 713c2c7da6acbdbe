/*
 * Forms a three-level schedule tree: a StationDayInfo holds top-level strings and a list of
 * WorkData, and each WorkData holds a list of WorkTime. Every level is plain storage. Both nested
 * types are non-static inner classes, so each instance keeps a hidden reference to the object that
 * created it. Outside code must therefore write outer.new WorkData() or data.new WorkTime() to
 * build one. reservation_last_count and is_allow_reservation exist at both the day and time levels
 * as separate values, and nothing reconciles them.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;
import java.util.List;

/**
 * Inherited fields are serialized only if AdultModelObjectBaseInfo is Serializable. Otherwise they
 * are skipped, and that superclass needs an accessible no-arg constructor for deserialization to
 * work.
 */
public class StationDayInfo extends AdultModelObjectBaseInfo implements
		Serializable {

	private String date_type;
	private String needSign;
	private String cardTypeText;
	private String vaccine_code;
	private String vaccine_name;
	private String vaccine_count;
	private String vaccine_stock;
	private String station_name;
	private String child_name;
	private String child_cid;
	private String child_code;

	/**
	 * Despite the name work_date, this holds WorkData items. The list reference is stored and
	 * returned as is, so the caller and this object share it and either can modify it.
	 */
	private List<WorkData> work_date;

	public String getDate_type() {
		return date_type;
	}

	public void setDate_type(String date_type) {
		this.date_type = date_type;
	}

	public String getNeedSign() {
		return needSign;
	}

	public void setNeedSign(String needSign) {
		this.needSign = needSign;
	}

	public String getCardTypeText() {
		return cardTypeText;
	}

	public void setCardTypeText(String cardTypeText) {
		this.cardTypeText = cardTypeText;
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

	public String getVaccine_count() {
		return vaccine_count;
	}

	public void setVaccine_count(String vaccine_count) {
		this.vaccine_count = vaccine_count;
	}

	public String getVaccine_stock() {
		return vaccine_stock;
	}

	public void setVaccine_stock(String vaccine_stock) {
		this.vaccine_stock = vaccine_stock;
	}

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getChild_cid() {
		return child_cid;
	}

	public void setChild_cid(String child_cid) {
		this.child_cid = child_cid;
	}

	public String getChild_code() {
		return child_code;
	}

	public void setChild_code(String child_code) {
		this.child_code = child_code;
	}

	public List<WorkData> getWork_date() {
		return work_date;
	}

	public void setWork_date(List<WorkData> work_date) {
		this.work_date = work_date;
	}

	/**
	 * Because this is an inner class, serializing a WorkData also writes the enclosing
	 * StationDayInfo through the hidden outer reference. That works because the outer class is
	 * Serializable.
	 */
	public class WorkData implements Serializable {

		private String date_day;
		private String reservation_last_count;
		private String is_allow_reservation;

		/**
		 * Each WorkData owns its own WorkTime list, stored by reference without copying.
		 */
		private List<WorkTime> work_time_list;

		public String getDate_day() {
			return date_day;
		}

		public void setDate_day(String date_day) {
			this.date_day = date_day;
		}

		public String getReservation_last_count() {
			return reservation_last_count;
		}

		public void setReservation_last_count(String reservation_last_count) {
			this.reservation_last_count = reservation_last_count;
		}

		public String getIs_allow_reservation() {
			return is_allow_reservation;
		}

		public void setIs_allow_reservation(String is_allow_reservation) {
			this.is_allow_reservation = is_allow_reservation;
		}

		public List<WorkTime> getWork_time_list() {
			return work_time_list;
		}

		public void setWork_time_list(List<WorkTime> work_time_list) {
			this.work_time_list = work_time_list;
		}

		/**
		 * Nested one level deeper, a WorkTime references its WorkData, which in turn references
		 * the StationDayInfo. Serializing a single WorkTime therefore pulls in the whole chain.
		 */
		public class WorkTime implements Serializable {

			private String work_begin_time;
			private String work_end_time;
			/**
			 * Independent of the day-level reservation_last_count in WorkData. With two slots
			 * holding "3" and "2", the day field is not summed from them and keeps whatever was
			 * set directly.
			 */
			private String reservation_last_count;
			private String is_allow_reservation;
			private String time_type;

			public String getWork_begin_time() {
				return work_begin_time;
			}

			public void setWork_begin_time(String work_begin_time) {
				this.work_begin_time = work_begin_time;
			}

			public String getWork_end_time() {
				return work_end_time;
			}

			public void setWork_end_time(String work_end_time) {
				this.work_end_time = work_end_time;
			}

			public String getReservation_last_count() {
				return reservation_last_count;
			}

			public void setReservation_last_count(
					String reservation_last_count) {
				this.reservation_last_count = reservation_last_count;
			}

			public String getIs_allow_reservation() {
				return is_allow_reservation;
			}

			public void setIs_allow_reservation(String is_allow_reservation) {
				this.is_allow_reservation = is_allow_reservation;
			}

			public String getTime_type() {
				return time_type;
			}

			public void setTime_type(String time_type) {
				this.time_type = time_type;
			}
		}
	}
}
