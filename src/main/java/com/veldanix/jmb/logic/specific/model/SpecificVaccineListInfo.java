/*
 * Models the getSpecificVaccineList reply as three levels: the top object holds AgeVaccInfo
 * groups, each group holds VaccInfo entries, and each entry holds ProductInfo items with a name
 * and productNo. All nested classes are static and Serializable, so the whole tree can be
 * serialized with its parent. No list has an initializer, so a list is null rather than empty
 * until it is set.
 */
package com.veldanix.jmb.logic.specific.model;

import java.io.Serializable;
import java.util.List;

/**
 * 二类苗列表信息
 */
public class SpecificVaccineListInfo implements Serializable {

    private String personCode;
    private String remindMsg;
    private String erBactSurveyMsg;
    private String surveyUrl;
    /**
     * The same null default holds for bactList and productList below; code walking the tree meets
     * a possible null at each level.
     */
    private List<AgeVaccInfo> ageVaccList;
    private List<String> bespeakMsgList;

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getRemindMsg() {
        return remindMsg;
    }

    public void setRemindMsg(String remindMsg) {
        this.remindMsg = remindMsg;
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

    public List<AgeVaccInfo> getAgeVaccList() {
        return ageVaccList;
    }

    public void setAgeVaccList(List<AgeVaccInfo> ageVaccList) {
        this.ageVaccList = ageVaccList;
    }

    public List<String> getBespeakMsgList() {
        return bespeakMsgList;
    }

    public void setBespeakMsgList(List<String> bespeakMsgList) {
        this.bespeakMsgList = bespeakMsgList;
    }

    /**
     * Being static, instances need no enclosing SpecificVaccineListInfo.
     */
    public static class AgeVaccInfo implements Serializable {
        private String ageName;
        private List<VaccInfo> bactList;

        public String getAgeName() {
            return ageName;
        }

        public void setAgeName(String ageName) {
            this.ageName = ageName;
        }

        public List<VaccInfo> getBactList() {
            return bactList;
        }

        public void setBactList(List<VaccInfo> bactList) {
            this.bactList = bactList;
        }
    }

    /**
     * Has its own ageName, separate from the one on the enclosing AgeVaccInfo; nothing here keeps
     * the two equal.
     */
    public static class VaccInfo implements Serializable {
        //生物制品编号
        private String bactId;
        //年龄名称
        private String ageName;
        //生物制品名称
        private String bactName;
        // 生物制品提示信息
        private String limitMsg;
        //二类苗投苗类型
        private String shotType;
        //是否属于推荐疫苗
        private String isRecommend;

        private List<ProductInfo> productList;

        /**
         * Starts false and changes only through setExpand; the accessors are named isExpand and
         * setExpand, so bean-style tools see a property named expand.
         */
        private boolean isExpand;

        public String getIsRecommend() {
            return isRecommend;
        }

        public void setIsRecommend(String isRecommend) {
            this.isRecommend = isRecommend;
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

        public String getLimitMsg() {
            return limitMsg;
        }

        public void setLimitMsg(String limitMsg) {
            this.limitMsg = limitMsg;
        }

        public List<ProductInfo> getProductList() {
            return productList;
        }

        public void setProductList(List<ProductInfo> productList) {
            this.productList = productList;
        }

        public String getShotType() {
            return shotType;
        }

        public void setShotType(String shotType) {
            this.shotType = shotType;
        }

        public String getAgeName() {
            return ageName;
        }

        public void setAgeName(String ageName) {
            this.ageName = ageName;
        }

        public boolean isExpand() {
            return isExpand;
        }

        public void setExpand(boolean expand) {
            isExpand = expand;
        }
    }

    /**
     * The empty constructor leaves both fields null; the two-argument one fills them at once.
     */
    public static class ProductInfo implements Serializable {
        private String productName;
        private String productNo;

        public ProductInfo() {
        }


        /**
         * Order is name, then number; both are Strings, so a swap still compiles.
         */
        public ProductInfo(String productName, String productNo) {
            this.productName = productName;
            this.productNo = productNo;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductNo() {
            return productNo;
        }

        public void setProductNo(String productNo) {
            this.productNo = productNo;
        }
    }

}
