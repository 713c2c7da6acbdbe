/*
 * Holds one adult vaccination order as plain mutable state: reservation codes, status, times and
 * date, the station, the vaccinated person, the total price, payment flags and display messages.
 * Nearly every value is stored as a String, and no method parses, checks or derives anything; each
 * getter returns its field and each setter overwrites it. Data nests downward: the order keeps a
 * list of AdultBeSpeakInfo, each of those keeps a list of VaccineListInfo, and each of those keeps
 * a list of OtherCostInfo. All three nested types are non-static inner classes, so each nested
 * object is created from an enclosing instance.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;
import java.util.List;

/**
 * 成人疫苗 - 订单信息
 */
public class AdultOrderInfo implements Serializable {
    /**
     * No serialVersionUID is declared here or in the inner classes, so Java serialization computes
     * one from the class shape; adding, removing or retyping a field changes it, and bytes written
     * with the old shape then fail to read with InvalidClassException. The internal code and the
     * display code below are separate fields, and setting one never updates the other.
     */
    private String reservation_code;
    private String reservation_display_code;
    /**
     * The status code and its description, and likewise payStatus and payStatusDesc further down,
     * are set independently; nothing here keeps a description in step with its code.
     */
    private String reservation_status;
    /**
     * Begin time, end time and reservation_date are raw Strings with no parsing or ordering check,
     * so an end earlier than the begin is stored as given, and each stays null until set.
     */
    private String reservation_begin_time;
    private String reservation_end_time;
    /**
     * This yes/no state is a String, not a boolean, so callers compare text; putting the constant
     * first, as in CONSTANT.equals(getIs_can_cancel()), yields false for a never-set null field
     * instead of throwing a NullPointerException.
     */
    private String is_can_cancel;
    private String reservation_status_desc;
    private String reservation_date;
    private String child_name;
    private String vaccine_name;
    /**
     * The total price is text, so any arithmetic needs the caller to parse it; for example new
     * BigDecimal(getVaccine_all_price()) throws NullPointerException while the field is unset and
     * NumberFormatException for non-numeric text.
     */
    private String vaccine_all_price;
    private String station_name;
    private String station_code;
    private String child_cid;
    private String changeFlag;
    /**
     * isNeedPay and the three channel flags below are four independent Strings with nothing tying
     * them together, so an order can hold isNeedPay set while every channel flag is still null,
     * and a caller choosing a payment channel has to handle that case itself.
     */
    private String isNeedPay;
    private String isAlipay;
    private String isWpay;
    private String isUacPay;
    private String payStatusDesc;
    private String payStatus;
    private String cancelShowMsg;
    /**
     * showMsg is the only array field and starts as null rather than as an empty array, so loops
     * over getShowMsg() need a null check first.
     */
    private String[] showMsg;
    private String payLastTime;

    public String getIsNeedPay() {
        return isNeedPay;
    }

    public void setIsNeedPay(String isNeedPay) {
        this.isNeedPay = isNeedPay;
    }

    public String getPayLastTime() {
        return payLastTime;
    }

    public void setPayLastTime(String payLastTime) {
        this.payLastTime = payLastTime;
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

    public String getPayStatusDesc() {
        return payStatusDesc;
    }

    public void setPayStatusDesc(String payStatusDesc) {
        this.payStatusDesc = payStatusDesc;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getCancelShowMsg() {
        return cancelShowMsg;
    }

    public void setCancelShowMsg(String cancelShowMsg) {
        this.cancelShowMsg = cancelShowMsg;
    }

    /**
     * The getter returns, and setShowMsg keeps, the very same array reference, so writing an
     * element through either side changes this order's messages too.
     */
    public String[] getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String[] showMsg) {
        this.showMsg = showMsg;
    }

    public String getChangeFlag() {
        return changeFlag;
    }

    public void setChangeFlag(String changeFlag) {
        this.changeFlag = changeFlag;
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

    public String getStation_code() {
        return station_code;
    }

    public void setStation_code(String station_code) {
        this.station_code = station_code;
    }

    public String getChild_cid() {
        return child_cid;
    }

    public void setChild_cid(String child_cid) {
        this.child_cid = child_cid;
    }

    /**
     * Declared after the scalar accessors, which Java allows. The list is never initialised, so
     * getAdultBespeakList() returns null until the setter runs, and the getter hands back the live
     * list rather than a snapshot.
     */
    private List<AdultBeSpeakInfo> adultBespeakList;

    public List<AdultBeSpeakInfo> getAdultBespeakList() {
        return adultBespeakList;
    }

    public void setAdultBespeakList(List<AdultBeSpeakInfo> adultBespeakList) {
        this.adultBespeakList = adultBespeakList;
    }

    /**
     * As a non-static inner class, each instance keeps a hidden reference to the AdultOrderInfo
     * that created it, so outside this class it is built as order.new AdultBeSpeakInfo(), and
     * serializing one also writes that enclosing order. Its fields mirror several order fields in
     * camelCase, but they are separate copies and nothing syncs the two levels.
     */
    public class AdultBeSpeakInfo implements Serializable {
        private String reservationCode; //预约记录编号
        private String vaccineName; //疫苗名称
        private String status; //预约状态
        private String reservationBeginTime;//预约开始时间
        private String reservationEndTime; //结束时间
        private String allPrice; //疫苗总价
        private String stationCode; //门店编号
        private String stationName; //门店名称
        private String adultName; //成人名称
        private String adultCid; //成人编号
        private String msg;
        private String reservationDate;
        private String stationDesc;
        /**
         * Holds VaccineListInfo objects, which are inner to AdultOrderInfo rather than to this
         * class, so filling the list needs the order instance, as in order.new VaccineListInfo().
         * The list starts null and the getter returns it live.
         */
        private List<VaccineListInfo> vaccine_list;

        public List<VaccineListInfo> getVaccine_list() {
            return vaccine_list;
        }

        public void setVaccine_list(List<VaccineListInfo> vaccine_list) {
            this.vaccine_list = vaccine_list;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getReservationCode() {
            return reservationCode;
        }

        public void setReservationCode(String reservationCode) {
            this.reservationCode = reservationCode;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getVaccineName() {
            return vaccineName;
        }

        public void setVaccineName(String vaccineName) {
            this.vaccineName = vaccineName;
        }

        public String getAdultName() {
            return adultName;
        }

        public void setAdultName(String adultName) {
            this.adultName = adultName;
        }

        public String getAdultCid() {
            return adultCid;
        }

        public void setAdultCid(String adultCid) {
            this.adultCid = adultCid;
        }

        public String getStationName() {
            return stationName;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }

        public String getReservationDate() {
            return reservationDate;
        }

        public void setReservationDate(String reservationDate) {
            this.reservationDate = reservationDate;
        }

        public String getReservationBeginTime() {
            return reservationBeginTime;
        }

        public void setReservationBeginTime(String reservationBeginTime) {
            this.reservationBeginTime = reservationBeginTime;
        }

        public String getReservationEndTime() {
            return reservationEndTime;
        }

        public void setReservationEndTime(String reservationEndTime) {
            this.reservationEndTime = reservationEndTime;
        }

        public String getStationCode() {
            return stationCode;
        }

        public void setStationCode(String stationCode) {
            this.stationCode = stationCode;
        }

        public String getStationDesc() {
            return stationDesc;
        }

        public void setStationDesc(String stationDesc) {
            this.stationDesc = stationDesc;
        }

        public String getAllPrice() {
            return allPrice;
        }

        public void setAllPrice(String allPrice) {
            this.allPrice = allPrice;
        }

    }


    /**
     * Declared at order level even though it is AdultBeSpeakInfo that keeps a list of these
     * objects; each instance carries a hidden reference to its enclosing order and is serialized
     * together with it.
     */
    public class VaccineListInfo implements Serializable {
        private String vaccine_code;
        /**
         * Count, vaccine_price, price and total_price are all Strings, and no method computes one
         * from the others; for example, count "2" with vaccine_price "100" and total_price "150"
         * is stored exactly as given, so any check or total must be done by the caller after
         * parsing.
         */
        private String vaccine_count;
        private String vaccine_price;
        private String price_id;
        private String vaccine_spec;
        private String vaccine_class;
        private String vaccine_producer;
        private String factoryName;
        private String price;
        private String total_price;
        private String jz_status;


        private String vaccine_name;
        private String msg;
        private List<OtherCostInfo> other_cost_list;
        /**
         * payShotNum is the only primitive field in the whole order graph. It defaults to 0 rather
         * than null, so a value read back as 0 cannot tell an unset field from an explicit zero.
         */
        private int payShotNum;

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

        public String getFactoryName() {
            return factoryName;
        }

        public void setFactoryName(String factoryName) {
            this.factoryName = factoryName;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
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

        public List<OtherCostInfo> getOther_cost_list() {
            return other_cost_list;
        }

        public void setOther_cost_list(List<OtherCostInfo> other_cost_list) {
            this.other_cost_list = other_cost_list;
        }

        public int getPayShotNum() {
            return payShotNum;
        }

        public void setPayShotNum(int payShotNum) {
            this.payShotNum = payShotNum;
        }

        /**
         * Inner to VaccineListInfo, which is itself inner to AdultOrderInfo, so creating one takes
         * two enclosing steps: first v = order.new VaccineListInfo(), then v.new OtherCostInfo().
         * Serializing it also writes both the enclosing vaccine entry and the order.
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

            public String getOther_cost_price() {
                return other_cost_price;
            }

            public void setOther_cost_price(String other_cost_price) {
                this.other_cost_price = other_cost_price;
            }
        }
    }
}
