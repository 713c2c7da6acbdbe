/*
 * Shows a year-month-day wheel picker built from a custom layout. A live label shows the chosen
 * date with its weekday. Each call to showWithDate builds a fresh picker from the helper's current
 * settings. The wheel's change callback stores the latest Date in selectedDate, and the submit
 * button reads it back. It then passes year, zero-based month and day to the registered listener
 * and dismisses the picker. The cancel button only dismisses.
 */
package com.veldanix.customerdatepickerviewlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.customerdatepickerviewlibrary.pickerview.builder.TimePickerBuilder;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnDateSelectListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnLayoutBindListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerHelper {

    /**
     * Used both to parse the start date in showWithDate and to format the label in formatDate.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Replaced on every call to showWithDate; the click handlers dismiss whichever picker was
     * built last.
     */
    private TimePickerView picker;
    private Context context;
    private OnDateSelectedListener listener;
    /**
     * Written only by the picker's date-change callback and read by the submit button.
     */
    private Date selectedDate;
    private Window window = null;
    private boolean unlimitedRange;// 为true时结束日期为当天，否则为2050-01-01
    private TextView dateView;// 日期
    private TextView submitView, cancelView;// 提交、取消
    private LinearLayout outerView;// 最外层布局

    private boolean cancelable = true;// 点击外部是否关闭
    private boolean useGravity = false;// 使用自定义Gravity
    private int gravity = Gravity.CENTER;// 默认位置中央

    public DatePickerHelper(Context context) {
        this.context = context;
    }

    /**
     * Sets unlimitedRange to true, so the range ends at the current date.
     */
    public DatePickerHelper(Context context, Window window) {
        this.context = context;
        this.window = window;
        unlimitedRange = true;
    }


    /**
     * With false, the range ends on 2050-01-01; with true, it ends at the current date.
     */
    public DatePickerHelper(Context context, boolean unlimitedRange) {
        this(context);
        this.unlimitedRange = unlimitedRange;
    }

    public void show() {
        this.showWithDate(null);
    }

    /**
     * 以指定日期(yyyy-MM-dd)打开选择器
     */
    public void show(String date) {
        this.showWithDate(date);
    }


    /**
     * A null or empty start, or text that fails to parse as yyyy-MM-dd, leaves the initial wheel
     * position at the current date. A parse error is only printed.
     */
    public void showWithDate(String start) {

        //隐藏软键盘
        hideKeyboard(context);

        Calendar startDate = Calendar.getInstance();
        try {
            if (!TextUtils.isEmpty(start)) {
                startDate.setTime(dateFormat.parse(start));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // rangEnd keeps the current date and time unless the line below moves it.
        Calendar rangStart = Calendar.getInstance();
        Calendar rangEnd = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January.
        rangStart.set(1930, 0, 1);
        if (!unlimitedRange) {
            rangEnd.set(2050, 0, 1);
        }

        picker = new TimePickerBuilder(context, window, null)
                .setDate(startDate)
                .setRangeDate(rangStart, rangEnd)
                //自定义选择器xml
                .setLayoutRes(R.layout.picker_date, new OnLayoutBindListener() {
                    @Override
                    public void onLayoutBind(View view) {
                        //下面都是自定义
                        outerView = view.findViewById(R.id.ll_out_view);
                        dateView = view.findViewById(R.id.tv_date);
                        submitView = view.findViewById(R.id.picker_date_tv_submit);
                        cancelView = view.findViewById(R.id.picker_date_tv_cancle);

                        // Returning true consumes every touch on the outer layout, so those
                        // touches are not passed any further.
                        outerView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent e) {
                                return true;
                            }
                        });

                        submitView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The month from Calendar is zero-based and is passed on
                                // unchanged; MainActivity adds 1 when formatting.
                                if (listener != null) {
                                    Calendar date = Calendar.getInstance();
                                    date.setTime(selectedDate);
                                    int year = date.get(Calendar.YEAR);
                                    // Stays zero-based here; for example, a selected March gives
                                    // 2.
                                    int month = date.get(Calendar.MONTH);
                                    int day = date.get(Calendar.DAY_OF_MONTH);
                                    listener.onDateSelected(picker, year, month, day);
                                }
                                // Dismisses even when no listener is registered.
                                picker.dismiss();
                            }
                        });

                        cancelView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                picker.dismiss();
                            }
                        });
                    }
                })
                .setOnDateSelectListener(new OnDateSelectListener() {
                    @Override
                    public void onDateSelect(Date date) {
                        // Keeps the latest date for the submit button and refreshes the label to
                        // match.
                        selectedDate = date;
                        dateView.setText(formatDate(date));
                    }
                })
                .setOutSideCancelable(cancelable)
                .setTextColorCenter(Color.parseColor("#0097FF"))
                .setCyclic(true)
                .setContentTextSize(16)
                //年月日时分秒 的显示与否
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLineSpacingMultiplier(3.0f)
                //单位
                .setLabel("年", "月", "日", "", "", "")
                .setCenterLabel(true)
                .setItemVisibleCount(5)
                .setDialog(useGravity)
                .build();

        // Gravity is applied only when useGravity is set, which also makes the builder create the
        // picker as a dialog.
        if (useGravity) {
            picker.setDialogGravity(gravity);
        }

        // The settings fields are read only while a picker is being built. The setters below
        // therefore take effect on the next show call, not on a picker already on screen.
        picker.show();
    }

    /**
     * 格式化日期
     *
     * @param date date
     * @return String
     */
    private String formatDate(Date date) {
        String weekName[] = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives indexes 0 to 6
        // into weekName; for example, a Wednesday (4) maps to 3, which is 周三.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        day -= 1;
        if (day < 0) {
            day = 0;
        }
        // The weekday is appended directly after the date with no separator.
        return dateFormat.format(date) + weekName[day];
    }

    //回调日期设置  监听
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /*隐藏键盘*/
    public void hideKeyboard(Context context) {
        // The context is cast to Activity, so this method requires an Activity context. The
        // keyboard is hidden only when a focused view with a window token exists.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            if (((Activity) context).getCurrentFocus() != null && ((Activity) context).getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setUseGravity(boolean useGravity) {
        this.useGravity = useGravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /*日期回调接口*/
    public interface OnDateSelectedListener {
        /**
         * month is zero-based, from 0 to 11.
         */
        void onDateSelected(TimePickerView picker, int year, int month, int dayOfMonth);
    }
}
