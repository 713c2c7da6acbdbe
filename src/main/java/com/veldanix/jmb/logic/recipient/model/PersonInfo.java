/*
 * Describes one person who can be booked for vaccination: the recipient's identity, addresses and
 * station, the guardian's details, and a block of adult fields such as pregnancy, disease and
 * infection data. When read or written by Gson, each value uses its field name as the JSON key,
 * except the two shot dates, which carry explicit keys. Every value except isChild is a String, so
 * coded fields keep their leading zeros. The object defaults to the child case through isChild and
 * holds no logic beyond getters and setters.
 */
package com.veldanix.jmb.logic.recipient.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable; every field is a String or a boolean, so Java serialization can write
 * the whole object, isChild included, without extra work.
 */
public class PersonInfo implements Serializable {
    /**
     * isChild is public with no accessor and starts true, so an object built with the no-argument
     * constructor counts as a child booking until code sets it false. Gson also reads and writes
     * it under the key "isChild", since it is a non-transient field.
     */
    public boolean isChild = true;//该对象默认是儿童预约
    private String personCode;//儿童人员编号
    private String personType;//人员类型
    /**
     * The type codes are two-digit strings such as "01", so comparing them as numbers or against
     * "1" would not match.
     */
    private String idType;//证件类型ID说明 01：身份证 02：户口簿 03：出生证 04：护照
    /**
     * Gson looks up keys by exact field name, so without the annotation this field would expect
     * "BCGShotDate". The annotation binds it to the key "bCGShotDate" instead, while the getter
     * and setter keep the upper-case name.
     */
    @SerializedName("bCGShotDate")
    private String BCGShotDate;//卡介苗接种时间
    /**
     * Same mapping as above: the JSON key is "hEPBShotDate", while the Java field starts with
     * "HEPB".
     */
    @SerializedName("hEPBShotDate")
    private String HEPBShotDate;//乙肝苗接种时间
    /**
     * The encoding runs against the name: "0" means the person has reached one year and "1" means
     * under one year, so a check for "1" selects those not yet one.
     */
    private String isLessOne;//是否满一岁 0-满一岁， 1-不满一岁
    private String name;//接种者姓名
    private String idTypeName;//证件类型说明
    private String cid;//证件号码
    private String sex;//性别汉字
    /**
     * sexId holds the code while sex holds the display text; nothing here keeps the two in step,
     * so setting one leaves the other as it was.
     */
    private String sexId;//性别ID 01：男 02：女
    private String birth;//出生日期
    private String hjAddress;//户籍地址
    private String hjAddressDetail;//户籍地址详细地址
    private String address;//居住地址
    private String addressDetail;//居住地址详细地址
    private String mobPhone;//联系电话
    private String relationshipCode;//监护人与接种者关系ID
    private String relationshipName;//监护人与接种者关系说明
    private String stationName;//所属接种门诊名称
    private String stationCode;//所属接种门诊ID
    private String parentsTypeName;//监护人角色说明
    /**
     * As with sexId and sex, the role code here and parentsTypeName are set separately and never
     * derived from each other.
     */
    private String parentsType;//监护人角色ID     01：父亲 02：母亲 03：其他监护人
    private String parentsName;//监护人姓名
    private String parentsPhone;//监护人电话
    private String parentsIdTypeName;//监护人证件类型说明
    private String parentsIdType;//监护人证件类型ID
    private String parentsCid;//监护人证件号码
    /**
     * Address codes sit beside the text addresses above, and each code and its text are set
     * independently.
     */
    private String addressCode;//居住地址代码
    private String hjAddressCode;//户籍地址代码
    
    //成人接种
    private String gestationalDays;//妊娠天数
    /**
     * Days and weeks of gestation are two separate strings with no conversion between them here,
     * so a caller that changes one must update the other itself, for example 70 days alongside
     * "10" weeks.
     */
    private String gestationalWeeks;//妊娠周
    private String disease;//疾病名称
    private String diseaseCode;//疾病码
    /**
     * parity has no comment and is stored unparsed, like the rest of the adult block.
     */
    private String parity;
    private String hasInfection;//是否有生殖道感染
    /**
     * hasInfection is the display text and hasInfectionId its code; they are set separately.
     */
    private String hasInfectionId;//是否有生殖道感染Code
    private String infectionTime;//感染时间
    private String stationPhone;//接种站联系电话
    /**
     * isCheck is matched as an exact string, so only "1" marks pending draw data and only "0"
     * marks none; null or any other value matches neither.
     */
    private String isCheck;//0-没有未摇号数据，1-有未摇号数据

    public String getGestationalDays() {
        return gestationalDays;
    }

    public void setGestationalDays(String gestationalDays) {
        this.gestationalDays = gestationalDays;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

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

    public String getIsLessOne() {
        return isLessOne;
    }

    public void setIsLessOne(String isLessOne) {
        this.isLessOne = isLessOne;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdTypeName() {
        return idTypeName;
    }

    public void setIdTypeName(String idTypeName) {
        this.idTypeName = idTypeName;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getHjAddress() {
        return hjAddress;
    }

    public void setHjAddress(String hjAddress) {
        this.hjAddress = hjAddress;
    }

    public String getHjAddressDetail() {
        return hjAddressDetail;
    }

    public void setHjAddressDetail(String hjAddressDetail) {
        this.hjAddressDetail = hjAddressDetail;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getMobPhone() {
        return mobPhone;
    }

    public void setMobPhone(String mobPhone) {
        this.mobPhone = mobPhone;
    }

    public String getRelationshipCode() {
        return relationshipCode;
    }

    public void setRelationshipCode(String relationshipCode) {
        this.relationshipCode = relationshipCode;
    }

    public String getRelationshipName() {
        return relationshipName;
    }

    public void setRelationshipName(String relationshipName) {
        this.relationshipName = relationshipName;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getParentsTypeName() {
        return parentsTypeName;
    }

    public void setParentsTypeName(String parentsTypeName) {
        this.parentsTypeName = parentsTypeName;
    }

    public String getParentsType() {
        return parentsType;
    }

    public void setParentsType(String parentsType) {
        this.parentsType = parentsType;
    }

    public String getParentsName() {
        return parentsName;
    }

    public void setParentsName(String parentsName) {
        this.parentsName = parentsName;
    }

    public String getParentsPhone() {
        return parentsPhone;
    }

    public void setParentsPhone(String parentsPhone) {
        this.parentsPhone = parentsPhone;
    }

    public String getParentsIdTypeName() {
        return parentsIdTypeName;
    }

    public void setParentsIdTypeName(String parentsIdTypeName) {
        this.parentsIdTypeName = parentsIdTypeName;
    }

    public String getParentsIdType() {
        return parentsIdType;
    }

    public void setParentsIdType(String parentsIdType) {
        this.parentsIdType = parentsIdType;
    }

    public String getParentsCid() {
        return parentsCid;
    }

    public void setParentsCid(String parentsCid) {
        this.parentsCid = parentsCid;
    }

    public String getBCGShotDate() {
        return BCGShotDate;
    }

    public void setBCGShotDate(String BCGShotDate) {
        this.BCGShotDate = BCGShotDate;
    }

    public String getHEPBShotDate() {
        return HEPBShotDate;
    }

    public void setHEPBShotDate(String HEPBShotDate) {
        this.HEPBShotDate = HEPBShotDate;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getDiseaseCode() {
        return diseaseCode;
    }

    public void setDiseaseCode(String diseaseCode) {
        this.diseaseCode = diseaseCode;
    }

    public String getGestationalWeeks() {
        return gestationalWeeks;
    }

    public void setGestationalWeeks(String gestationalWeeks) {
        this.gestationalWeeks = gestationalWeeks;
    }

    public String getParity() {
        return parity;
    }

    public void setParity(String parity) {
        this.parity = parity;
    }

    public String getHasInfection() {
        return hasInfection;
    }

    public void setHasInfection(String hasInfection) {
        this.hasInfection = hasInfection;
    }

    public String getHasInfectionId() {
        return hasInfectionId;
    }

    public void setHasInfectionId(String hasInfectionId) {
        this.hasInfectionId = hasInfectionId;
    }

    public String getInfectionTime() {
        return infectionTime;
    }

    public void setInfectionTime(String infectionTime) {
        this.infectionTime = infectionTime;
    }

    public String getStationPhone() {
        return stationPhone;
    }

    public void setStationPhone(String stationPhone) {
        this.stationPhone = stationPhone;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public String getHjAddressCode() {
        return hjAddressCode;
    }

    public void setHjAddressCode(String hjAddressCode) {
        this.hjAddressCode = hjAddressCode;
    }

    public String getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }
}
