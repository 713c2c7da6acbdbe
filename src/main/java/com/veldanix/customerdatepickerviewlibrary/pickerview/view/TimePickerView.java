/*
 * Date and time picker with up to six wheels. init finds the wheels in the layout (picker_date
 * when none is set), clamps the date into the range, shows the wheels enabled by type, fills them,
 * builds the dialog and reports the starting date. Each wheel change updates the shared Calendar,
 * clamps it, refills every wheel and reports again. The wheels are refilled because month and day
 * ranges depend on the year and month, and minValues maps a wheel position back to a real value.
 */
package com.veldanix.customerdatepickerviewlibrary.pickerview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.veldanix.customerdatepickerviewlibrary.R;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnDateSelectListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnLayoutBindListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：年、月、日、时、分、秒滚轮，由 TimePickerBuilder 构建。
 * 自定义布局中以 year/month/day/hour/min/second 为id放置滚轮。
 */
public class TimePickerView extends BasePickerView {

    private final Window parentWindow;
    private final OnTimeSelectListener timeSelectListener;
    private OnDateSelectListener dateSelectListener;
    private OnLayoutBindListener layoutBindListener;
    private int layoutRes;
    /**
     * Working copy of the selection. setDate clones the caller's Calendar, so wheel changes never
     * alter the caller's object.
     */
    private Calendar date = Calendar.getInstance();
    /**
     * The range bounds are stored as given, so later changes the caller makes to these Calendars
     * affect clamping.
     */
    private Calendar startDate;
    private Calendar endDate;
    private boolean[] type = new boolean[]{true, true, true, false, false, false};
    private String[] labels = new String[]{"", "", "", "", "", ""};

    /**
     * Wheels in the order year, month, day, hour, minute, second; an entry stays null when the
     * layout lacks that id.
     */
    private final NumberPicker[] wheels = new NumberPicker[6];
    /**
     * The first value of each wheel; with no start date the year wheel begins at 1900, so position
     * 5 means 1905.
     */
    private final int[] minValues = new int[6];

    public TimePickerView(Context context, Window parentWindow, OnTimeSelectListener timeSelectListener) {
        super(context);
        this.parentWindow = parentWindow;
        this.timeSelectListener = timeSelectListener;
    }

    public void setLayoutRes(int layoutRes, OnLayoutBindListener listener) {
        this.layoutRes = layoutRes;
        this.layoutBindListener = listener;
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.dateSelectListener = listener;
    }

    public void setDate(Calendar date) {
        if (date != null) {
            this.date = (Calendar) date.clone();
        }
    }

    public void setRangeDate(Calendar start, Calendar end) {
        this.startDate = start;
        this.endDate = end;
    }

    public void setType(boolean[] type) {
        if (type != null && type.length == 6) {
            this.type = type;
        }
    }

    public void setLabel(String... labels) {
        // Copies at most six labels into the existing array, and entries beyond those passed keep
        // their earlier values.
        for (int i = 0; i < 6 && labels != null && i < labels.length; i++) {
            this.labels[i] = labels[i] == null ? "" : labels[i];
        }
    }

    public void setOptions(boolean outSideCancelable, boolean isDialog, boolean cyclic, int contentTextSize, int textColorCenter) {
        this.outSideCancelable = outSideCancelable;
        this.isDialog = isDialog;
        this.cyclic = cyclic;
        this.contentTextSize = contentTextSize;
        this.textColorCenter = textColorCenter;
    }

    /**
     * 加载布局并初始化滚轮
     */
    public void init() {
        int res = layoutRes != 0 ? layoutRes : R.layout.picker_date;
        View view = LayoutInflater.from(context).inflate(res, null);
        int[] ids = new int[]{R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
        for (int i = 0; i < 6; i++) {
            wheels[i] = view.findViewById(ids[i]);
        }
        // Clamping before the first fill keeps the initial selection inside the value ranges of
        // the wheels.
        clampDate();
        for (int i = 0; i < 6; i++) {
            final int index = i;
            if (wheels[i] == null) {
                continue;
            }
            // Hidden wheels are still filled and still part of the date. With the default type,
            // hour, minute and second keep their values from when the picker was created.
            wheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelChanged(index, newVal);
                }
            });
        }
        refreshWheels();
        if (layoutBindListener != null) {
            layoutBindListener.onLayoutBind(view);
        }
        initDialog(view);
        // Reports the starting date once, after the dialog exists.
        notifyDateSelect();
    }

    private void clampDate() {
        // before and after compare full instants, so the time of day counts; a time earlier on the
        // start day is moved up to startDate.
        if (startDate != null && date.before(startDate)) {
            date = (Calendar) startDate.clone();
        }
        if (endDate != null && date.after(endDate)) {
            date = (Calendar) endDate.clone();
        }
    }

    private void onWheelChanged(int index, int position) {
        // Positions are offsets from the wheel's first value; a day wheel starting at 10 at
        // position 3 gives day 13.
        int value = minValues[index] + position;
        switch (index) {
            case 0: {
                int day = date.get(Calendar.DAY_OF_MONTH);
                // The day is set to 1 first so the lenient Calendar cannot roll into the next
                // month. The old day is then reapplied, capped at the new month's length, so day
                // 29 of February in a non-leap year becomes 28.
                date.set(Calendar.DAY_OF_MONTH, 1);
                date.set(Calendar.YEAR, value);
                date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
                break;
            }
            case 1: {
                int day = date.get(Calendar.DAY_OF_MONTH);
                date.set(Calendar.DAY_OF_MONTH, 1);
                // Wheel months run 1 to 12 while Calendar.MONTH is zero-based, hence value - 1.
                // Day 31 moved into a 30-day month becomes 30.
                date.set(Calendar.MONTH, value - 1);
                date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
                break;
            }
            case 2:
                date.set(Calendar.DAY_OF_MONTH, value);
                break;
            case 3:
                date.set(Calendar.HOUR_OF_DAY, value);
                break;
            case 4:
                date.set(Calendar.MINUTE, value);
                break;
            default:
                date.set(Calendar.SECOND, value);
                break;
        }
        // A change can leave the range, for example moving the year wheel to the start year while
        // the month is earlier than the start month, so the date is clamped before the refill.
        clampDate();
        refreshWheels();
        notifyDateSelect();
    }

    /**
     * 根据当前日期与范围刷新各滚轮的可选值
     */
    private void refreshWheels() {
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        // Without bounds the year wheel runs from 1900 to 2100.
        int startYear = startDate != null ? startDate.get(Calendar.YEAR) : 1900;
        int endYear = endDate != null ? endDate.get(Calendar.YEAR) : 2100;
        int minMonth = 1, maxMonth = 12;
        // Months are limited only in a boundary year, and days only in a boundary year and month.
        // With a start date on day 15 of month 3, the day wheel for month 3 of the start year
        // begins at 15.
        if (startDate != null && year == startYear) {
            minMonth = startDate.get(Calendar.MONTH) + 1;
        }
        if (endDate != null && year == endYear) {
            maxMonth = endDate.get(Calendar.MONTH) + 1;
        }
        int minDay = 1, maxDay = date.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (startDate != null && year == startYear && month == minMonth) {
            minDay = startDate.get(Calendar.DAY_OF_MONTH);
        }
        if (endDate != null && year == endYear && month == maxMonth) {
            maxDay = Math.min(maxDay, endDate.get(Calendar.DAY_OF_MONTH));
        }
        fill(0, startYear, endYear, year);
        fill(1, minMonth, maxMonth, month);
        fill(2, minDay, maxDay, date.get(Calendar.DAY_OF_MONTH));
        fill(3, 0, 23, date.get(Calendar.HOUR_OF_DAY));
        fill(4, 0, 59, date.get(Calendar.MINUTE));
        fill(5, 0, 59, date.get(Calendar.SECOND));
    }

    private void fill(int index, int min, int max, int current) {
        minValues[index] = min;
        if (wheels[index] == null) {
            return;
        }
        // An inverted range collapses to a single value, so the array is never empty or of
        // negative size.
        if (max < min) {
            max = min;
        }
        String[] values = new String[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            int v = min + i;
            // Every wheel except the year pads single digits: 7 becomes "07", and with label "H"
            // it becomes "07H".
            String text = (index > 0 && v < 10) ? "0" + v : String.valueOf(v);
            values[i] = text + labels[index];
        }
        // current - min is the position, and styleWheel clamps it when the current value falls
        // outside min..max.
        styleWheel(wheels[index], values, current - min);
    }

    private void notifyDateSelect() {
        if (dateSelectListener != null) {
            dateSelectListener.onDateSelect(date.getTime());
        }
    }
}
