/*
 * Holds a message summary: the station's code, name and phone, unread values, a list of
 * MessageInfo entries and several vaccine-related flags and values. These are plain fields behind
 * getters and setters with no logic. Every field starts null and keeps whatever was last set, and
 * nothing here checks or converts values.
 */
package com.veldanix.jmb.logic.message.model;

import java.util.List;

//消息
public class HomeMsgInfo {

    private String stationCode; //站点code
    private String stationName;//站点名字
    private String stationPhone;//站点的手机号码
    /**
     * The unread values are Strings, not numbers, so a caller that needs a count must parse them
     * and must handle null or non-numeric text itself.
     */
    private String noReadSystem;//未读系统消息
    private String noReadTz;//未读特种消息
    private List<MessageInfo> message_index;//消息列表
    private String child_code;
    private String erBactSurveyMsg;//点接种了疫苗如果疫苗是泰达肺炎的为true
    private String surveyUrl;  //判断点接种的第一次苗的 如果是泰达肺炎 返回调查页面的地址
    private String erBactMsg;//判断点青岛HIB苗的是否为青岛Hib苗，是不是显示收藏页面
    private String erBactYyId;//描述：判断点接种的第一次苗为Hib苗的Yy_id
    private String erBactMsgType;//描述：判断点接种的第一次苗为HIb苗的nType
    /**
     * hasPre is also a String, so a yes/no check on it is a string comparison, not a boolean test,
     * and null means it was never set.
     */
    private String hasPre ;//是否查询首次接种健脑苗.   用于首页显示青岛市预约


    public String getNoReadSystem() {
        return noReadSystem;
    }

    public void setNoReadSystem(String noReadSystem) {
        this.noReadSystem = noReadSystem;
    }

    public String getNoReadTz() {
        return noReadTz;
    }

    public void setNoReadTz(String noReadTz) {
        this.noReadTz = noReadTz;
    }

    public List<MessageInfo> getMessage_index() {
        return message_index;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getMessage_index; null is accepted and returned as is.
     */
    public void setMessage_index(List<MessageInfo> message_index) {
        this.message_index = message_index;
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

    public String getStationPhone() {
        return stationPhone;
    }

    public void setStationPhone(String stationPhone) {
        this.stationPhone = stationPhone;
    }

    public String getChild_code() {
        return child_code;
    }

    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }

    public String getErBactSurveyMsg() {
        return erBactSurveyMsg;
    }

    public void setErBactSurveyMsg(String erBactSurveyMsg) {
        this.erBactSurveyMsg = erBactSurveyMsg;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getErBactMsg() {
        return erBactMsg;
    }

    public void setErBactMsg(String erBactMsg) {
        this.erBactMsg = erBactMsg;
    }

    public String getErBactYyId() {
        return erBactYyId;
    }

    public void setErBactYyId(String erBactYyId) {
        this.erBactYyId = erBactYyId;
    }

    public String getErBactMsgType() {
        return erBactMsgType;
    }

    public void setErBactMsgType(String erBactMsgType) {
        this.erBactMsgType = erBactMsgType;
    }

    public String getHasPre() {
        return hasPre;
    }

    public void setHasPre(String hasPre) {
        this.hasPre = hasPre;
    }
}
