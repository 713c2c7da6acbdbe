/*
 * Holds one registration record as plain mutable state: thirty-eight String fields covering times,
 * payment options and status, the person, the station, and the vaccine with its prices, plus an
 * int shot count and two lists, one of AdultBactOtherCost entries and one of RandomHistory
 * entries. Every accessor reads or writes its field directly, with no validation, conversion or
 * copying. Nulls and any text are accepted, and lists are shared with whoever passed or fetched
 * them. Instances travel as elements of AdultBactSaveInfo's registerList.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or retyping a member can change that value, and bytes written before the change then fail to
 * read back with InvalidClassException.
 */
public class AdultBactSaveDetailInfo implements Serializable {

    private String status;
    private String msg;
    /**
     * Every time field here (createTime, canBespeakEndDate, payTime, refundTime, payLastTime,
     * payLastRealTime) is a raw string with no enforced format. Comparing or adding to these times
     * needs parsing by the caller.
     */
    private String createTime;
    private String canBespeakEndDate;
    private String payTime;
    private String refundTime;
    /**
     * The pay-channel flags and the is_* flags are Strings rather than booleans, so an unset flag
     * stays null instead of defaulting to false. Test them as constant.equals(field) so that a
     * null flag does not throw.
     */
    private String isAlipay;
    private String isWpay;
    private String isUacPay;
    /**
     * Underscored names keep their spelling in the accessors: getIs_go_pay yields the JavaBeans
     * property is_go_pay, while getIsAlipay yields isAlipay. Reflection-based mapping therefore
     * sees both naming styles, and renaming either side breaks the match.
     */
    private String is_go_pay;
    private String is_cancel_refund;
    private String is_cancel;
    /**
     * payStatus and payStatusDesc are set independently. Nothing derives the description from the
     * status, so the two can disagree.
     */
    private String payStatus;
    /**
     * payLastTime and payLastRealTime are separate values; setting one leaves the other as it was.
     */
    private String payLastTime;
    private String payLastRealTime;
    private String payStatusDesc;
    private String payNo;
    private String payType;
    private String registerId;
    private String remindMsg;
    private String adultName;
    private String adultCid;
    private String childCode;
    private String stationName;
    private String stationCode;
    private String stationDesc;
    private String bactId;
    private String bactName;
    /**
     * sortNum is text, so ordering by String.compareTo puts "10" before "9". Parse it to a number
     * before sorting numerically.
     */
    private String sortNum;
    /**
     * The prices are strings, and nothing here computes total_price from vaccine_price or
     * other_cost_list. Each keeps exactly what was set.
     */
    private String vaccine_price;
    private String vaccine_class;
    private String vaccine_spec;
    private String vaccine_producer;
    /**
     * payShotNum is the only primitive field. It defaults to 0 when never set, so unlike the
     * String fields, an absent value cannot be told apart from a real 0.
     */
    private int payShotNum;
    private String factoryName;
    private String priceId;
    private String total_price;
    private String flag;
    /**
     * The list is null until set. Java serialization of this object succeeds only if the runtime
     * list and each of its elements are serializable.
     */
    private List<AdultBactOtherCost> other_cost_list;

    //是否支持摇号
    private String isRandom;
    //摇号历史
    private List<RandomHistory> randomHistory;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCanBespeakEndDate() {
        return canBespeakEndDate;
    }

    public void setCanBespeakEndDate(String canBespeakEndDate) {
        this.canBespeakEndDate = canBespeakEndDate;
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

    public String getIs_cancel() {
        return is_cancel;
    }

    public void setIs_cancel(String is_cancel) {
        this.is_cancel = is_cancel;
    }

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

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getRemindMsg() {
        return remindMsg;
    }

    public void setRemindMsg(String remindMsg) {
        this.remindMsg = remindMsg;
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

    public String getChildCode() {
        return childCode;
    }

    public void setChildCode(String childCode) {
        this.childCode = childCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationDesc() {
        return stationDesc;
    }

    public void setStationDesc(String stationDesc) {
        this.stationDesc = stationDesc;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getBactId() {
        return bactId;
    }

    public void setBactId(String bactId) {
        this.bactId = bactId;
    }

    public String getBactName() {
        return bactName;
    }

    public void setBactName(String bactName) {
        this.bactName = bactName;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getVaccine_price() {
        return vaccine_price;
    }

    public void setVaccine_price(String vaccine_price) {
        this.vaccine_price = vaccine_price;
    }

    public String getVaccine_class() {
        return vaccine_class;
    }

    public void setVaccine_class(String vaccine_class) {
        this.vaccine_class = vaccine_class;
    }

    public String getVaccine_spec() {
        return vaccine_spec;
    }

    public void setVaccine_spec(String vaccine_spec) {
        this.vaccine_spec = vaccine_spec;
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

    public int getPayShotNum() {
        return payShotNum;
    }

    public void setPayShotNum(int payShotNum) {
        this.payShotNum = payShotNum;
    }

    /**
     * Returns the stored list itself, so adding or removing through the result changes this
     * record.
     */
    public List<AdultBactOtherCost> getOther_cost_list() {
        return other_cost_list;
    }

    /**
     * Keeps the caller's list instance rather than a copy, so later changes the caller makes to
     * that list show up here.
     */
    public void setOther_cost_list(List<AdultBactOtherCost> other_cost_list) {
        this.other_cost_list = other_cost_list;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getPayLastRealTime() {
        return payLastRealTime;
    }

    public void setPayLastRealTime(String payLastRealTime) {
        this.payLastRealTime = payLastRealTime;
    }

    public String getIsRandom() {
        return isRandom;
    }

    public void setIsRandom(String isRandom) {
        this.isRandom = isRandom;
    }

    /**
     * Returns the stored list without consulting isRandom. The list may be null, empty or filled
     * whatever isRandom holds.
     */
    public List<RandomHistory> getRandomHistory() {
        return randomHistory;
    }

    public void setRandomHistory(List<RandomHistory> randomHistory) {
        this.randomHistory = randomHistory;
    }

    /**
     * Non-static inner class: each instance holds a hidden reference to the
     * AdultBactSaveDetailInfo that created it. It is built as detail.new RandomHistory(), because
     * its only constructor takes that outer object. Tools that need a no-argument constructor
     * cannot instantiate it. Java-serializing one entry also writes its enclosing detail record.
     */
    public class RandomHistory implements Serializable {
        private String randomBatch;
        private String randomStatus;
        /**
         * winFlag and winFlagDesc are stored separately, and no code keeps the description in step
         * with the flag.
         */
        private String winFlag;
        private String winFlagDesc;

        public String getRandomBatch() {
            return randomBatch;
        }

        public void setRandomBatch(String randomBatch) {
            this.randomBatch = randomBatch;
        }

        public String getRandomStatus() {
            return randomStatus;
        }

        public void setRandomStatus(String randomStatus) {
            this.randomStatus = randomStatus;
        }

        public String getWinFlag() {
            return winFlag;
        }

        public void setWinFlag(String winFlag) {
            this.winFlag = winFlag;
        }

        public String getWinFlagDesc() {
            return winFlagDesc;
        }

        public void setWinFlagDesc(String winFlagDesc) {
            this.winFlagDesc = winFlagDesc;
        }
    }
}
