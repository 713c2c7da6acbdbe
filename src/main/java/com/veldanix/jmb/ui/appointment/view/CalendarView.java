/*
 * Month calendar for the time selection test screen; it narrows the inherited date callback to a
 * three-date listener and adds a way to drop the chosen date.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

/**
 * 日历控件（选择时间测试页用）：月历网格，点选日期后回调上一个、下一个可选日期及按下的日期。
 */
public class CalendarView extends AdultCalendarView {

    public interface OnItemClickListener2 {
        void onItemClick(Date lastAvailableDate, Date nextAvailableDate, Date touchDate);
    }

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the listener in a DateSelectListener that passes the start, end and pressed dates on
     * unchanged as the last, next and touch dates. A null listener still registers the wrapper,
     * but the wrapper then calls nothing.
     */
    public void setOnItemClickListener(final OnItemClickListener2 listener) {
        setOnItemClickListener(new DateSelectListener() {
            @Override
            public void onDatesChanged(Date startDate, Date endDate, Date pressedDate) {
                if (listener != null) {
                    listener.onItemClick(startDate, endDate, pressedDate);
                }
            }
        });
    }

    public void clearSelection() {
        setSelectedDate(null);
        // Redraws at once so the cleared date disappears without waiting for another change.
        invalidate();
    }
}
