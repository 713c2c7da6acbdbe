package com.veldanix.jmb.logic.adult.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reservation notes for a vaccine (预约信息), one line of text per entry.
 */
public class ReservationMsgInfo implements Serializable {

    /**
     * The getter returns this same list, and it is null when nothing was set.
     */
    private List<String> msg; //提示信息

    public List<String> getMsg() {
        return msg;
    }

    public void setMsg(List<String> msg) {
        this.msg = msg;
    }
}
