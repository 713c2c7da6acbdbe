/*
 * Lets the user pick an appointment day and time slot for a person, station and vaccine passed in
 * as ParamsInfo. After the day list loads, the days become the calendar's selectable dates and the
 * first one is shown. A day whose dateType is "0" lists its times through WorkTimeAdapter, and a
 * tap on a row returns that time at once. Any other day shows a two-slot morning/afternoon panel,
 * where the user selects a slot and then presses confirm. showDateInfo and renderWorkTimes set
 * selectedDate, selectedTimeInfo and timeAllowed, and onClick reads them. The result goes back to
 * the caller as an AppointmentTimeInfo on the launching intent, and the activity finishes.
 */
package com.veldanix.jmb.ui.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointmentDateInfo;
import com.veldanix.jmb.logic.specific.model.AppointmentTimeInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.ui.appointment.view.AdultCalendarView;
import com.veldanix.jmb.ui.appointment.view.OnWorkTimeClickListener;
import com.veldanix.jmb.ui.appointment.view.WorkTimeAdapter;
import com.veldanix.jmb.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 选择预约时间
 */
public class AppointTimeActivity extends BasicActivity {

    private AppointMentLogic appointMentLogic;

    private AdultCalendarView calendarView;
    private TextView leftMonthText;
    private TextView yearMonthText;
    private TextView rightMonthText;
    private LinearLayout timeListLayout;
    private ListView timeListView;
    private WorkTimeAdapter timeAdapter;
    /**
     * Set from the success message in server order. Its first entry is the day shown initially,
     * and date taps are matched against it.
     */
    private List<AppointmentDateInfo> dateList;

    private ScrollView amPmScrollView;
    private LinearLayout amLayout;
    private LinearLayout pmLayout;
    private TextView amTimeText;
    private TextView amNumText;
    private TextView pmTimeText;
    private TextView pmNumText;
    private Button confirmButton;
    private LinearLayout selectedSlot;
    /**
     * One pattern both parses the server's dateDay strings and formats tapped calendar dates, so
     * the two sides compare as equal strings.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Filled from entries 0 and 1 of the shown day's work times; the slot the user taps is copied
     * into selectedTimeInfo.
     */
    private AppointmentDateInfo.WorkTimeInfo amTimeInfo;
    private AppointmentDateInfo.WorkTimeInfo pmTimeInfo;
    private AppointmentDateInfo.WorkTimeInfo selectedTimeInfo;

    private ParamsInfo paramsInfo;

    /**
     * The dateDay string of the day currently shown; it goes into the result together with the
     * chosen slot's begin and end times.
     */
    private String selectedDate;

    /**
     * Recomputed only by renderWorkTimes: true when at least one slot's isAllowReservation is "1".
     */
    private boolean timeAllowed;

    @Override
    protected void initView() {
        appointMentLogic = new AppointMentLogic();
        appointMentLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_time_layout);

        findViews();
        initData();
        // This must run after initData(), because paramsInfo is read from the intent there.
        loadAppointmentDates();
        initListeners();
    }

    private void findViews() {
        leftMonthText = findViewById(R.id.calendarLeft);
        yearMonthText = findViewById(R.id.calendarCenter);
        rightMonthText = findViewById(R.id.calendarRight);
        calendarView = findViewById(R.id.calendar);
        calendarView.setSelectMore(false);
        timeListLayout  = findViewById(R.id.ll_list_layout);
        timeListView = (ListView) findViewById(R.id.lv_time_view);
        amPmScrollView = findViewById(R.id.sl_am_pm_view);
        amLayout = (LinearLayout) findViewById(R.id.ll_am_view);
        pmLayout = findViewById(R.id.ll_pm_view);
        amTimeText = findViewById(R.id.tv_time_am);
        amNumText = findViewById(R.id.tv_num_am);
        pmTimeText = findViewById(R.id.tv_time_pm);
        pmNumText = findViewById(R.id.tv_num_pm);
        confirmButton = findViewById(R.id.af_btn_submit);
    }

    private void initData() {
        setTitleBar(true, getString(R.string.select_appointment_time),false);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        paramsInfo = (ParamsInfo) getIntent().getSerializableExtra("paramsInfo");
        // Created empty and filled by setWorkTimes when a list-type day is shown.
        timeAdapter = new WorkTimeAdapter(this,null);
        timeListView.setAdapter(timeAdapter);
    }

    private void initListeners() {
        leftMonthText.setOnClickListener(this);
        rightMonthText.setOnClickListener(this);
        amLayout.setOnClickListener(this);
        pmLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        calendarView.setOnItemClickListener(new AdultCalendarView.OnDateClickListener() {

            @Override
            public void onDateClick(Date startDate,Date endDate,Date pressedDate) {
                // Dates outside the available set are ignored.
                if (!calendarView.isAvailableDate(pressedDate)) {
                    return;
                }
                // Linear scan: the first entry whose dateDay equals the tapped date in yyyy-MM-dd
                // form is shown, and a tap with no match changes nothing.
                for (int i = 0;i < dateList.size();i++){
                    AppointmentDateInfo dateInfo = dateList.get(i);
                    if (dateFormat.format(pressedDate).equals(dateInfo.getDateDay())){
                        showDateInfo(dateInfo);
                        break;
                    }
                }

            }
        });
        timeAdapter.setOnWorkTimeClickListener(new OnWorkTimeClickListener() {
            @Override
            public void onTimeSelected(AppointmentDateInfo.WorkTimeInfo workTimeInfo) {
                // List rows skip the confirm button and finish the screen straight away.
                returnSelectedTime(workTimeInfo);
            }
        });
    }

    private void loadAppointmentDates(){
        // Dereferences paramsInfo, so the launching intent must carry the "paramsInfo" extra. Each
        // call sends a fresh request, including a retry from the loading view.
        appointMentLogic.getStationDayList(paramsInfo.getPersonCode(), paramsInfo.getStationCode(), paramsInfo.getVaccineCode(),
                paramsInfo.getProductNo(), paramsInfo.getPriceId(), paramsInfo.getOldBespeakId());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.calendarLeft:
                // The calendar moves by one month and returns the new year-month string for the
                // header.
                showYearMonth(calendarView.showPreviousMonth());
                break;
            case R.id.calendarRight:
                showYearMonth(calendarView.showNextMonth());
                break;
            case R.id.ll_am_view:
                // Disabled views do not deliver clicks, so a slot that is not allowed or has no
                // remaining count never becomes selected here.
                selectSlot(amLayout);
                selectedTimeInfo = amTimeInfo;
                break;
            case R.id.ll_pm_view:
                selectSlot(pmLayout);
                selectedTimeInfo = pmTimeInfo;
                break;
            case R.id.af_btn_submit:
                // A day with no slot allowed gets the not-allowed toast even when nothing is
                // selected. Otherwise a missing slot choice gets its own toast.
                if (!timeAllowed) {
                    showToast(getString(R.string.appointment_not_allowed));
                }else if (selectedTimeInfo == null) {
                    showToast(getString(R.string.appointment_time_null_tip));
                }else {
                    returnSelectedTime(selectedTimeInfo);
                }
                break;
            case R.id.loading_view:
                loadAppointmentDates();
                break;
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        if(msg.what == R.id.get_station_day_list_action_success){
            // A null or empty list shows the empty-days tip and leaves the loading view up. Only a
            // non-empty list reaches bindCalendar, which reads index 0.
            dateList = (List<AppointmentDateInfo>) msg.obj;
            if (StringUtils.isEmptyList(dateList)){
                showErrorTip(getString(R.string.appointment_time_empty));
            }else {
                closeLoadingView();
                bindCalendar();
            }
        }else if (msg.what == R.id.get_station_day_list_action_failure){
            showErrorTip(getErrorMessage(msg.obj));
        }
    }

    /**
     * Example: a value of the form "yyyy-MM" splits into a year part and a month part, which fill
     * the header format.
     */
    private void showYearMonth(String yearMonth) {
        // Values with fewer than two "-" parts leave the header text unchanged.
        String[] datas = yearMonth.split("-");
        if (datas.length >= 2) {
            String year = datas[0];
            String month = datas[1];
            yearMonthText.setText(String.format(getString(R.string.year_and_month),year,month));

        }
    }

    /**
     * 日历绑定
     */
    private void bindCalendar() {
        // A ParseException on any dateDay abandons the whole binding after printing the trace: no
        // available dates are set and no day is shown.
        try {
            List<Date> infos = new ArrayList<Date>();
            for (int i = 0; i < dateList.size(); i++) {
                String date = dateList.get(i).getDateDay();
                infos.add(dateFormat.parse(date));
            }
            calendarView.setAvailableDates(infos);
            // The first server date sets both the month shown and the selected day, so the list's
            // order decides where the calendar opens.
            calendarView.setCalendarData(infos.get(0));
            calendarView.setSelectedDate(infos.get(0));
            AppointmentDateInfo info = dateList.get(0);
            showYearMonth(calendarView.getYearAndmonth());
            showDateInfo(info);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void showDateInfo(@NonNull AppointmentDateInfo info){
        selectedDate = info.getDateDay();
        // dateType "0" switches to the scrolling time list, and any other value, null included,
        // uses the morning/afternoon panel.
        if (TextUtils.equals("0",info.getDateType())){
            timeListLayout.setVisibility(View.VISIBLE);
            amPmScrollView.setVisibility(View.GONE);
            timeAdapter.setWorkTimes(info.getWorkTimeList());
        }else {
            timeListLayout.setVisibility(View.GONE);
            amPmScrollView.setVisibility(View.VISIBLE);
            renderWorkTimes(info.getWorkTimeList());
        }
    }
    private void renderWorkTimes(List<AppointmentDateInfo.WorkTimeInfo> workTimes) {

        // Resets the slot state first so a choice made on a previously shown day is not carried
        // into this one. INVISIBLE hides both slots but keeps their space until data makes them
        // visible.
        selectedSlot = null;
        selectedTimeInfo = null;
        timeAllowed = false;
        amLayout.setEnabled(false);
        pmLayout.setEnabled(false);
        amLayout.setSelected(false);
        pmLayout.setSelected(false);
        amLayout.setVisibility(View.INVISIBLE);
        pmLayout.setVisibility(View.INVISIBLE);

        amTimeText.setText("");
        amNumText.setText("");
        pmTimeText.setText("");
        pmTimeText.setText("");
        if (!StringUtils.isEmptyList(workTimes)){
            amTimeInfo = workTimes.get(0);
            // If either the begin or the end time is missing, only the time type is shown, without
            // a range.
            if (TextUtils.isEmpty(amTimeInfo.getWorkBeginTime()) || TextUtils.isEmpty(amTimeInfo.getWorkEndTime())){
                amTimeText.setText(amTimeInfo.getTimeType());
            }else {
                amTimeText.setText(String.format(getString(R.string.appointment_time_slot),
                        amTimeInfo.getTimeType(), amTimeInfo.getWorkBeginTime(), amTimeInfo.getWorkEndTime()));
            }

            // The remaining count string is parsed and compared with 0. Example:
            // isAllowReservation "1" with count "0" greys out the number and disables the slot,
            // yet still sets timeAllowed to true.
            int amCount = StringUtils.toInt(amTimeInfo.getReservationLastCount());
            amNumText.setText(amTimeInfo.getReservationLastCount());
            amNumText.setEnabled(amCount > 0);
            amLayout.setEnabled(TextUtils.equals("1",amTimeInfo.getIsAllowReservation()) && amCount > 0);
            amLayout.setVisibility(View.VISIBLE);
            timeAllowed = TextUtils.equals(amTimeInfo.getIsAllowReservation(),"1");

            // Entry 1 is treated as the afternoon slot, and any entries after the second are not
            // shown.
            if (workTimes.size() > 1){
                pmTimeInfo = workTimes.get(1);
                if (TextUtils.isEmpty(pmTimeInfo.getWorkBeginTime()) || TextUtils.isEmpty(pmTimeInfo.getWorkEndTime())){
                    pmTimeText.setText(pmTimeInfo.getTimeType());
                }else {
                    pmTimeText.setText(String.format(getString(R.string.appointment_time_slot),
                            pmTimeInfo.getTimeType(),pmTimeInfo.getWorkBeginTime(), pmTimeInfo.getWorkEndTime()));
                }
                int pmCount = StringUtils.toInt(pmTimeInfo.getReservationLastCount());
                pmNumText.setText(pmTimeInfo.getReservationLastCount());
                pmNumText.setEnabled(pmCount > 0);
                pmLayout.setEnabled(TextUtils.equals("1",pmTimeInfo.getIsAllowReservation()) && pmCount > 0);
                pmLayout.setVisibility(View.VISIBLE);
                // Once the morning slot has set timeAllowed, the afternoon value cannot clear it,
                // so either slot allowing is enough.
                if (!timeAllowed){
                    timeAllowed = TextUtils.equals(pmTimeInfo.getIsAllowReservation(),"1");
                }
            }

        }
    }

    /**
     * Clears the previous highlight, so at most one of the two slots is selected at a time.
     */
    private void selectSlot(LinearLayout layout) {
        if (selectedSlot != null) {
            selectedSlot.setSelected(false);
        }
        selectedSlot = layout;
        selectedSlot.setSelected(true);
    }

    private void returnSelectedTime(@NonNull AppointmentDateInfo.WorkTimeInfo workTimeInfo) {
        // 直接确认退出
        Intent intent = getIntent();
        // Reusing the launching intent returns its original extras to the caller together with the
        // new "appointmentTimeInfo" extra.
        intent.putExtra("appointmentTimeInfo", new AppointmentTimeInfo(selectedDate,
                workTimeInfo.getWorkBeginTime(), workTimeInfo.getWorkEndTime()));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
