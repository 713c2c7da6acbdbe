/*
 * Describes the next vaccine due for a child, with an optional replacement vaccine, and lets it be
 * passed between Android components as a Parcelable. writeToParcel writes sixteen string fields in
 * a fixed order, and CREATOR reads them back in that same order straight into the sixteen-argument
 * constructor. The write order, the read order and the constructor's parameter order must
 * therefore all agree. Fields outside those sixteen are not written, so a copy rebuilt from a
 * parcel has them null or false.
 */
package com.veldanix.jmb.logic.vaccine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NextVaccineInfo implements Parcelable {
	/**
	 * type and reservation_code are set only through setters; neither is in the long constructor
	 * or the parcel, so both are null after unparceling.
	 */
	private String type;//疫苗 类型，10疫苗，00非疫苗
	private String reservation_code;//疫苗接种计划编码
	private String vaccine_code; // 疫苗代码
	private String vaccine_name; // 疫苗名称
	private String vaccine_count; // 疫苗剂次
	/**
	 * product_no and product_name, like vaccine_class and vaccine_price below, are outside the
	 * parcel and the long constructor, and come back null from CREATOR.
	 */
	private String product_no; // 产品编号
	private String product_name; // 产品名称
	private String vaccine_time; // 疫苗接种日期
	private String vaccine_class; // 疫苗一致性分类
	private String vaccine_price;//疫苗价格
	private String vaccine_bactid; // 接种预约中心ID
	private String has_notices; // 是否含有通知时间

	private String replace_vaccine_code; // 替代疫苗代码
	private String replace_vaccine_name; // 替代疫苗名称
	private String replace_vaccine_count; // 疫苗剂次
	private String replace_vaccine_class; // 疫苗一致性分类
	private String replace_vaccine_price; // 疫苗价格
	private String replace_vaccine_bactid; // 替代疫苗预约bactid
	private String replace_has_notices; // 替代疫苗是否含有通知时间
	/**
	 * replace_msg is the one replacement field left out of both the constructor and the parcel, so
	 * a rebuilt copy loses it even when the other replacement fields survive.
	 */
	private String replace_msg; // 替代疫苗可变提示信息

	/**
	 * Although it is declared after the replacement fields, vaccine_type is the first constructor
	 * parameter and the first string written to and read from the parcel.
	 */
	private String vaccine_type; // 疫苗分类
	private String msg; // 提示信息
	private String has_feedback; // 是否接种反馈
	private String feedback_reason; // 补种原因
	private String is_direct_payment; // 是否直接收款
	/**
	 * The only primitive field; it defaults to false and is not parcelled, so it is always false
	 * on a copy rebuilt by CREATOR.
	 */
	private boolean is_reservation; // 是否疾控预约
	
	private String is_sign_name;//是否可以签名
	private String on_line_check;//是否可以在线登记
	/**
	 * count is a String, and like msg, has_feedback, feedback_reason and is_direct_payment it is
	 * not parcelled.
	 */
	private String count;//用于新增接种记录时 在本次接种前统计的该疫苗已接种多少剂次（手动填写不含）
	
	

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIs_sign_name() {
		return is_sign_name;
	}

	public void setIs_sign_name(String is_sign_name) {
		this.is_sign_name = is_sign_name;
	}

	public String getOn_line_check() {
		return on_line_check;
	}

	public void setOn_line_check(String on_line_check) {
		this.on_line_check = on_line_check;
	}

	public String getReservation_code() {
		return reservation_code;
	}

	public void setReservation_code(String reservation_code) {
		this.reservation_code = reservation_code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFeedback_reason() {
		return feedback_reason;
	}

	public void setFeedback_reason(String feedback_reason) {
		this.feedback_reason = feedback_reason;
	}

	public String getHas_feedback() {
		return has_feedback;
	}

	public void setHas_feedback(String has_feedback) {
		this.has_feedback = has_feedback;
	}

	public String getVaccine_type() {
		return vaccine_type;
	}

	public void setVaccine_type(String vaccine_type) {
		this.vaccine_type = vaccine_type;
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

	/**
	 * vaccine_count is kept as text here, unlike the int vaccine_count in VaccineHistoryInfo.
	 */
	public String getVaccine_count() {
		return vaccine_count;
	}

	public void setVaccine_count(String vaccine_count) {
		this.vaccine_count = vaccine_count;
	}

	public String getVaccine_time() {
		return vaccine_time;
	}

	public String getVaccine_class() {
		return vaccine_class;
	}

	public void setVaccine_class(String vaccine_class) {
		this.vaccine_class = vaccine_class;
	}

	public String getVaccine_price() {
		return vaccine_price;
	}

	public void setVaccine_price(String vaccine_price) {
		this.vaccine_price = vaccine_price;
	}

	/**
	 * This setter sits apart from its getter, but both use the same field, which is the fifth
	 * string in the parcel.
	 */
	public void setVaccine_time(String vaccine_time) {
		this.vaccine_time = vaccine_time;
	}

	public String getHas_notices() {
		return has_notices;
	}

	public void setHas_notices(String has_notices) {
		this.has_notices = has_notices;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isIs_reservation() {
		return is_reservation;
	}

	public void setIs_reservation(boolean is_reservation) {
		this.is_reservation = is_reservation;
	}

	public String getIs_direct_payment() {
		return is_direct_payment;
	}

	public void setIs_direct_payment(String is_direct_payment) {
		this.is_direct_payment = is_direct_payment;
	}

	public String getProduct_no() {
		return product_no;
	}

	public void setProduct_no(String product_no) {
		this.product_no = product_no;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getReplace_vaccine_code() {
		return replace_vaccine_code;
	}

	public void setReplace_vaccine_code(String replace_vaccine_code) {
		this.replace_vaccine_code = replace_vaccine_code;
	}

	public String getReplace_vaccine_name() {
		return replace_vaccine_name;
	}

	public void setReplace_vaccine_name(String replace_vaccine_name) {
		this.replace_vaccine_name = replace_vaccine_name;
	}

	public String getReplace_vaccine_count() {
		return replace_vaccine_count;
	}

	public void setReplace_vaccine_count(String replace_vaccine_count) {
		this.replace_vaccine_count = replace_vaccine_count;
	}

	public String getReplace_vaccine_class() {
		return replace_vaccine_class;
	}

	public void setReplace_vaccine_class(String replace_vaccine_class) {
		this.replace_vaccine_class = replace_vaccine_class;
	}

	public String getReplace_vaccine_price() {
		return replace_vaccine_price;
	}

	public void setReplace_vaccine_price(String replace_vaccine_price) {
		this.replace_vaccine_price = replace_vaccine_price;
	}

	public String getReplace_has_notices() {
		return replace_has_notices;
	}

	public void setReplace_has_notices(String replace_has_notices) {
		this.replace_has_notices = replace_has_notices;
	}

	public String getReplace_msg() {
		return replace_msg;
	}

	public void setReplace_msg(String replace_msg) {
		this.replace_msg = replace_msg;
	}

	public String getVaccine_bactid() {
		return vaccine_bactid;
	}

	public void setVaccine_bactid(String vaccine_bactid) {
		this.vaccine_bactid = vaccine_bactid;
	}

	public String getReplace_vaccine_bactid() {
		return replace_vaccine_bactid;
	}

	public void setReplace_vaccine_bactid(String replace_vaccine_bactid) {
		this.replace_vaccine_bactid = replace_vaccine_bactid;
	}

	/**
	 * Leaves every field at null or false, for filling through setters.
	 */
	public NextVaccineInfo(){}
	
	
	/**
	 * Sets exactly the sixteen fields that travel in a parcel, in the order CREATOR reads them.
	 * Any new parcelled field needs a parameter here at the matching position, since CREATOR
	 * builds objects only through this constructor.
	 */
	public NextVaccineInfo(String vaccine_type, String vaccine_code,
			String vaccine_name, String vaccine_count, String vaccine_time,
			String vaccine_bactid, String has_notices,
			String replace_vaccine_code, String replace_vaccine_name,
			String replace_vaccine_count, String replace_vaccine_class,
			String replace_vaccine_price, String replace_vaccine_bactid,
			String replace_has_notices,String is_sign_name,String on_line_check) {
		super();
		this.vaccine_type = vaccine_type;
		this.vaccine_code = vaccine_code;
		this.vaccine_name = vaccine_name;
		this.vaccine_count = vaccine_count;
		this.vaccine_time = vaccine_time;
		this.vaccine_bactid = vaccine_bactid;
		this.has_notices = has_notices;
		this.replace_vaccine_code = replace_vaccine_code;
		this.replace_vaccine_name = replace_vaccine_name;
		this.replace_vaccine_count = replace_vaccine_count;
		this.replace_vaccine_class = replace_vaccine_class;
		this.replace_vaccine_price = replace_vaccine_price;
		this.replace_vaccine_bactid = replace_vaccine_bactid;
		this.replace_has_notices = replace_has_notices;
		this.is_sign_name=is_sign_name;
		this.on_line_check=on_line_check;
	}

	/**
	 * Returns 0 because no file descriptors are written, only strings.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes strings only, and writeString accepts null, so unset fields round-trip as null.
	 * Example: an object with vaccine_code and msg both set comes back with the same vaccine_code
	 * but with msg null, since msg is never written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.vaccine_type);
		dest.writeString(this.vaccine_code);
		dest.writeString(this.vaccine_name);
		dest.writeString(this.vaccine_count);
		dest.writeString(this.vaccine_time);
		dest.writeString(this.vaccine_bactid);
		dest.writeString(this.has_notices);
		dest.writeString(this.replace_vaccine_code);
		dest.writeString(this.replace_vaccine_name);
		dest.writeString(this.replace_vaccine_count);
		dest.writeString(this.replace_vaccine_class);
		dest.writeString(this.replace_vaccine_price);
		dest.writeString(this.replace_vaccine_bactid);
		dest.writeString(this.replace_has_notices);
		// These two come last in both the writes and CREATOR's reads, as the last two constructor
		// parameters.
		dest.writeString(this.is_sign_name);
		dest.writeString(this.on_line_check);
	}

	/**
	 * Rebuilds an object by reading sixteen strings by position into the long constructor. A read
	 * out of step with writeToParcel shifts every later value into the wrong field; for example,
	 * swapping the first two reads would put the vaccine code into vaccine_type.
	 */
	public static final Creator<NextVaccineInfo> CREATOR = new Creator<NextVaccineInfo>() {
		@Override
		public NextVaccineInfo createFromParcel(Parcel source) {
			NextVaccineInfo info = new NextVaccineInfo(
					// 此处的读取顺序必须和writeToParcel()方法中写的顺序一致
					source.readString(), // vaccine_type
					source.readString(), // vaccine_code
					source.readString(), // vaccine_name
					source.readString(), // vaccine_count
					source.readString(), // vaccine_time
					source.readString(), // vaccine_bactid
					source.readString(), // has_notices
					source.readString(), // replace_vaccine_code
					source.readString(), // replace_vaccine_name
					source.readString(), // replace_vaccine_count
					source.readString(), // replace_vaccine_class
					source.readString(), // replace_vaccine_price
					source.readString(), // replace_vaccine_bactid
					source.readString(), // replace_has_notices
					source.readString(),//is_sign_name
					source.readString()//on_line_check
					);
			return info;
		}

		// Returns an array of the given size whose slots are all null.
		@Override
		public NextVaccineInfo[] newArray(int size) {
			return new NextVaccineInfo[size];
		}
	};

}
