/*
 * Holds fields named for one person's health evaluation record: personal details, the application,
 * the applying and evaluating stations, the outcome, an undo record, a PDF link and an ordered
 * list of process steps. Every field is a String or a list, and the class only stores and returns
 * them, so dates, statuses and flags keep whatever text they were given with no parsing or checks.
 * Fields stay null until their setter runs, and the class declares no constructor, so the default
 * one is used. The nested step type is an inner class, so each step is tied to an enclosing
 * record.
 */
package com.veldanix.jmb.logic.person.model;

import java.util.List;

public class HealthEvaInfo {
    /**
     * Kept as text, so any leading zeros or letters in the code stay exactly as set.
     */
    private String personCode;

    private String name;

    private String sex;

    /**
     * Stored as text with no date parsing, so callers must agree on the format because nothing
     * here checks it.
     */
    private String birth;

    private String address;

    private String mobPhone;

    /**
     * Like birth, this is a free-form string with no date parsing or range check.
     */
    private String applyDate;

    /**
     * The two status strings are independent, so setting one never changes the other and callers
     * must keep them consistent.
     */
    private String evalStatus;

    private String approvalStatus;

    /**
     * Nothing clears this when approvalStatus changes, so an earlier reason can remain after a
     * later status is set.
     */
    private String rejectReason;

    private String allergyHist;

    private String disease;

    private String diseaseHist;

    private String applyReason;

    /**
     * The applying station's name and code are set separately and never checked against each
     * other.
     */
    private String applyStationName;

    private String evalStationCode;

    private String applyStationCode;

    private String evalDateTime;

    private String evalShotAdvice;

    private String evalResult;

    /**
     * The three undo fields belong together but are set one by one, so nothing ensures that all of
     * them are filled at once.
     */
    private String undoReason;

    private String undoDateTime;

    private String undoStationCode;

    /**
     * The evaluating station's details are plain strings that are unrelated to evalStationCode in
     * this class, so a changed code does not update them.
     */
    private String evalStationName;

    private String evalStationAddr;

    private String evalStationDay;

    private String evalStationLinkMan;

    private String evalStationPhone;

    /**
     * Separate from personCode, and neither value is checked for uniqueness or format.
     */
    private String evalID;

    /**
     * Kept as text rather than numbers, so a caller that needs numeric values must parse them and
     * handle a null or malformed string.
     */
    private String evalStationX;

    private String evalStationY;
    /**
     * Stored and returned as given, with no format check.
     */
    private String pdfUrl;
    /**
     * Starts null, not empty, so readers must handle null before iterating.
     */
    private List<EvalProcessInfo> evalProcessList;

    public String getEvalID() {
        return evalID;
    }

    public void setEvalID(String evalID) {
        this.evalID = evalID;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getEvalStatus() {
        return evalStatus;
    }

    public void setEvalStatus(String evalStatus) {
        this.evalStatus = evalStatus;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getAllergyHist() {
        return allergyHist;
    }

    public void setAllergyHist(String allergyHist) {
        this.allergyHist = allergyHist;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getDiseaseHist() {
        return diseaseHist;
    }

    public void setDiseaseHist(String diseaseHist) {
        this.diseaseHist = diseaseHist;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getEvalStationCode() {
        return evalStationCode;
    }

    public void setEvalStationCode(String evalStationCode) {
        this.evalStationCode = evalStationCode;
    }

    public String getApplyStationName() {
        return applyStationName;
    }

    public void setApplyStationName(String applyStationName) {
        this.applyStationName = applyStationName;
    }

    public String getApplyStationCode() {
        return applyStationCode;
    }

    public void setApplyStationCode(String applyStationCode) {
        this.applyStationCode = applyStationCode;
    }

    public String getEvalDateTime() {
        return evalDateTime;
    }

    public void setEvalDateTime(String evalDateTime) {
        this.evalDateTime = evalDateTime;
    }

    public String getEvalShotAdvice() {
        return evalShotAdvice;
    }

    public void setEvalShotAdvice(String evalShotAdvice) {
        this.evalShotAdvice = evalShotAdvice;
    }

    public String getEvalResult() {
        return evalResult;
    }

    public void setEvalResult(String evalResult) {
        this.evalResult = evalResult;
    }

    public String getUndoReason() {
        return undoReason;
    }

    public void setUndoReason(String undoReason) {
        this.undoReason = undoReason;
    }

    public String getUndoDateTime() {
        return undoDateTime;
    }

    public void setUndoDateTime(String undoDateTime) {
        this.undoDateTime = undoDateTime;
    }

    public String getUndoStationCode() {
        return undoStationCode;
    }

    public void setUndoStationCode(String undoStationCode) {
        this.undoStationCode = undoStationCode;
    }

    public String getEvalStationName() {
        return evalStationName;
    }

    public void setEvalStationName(String evalStationName) {
        this.evalStationName = evalStationName;
    }

    public String getEvalStationAddr() {
        return evalStationAddr;
    }

    public void setEvalStationAddr(String evalStationAddr) {
        this.evalStationAddr = evalStationAddr;
    }

    public String getEvalStationDay() {
        return evalStationDay;
    }

    public void setEvalStationDay(String evalStationDay) {
        this.evalStationDay = evalStationDay;
    }

    public String getEvalStationLinkMan() {
        return evalStationLinkMan;
    }

    public void setEvalStationLinkMan(String evalStationLinkMan) {
        this.evalStationLinkMan = evalStationLinkMan;
    }

    public String getEvalStationPhone() {
        return evalStationPhone;
    }

    public void setEvalStationPhone(String evalStationPhone) {
        this.evalStationPhone = evalStationPhone;
    }

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobPhone() {
        return mobPhone;
    }

    public void setMobPhone(String mobPhone) {
        this.mobPhone = mobPhone;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getEvalStationX() {
        return evalStationX;
    }

    public void setEvalStationX(String evalStationX) {
        this.evalStationX = evalStationX;
    }

    public String getEvalStationY() {
        return evalStationY;
    }

    public void setEvalStationY(String evalStationY) {
        this.evalStationY = evalStationY;
    }

    /**
     * Returns the stored list itself, so any change made through the returned list also shows up
     * in this record.
     */
    public List<EvalProcessInfo> getEvalProcessList() {
        return evalProcessList;
    }

    /**
     * Keeps the caller's list reference without copying it, and null is accepted.
     */
    public void setEvalProcessList(List<EvalProcessInfo> evalProcessList) {
        this.evalProcessList = evalProcessList;
    }

    /**
     * Non-static inner class, so code outside HealthEvaInfo creates a step from an existing
     * record, as record.new EvalProcessInfo(), and each step holds a hidden reference to that
     * record.
     */
    public class EvalProcessInfo {

        /**
         * 流程名称
         */
        private String processName;

        /**
         * 流程时间
         */
        private String time;

        /**
         * 标识
         */
        private String flag;

        public String getProcessName() {
            return processName;
        }

        public void setProcessName(String processName) {
            this.processName = processName;
        }

        /**
         * The time is text, so ordering steps by it depends on the string format that callers use.
         */
        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * Returned exactly as set and null until setFlag runs; its meaning is left to callers.
         */
        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }
}
