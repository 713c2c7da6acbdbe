/*
 * Describes one package as four strings with plain accessors and no logic.
 */
package com.veldanix.jmb.logic.children.model;

import java.io.Serializable;

/**
 * 短信定制套餐：名称、类型与价格
 */
public class DxdzInfo implements Serializable {

    private String name;
    private String type;
    /**
     * Both prices are text, and nothing here derives one from the other, so dayPrice and price
     * must each be set, and each parsed, before any calculation.
     */
    private String dayPrice;
    private String price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDayPrice() {
        return dayPrice;
    }

    public void setDayPrice(String dayPrice) {
        this.dayPrice = dayPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
