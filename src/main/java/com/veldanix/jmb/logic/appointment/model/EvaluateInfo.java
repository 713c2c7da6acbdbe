/*
 * Holds six text values: an age, a vaccine (jz_vaccine), a child code and name, a date (jz_date)
 * and a mobile phone number. Each has a plain getter and setter with no checks. Age is stored as
 * given and is not derived from any date here. The class is not Serializable.
 */
package com.veldanix.jmb.logic.appointment.model;

public class EvaluateInfo {
    /**
     * Age is kept as text, so units or format are whatever was stored.
     */
    private String age;
    private String jz_vaccine;
    private String child_code;
    private String child_name;
    private String jz_date;

    private String mobphone;

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getJz_date() {
        return jz_date;
    }

    public void setJz_date(String jz_date) {
        this.jz_date = jz_date;
    }

    public String getChild_code() {
        return child_code;
    }

    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }

    public String getJz_vaccine() {
        return jz_vaccine;
    }

    public void setJz_vaccine(String jz_vaccine) {
        this.jz_vaccine = jz_vaccine;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getMobphone() {
        return mobphone;
    }

    public void setMobphone(String mobphone) {
        this.mobphone = mobphone;
    }
}
