/*
 * Holds the vaccination detail that requestShowInfo asks the parser to build, wrapped in
 * AdultModelObjectBaseInfo. It is a plain Serializable bean of eight fields, six of them sections
 * typed by nested classes. Those are the message, appointment, registration, special-vaccine,
 * notice and ErBactMsgInfo sections. Every leaf value is a String, including counts, times and
 * flags, so any numeric or boolean meaning must be parsed by the reader. Each nested class is a
 * non-static inner class, so every instance is tied to an enclosing object.
 */
package com.veldanix.jmb.logic.binder.model;

import java.io.Serializable;
import java.util.List;

/**
 * 预防接种详情
 */
public class NextJzInfo implements Serializable {

    /**
     * Every field starts null and stays null until its setter runs, so readers must null-check
     * each section; for example, a response without preInfo leaves getPreInfo() returning null.
     */
    private String personCode;
    private String personType;
    private MessageInfo messageInfo;
    private PreInfo preInfo;
    private RegisterInfo registerInfo;
    /**
     * The only list at the top level; null and an empty list are distinct states that callers may
     * need to tell apart.
     */
    private List<SpecialInfo> specialList;
    private NoticeInfo noticeInfo;
    private ErBactMsgInfo erBactMsgInfo;

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public PreInfo getPreInfo() {
        return preInfo;
    }

    public void setPreInfo(PreInfo preInfo) {
        this.preInfo = preInfo;
    }

    public RegisterInfo getRegisterInfo() {
        return registerInfo;
    }

    public void setRegisterInfo(RegisterInfo registerInfo) {
        this.registerInfo = registerInfo;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<SpecialInfo> getSpecialList() {
        return specialList;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list are visible here.
     */
    public void setSpecialList(List<SpecialInfo> specialList) {
        this.specialList = specialList;
    }

    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    public ErBactMsgInfo getErBactMsgInfo() {
        return erBactMsgInfo;
    }

    public void setErBactMsgInfo(ErBactMsgInfo erBactMsgInfo) {
        this.erBactMsgInfo = erBactMsgInfo;
    }

    /**
     * Being a non-static inner class, each instance carries a hidden reference to its enclosing
     * NextJzInfo. Serializing it also serializes that enclosing object, and code outside the class
     * must create it with an outer instance.
     */
    public class MessageInfo implements Serializable {
        /**
         * messageType : 消息类型
         * message : 消息内容
         * stayTime : 停留时间
         * stationName : 站点名称
         * stationPhone : 站点电话
         */

        private String messageType;
        private String message;
        /**
         * Kept as text; a caller that needs a duration must parse it and handle null or
         * non-numeric content.
         */
        private String stayTime;
        private String stationName;
        private String stationPhone;

        public String getMessageType() {
            return messageType;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getStayTime() {
            return stayTime;
        }

        public void setStayTime(String stayTime) {
            this.stayTime = stayTime;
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
    }

    /**
     * Groups one appointment's identifiers and display text with the list of vaccines booked under
     * it.
     */
    public class PreInfo implements Serializable {
        /**
         * bespeakId : 预约id
         * buttonType : 按钮类型
         * preTime : 预约时间
         * showMsg : 占位语
         * stationName : 站点名称
         * vaccineList : 预约列表
         */

        private String bespeakId;
        private String buttonType;
        private String preTime;
        private String showMsg;
        private String stationName;
        /**
         * Null until set, like the other fields; each element needs a PreInfo instance to exist,
         * since PreVaccineInfo is an inner class.
         */
        private List<PreVaccineInfo> vaccineList;


        public String getStationName() {
            return stationName;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }

        public String getShowMsg() {
            return showMsg;
        }

        public void setShowMsg(String showMsg) {
            this.showMsg = showMsg;
        }

        /**
         * The time comes back as unparsed text, exactly as set.
         */
        public String getPreTime() {
            return preTime;
        }

        public void setPreTime(String preTime) {
            this.preTime = preTime;
        }

        public String getButtonType() {
            return buttonType;
        }

        public void setButtonType(String buttonType) {
            this.buttonType = buttonType;
        }

        public String getBespeakId() {
            return bespeakId;
        }

        public void setBespeakId(String bespeakId) {
            this.bespeakId = bespeakId;
        }

        public List<PreVaccineInfo> getVaccineList() {
            return vaccineList;
        }

        public void setVaccineList(List<PreVaccineInfo> vaccineList) {
            this.vaccineList = vaccineList;
        }

        /**
         * An inner class of an inner class, so an instance needs a PreInfo, which in turn needs a
         * NextJzInfo.
         */
        public class PreVaccineInfo implements Serializable {
            /**
             * vaccineCount : 针数
             * vaccineName : 疫苗名称
             */

            private String vaccineCount;
            private String vaccineName;

            public String getVaccineName() {
                return vaccineName;
            }

            public void setVaccineName(String vaccineName) {
                this.vaccineName = vaccineName;
            }

            /**
             * The count is a String, not a number, so arithmetic or comparison on it needs
             * explicit parsing by the caller.
             */
            public String getVaccineCount() {
                return vaccineCount;
            }

            public void setVaccineCount(String vaccineCount) {
                this.vaccineCount = vaccineCount;
            }
        }
    }

    /**
     * Three independent String fields with no validation or defaults.
     */
    public class RegisterInfo implements Serializable {
        /**
         * vaccineName : 疫苗名称
         * stationName : 站点名称
         * registerId : 挂号单号
         */

        private String vaccineName;
        private String stationName;
        private String registerId;

        public String getVaccineName() {
            return vaccineName;
        }

        public void setVaccineName(String vaccineName) {
            this.vaccineName = vaccineName;
        }

        public String getStationName() {
            return stationName;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }

        public String getRegisterId() {
            return registerId;
        }

        public void setRegisterId(String registerId) {
            this.registerId = registerId;
        }
    }

    /**
     * Describes one element of specialList; its fields are plain strings with no checks on
     * content.
     */
    public class SpecialInfo implements Serializable {
        /**
         * vaccineName : 疫苗名称
         * productNo : 厂商缩写
         * bactId : 菌类Id
         */

        private String vaccineName;
        private String productNo;
        private String bactId;

        public String getVaccineName() {
            return vaccineName;
        }

        public void setVaccineName(String vaccineName) {
            this.vaccineName = vaccineName;
        }

        public String getProductNo() {
            return productNo;
        }

        public void setProductNo(String productNo) {
            this.productNo = productNo;
        }

        public String getBactId() {
            return bactId;
        }

        public void setBactId(String bactId) {
            this.bactId = bactId;
        }
    }


    /**
     * Two String fields with no parsing or defaults; a value absent from the data stays null.
     */
    public class NoticeInfo implements Serializable {
        private String noReadTz;
        private String noReadSystem;

        public String getNoReadTz() {
            return noReadTz;
        }

        public void setNoReadTz(String noReadTz) {
            this.noReadTz = noReadTz;
        }

        public String getNoReadSystem() {
            return noReadSystem;
        }

        public void setNoReadSystem(String noReadSystem) {
            this.noReadSystem = noReadSystem;
        }
    }

    /**
     * Groups display text, an appointment id, a type, an appointment flag, a success message and a
     * survey address as plain strings.
     */
    public class ErBactMsgInfo implements Serializable {


        /**
         * erBactMsg                  显示消息
         * erBactYyId                 接种二类疫苗的预约单号
         * erBactMsgType              消息类型
         * hasPre                     是否预约
         * erBactSurveyMsg            预约成功消息
         * surveyUrl                  调查问卷地址
         */

        private String erBactMsg;
        private String erBactYyId;
        private String erBactMsgType;

        /**
         * A flag held as a String rather than a boolean, so checks must compare text, and null
         * forms a third state beside the two values.
         */
        private String hasPre;
        private String erBactSurveyMsg;
        /**
         * Stored as given, with no format check, so callers must validate it before opening it.
         */
        private String surveyUrl;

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

}
