/*
 * Serializable holder for one day and its slots, all kept as strings. The class neither parses nor
 * sorts, so dateInfos keeps the order it was given.
 */
package com.veldanix.jmb.logic.appointment.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一天可预约的时段：日期及当天各时段（开始、结束时间）。DateInfo 是内部类，随 Intent 传递时外层一并序列化。
 */
public class AppointMentDateInfo implements Serializable {

    private String date;
    private List<DateInfo> dateInfos;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<DateInfo> getDateInfos() {
        return dateInfos;
    }

    public void setDateInfos(List<DateInfo> dateInfos) {
        this.dateInfos = dateInfos;
    }

    /**
     * Non-static inner class, so creating a DateInfo needs an enclosing AppointMentDateInfo.
     */
    public class DateInfo implements Serializable {
        private String beginTime;
        private String endTime;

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
}
