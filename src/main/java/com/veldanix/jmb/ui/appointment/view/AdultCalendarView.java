/*
 * Thin layer over ElmCalendarView that gives its calls names for the appointment screens. Date
 * clicks are relayed through OnDateClickListener, and month paging returns the new year-month
 * text.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.util.AttributeSet;

import com.veldanix.jmb.ui.main.elm.view.ElmCalendarView;

import java.util.Date;

/**
 * 预约日期日历：月历网格，只有可预约日期可点选。点选后回调所选起止日期及按下的日期。
 */
public class AdultCalendarView extends ElmCalendarView {

    public interface OnDateClickListener {
        void onDateClick(Date startDate, Date endDate, Date pressedDate);
    }

    public AdultCalendarView(Context context) {
        super(context);
    }

    public AdultCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final OnDateClickListener listener) {
        // Wraps the caller's listener in the parent's DateSelectListener. A null listener still
        // installs a wrapper, and that wrapper ignores every change.
        setOnItemClickListener(new DateSelectListener() {
            @Override
            public void onDatesChanged(Date startDate, Date endDate, Date pressedDate) {
                if (listener != null) {
                    listener.onDateClick(startDate, endDate, pressedDate);
                }
            }
        });
    }

    public boolean isAvailableDate(Date date) {
        return isAvailable(date);
    }

    /**
     * @return the new "year-month" shown
     */
    public String showPreviousMonth() {
        return previousMonth();
    }

    /**
     * Like showPreviousMonth, this returns the year-month text now shown.
     */
    public String showNextMonth() {
        return nextMonth();
    }
}
