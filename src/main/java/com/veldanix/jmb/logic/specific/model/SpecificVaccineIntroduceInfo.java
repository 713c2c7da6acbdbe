/*
 * Carries the payload of the getSpecificVaccineDetail reply in SpecificLogic, wrapped in
 * AdultModelObjectBaseInfo. SerializedName is Gson's annotation; under Gson's default naming,
 * every other field maps to the JSON key with its own name. All values, counts and flags included,
 * are kept as Strings or a list of Strings, and nothing here parses or checks them.
 */
package com.veldanix.jmb.logic.specific.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 二类苗介绍数据
 */
public class SpecificVaccineIntroduceInfo implements Serializable {

    private String personCode;
    // 品规编号
    private String productNo;
    // 品规名称
    private String productName;
    // 生物制品编号
    private String vaccineCode;
    /**
     * Held as text; no numeric conversion happens in this class.
     */
    private String vaccineCount;
    // 生物制品介绍
    private String vaccineDesc;
    // 生物制品介绍标题
    private String vaccineTitle;

    /**
     * Has no initializer, so it stays null, not empty, until a value is set.
     */
    private List<String> bespeakMsgList;
    //提示信息弹屏内容
    private String showMsg;
    private String showMsgType;

    private String dataId;

    /**
     * kfUrl and moreInfoUrl are stored exactly as received, with no URL checks.
     */
    private String kfUrl;
    private String moreInfoUrl;
    //是否是二类苗
    private String isErBact;
    //疫苗介绍地址
    private String vaccineDescUrl;
    //解除绑定地址
    @SerializedName("unBindUrl")
    private String unbindUrl;

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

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

    public String getVaccineDesc() {
        return vaccineDesc;
    }

    public void setVaccineDesc(String vaccineDesc) {
        this.vaccineDesc = vaccineDesc;
    }

    public String getVaccineTitle() {
        return vaccineTitle;
    }

    public void setVaccineTitle(String vaccineTitle) {
        this.vaccineTitle = vaccineTitle;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in this object.
     */
    public List<String> getBespeakMsgList() {
        return bespeakMsgList;
    }

    public void setBespeakMsgList(List<String> bespeakMsgList) {
        this.bespeakMsgList = bespeakMsgList;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public String getShowMsgType() {
        return showMsgType;
    }

    public void setShowMsgType(String showMsgType) {
        this.showMsgType = showMsgType;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getKfUrl() {
        return kfUrl;
    }

    public void setKfUrl(String kfUrl) {
        this.kfUrl = kfUrl;
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }

    public void setMoreInfoUrl(String moreInfoUrl) {
        this.moreInfoUrl = moreInfoUrl;
    }

    public String getIsErBact() {
        return isErBact;
    }

    public void setIsErBact(String isErBact) {
        this.isErBact = isErBact;
    }

    public String getVaccineDescUrl() {
        return vaccineDescUrl;
    }

    public void setVaccineDescUrl(String vaccineDescUrl) {
        this.vaccineDescUrl = vaccineDescUrl;
    }

    /**
     * Its value comes from the JSON key unBindUrl, whose capital B differs from the field name.
     */
    public String getUnbindUrl() {
        return unbindUrl;
    }

    public void setUnbindUrl(String unbindUrl) {
        this.unbindUrl = unbindUrl;
    }
}
