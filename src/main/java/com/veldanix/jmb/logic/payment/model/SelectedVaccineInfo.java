/*
 * Holds one selectable vaccine product and its price. Gson reads it as an element of the list that
 * PayMentLogic sends with message 2120. The stored fields have setters, and the getters further
 * down return the same fields under other names, so both sets always agree. Every value, prices
 * included, is a String, so any arithmetic needs parsing by the caller.
 */
package com.veldanix.jmb.logic.payment.model;

import java.io.Serializable;
import java.util.List;

/**
 * 可选的一种疫苗产品及其价格：产地（进口/国产）、规格、剂次、单价、其他费用和小计；productId 为选中时记录的产品编号。
 */
public class SelectedVaccineInfo implements Serializable {

    private String vaccineCode;
    private String vaccineName;
    private String productId;
    private String priceId;
    private String origin;
    private String manufacturer;
    private String specification;
    private String doseNumber;
    private String remark;
    private String vaccinePrice;
    private String subtotal;
    /**
     * Uses the nested OtherCost type of ReservationDetailsWithPayInfo, so a change to that type
     * also changes how these lists parse.
     */
    private List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCosts;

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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getDoseNumber() {
        return doseNumber;
    }

    public void setDoseNumber(String doseNumber) {
        this.doseNumber = doseNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVaccinePrice() {
        return vaccinePrice;
    }

    public void setVaccinePrice(String vaccinePrice) {
        this.vaccinePrice = vaccinePrice;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> getOtherCosts() {
        return otherCosts;
    }

    public void setOtherCosts(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCosts) {
        this.otherCosts = otherCosts;
    }

    // Other names the screens read these values under.
    private String vaccineState;

    /**
     * Each alias getter reads a stored field directly. For example, getBactName and getVaccineName
     * both return vaccineName, so one setter updates every name for that field.
     */
    public String getBactName() {
        return vaccineName;
    }

    public String getFactoryName() {
        return manufacturer;
    }

    public String getVaccineProducer() {
        return manufacturer;
    }

    public String getItemId() {
        return productId;
    }

    /**
     * Returns productId; this class has no separate vaccine id field.
     */
    public String getVaccineId() {
        return productId;
    }

    /**
     * getOriginType, getVaccineClass and getVaccineType all return origin.
     */
    public String getOriginType() {
        return origin;
    }

    public String getVaccineClass() {
        return origin;
    }

    public String getVaccineType() {
        return origin;
    }

    public List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> getOtherCostList() {
        return otherCosts;
    }

    /**
     * Returns the subtotal of this one item, not a sum over the list.
     */
    public String getTotalPrice() {
        return subtotal;
    }

    public String getUnitPrice() {
        return vaccinePrice;
    }

    public String getVaccineSpec() {
        return specification;
    }

    /**
     * vaccineState has no setter. Only Gson fills it, from a vaccineState key in the item, and it
     * stays null when the key is absent.
     */
    public String getVaccineState() {
        return vaccineState;
    }
}
