/*
 * Serializable pair of two strings, a number and a name. The no-argument constructor leaves both
 * null, while the two-argument one stores them as given.
 */
package com.veldanix.jmb.ui.adult.idshibie;

import java.io.Serializable;

public class CardInfo implements Serializable
{
    private String num, name;
    public CardInfo() {}
    public CardInfo(String num, String name) {
        this.num = num;
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
