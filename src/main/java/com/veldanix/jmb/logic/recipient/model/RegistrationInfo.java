/*
 * Holds one vaccination registration or order: the person, station and vaccine, price and payment
 * state, the booking window, draw history and signing requirement. Almost all values are Strings
 * stored as set, and three methods at the end turn some of them into answers. getPayInfo builds a
 * PayTypeInfo from the payment flags, paySuccess tests the pay status code and isCanceled tests
 * the flag code. The nested RandomHistory describes each draw round listed in randomHistory.
 */
package com.veldanix.jmb.logic.recipient.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.veldanix.jmb.logic.adult.model.OtherCostInfo;
import com.veldanix.jmb.logic.appointment.model.PayTypeInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization also writes the elements of the lists held here, so each OtherCostInfo and
 * RandomHistory in them must itself be serializable, or writing the object throws
 * NotSerializableException.
 */
public class RegistrationInfo implements Serializable {
    /**
     * allPrice and totalPrice are separate strings; nothing here sums otherCostList or
     * vaccinePrice, so any total comes straight from what was set.
     */
    private String allPrice;//费用总计
    private List<String> showMsgList;//显示信息
    private List<OtherCostInfo> otherCostList;//所有价格列表
    private String createTime;//下订单时间
    /**
     * The JSON key is "productName" but the Java name is producer, so the value is read through
     * getProducer; factoryName is a separate field and is not filled from this key.
     */
    @SerializedName("productName")
    private String producer;//生产厂家
    private List<RandomHistory> randomHistory;//历史摇号记录
    //进京证扩展字段
    private String isAlipay;
    /**
     * isAlipay, isWpay and isUacPay are read by getPayInfo below, where "1" means the option
     * applies; isGoPay is stored the same way, but getPayInfo does not read it.
     */
    private String isWpay;
    private String isUacPay;
    private String isGoPay;
    private String isCancel;//是否支持取消摇号

    private String personCode;
    private String personName;
    private String personCid;
    private String registerId;
    /**
     * nextShotTime is kept with deprecated accessors, so it still binds and serializes, but any
     * caller using them gets a deprecation warning at compile time.
     */
    @Deprecated
    private String nextShotTime;//接种下一针时间
    private String sortNum;
    private String registerStatus;

    /**
     * Besides the button states, isCanceled below reads this same field and treats "3" as
     * cancelled.
     */
    private String flag;//取消点击标识  0为没有按钮  1为可以点击
    /**
     * Codes are compared as exact strings, and paySuccess below is true only for "2003".
     */
    private String payStatus;//支付状态  2000 初始	2001 锁定	2002 失败	2003 成功
    private String payStatusDesc;//状态描述
    private String payFlag;//是否存在自费苗线上支付 1-存在，0-不存在
    private String payShotNum;//多剂次苗接种次
    private String flagName;//点击标识名
    /**
     * payLastTime is a raw string, so any expiry countdown must parse it elsewhere.
     */
    private String payLastTime;//画面支付时间过期时间
    private String stationCode;
    private String stationName;
    private String vaccineCode;
    private String vaccineName;
    private String vaccineCount;
    /**
     * The booking window runs from canBespeakStartDate to canBespeakEndDate; both are unparsed
     * strings, and nothing here checks that the start comes before the end.
     */
    private String canBespeakEndDate;//可预约结束时间
    private String vaccinePrice;
    private String priceId;
    private String payNo;//交易流水号

    private String vaccineSpec;//疫苗规格
    private String vaccineClass;//预约疫苗类型
    private String vaccineClassValue;
    private String totalPrice;//进京证费用总计
    private String productNo;//疫苗产品编号
    private String factoryNo;//疫苗厂家编号
    private String factoryName;//疫苗厂家名称
    private String canBespeakStartDate;//可预约开始时间
    private String knowledgeUrl;//接种须知网页链接
    /**
     * needSign is "1" when the notice page at knowledgeUrl needs a signature; any other value,
     * null included, does not match "1".
     */
    private String needSign;//1-接种须知需要签字，0-不需要签字

    public String getKnowledgeUrl() {
        return knowledgeUrl;
    }

    public void setKnowledgeUrl(String knowledgeUrl) {
        this.knowledgeUrl = knowledgeUrl;
    }

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonCid() {
        return personCid;
    }

    public void setPersonCid(String personCid) {
        this.personCid = personCid;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public String getRegisterStatus() {
        return registerStatus;
    }

    public void setRegisterStatus(String registerStatus) {
        this.registerStatus = registerStatus;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFlagName() {
        return flagName;
    }

    public void setFlagName(String flagName) {
        this.flagName = flagName;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayStatusDesc() {
        return payStatusDesc;
    }

    public void setPayStatusDesc(String payStatusDesc) {
        this.payStatusDesc = payStatusDesc;
    }

    public String getPayLastTime() {
        return payLastTime;
    }

    public void setPayLastTime(String payLastTime) {
        this.payLastTime = payLastTime;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getVaccineCode() {
        return vaccineCode;
    }

    public void setVaccineCode(String vaccineCode) {
        this.vaccineCode = vaccineCode;
    }

    public String getVaccineName() {
        return vaccineName;
    }

    public void setVaccineName(String vaccineName) {
        this.vaccineName = vaccineName;
    }

    public String getVaccineCount() {
        return vaccineCount;
    }

    public void setVaccineCount(String vaccineCount) {
        this.vaccineCount = vaccineCount;
    }

    public String getCanBespeakEndDate() {
        return canBespeakEndDate;
    }

    public void setCanBespeakEndDate(String canBespeakEndDate) {
        this.canBespeakEndDate = canBespeakEndDate;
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

    public String getIsGoPay() {
        return isGoPay;
    }

    public void setIsGoPay(String isGoPay) {
        this.isGoPay = isGoPay;
    }

    public String getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(String isCancel) {
        this.isCancel = isCancel;
    }

    @Deprecated
    public String getNextShotTime() {
        return nextShotTime;
    }

    @Deprecated
    public void setNextShotTime(String nextShotTime) {
        this.nextShotTime = nextShotTime;
    }

    public List<String> getShowMsgList() {
        return showMsgList;
    }

    public void setShowMsgList(List<String> showMsgList) {
        this.showMsgList = showMsgList;
    }

    public String getCanBespeakStartDate() {
        return canBespeakStartDate;
    }

    public void setCanBespeakStartDate(String canBespeakStartDate) {
        this.canBespeakStartDate = canBespeakStartDate;
    }

    public String getVaccinePrice() {
        return vaccinePrice;
    }

    public void setVaccinePrice(String vaccinePrice) {
        this.vaccinePrice = vaccinePrice;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getPayNo() {
        return payNo;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public String getVaccineSpec() {
        return vaccineSpec;
    }

    public void setVaccineSpec(String vaccineSpec) {
        this.vaccineSpec = vaccineSpec;
    }

    public String getVaccineClass() {
        return vaccineClass;
    }

    public void setVaccineClass(String vaccineClass) {
        this.vaccineClass = vaccineClass;
    }

    public String getVaccineClassValue() {
        return vaccineClassValue;
    }

    public void setVaccineClassValue(String vaccineClassValue) {
        this.vaccineClassValue = vaccineClassValue;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(String allPrice) {
        this.allPrice = allPrice;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getFactoryNo() {
        return factoryNo;
    }

    public void setFactoryNo(String factoryNo) {
        this.factoryNo = factoryNo;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(String payFlag) {
        this.payFlag = payFlag;
    }

    public String getPayShotNum() {
        return payShotNum;
    }

    public void setPayShotNum(String payShotNum) {
        this.payShotNum = payShotNum;
    }

    public List<OtherCostInfo> getOtherCostList() {
        return otherCostList;
    }

    public void setOtherCostList(List<OtherCostInfo> otherCostList) {
        this.otherCostList = otherCostList;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<RandomHistory> getRandomHistory() {
        return randomHistory;
    }

    public void setRandomHistory(List<RandomHistory> randomHistory) {
        this.randomHistory = randomHistory;
    }

    public String getNeedSign() {
        return needSign;
    }

    public void setNeedSign(String needSign) {
        this.needSign = needSign;
    }

    /**
     * RandomHistory is a non-static inner class, so each instance keeps a reference to an
     * enclosing RegistrationInfo, and Java serialization writes that outer object along with it.
     */
    public class RandomHistory implements Serializable {

        private String randomBatch;//摇号批次
        /**
         * randomStatus and winFlag encode the same outcomes with different numbers: a winning
         * round is "2" in randomStatus but "1" in winFlag, and a lost one is "1" against "0", so
         * the two must not be compared to each other directly.
         */
        private String randomStatus;//中签结果 1 未中签 。2中签，3放弃接种/摇号失败
        private String winFlag;//摇号结果 0未中签 1中签 2放弃接种/摇号失败
        /**
         * winFlagDesc holds display text for winFlag and is set on its own.
         */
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

    /**
     * Returns a PayTypeInfo only when at least one of isAlipay, isWpay or isUacPay is exactly "1",
     * otherwise null. TextUtils.equals treats a null field as unequal to "1", so all-null flags
     * also give null. For example, isAlipay "0", isWpay "1" and isUacPay null yield
     * PayTypeInfo("0", "1", null), passing the raw values through; callers must handle the null
     * result.
     */
    public PayTypeInfo getPayInfo() {
        if (TextUtils.equals(isAlipay, "1") || TextUtils.equals(isWpay, "1") || TextUtils.equals(isUacPay, "1")) {
            return new PayTypeInfo(isAlipay, isWpay, isUacPay);
        }
        return null;
    }

    /**
     * True only when payStatus equals "2003", the success code; the initial, locked and failed
     * codes, null and any other value all give false.
     */
    public boolean paySuccess() {
        return TextUtils.equals(payStatus, "2003");
    }

    /**
     * True only when flag is exactly "3"; null, "0", "1" and any other value give false.
     */
    public boolean isCanceled() {
        return TextUtils.equals(flag, "3");
    }
}
