/*
 * Serializable holder for one day of an organisation's schedule and its slots. Counts and
 * permissions are strings, both for the whole day and for each slot, so callers compare and parse
 * them as text. WorkTimeInfo is a static nested class, so a slot can be created and serialized
 * without its day.
 */
package com.veldanix.jmb.logic.appointment.model;

import java.io.Serializable;
import java.util.List;

/**
 * 机构一天的预约排班：日期、展示方式（dateType 为 "0" 时按时段列表展示，否则按上午/下午两段展示）及各时段。
 */
public class AppointmentDateInfo implements Serializable {

    private String dateDay;
    private String dateType;
    /**
     * Day-level values. They are stored separately from the per-slot fields with the same names,
     * and the class keeps no link between the two.
     */
    private String reservationLastCount;
    private String isAllowReservation;
    private List<WorkTimeInfo> workTimeList;

    public String getDateDay() {
        return dateDay;
    }

    public void setDateDay(String dateDay) {
        this.dateDay = dateDay;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getReservationLastCount() {
        return reservationLastCount;
    }

    public void setReservationLastCount(String reservationLastCount) {
        this.reservationLastCount = reservationLastCount;
    }

    public String getIsAllowReservation() {
        return isAllowReservation;
    }

    public void setIsAllowReservation(String isAllowReservation) {
        this.isAllowReservation = isAllowReservation;
    }

    public List<WorkTimeInfo> getWorkTimeList() {
        return workTimeList;
    }

    public void setWorkTimeList(List<WorkTimeInfo> workTimeList) {
        this.workTimeList = workTimeList;
    }

    /**
     * Static nested class, so it needs no enclosing instance and serializes alone.
     */
    public static class WorkTimeInfo implements Serializable {
        private String timeType;
        private String workBeginTime;
        private String workEndTime;
        /**
         * Per-slot counterpart of the day-level count; it is text, so parse it before using it as
         * a number.
         */
        private String reservationLastCount;
        private String isAllowReservation;

        public String getTimeType() {
            return timeType;
        }

        public void setTimeType(String timeType) {
            this.timeType = timeType;
        }

        public String getWorkBeginTime() {
            return workBeginTime;
        }

        public void setWorkBeginTime(String workBeginTime) {
            this.workBeginTime = workBeginTime;
        }

        public String getWorkEndTime() {
            return workEndTime;
        }

        public void setWorkEndTime(String workEndTime) {
            this.workEndTime = workEndTime;
        }

        public String getReservationLastCount() {
            return reservationLastCount;
        }

        public void setReservationLastCount(String reservationLastCount) {
            this.reservationLastCount = reservationLastCount;
        }

        public String getIsAllowReservation() {
            return isAllowReservation;
        }

        public void setIsAllowReservation(String isAllowReservation) {
            this.isAllowReservation = isAllowReservation;
        }
    }
}
