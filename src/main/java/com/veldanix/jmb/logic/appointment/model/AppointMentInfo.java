/*
 * Holds one reservation in a list or payment context, with all values as strings: codes, status,
 * time window, child, vaccine, station, payment details, a type and a second type (yytype), a
 * message, and a list of PersonalInfo. The snake_case getter and setter pairs are joined further
 * down by camelCase aliases over the same fields. Some of these aliases are setters (setDate,
 * setOrderCode, setChildName, setStartTime, setEndTime, setStationName, setStatus,
 * setVaccineName), so writing through either name changes what both names read. Because the class
 * implements Serializable, serializing an instance with a non-null personList also requires that
 * list and each PersonalInfo in it to be serializable.
 */
package com.veldanix.jmb.logic.appointment.model;

import com.veldanix.jmb.logic.adult.model.PersonalInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 预约model
 */
public class AppointMentInfo implements Serializable {

	/**
	 * Fixed stream version id. Changing it makes streams written under the old id fail with
	 * InvalidClassException when read.
	 */
	private static final long serialVersionUID = 1L;
	private String reservation_code;
	private String reservation_display_code;    //预约号
	private String reservation_status;
	private String reservation_status_desc;    //预约状态
	/**
	 * getCannotPayReason returns this same msg, so the general message and the cannot-pay reason
	 * are one value.
	 */
	private String msg;                        //提示信息
	
	private String reservation_date;        //预约日期
	private String reservation_begin_time;//预约开始时间
	private String reservation_end_time;//预约结束时间
	private String child_name;        //儿童姓名
	/**
	 * A separate field from vaccine_name, with no alias. getVaccineNames and setVaccineName touch
	 * vaccine_name only.
	 */
	private String new_vaccine_name;
	
	private String vaccine_name;        //疫苗名称
	private String station_name;            // 门店名
	private String station_desc;

	/**
	 * Three pay flags, each kept as text with one alias: is_pay through getIspay, is_can_pay
	 * through getCanPay and is_need_pay through getNeedPay.
	 */
	private String is_pay;                 //是否缴费
	/**
	 * Read by getOrderType. This is not the value that getAppointType and getSourceType return;
	 * those read yytype.
	 */
	private String type;					//预约类型
    /**
     * Amount kept as text. Nothing here parses it or adds it up.
     */
    private String price;         //缴费金额
	/**
	 * getOrderCode and setOrderCode read and write this same field.
	 */
	private String order_no; 			  //订单编号
    private String pay_date;   //缴费时间
    private String pay_no; 		  //流水号
	
	private String is_can_pay;			//是否可支付

	private String pay_status;
	private String pay_status_desc;
	
	private String is_need_pay;
	
	private String station_digital;
	
	private String child_code;

	/**
	 * Read by both getAppointType and getSourceType.
	 */
	private String yytype;
	
	//用来判断是否是同步还是异步操作
	private String changeFlag;
	
	/**
	 * The setter stores the caller's list reference and the getter hands back that same reference,
	 * so later changes to the list through either side are visible to the other.
	 */
	private List<PersonalInfo> personList;

	public String getChangeFlag() {
		return changeFlag;
	}

	public void setChangeFlag(String changeFlag) {
		this.changeFlag = changeFlag;
	}

	public String getStation_digital() {
		return station_digital;
	}

	public String getIs_pay() {
		return is_pay;
	}
	public void setIs_pay(String is_pay) {
		this.is_pay = is_pay;
	}

	public void setStation_digital(String station_digital) {
		this.station_digital = station_digital;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIs_can_pay() {
		return is_can_pay;
	}

	public void setIs_can_pay(String is_can_pay) {
		this.is_can_pay = is_can_pay;
	}

	public String getPay_status_desc() {
		return pay_status_desc;
	}

	public void setPay_status_desc(String pay_status_desc) {
		this.pay_status_desc = pay_status_desc;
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
	public String getStation_name() {
		return station_name;
	}
	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}
	public String getIs_need_pay() {
		return is_need_pay;
	}
	public void setIs_need_pay(String is_need_pay) {
		this.is_need_pay = is_need_pay;
	}
	public String getPay_status() {
		return pay_status;
	}
	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}
	public String getStation_desc() {
		return station_desc;
	}
	public void setStation_desc(String station_desc) {
		this.station_desc = station_desc;
	}
	public String getYytype() {
		return yytype;
	}
	public void setYytype(String yytype) {
		this.yytype = yytype;
	}
    public String getNew_vaccine_name() {
        return new_vaccine_name;
    }
    public void setNew_vaccine_name(String new_vaccine_name) {
        this.new_vaccine_name = new_vaccine_name;
    }
    public String getChild_code() {
        return child_code;
    }
    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }
    public String getPay_no() {
        return pay_no;
    }
    public void setPay_no(String pay_no) {
        this.pay_no = pay_no;
    }
    public String getPay_date() {
        return pay_date;
    }
    public void setPay_date(String pay_date) {
        this.pay_date = pay_date;
    }
    public String getOrder_no() {
        return order_no;
    }
    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }

	public List<PersonalInfo> getPersonList() {
		return personList;
	}

	public void setPersonList(List<PersonalInfo> personList) {
		this.personList = personList;
	}

	// Names the screens read and write these values under; detail and title come only under these names.
	private String detail;
	/**
	 * detail and title have getters but no setters in this class, so they stay null on an instance
	 * built by new.
	 */
	private String title;

	/**
	 * getAddress and getStationDesc both return station_desc.
	 */
	public String getAddress() {
	    return station_desc;
	}

	public String getStationDesc() {
	    return station_desc;
	}

	public String getAppointDate() {
	    return reservation_date;
	}

	/**
	 * getAppointDate, getDate and getReservation_date share one field. setDate("d") makes all
	 * three return "d".
	 */
	public String getDate() {
	    return reservation_date;
	}

	public void setDate(String value) {
	    this.reservation_date = value;
	}

	/**
	 * getAppointType and getSourceType are two names for yytype.
	 */
	public String getAppointType() {
	    return yytype;
	}

	public String getSourceType() {
	    return yytype;
	}

	public String getOrderType() {
	    return type;
	}

	/**
	 * Both return reservation_code. The display code comes from getAppointmentNo.
	 */
	public String getAppointmentId() {
	    return reservation_code;
	}

	public String getReservationCode() {
	    return reservation_code;
	}

	public String getAppointmentNo() {
	    return reservation_display_code;
	}

	public String getOrderCode() {
	    return order_no;
	}

	public void setOrderCode(String value) {
	    this.order_no = value;
	}

	public String getCanPay() {
	    return is_can_pay;
	}

	/**
	 * Returns msg, the same text as getMsg. No separate reason field exists.
	 */
	public String getCannotPayReason() {
	    return msg;
	}

	public String getChildCode() {
	    return child_code;
	}

	public String getChildName() {
	    return child_name;
	}

	/**
	 * Writes child_name, which getChildName, getName and getChild_name then all return.
	 */
	public void setChildName(String value) {
	    this.child_name = value;
	}

	public String getName() {
	    return child_name;
	}

	/**
	 * setEndTime and setStartTime write the same fields that setReservation_end_time and
	 * setReservation_begin_time write.
	 */
	public String getEndTime() {
	    return reservation_end_time;
	}

	public void setEndTime(String value) {
	    this.reservation_end_time = value;
	}

	public String getStartTime() {
	    return reservation_begin_time;
	}

	public void setStartTime(String value) {
	    this.reservation_begin_time = value;
	}

	/**
	 * getHospitalName reads station_name and setStationName writes it. This class has no
	 * getStationName getter.
	 */
	public String getHospitalName() {
	    return station_name;
	}

	public void setStationName(String value) {
	    this.station_name = value;
	}

	public String getIspay() {
	    return is_pay;
	}

	public String getNeedPay() {
	    return is_need_pay;
	}

	/**
	 * getPayState and getPayStatus both return pay_status. pay_status_desc has no alias.
	 */
	public String getPayState() {
	    return pay_status;
	}

	public String getPayStatus() {
	    return pay_status;
	}

	/**
	 * Writes reservation_status. This class has no getStatus, so the value is read back through
	 * getReservation_status.
	 */
	public void setStatus(String value) {
	    this.reservation_status = value;
	}

	public String getVaccineNames() {
	    return vaccine_name;
	}

	/**
	 * Changes vaccine_name only. new_vaccine_name keeps its own value.
	 */
	public void setVaccineName(String value) {
	    this.vaccine_name = value;
	}

	public String getDetail() {
	    return detail;
	}

	public String getTitle() {
	    return title;
	}
}
