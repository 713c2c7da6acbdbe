/*
 * Holds one reservation's details as plain strings: its codes and status, date and time window,
 * child, vaccine, station, the cancel and sign-in flags, and who cancelled it, when and why. Each
 * field has a snake_case getter and setter. The camelCase getters further down are read-only
 * aliases over those same fields, so a value stored through a snake_case setter appears under
 * every alias that reads it. Nothing is parsed or checked, so null, empty or odd text passes
 * through as stored. Unlike AppointMentInfo, the class does not implement Serializable.
 */
package com.veldanix.jmb.logic.appointment.model;

/**
 * There is only the implicit no-argument constructor, so every field, including remark and tips,
 * starts as null.
 */
public class AppointMentDetailInfo {
	/**
	 * Kept apart from the display code below. getAppointmentId and getReservationCode both return
	 * this value, not reservation_display_code.
	 */
	private String reservation_code;
	private String reservation_display_code;//预约号
	/**
	 * Raw status value, read by getState, getStatus and getStatusCode. The text in
	 * reservation_status_desc has no alias and is reached only through its own getter.
	 */
	private String reservation_status;
	private String reservation_status_desc; //预约状态

	/**
	 * Date, begin time and end time are three separate strings, and no code here combines them.
	 * getAppointmentTime returns only this date.
	 */
	private String reservation_date;    //预约日期
	private String reservation_begin_time;
	private String reservation_end_time;
	private String child_code;        //儿童code
	private String child_name;       //儿童姓名
	private String child_birth_date; //儿童出生日期
	private String vaccine_code;		//疫苗code
	private String vaccine_name;		//疫苗name
	private String station_code;		//门店code
	private String station_name;        //门店名称
	/**
	 * Kept as text and never turned into a boolean. getCanCancel and getCancelable return exactly
	 * what was stored here.
	 */
	private String is_allow_cancel; 	//是否允许取消
	
	/**
	 * Reached only through its own getter and setter. No alias reads it, unlike station_name and
	 * station_desc.
	 */
	private String station_digital; //接种点名称
	private String type;  //appintType
	
	/**
	 * getDoctor returns this cancelling doctor's name, so that alias reads a cancel field, not a
	 * general doctor field.
	 */
	private String cancel_doctor ;     //取消预约 医生名字
	private String cancel_doctor_phone; //取消预约 医生p电话
	private String cancel_time;        //取消预约 时间
	private String cancel_reason;         //取消预约 原因

	/**
	 * Sign-in flag kept as text. It has no alias, so it is reached only through getIs_allow_sign.
	 */
	private String is_allow_sign;			//是否允许签到

	/**
	 * getAddress and getPlace both return this field, not station_name.
	 */
	private String station_desc;
	
	public String getStation_digital() {
		return station_digital;
	}
	public void setStation_digital(String station_digital) {
		this.station_digital = station_digital;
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
	public String getChild_birth_date() {
		return child_birth_date;
	}
	public void setChild_birth_date(String child_birth_date) {
		this.child_birth_date = child_birth_date;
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
	public String getStation_code() {
		return station_code;
	}
	public void setStation_code(String station_code) {
		this.station_code = station_code;
	}
	public String getStation_name() {
		return station_name;
	}
	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}
	public String getIs_allow_cancel() {
		return is_allow_cancel;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCancel_doctor() {
		return cancel_doctor;
	}
	public void setCancel_doctor(String cancel_doctor) {
		this.cancel_doctor = cancel_doctor;
	}
	public String getCancel_doctor_phone() {
		return cancel_doctor_phone;
	}
	public void setCancel_doctor_phone(String cancel_doctor_phone) {
		this.cancel_doctor_phone = cancel_doctor_phone;
	}
	public String getCancel_time() {
		return cancel_time;
	}
	public void setCancel_time(String cancel_time) {
		this.cancel_time = cancel_time;
	}
	public String getCancel_reason() {
		return cancel_reason;
	}
	public void setCancel_reason(String cancel_reason) {
		this.cancel_reason = cancel_reason;
	}
	public void setIs_allow_cancel(String is_allow_cancel) {
		this.is_allow_cancel = is_allow_cancel;
	}
	public String getIs_allow_sign() {
		return is_allow_sign;
	}
	public void setIs_allow_sign(String is_allow_sign) {
		this.is_allow_sign = is_allow_sign;
	}
	public String getStation_desc() {
		return station_desc;
	}
	public void setStation_desc(String station_desc) {
		this.station_desc = station_desc;
	}

	// Names the screens read these values under; remark and tips come only under these names.
	private String remark;
	/**
	 * remark and tips have getters but no setters in this class.
	 */
	private String tips;

	/**
	 * getAddress and getPlace read the same field, so setStation_desc("X") makes both return "X".
	 */
	public String getAddress() {
	    return station_desc;
	}

	public String getPlace() {
	    return station_desc;
	}

	/**
	 * Four getters return reservation_display_code: this one, getAppointmentNo, getDisplayCode and
	 * getReservationNumber. After setReservation_display_code("A1"), all four give "A1".
	 */
	public String getAppointmentCode() {
	    return reservation_display_code;
	}

	public String getAppointmentNo() {
	    return reservation_display_code;
	}

	public String getDisplayCode() {
	    return reservation_display_code;
	}

	public String getReservationNumber() {
	    return reservation_display_code;
	}

	/**
	 * getAppointmentId and getReservationCode both return the internal reservation_code, not the
	 * display code.
	 */
	public String getAppointmentId() {
	    return reservation_code;
	}

	public String getReservationCode() {
	    return reservation_code;
	}

	/**
	 * Returns the date string only, in spite of the word Time. The begin time comes from
	 * getBeginTime or getStartTime, and the end time from getEndTime.
	 */
	public String getAppointmentTime() {
	    return reservation_date;
	}

	public String getDate() {
	    return reservation_date;
	}

	public String getBeginTime() {
	    return reservation_begin_time;
	}

	public String getStartTime() {
	    return reservation_begin_time;
	}

	public String getEndTime() {
	    return reservation_end_time;
	}

	/**
	 * Both names return the raw is_allow_cancel text unchanged.
	 */
	public String getCanCancel() {
	    return is_allow_cancel;
	}

	public String getCancelable() {
	    return is_allow_cancel;
	}

	public String getChildCode() {
	    return child_code;
	}

	public String getChildName() {
	    return child_name;
	}

	/**
	 * Returns the child's name, the same value as getChildName and getChild_name.
	 */
	public String getName() {
	    return child_name;
	}

	public String getDoctor() {
	    return cancel_doctor;
	}

	/**
	 * Reads station_name, so getHospitalName, getStationName and getStation_name always agree.
	 */
	public String getHospitalName() {
	    return station_name;
	}

	public String getStationName() {
	    return station_name;
	}

	/**
	 * With no setter for remark or tips here, these getters return null on an instance built by
	 * new until a value is written into the field directly.
	 */
	public String getRemark() {
	    return remark;
	}

	public String getTips() {
	    return tips;
	}

	/**
	 * getState, getStatus and getStatusCode all return reservation_status, never the _desc text.
	 */
	public String getState() {
	    return reservation_status;
	}

	public String getStatus() {
	    return reservation_status;
	}

	public String getStatusCode() {
	    return reservation_status;
	}

	/**
	 * Returns the single vaccine_name string as stored. Nothing is split or joined.
	 */
	public String getVaccineNames() {
	    return vaccine_name;
	}
}
