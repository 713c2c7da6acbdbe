/*
 * Describes one station in the getStationList reply, which SpecificLogic types as
 * AdultModelBaseInfo<StationInfo>. Every field is a String except noticeInfo, which nests a
 * NoticeInfo object. The class only stores and returns values and applies no defaults or checks.
 */
package com.veldanix.jmb.logic.specific.model;

import java.io.Serializable;

public class StationInfo implements Serializable {

    // 站点编码
    private String stationCode;
    // 站点名称
    private String stationName;
    //站点图片
    private String stationImgUrl;
    // 距离
    private String distance;
    // 数量
    private String stockNum;
    /**
     * isSelfStation and buttonFlag hold raw strings from the reply; this class gives them no
     * meaning.
     */
    private String isSelfStation;
    //每人限购
    private String personLimit;
    //按钮类型
    private String buttonType;
    private String buttonFlag;
    //截至时间
    private String lackTimeLimit;
    //是否缺货
    private String lackFlag;
    //是否需要经过知情同意书
    private String needSign;
    //提示信息
    private NoticeInfo noticeInfo;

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

    public String getStationImgUrl() {
        return stationImgUrl;
    }

    public void setStationImgUrl(String stationImgUrl) {
        this.stationImgUrl = stationImgUrl;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returns the stock figure as text; any arithmetic or comparison first needs it parsed.
     */
    public String getStockNum() {
        return stockNum;
    }

    public void setStockNum(String stockNum) {
        this.stockNum = stockNum;
    }

    public String getIsSelfStation() {
        return isSelfStation;
    }

    public void setIsSelfStation(String isSelfStation) {
        this.isSelfStation = isSelfStation;
    }

    public String getPersonLimit() {
        return personLimit;
    }

    public void setPersonLimit(String personLimit) {
        this.personLimit = personLimit;
    }

    public String getButtonType() {
        return buttonType;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    public String getButtonFlag() {
        return buttonFlag;
    }

    public void setButtonFlag(String buttonFlag) {
        this.buttonFlag = buttonFlag;
    }

    public String getLackTimeLimit() {
        return lackTimeLimit;
    }

    public void setLackTimeLimit(String lackTimeLimit) {
        this.lackTimeLimit = lackTimeLimit;
    }

    public String getLackFlag() {
        return lackFlag;
    }

    public void setLackFlag(String lackFlag) {
        this.lackFlag = lackFlag;
    }

    /**
     * needSign is a String, not a boolean, so any check against it compares text.
     */
    public String getNeedSign() {
        return needSign;
    }

    public void setNeedSign(String needSign) {
        this.needSign = needSign;
    }

    /**
     * Returns the nested NoticeInfo as stored, null until one is set.
     */
    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }
}
