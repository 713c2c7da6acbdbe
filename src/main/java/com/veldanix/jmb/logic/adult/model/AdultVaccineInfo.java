/*
 * Describes one adult vaccine entry through mutable String fields for image and document links,
 * type, name, date, bact_id and bact_name, stock and recommendation markers, plus a list of
 * AdultVaccine detail rows; it also extends AdultModelBaseInfo. No method validates or converts
 * anything. The detail rows keep several overlapping code, count and name fields side by side, and
 * which of them are filled depends on whoever built the object, not on any logic here.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdultVaccineInfo extends AdultModelBaseInfo implements Serializable {
    private String imgUrl;
    private String type;
    /**
     * preorder -- 预约
     * register -- 登记
     * borrow -- 借种
     */
    private String name;

    /**
     * 预约日期
     */
    private String preTime;

    /**
     * 苗种编号
     */
    private String bact_id;
    /**
     * 疫苗名称
     */
    private String bact_name;

    /**
     * Both link fields, imgUrl and pdfUrl, are stored as raw Strings; nothing checks that they
     * form a valid URL.
     */
    private String pdfUrl;

    /**
     * 判断是否有返苗接种库存
     */
    private String has_stock;

    /**
     * The stock marker is returned as raw text, so callers decide which values count as in stock,
     * and it is null until set.
     */
    public String getHas_stock() {
        return has_stock;
    }

    public void setHas_stock(String has_stock) {
        this.has_stock = has_stock;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    /**
     * Declared after its own accessors; field position does not affect access in Java, so moving
     * it changes nothing.
     */
    private String isRecommend;

    /**
     * Unlike the other fields here, this list starts as an empty ArrayList, so a fresh object
     * returns a non-null list and callers can add rows directly through the getter.
     * setVaccine_list replaces the reference, and passing null brings the null case back.
     */
    private List<AdultVaccine> vaccine_list = new ArrayList<AdultVaccine>();

    public List<AdultVaccine> getVaccine_list() {
        return vaccine_list;
    }

    public void setVaccine_list(List<AdultVaccine> vaccine_list) {
        this.vaccine_list = vaccine_list;
    }

    public String getBact_id() {
        return bact_id;
    }

    public void setBact_id(String bact_id) {
        this.bact_id = bact_id;
    }

    public String getBact_name() {
        return bact_name;
    }

    public void setBact_name(String bact_name) {
        this.bact_name = bact_name;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }



    /**
     * Non-static inner class that implements Serializable, so an AdultVaccineInfo whose list holds
     * these objects can be written with Java serialization.
     */
    public class AdultVaccine implements Serializable {
        private String monitor_code;//监控码

        /**
         * 预约疫苗名称
         */
        private String vaccine_product_name;
        /**
         * 预约疫苗数量
         */
        private String vaccine_count;
        /**
         * 预约疫苗编码
         */
        private String vaccine_product_no;

        /**
         * 孩子编码
         * */
        private String child_code;



        /**
         * 借种信息 疫苗编码
         */
        private String vaccineCode;
        /**
         * 借种信息 疫苗数量
         */
        private String vaccineCount;
        /**
         * 疫苗名称
         */
        private String vaccineName;
        /**
         * vaccine_time is a String with no format rule and stays null until set.
         */
        private String vaccine_time;

        private String shot_place;//	接種場所

        private String batch_expiry_date;//	有效期

        private String batch_number;//	批號

        private String manufacture_name;//	生產商名稱

        private String vacc_unit;//	單位

        /**
         * vaccine_code, vaccineCode and vaccine_product_no are three independent fields, as are
         * vaccine_count and vaccineCount; no setter copies between them, so for example
         * getVaccineCount() stays null after only setVaccine_count("1") runs, and a reader must
         * pick the field its source actually filled.
         */
        private String vaccine_code;

        public String getChild_code() {
            return child_code;
        }

        public void setChild_code(String child_code) {
            this.child_code = child_code;
        }

        public String getVaccine_code() {
            return vaccine_code;
        }

        public void setVaccine_code(String vaccine_code) {
            this.vaccine_code = vaccine_code;
        }

        public String getVaccine_count() {
            return vaccine_count;
        }

        public void setVaccine_count(String vaccine_count) {
            this.vaccine_count = vaccine_count;
        }


        public String getVaccine_product_no() {
            return vaccine_product_no;
        }

        public void setVaccine_product_no(String vaccine_product_no) {
            this.vaccine_product_no = vaccine_product_no;
        }

        public String getVaccine_product_name() {
            return vaccine_product_name;
        }

        public void setVaccine_product_name(String vaccine_product_name) {
            this.vaccine_product_name = vaccine_product_name;
        }

        public String getVaccine_time() {
            return vaccine_time;
        }

        public void setVaccine_time(String vaccine_time) {
            this.vaccine_time = vaccine_time;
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

        public String getVaccineName() {
            return vaccineName;
        }

        public void setVaccineName(String vaccineName) {
            this.vaccineName = vaccineName;
        }


        public String getMonitor_code() {
            return monitor_code;
        }

        public void setMonitor_code(String monitor_code) {
            this.monitor_code = monitor_code;
        }

        public String getShot_place() {
            return shot_place;
        }

        public void setShot_place(String shot_place) {
            this.shot_place = shot_place;
        }

        public String getBatch_expiry_date() {
            return batch_expiry_date;
        }

        public void setBatch_expiry_date(String batch_expiry_date) {
            this.batch_expiry_date = batch_expiry_date;
        }

        public String getBatch_number() {
            return batch_number;
        }

        public void setBatch_number(String batch_number) {
            this.batch_number = batch_number;
        }

        public String getManufacture_name() {
            return manufacture_name;
        }

        public void setManufacture_name(String manufacture_name) {
            this.manufacture_name = manufacture_name;
        }

        public String getVacc_unit() {
            return vacc_unit;
        }

        public void setVacc_unit(String vacc_unit) {
            this.vacc_unit = vacc_unit;
        }
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreTime() {
        return preTime;
    }

    public void setPreTime(String preTime) {
        this.preTime = preTime;
    }

}
