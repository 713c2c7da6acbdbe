/*
 * Holds one vaccination reservation with its payment, cancellation and per-vaccine price details,
 * as String fields apart from the vaccine list, the change history and the nested line classes.
 * Fields are bound to JSON keys for Gson: the vaccine list is bound to the key vaccine_list by
 * annotation, and under Gson's default naming every other field is bound to the key spelled as the
 * field. Nothing is computed. Each getter returns a stored field, and the many alias getters
 * return the same field under other names, so one setter call changes every alias of that field.
 * ReservationVaccineInfo holds one vaccine line and nests OtherCost for its extra charges, and all
 * three classes are Serializable with a fixed version id.
 */
package com.veldanix.jmb.logic.payment.model;

import com.google.gson.annotations.SerializedName;
import com.veldanix.jmb.logic.children.model.ChangeHistoryInfo;

import java.io.Serializable;
import java.util.List;

public class ReservationDetailsWithPayInfo implements Serializable {
    /**
     * Kept fixed at 1 so instances written by Java serialization can be read back after fields
     * change; changing it makes older serialized forms fail with InvalidClassException. Both
     * nested classes keep their own copy of this rule.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Under Gson's default naming each unannotated field takes the JSON key spelled exactly as the
     * field. Renaming any of these fields therefore loses its value without an error: the field
     * stays null, and so does every alias getter that reads it.
     */
    private String reservation_code;//预约id
    private String reservation_display_code;//接种单号
    private String reservation_status;//预约状态id
    private String reservation_status_desc;//预约状态描述
    private String child_code;//疫苗接种人
    private String child_name;//接种人姓名
    private String station_code;//疫苗接种站点id
    private String station_name;//接种站点名称
    private String vaccine_all_price;//疫苗总价（不包含其他费用）
    private String begin_time;//预约开始时间
    private String end_time;//预约结束时间
    private String yydate;//预约日期
    private String pay_status;//支付状态id
    private String pay_status_desc;//支付状态描述
    private String pay_time;//支付时间
    private String pay_no;//交易号
    private String refund_time;//退款时间
    /**
     * Like every amount in this class, the actual price is text, so any arithmetic on it needs
     * parsing first and has to handle null.
     */
    private String vaccine_actual_price;    //疫苗共实际付款
    private String price_id;
    private String is_all_pay;  //是否一次性返回全款
    private String is_wpay;//是否是微信支付
    private String is_alipay;
    private String isUacPay;
    private String is_cancel;  //是否可以取消预约
    private String is_go_pay; //是否需要支付预约费用“1”需要支付，“0”不需要支付
    private String is_cancel_refund;  //取消预约是否退款 "1"为退款，"0"为不退款
    private String station_digital;//站点码
    private String station_desc;//接种站点地址
    private String type;//0全补，1部分补, 2自费
    private String cancel_doctor;//取消预约医生
    private String cancel_doctor_phone;//取消预约医生电话
    private String cancel_time;//取消预约时间
    private String cancel_reason;//取消预约原因
    private String canReBespeak;//是否可以重新预约 1为可以，0为不可以
    private String canChangeTime;
    /**
     * This nested object is written along with the rest under Java serialization, which fails with
     * NotSerializableException unless ChangeHistoryInfo is itself serializable.
     */
    private ChangeHistoryInfo changeHistory;
    private String changeFlag;

    public String getCanReBespeak() {
        return canReBespeak;
    }

    public void setCanReBespeak(String canReBespeak) {
        this.canReBespeak = canReBespeak;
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

    public String getCanChangeTime() {
        return canChangeTime;
    }

    public void setCanChangeTime(String canChangeTime) {
        this.canChangeTime = canChangeTime;
    }

    public String getStation_digital() {
        return station_digital;
    }

    public void setStation_digital(String station_digital) {
        this.station_digital = station_digital;
    }

    public String getStation_desc() {
        return station_desc;
    }

    public void setStation_desc(String station_desc) {
        this.station_desc = station_desc;
    }

    public String getIs_all_pay() {
        return is_all_pay;
    }

    public void setIs_all_pay(String is_all_pay) {
        this.is_all_pay = is_all_pay;
    }

    public String getIs_wpay() {
        return is_wpay;
    }

    public void setIs_wpay(String is_wpay) {
        this.is_wpay = is_wpay;
    }

    public String getIs_alipay() {
        return is_alipay;
    }

    public void setIs_alipay(String is_alipay) {
        this.is_alipay = is_alipay;
    }

    public String getIsUacPay() {
        return isUacPay;
    }

    public void setIsUacPay(String isUacPay) {
        this.isUacPay = isUacPay;
    }

    public String getIs_cancel() {
        return is_cancel;
    }

    public void setIs_cancel(String is_cancel) {
        this.is_cancel = is_cancel;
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

    public String getPrice_id() {
        return price_id;
    }

    public void setPrice_id(String price_id) {
        this.price_id = price_id;
    }

    /**
     * 预约接种的疫苗信息列表
     */
    @SerializedName("vaccine_list")
    private List<ReservationVaccineInfo> mVaccineInfolist;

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

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getChild_code() {
        return child_code;
    }

    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getStation_code() {
        return station_code;
    }

    public void setStation_code(String station_code) {
        this.station_code = station_code;
    }

    public String getVaccine_actual_price() {
        return vaccine_actual_price;
    }

    public void setVaccine_actual_price(String vaccine_actual_price) {
        this.vaccine_actual_price = vaccine_actual_price;
    }

    public String getYydate() {
        return yydate;
    }

    public void setYydate(String yydate) {
        this.yydate = yydate;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getVaccine_all_price() {
        return vaccine_all_price;
    }

    public void setVaccine_all_price(String vaccine_all_price) {
        this.vaccine_all_price = vaccine_all_price;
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

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getRefund_time() {
        return refund_time;
    }

    public void setRefund_time(String refund_time) {
        this.refund_time = refund_time;
    }

    public String getPay_no() {
        return pay_no;
    }

    public void setPay_no(String pay_no) {
        this.pay_no = pay_no;
    }

    public String getPay_status_desc() {
        return pay_status_desc;
    }

    public void setPay_status_desc(String pay_status_desc) {
        this.pay_status_desc = pay_status_desc;
    }

    /**
     * The annotation on the field binds it to the key vaccine_list, so that key string, not the
     * Java field name, must match; getVaccineList and getVaccineInfos return this same list.
     */
    public List<ReservationVaccineInfo> getmVaccineInfolist() {
        return mVaccineInfolist;
    }

    public void setmVaccineInfolist(
            List<ReservationVaccineInfo> mVaccineInfolist) {
        // Keeps the caller's list itself, not a copy, so later edits to that list show through all
        // three list getters; null is stored as is.
        this.mVaccineInfolist = mVaccineInfolist;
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

    /**
     * A non-static inner class: an instance made with an enclosing reservation keeps a reference
     * to it, and Java serialization of the vaccine line then writes that reservation too. Its
     * price_id and remark are its own fields, separate from the reservation's fields of the same
     * names.
     */
    public class ReservationVaccineInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String vaccine_code;//疫苗编码
        private String vaccine_name;//疫苗名称
        private String vaccine_count;//疫苗数量
        private String vaccine_price;//疫苗单价
        private String is_multiple_price;  //如果是 那么就现实总价那么只显示总金额   不为1 显示单价
        private String vaccine_class;
        private String vaccine_producer;// 疫苗厂家
        private String vaccine_spec; //疫苗规格
        private String total_price; //疫苗总价
        private String price_id;
        private String is_pay;
        private String jz_status;

        public String getIs_pay() {
            return is_pay;
        }

        public void setIs_pay(String is_pay) {
            this.is_pay = is_pay;
        }

        public String getJz_status() {
            return jz_status;
        }

        public void setJz_status(String jz_status) {
            this.jz_status = jz_status;
        }

        public String getPrice_id() {
            return price_id;
        }

        public void setPrice_id(String price_id) {
            this.price_id = price_id;
        }

        public String getIs_multiple_price() {
            return is_multiple_price;
        }

        public void setIs_multiple_price(String is_multiple_price) {
            this.is_multiple_price = is_multiple_price;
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

        public String getVaccine_spec() {
            return vaccine_spec;
        }

        public void setVaccine_spec(String vaccine_spec) {
            this.vaccine_spec = vaccine_spec;
        }

        public String getTotal_price() {
            return total_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }


        /**
         * Extra charges for this vaccine line; getOtherCostList and getOtherCosts return the same
         * list, which is null when none was set.
         */
        private List<OtherCost> otherCostList;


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


        public String getVaccine_price() {
            return vaccine_price;
        }


        public void setVaccine_price(String vaccine_price) {
            this.vaccine_price = vaccine_price;
        }


        public List<OtherCost> getOtherCostList() {
            return otherCostList;
        }


        public void setOtherCostList(List<OtherCost> otherCostList) {
            this.otherCostList = otherCostList;
        }


        /**
         * Also a non-static inner class, so an OtherCost made with an enclosing vaccine line holds
         * that line, which in turn holds its reservation.
         */
        public class OtherCost implements Serializable {
            private static final long serialVersionUID = 1L;
            private String other_cost_name;//其他费用项目名称
            private String other_cost_price;//其他费用价格

            public String getOther_cost_name() {
                return other_cost_name;
            }

            public void setOther_cost_name(String other_cost_name) {
                this.other_cost_name = other_cost_name;
            }

            public String getOther_cost_price() {
                return other_cost_price;
            }

            public void setOther_cost_price(String other_cost_price) {
                this.other_cost_price = other_cost_price;
            }

            // Names the screens read the cost under.
            public String getName() {
                return other_cost_name;
            }

            /**
             * getCost and getPrice both return other_cost_price, so for a cost stored as "5.00"
             * all three price getters return "5.00"; the value stays text and nothing here parses
             * it.
             */
            public String getCost() {
                return other_cost_price;
            }

            public String getPrice() {
                return other_cost_price;
            }
}

        // Names the screens read these values under; remark, sub_name, select_flag and vaccine_detail come only under these names.
        private String remark;
        private String sub_name;
        private String select_flag;
        private String vaccine_detail;

        /**
         * getVaccineCode reads vaccine_code, while getVaccineName, getBactName and getName all
         * read vaccine_name.
         */
        public String getVaccineCode() {
            return vaccine_code;
        }

        public String getVaccineName() {
            return vaccine_name;
        }

        public String getBactName() {
            return vaccine_name;
        }

        /**
         * getCanChange, getCanSelect and getPriceSelectable all read is_multiple_price. If the
         * server sends "1", all three return "1", and setIs_multiple_price changes all of them at
         * once.
         */
        public String getCanChange() {
            return is_multiple_price;
        }

        public String getCanSelect() {
            return is_multiple_price;
        }

        public String getPriceSelectable() {
            return is_multiple_price;
        }

        public String getRemark() {
            return remark;
        }

        public String getDescription() {
            return remark;
        }

        public String getNote() {
            return remark;
        }

        /**
         * getDoseNumber, getDose and getDoseNo return vaccine_count unchanged, so they give the
         * count field, not a separately stored dose number.
         */
        public String getDoseNumber() {
            return vaccine_count;
        }

        public String getDose() {
            return vaccine_count;
        }

        public String getDoseNo() {
            return vaccine_count;
        }

        /**
         * The four getters from here on read vaccine_producer, so a change made through
         * setVaccine_producer shows in all of them.
         */
        public String getManufacturer() {
            return vaccine_producer;
        }

        public String getFactoryName() {
            return vaccine_producer;
        }

        public String getVaccineProducer() {
            return vaccine_producer;
        }

        public String getVaccineBrand() {
            return vaccine_producer;
        }

        public String getSubName() {
            return sub_name;
        }

        /**
         * Six getters read this line's own price_id, not the reservation's. After
         * setPrice_id("P1") on the vaccine line, getPriceId, getProductId, getVaccineId,
         * getItemId, getId and getPrimaryKey all return "P1", whatever the reservation holds.
         */
        public String getPriceId() {
            return price_id;
        }

        public String getProductId() {
            return price_id;
        }

        public String getVaccineId() {
            return price_id;
        }

        public String getItemId() {
            return price_id;
        }

        public String getId() {
            return price_id;
        }

        public String getPrimaryKey() {
            return price_id;
        }

        /**
         * All four status getters return jz_status as given; no mapping to other codes happens
         * here.
         */
        public String getInoculateState() {
            return jz_status;
        }

        public String getInoculateStatus() {
            return jz_status;
        }

        public String getInoculated() {
            return jz_status;
        }

        public String getVaccineState() {
            return jz_status;
        }

        /**
         * Five getters return vaccine_class unchanged, so origin, produce type and vaccine type
         * are one value under different names.
         */
        public String getOrigin() {
            return vaccine_class;
        }

        public String getOriginType() {
            return vaccine_class;
        }

        public String getVaccineClass() {
            return vaccine_class;
        }

        public String getProduceType() {
            return vaccine_class;
        }

        public String getVaccineType() {
            return vaccine_class;
        }

        public List<OtherCost> getOtherCosts() {
            return otherCostList;
        }

        public String getPayState() {
            return is_pay;
        }

        /**
         * getUnitPrice, getVaccinePrice and getPrice read the unit price, vaccine_price.
         * getSubtotal and getTotalPrice read total_price, which is stored as received and is never
         * computed here from unit price and count.
         */
        public String getUnitPrice() {
            return vaccine_price;
        }

        public String getVaccinePrice() {
            return vaccine_price;
        }

        /**
         * select_flag has no setter, so within this class only reflective filling such as Gson's
         * by field name gives it a value; otherwise it reads null.
         */
        public String getSelectFlag() {
            return select_flag;
        }

        public String getSpec() {
            return vaccine_spec;
        }

        public String getSpecification() {
            return vaccine_spec;
        }

        public String getVaccineSpec() {
            return vaccine_spec;
        }

        public String getSubtotal() {
            return total_price;
        }

        public String getTotalPrice() {
            return total_price;
        }

        public String getVaccineDetail() {
            return vaccine_detail;
        }

        // The unit price under the name the screens use.
        public String getPrice() {
            return vaccine_price;
        }

        // The vaccine name under one more name the screens use.
        public String getName() {
            return vaccine_name;
        }
}

    // Names the screens read these values under; the fields declared here come only under these names.
    private String id_card;
    private String need_sign;
    private String notice;
    private String prompt_info;
    private String sign_in_flag;
    private String title;
    private String first_info;
    private String second_info;
    private String third_info;

    /**
     * getAddress reads station_desc, so a change to the address must go through setStation_desc.
     */
    public String getAddress() {
        return station_desc;
    }

    /**
     * getAppointDate, getDate and getReservationDate all return yydate as text, with no date
     * parsing or formatting.
     */
    public String getAppointDate() {
        return yydate;
    }

    public String getDate() {
        return yydate;
    }

    public String getReservationDate() {
        return yydate;
    }

    /**
     * The appointment and reservation number getters return reservation_display_code.
     * getReservationCode and getReservationId return reservation_code, a different field, so the
     * two groups give different identifiers.
     */
    public String getAppointmentCode() {
        return reservation_display_code;
    }

    public String getAppointmentNo() {
        return reservation_display_code;
    }

    public String getReservationNo() {
        return reservation_display_code;
    }

    public String getAppointmentName() {
        return child_name;
    }

    public String getChildName() {
        return child_name;
    }

    public String getPatientName() {
        return child_name;
    }

    public String getChildCode() {
        return child_code;
    }

    public String getBeginTime() {
        return begin_time;
    }

    public String getStartTime() {
        return begin_time;
    }

    public String getEndTime() {
        return end_time;
    }

    /**
     * getBookingFlag reads canReBespeak, the re-booking flag, not a value about the current
     * booking.
     */
    public String getBookingFlag() {
        return canReBespeak;
    }

    /**
     * The four type getters return type unchanged; with type "2", each of them returns "2".
     */
    public String getBusinessType() {
        return type;
    }

    public String getOrderType() {
        return type;
    }

    public String getTypeCode() {
        return type;
    }

    public String getProjectType() {
        return type;
    }

    /**
     * getCanCancel and getCancelable mirror is_cancel, and getCanEdit and getCanEditTime below
     * mirror canChangeTime. Each pair always agrees because both getters in it read one field.
     */
    public String getCanCancel() {
        return is_cancel;
    }

    public String getCancelable() {
        return is_cancel;
    }

    public String getCanEdit() {
        return canChangeTime;
    }

    public String getCanEditTime() {
        return canChangeTime;
    }

    /**
     * getCanPay returns is_go_pay as is, so the "1" and "0" codes reach the caller unchanged, and
     * null means no value was set.
     */
    public String getCanPay() {
        return is_go_pay;
    }

    /**
     * getCanRefund returns is_cancel_refund directly, not anything derived from pay_status or
     * refund_time.
     */
    public String getCanRefund() {
        return is_cancel_refund;
    }

    public String getCancelReason() {
        return cancel_reason;
    }

    public String getCancelTime() {
        return cancel_time;
    }

    /**
     * getDoctorName, getContact and getPhone read the cancelling doctor's name and phone. No
     * station phone is held in this class, so these do not give one.
     */
    public String getDoctorName() {
        return cancel_doctor;
    }

    public String getContact() {
        return cancel_doctor_phone;
    }

    public String getPhone() {
        return cancel_doctor_phone;
    }

    /**
     * getHospitalName, getRegisteredHospital and getStationName return station_name;
     * getStationCode returns station_code, and station_digital has only its own getter.
     */
    public String getHospitalName() {
        return station_name;
    }

    public String getRegisteredHospital() {
        return station_name;
    }

    public String getStationName() {
        return station_name;
    }

    public String getStationCode() {
        return station_code;
    }

    /**
     * Only is_alipay and is_wpay get alias getters; isUacPay is read only through getIsUacPay.
     */
    public String getIsAlipay() {
        return is_alipay;
    }

    public String getIsWpay() {
        return is_wpay;
    }

    /**
     * getOrderStatus and getStatus return the reservation status, not pay_status, which
     * getPayStatus and getPayStatusCode return below.
     */
    public String getOrderStatus() {
        return reservation_status;
    }

    public String getStatus() {
        return reservation_status;
    }

    public String getOrderDesc() {
        return reservation_status_desc;
    }

    /**
     * Both pay code getters return pay_no, the transaction number, unchanged.
     */
    public String getPayCode() {
        return pay_no;
    }

    public String getPayOrderCode() {
        return pay_no;
    }

    public String getPayStatus() {
        return pay_status;
    }

    public String getPayStatusCode() {
        return pay_status;
    }

    public String getPayStatusDesc() {
        return pay_status_desc;
    }

    public String getPayStatusText() {
        return pay_status_desc;
    }

    public String getReservationCode() {
        return reservation_code;
    }

    public String getReservationId() {
        return reservation_code;
    }

    public List<ReservationVaccineInfo> getVaccineList() {
        return mVaccineInfolist;
    }

    public List<ReservationVaccineInfo> getVaccineInfos() {
        return mVaccineInfolist;
    }

    /**
     * id_card and the other fields declared with it above have no setters. Within this class only
     * reflective filling, such as Gson's by field name, gives them values; otherwise every getter
     * for them returns null.
     */
    public String getIdCard() {
        return id_card;
    }

    public String getNeedSign() {
        return need_sign;
    }

    public String getNotice() {
        return notice;
    }

    /**
     * getPromptInfo and getTips return the same prompt_info string.
     */
    public String getPromptInfo() {
        return prompt_info;
    }

    public String getTips() {
        return prompt_info;
    }

    public String getSignInFlag() {
        return sign_in_flag;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstInfo() {
        return first_info;
    }

    public String getSecondInfo() {
        return second_info;
    }

    public String getThirdInfo() {
        return third_info;
    }

    // More names the screens read these values under.
    private String remark;

    /**
     * This remark belongs to the reservation and is separate from the vaccine line's remark, so
     * ReservationVaccineInfo.getRemark never returns it.
     */
    public String getRemark() {
        return remark;
    }

    /**
     * Returns vaccine_all_price, the stored total, not vaccine_actual_price and not a sum of the
     * vaccine lines' total_price; a vaccine line's getTotalPrice reads its own total_price
     * instead.
     */
    public String getTotalPrice() {
        return vaccine_all_price;
    }

    /**
     * Returns child_name. getName on a vaccine line gives the vaccine name and on an OtherCost
     * gives the cost name, so the same call reads a different field on each type.
     */
    public String getName() {
        return child_name;
    }
}
