/*
 * Plain Serializable bean. Prices stay as text, so any arithmetic on them needs parsing first, and
 * an unset field reads as null.
 */
package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;

/**
 * One extra cost line of an adult vaccine price (for example a service fee), as the adult
 * interfaces send it: name and price as text.
 */
public class AdultBactOtherCost implements Serializable {

    /**
     * Fixed so that the stream version stays the same while the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private String other_cost_name; //费用名称
    private String other_cost_price; //费用金额

    public String getOther_cost_name() {
        return other_cost_name;
    }

    public void setOther_cost_name(String other_cost_name) {
        this.other_cost_name = other_cost_name;
    }

    public String getOther_cost_price() {
        return other_cost_price;
    }

    public void setOther_cost_price(String other_cost_price) {
        this.other_cost_price = other_cost_price;
    }
}
