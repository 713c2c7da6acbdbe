/*
 * Holds one chosen appointment slot as three strings: the day, and the start and end of the time
 * window. The class can be filled through its constructor or left empty and set field by field.
 */
package com.veldanix.jmb.logic.specific.model;

import java.io.Serializable;

/**
 * 选定的预约时间：日期及时段的开始、结束时间。
 */
public class AppointmentTimeInfo implements Serializable {

    private String date;
    private String beginTime;
    private String endTime;

    public AppointmentTimeInfo() {
    }

    /**
     * Arguments go in the order date, begin, end; all three are strings, so swapping them is not
     * caught.
     */
    public AppointmentTimeInfo(String date, String beginTime, String endTime) {
        this.date = date;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
