/*
 * Lets the user pick a date and time slot at a station, then opens the next step of the booking
 * with the choice attached. onCreate builds the views, reads the intent extras, picks the wording
 * for the flow and asks AdultLogic for the station's work days; the reply comes back in
 * handleUiMessage. showWorkDates marks the days on the calendar and, depending on date_type, shows
 * either the morning/afternoon panels (filled by showWorkTimes) or a list adapter. Calendar
 * clicks, panel taps and the adapter callback update the shared selection fields (selectedDate,
 * beginTime, endTime, canSelect, hasTimeSelected), which the next button and onDateSelected pass
 * on as extras.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.StationDayInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentDateInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.appointment.view.AdultCalendarView;
import com.veldanix.jmb.ui.appointment.view.AppointDateListener;
import com.veldanix.jmb.ui.appointment.view.AppointTimeAdapter;
import com.veldanix.jmb.ui.xgjz.COVIDInformActivity;
import com.veldanix.jmb.ui.xgjz.activity.CheckXgOrderActivity;
import com.veldanix.jmb.utils.DensityUtil2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements AppointDateListener so that, in list mode, the time adapter can hand a chosen slot
 * back through onDateSelected.
 */
public class AdultAppointTimeActivity extends AdultBaseActivity implements AppointDateListener {

    /**
     * Registered with this activity's handler and lifecycle, so its request results arrive as
     * messages in handleUiMessage rather than as return values.
     */
    private AdultLogic logic;
    private TextView prevMonthText, nextMonthText, yearText, monthText, dayText, vaccineCountText, amTimeText,
            amCountText, pmTimeText, pmCountText, descText, selectTipsText, amCountTipsText, pmCountTipsText;
    /**
     * Null until a successful reply reaches handleUiMessage. The calendar click handler and both
     * navigation paths read it, and it is forwarded as the "StationDayInfo" extra.
     */
    private StationDayInfo stationDayInfo;
    private Button nextButton;
    private ScrollView amPmScrollView;
    private AdultCalendarView calendarView;
    private LinearLayout timeLayout, amLayout, pmLayout;

    /**
     * Days from the reply, in the same order as the available dates given to the calendar; entry 0
     * is the default selection.
     */
    private List<StationDayInfo.WorkData> workDays;

    /**
     * Most of these come from intent extras. needSign comes from the reply, selectedDate holds the
     * server's date_day string, and beginTime/endTime come from the chosen slot. appointType is
     * "1" in the fromXg flow and "" otherwise, and picks the toast wording.
     */
    private String needSign, fromWhere, stationCode, childCode, bactId, priceId, selectedDate, vaccineCode, appointType,
            beginTime, endTime;  // fromWhere:   fromXg;  childCode: 儿童code;  bactId: 疫苗code;   priceId : 自费code
    /**
     * Both are reset by showWorkTimes and set to true when an enabled morning or afternoon panel
     * is tapped; the next button needs both before it navigates.
     */
    private boolean canSelect = false, hasTimeSelected = false;
    /**
     * One "yyyy-MM-dd" pattern is used both to parse date_day strings for the calendar and to
     * format clicked dates back for string comparison, so the two forms match only while they
     * share this pattern.
     */
    private SimpleDateFormat dateFormat;
    private ListView timeListView;
    private AppointTimeAdapter timeAdapter;

    /**
     * Creates the logic object and binds it to the handler, so that requestData in initData has
     * somewhere to send its reply.
     */
    @Override
    protected void initLogic() {
        logic = new AdultLogic();
        logic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_appoint_time_layout);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        calendarView = (AdultCalendarView) findViewById(R.id.calendar);
        calendarView.setSelectMore(false);
        prevMonthText = (TextView) findViewById(R.id.calendarLeft);
        yearText = (TextView) findViewById(R.id.tv_year);
        monthText = (TextView) findViewById(R.id.tv_month);
        dayText = (TextView) findViewById(R.id.tv_day);
        nextMonthText = (TextView) findViewById(R.id.calendarRight);
        vaccineCountText = (TextView) findViewById(R.id.tv_jc);
        amLayout = (LinearLayout) findViewById(R.id.ll_am_view);
        pmLayout = (LinearLayout) findViewById(R.id.ll_pm_view);
        amTimeText = (TextView) findViewById(R.id.tv_time_am);
        amCountText = (TextView) findViewById(R.id.tv_num_am);
        pmTimeText = (TextView) findViewById(R.id.tv_time_pm);
        pmCountText = (TextView) findViewById(R.id.tv_num_pm);
        nextButton = (Button) findViewById(R.id.img_btn_next);
        descText = (TextView) findViewById(R.id.tv_desc_content);
        amPmScrollView = (ScrollView) findViewById(R.id.sl_arm_pm_view);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time_view);
        timeListView = (ListView) findViewById(R.id.lv_time_view);
        selectTipsText = (TextView) findViewById(R.id.tv_select_order_time_tips);
        amCountTipsText = (TextView) findViewById(R.id.tv_num_am_tips);
        pmCountTipsText = (TextView) findViewById(R.id.tv_num_pm_tips);
    }

    /**
     * Reads the booking identifiers from the launching intent, sets the flow wording, attaches the
     * list adapter and starts the first request.
     */
    @SuppressLint("NewApi")
    private void initData() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        childCode = getIntent().getStringExtra("child_code");
        bactId = getIntent().getStringExtra("bact_id");
        priceId = getIntent().getStringExtra("priceId");
        stationCode = getIntent().getStringExtra("station_code");
        fromWhere = getIntent().getStringExtra("fromWhere");
        vaccineCode = getIntent().getStringExtra("vaccine_code");
        // Only the exact extra "fromXg" selects the first wording set; a missing or any other
        // value falls to the second set and leaves appointType as "".
        if (TextUtils.equals("fromXg", fromWhere)) {
            setTitleBar(true, "选择预约日期", false);
            selectTipsText.setText("橙色日期为可选预约日期");
            descText.setText("选择预约时间段");
            amCountTipsText.setText("剩余可预约名额");
            pmCountTipsText.setText("剩余可预约名额");
            appointType = "1";
        } else {
            setTitleBar(true, "选择预订日期", false);
            selectTipsText.setText("橙色日期为可选预订日期");
            descText.setText("选择预订时间段");
            amCountTipsText.setText("剩余可预订名额");
            pmCountTipsText.setText("剩余可预订名额");
            appointType = "";
        }
        // The adapter is given appointType so its wording follows the same flow choice.
        timeAdapter = new AppointTimeAdapter(AdultAppointTimeActivity.this, appointType);
        timeListView.setAdapter(timeAdapter);
        // The request is asynchronous; views stay without data until handleUiMessage receives the
        // reply.
        requestData();
    }

    private void initListeners() {
        timeAdapter.setOnDateSelectListener(this);
        prevMonthText.setOnClickListener(this);
        nextMonthText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        amLayout.setOnClickListener(this);
        pmLayout.setOnClickListener(this);
        // Clicks on dates outside the available set are ignored. For a matching day, selectedDate
        // is set to that day's date_day, and then its slots are rendered either in the panels or
        // in the adapter.
        calendarView.setOnItemClickListener(new AdultCalendarView.OnDateClickListener() {

            @Override
            public void onDateClick(Date startDate, Date endDate, Date date) {
                if (calendarView.isAvailableDate(date)) {
                    // Panel mode stops at the first day whose formatted date matches. List mode
                    // keeps scanning, so if two entries share a date, the last one's slots end up
                    // in the adapter.
                    if (TextUtils.equals("0", stationDayInfo.getDate_type())) {
                        for (int i = 0; i < workDays.size(); i++) {
                            if (dateFormat.format(date).equals(workDays.get(i).getDate_day())) {
                                selectedDate = workDays.get(i).getDate_day();
                                showWorkTimes(workDays.get(i).getWork_time_list());
                                return;
                            }
                        }
                    } else {
                        for (int i = 0; i < workDays.size(); i++) {
                            if (dateFormat.format(date).equals(workDays.get(i).getDate_day())) {
                                selectedDate = workDays.get(i).getDate_day();
                                List<StationDayInfo.WorkData.WorkTime> workTimes = workDays.get(i).getWork_time_list();
                                timeAdapter.setWorkTimes(workTimes);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The fromXg flow calls submitPriceRequest with an empty fourth argument and "1"; the other
     * flow calls submitPriceSimple with priceId. It is also used as the retry action for the
     * loading view.
     */
    private void requestData() {
        if (TextUtils.equals("fromXg", fromWhere)) {
            logic.submitPriceRequest(childCode, bactId, stationCode, "", "1");
        } else {
            logic.submitPriceSimple(childCode, bactId, stationCode, priceId);
        }
    }

    /**
     * Handles the retry, month paging, next button and panel taps; the base class's onClick runs
     * first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                requestData();
                break;
            case R.id.calendarLeft:
                // The calendar returns its new month as a "year-month" string; part 0 goes to the
                // year label and part 1 to the month label.
                String[] strings = calendarView.previousMonth().split("-");
                yearText.setText(strings[0]);
                monthText.setText(strings[1]);
                break;
            case R.id.calendarRight:
                String[] strings1 = calendarView.nextMonth().split("-");
                yearText.setText(strings1[0]);
                monthText.setText(strings1[1]);
                break;
            // A tapped panel sets canSelect; a missing time slot is reported separately through
            // hasTimeSelected. Each failure shows a toast worded by appointType.
            case R.id.img_btn_next:
                if (!canSelect) {
                    if (TextUtils.equals("1", appointType)) {
                        showToast("不允许预约");
                    } else {
                        showToast("不允许预订");
                    }
                    return;
                }
                if (hasTimeSelected) {
                    // Reuses the launching intent so that its original extras carry forward; only
                    // the fromXg flow without signing builds a fresh intent, which carries just
                    // the extras added below.
                    Intent intent = getIntent();
                    if (!TextUtils.equals("fromXg", fromWhere)) {
                        intent.setClass(AdultAppointTimeActivity.this, AdultCheckOrderActivity.class);
                    } else {
                        // needSign "1" from the reply sends the fromXg flow to
                        // COVIDInformActivity, tagged with from "XGYD".
                        if (TextUtils.equals("1", needSign)) {
                            intent.setClass(AdultAppointTimeActivity.this, COVIDInformActivity.class);
                            intent.putExtra("from", "XGYD");
                        } else {
                            intent = new Intent(AdultAppointTimeActivity.this, CheckXgOrderActivity.class);
                        }
                    }
                    intent.putExtra("StationDayInfo", stationDayInfo);
                    intent.putExtra("time", selectedDate);
                    intent.putExtra("beginTime", beginTime);
                    intent.putExtra("endTime", endTime);
                    intent.putExtra("station_code", stationCode);
                    intent.putExtra("vaccine_code", vaccineCode);
                    intent.putExtra("child_code", childCode);
                    intent.putExtra("bactId", bactId);
                    intent.putExtra("priceId", priceId);
                    startActivity(intent);
                } else {
                    if (TextUtils.equals("1", appointType)) {
                        showToast("请选择预约时间段");
                    } else {
                        showToast("请选择预订时间段");
                    }
                    return;
                }
                break;
            // Only a tagged panel, one whose slot was open and allowed, becomes selected and
            // supplies beginTime/endTime. The other panel is set back to the unselected look if it
            // is tagged.
            case R.id.ll_am_view:
                if (amLayout.getTag() != null) {
                    canSelect = true;
                    amLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_selector));
                    StationDayInfo.WorkData.WorkTime data = (StationDayInfo.WorkData.WorkTime) amLayout.getTag();
                    beginTime = data.getWork_begin_time();
                    endTime = data.getWork_end_time();
                    hasTimeSelected = true;
                }
                if (pmLayout.getTag() != null) {
                    pmLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_unselector));
                }
                break;
            // Mirror of the morning case: the afternoon panel takes the selection and the morning
            // panel is set back to unselected.
            case R.id.ll_pm_view:
                if (amLayout.getTag() != null) {
                    amLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_unselector));
                }
                if (pmLayout.getTag() != null) {
                    canSelect = true;
                    pmLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_selector));
                    StationDayInfo.WorkData.WorkTime data = (StationDayInfo.WorkData.WorkTime) pmLayout.getTag();
                    beginTime = data.getWork_begin_time();
                    endTime = data.getWork_end_time();
                    hasTimeSelected = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message message) {
        super.handleUiMessage(message);
        switch (message.what) {
            case 2236:
                stationDayInfo = (StationDayInfo) ((AdultModelObjectBaseInfo) message.obj).getData();
                needSign = stationDayInfo.getNeedSign();
                // The dose label is built around the vaccine_count value from the reply.
                vaccineCountText.setText("第" + stationDayInfo.getVaccine_count() + "剂次");
                showWorkDates();
                break;
            case 2237:
                showErrorView(message.obj != null ? message.obj.toString()
                        : "数据获取失败,请点击重试！ ");
                break;
        }
    }

    /**
     * Fills the calendar from workDays, selects the first work day and chooses the slot display
     * from date_type. An empty or null list shows a "no time available" error worded by
     * appointType.
     */
    private void showWorkDates() {
        try {
            List<Date> data = new ArrayList<>();
            workDays = stationDayInfo.getWork_date();
            if (workDays != null && workDays.size() > 0) {
                showContentView();
                for (int i = 0; i < workDays.size(); i++) {
                    // A date_day that does not match "yyyy-MM-dd" throws ParseException. It is
                    // caught at the bottom, so the calendar and slot setup after the failing entry
                    // does not run.
                    data.add(dateFormat.parse(workDays.get(i).getDate_day()));
                }
                calendarView.setAvailableDates(data);
                if (data.size() > 0) {
                    // The calendar opens on the month of the first work day and selects it, and
                    // selectedDate mirrors that choice so that navigating without a click still
                    // sends a date.
                    calendarView.setCalendarData(data.get(0));
                    calendarView.setSelectedDate(data.get(0));
                    selectedDate = workDays.get(0).getDate_day();
                    String[] strings = calendarView.getYearAndmonth().split("-");
                    yearText.setText(strings[0]);
                    monthText.setText(strings[1]);
                } else {
                    String curDate = dateFormat.format(new Date());// 当前日期
                    try {
                        Date date = dateFormat.parse(curDate);
                        calendarView.setCalendarData(date); // 设置当前日期
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String[] strings = calendarView.getYearAndmonth().split("-");
                    yearText.setText(strings[0]);
                    monthText.setText(strings[1]);
                }

                // date_type "0" uses the two-panel view with the first day's slots; any other
                // value hides the panels and feeds the first day's slots to the list adapter.
                if (TextUtils.equals("0", stationDayInfo.getDate_type())) {
                    timeListView.setVisibility(View.GONE);
                    amPmScrollView.setVisibility(View.VISIBLE);
                    showWorkTimes(workDays.get(0).getWork_time_list());
                } else {
                    timeLayout.setBackgroundResource(R.drawable.bg_common_dialog);
                    // 10dp is converted to pixels for the left and top padding of the description
                    // in list mode.
                    descText.setPadding(DensityUtil2.dpToPx(AdultAppointTimeActivity.this, 10.0F),
                            DensityUtil2.dpToPx(AdultAppointTimeActivity.this, 10.0F), 0, 0);
                    timeListView.setVisibility(View.VISIBLE);
                    amPmScrollView.setVisibility(View.GONE);
                    List<StationDayInfo.WorkData.WorkTime> workTimes = workDays.get(0).getWork_time_list();
                    timeAdapter.setWorkTimes(workTimes);
                }
            } else {
                if (TextUtils.equals("1", appointType)) {
                    showErrorView("没有可预约的时间");
                } else {
                    showErrorView("没有可预订的时间");
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets both panels to hidden, disabled, untagged and blank, and clears both selection flags,
     * before filling them from workTimes. An empty or null list leaves the panels that way.
     */
    private void showWorkTimes(List<StationDayInfo.WorkData.WorkTime> workTimes) {
        hasTimeSelected = false;
        canSelect = false;
        amLayout.setTag(null);
        pmLayout.setTag(null);
        amLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_unselector));
        pmLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_unselector));
        amLayout.setVisibility(View.INVISIBLE);
        pmLayout.setVisibility(View.INVISIBLE);
        amLayout.setEnabled(false);
        amLayout.setClickable(false);
        pmLayout.setEnabled(false);
        pmLayout.setClickable(false);
        amTimeText.setText("");
        amCountText.setText("");
        pmTimeText.setText("");
        pmCountText.setText("");
        if (workTimes != null && workTimes.size() > 0) {
            // A single slot always goes into the morning panel, labelled with its own time_type;
            // an empty remaining count returns early with nothing shown.
            if (workTimes.size() == 1) {
                if (TextUtils.isEmpty(workTimes.get(0).getReservation_last_count())) {
                    return;
                }
                // is_allow_reservation "1" makes the slot selectable. A remaining count above 0
                // then tags and enables the panel; a count of 0 shows it grey and disabled.
                canSelect = "1".equals(workTimes.get(0).getIs_allow_reservation());
                if (!TextUtils.isEmpty(workTimes.get(0).getWork_begin_time()) && !TextUtils.isEmpty(workTimes.get(0).getWork_end_time())) {
                    amTimeText.setText(workTimes.get(0).getTime_type() + "(" + workTimes.get(0).getWork_begin_time() + "-" + workTimes.get(0).getWork_end_time() + ")");
                } else {
                    amTimeText.setText(workTimes.get(0).getTime_type());
                }
                amCountText.setText(workTimes.get(0).getReservation_last_count());
                amLayout.setVisibility(View.VISIBLE);
                // Integer.valueOf parses the count text. A negative count matches neither branch,
                // so the panel is shown with the reset state, untagged and disabled.
                if (Integer.valueOf(workTimes.get(0).getReservation_last_count()) > 0) {
                    if (canSelect) {
                        amLayout.setTag(workTimes.get(0));
                        amLayout.setBackgroundColor(Color.TRANSPARENT);
                        amLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_unselector));   //白色透明背景
                    } else {
                        amLayout.setTag(null);
                        amLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_disable_selector));   // 灰色背景
                    }
                    amLayout.setEnabled(canSelect);
                    amLayout.setClickable(canSelect);
                } else if (Integer.valueOf(workTimes.get(0).getReservation_last_count()) == 0) {
                    canSelect = false;
                    amLayout.setTag(null);
                    amLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_disable_selector));   // 灰色背景
                    amLayout.setEnabled(false);
                    amLayout.setClickable(false);
                }

            } else {
                // Each slot is routed by its time_type label to the morning or afternoon panel;
                // slots with other labels or an empty count are skipped. canSelect is recomputed
                // for each slot and decides that panel's tag and enabled state.
                for (StationDayInfo.WorkData.WorkTime workTime : workTimes) {
                    if (TextUtils.isEmpty(workTime.getReservation_last_count())) {
                        continue;
                    }
                    if (Integer.valueOf(workTime.getReservation_last_count()) > 0) {
                        canSelect = "1".equals(workTime.getIs_allow_reservation());
                        if ("上午".equals(workTime.getTime_type())) {
                            amLayout.setVisibility(View.VISIBLE);
                        } else if ("下午".equals(workTime.getTime_type())) {
                            pmLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (Integer.valueOf(workTime.getReservation_last_count()) == 0) {
                        // Example: morning count "5" with is_allow_reservation "1", afternoon
                        // count "0". Morning is tagged and enabled, afternoon is grey. canSelect
                        // ends false after the loop, but tapping morning sets it to true.
                        canSelect = false;
                        if ("上午".equals(workTime.getTime_type())) {
                            amLayout.setVisibility(View.VISIBLE);
                            amLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_disable_selector));   // 灰色背景
                        } else if ("下午".equals(workTime.getTime_type())) {
                            pmLayout.setVisibility(View.VISIBLE);
                            pmLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_disable_selector));   // 灰色背景
                        }
                    }

                    // The label is the fixed morning text plus "(begin-end)" when both times are
                    // present; the shown count is the raw server text.
                    if ("上午".equals(workTime.getTime_type())) {
                        if (canSelect) {
                            amLayout.setTag(workTime);
                            amLayout.setBackgroundColor(Color.TRANSPARENT);
                            amLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_unselector));   //白色透明背景
                        } else {
                            amLayout.setTag(null);
                            amLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_disable_selector));   // 灰色背景
                        }
                        amLayout.setEnabled(canSelect);
                        amLayout.setClickable(canSelect);
                        if (!TextUtils.isEmpty(workTime.getWork_begin_time()) && !TextUtils.isEmpty(workTime.getWork_end_time())) {
                            amTimeText.setText("上午" + "(" + workTime.getWork_begin_time() + "-" + workTime.getWork_end_time() + ")");
                        } else {
                            amTimeText.setText("上午");
                        }
                        amCountText.setText(workTime.getReservation_last_count());
                    } else if ("下午".equals(workTime.getTime_type())) {
                        if (canSelect) {
                            pmLayout.setTag(workTime);
                            pmLayout.setBackgroundColor(Color.TRANSPARENT);
                            pmLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_unselector));   //白色透明背景
                        } else {
                            pmLayout.setTag(null);
                            pmLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wory_disable_selector));   // 灰色背景
                        }
                        pmLayout.setEnabled(canSelect);
                        pmLayout.setClickable(canSelect);
                        if (!TextUtils.isEmpty(workTime.getWork_begin_time()) && !TextUtils.isEmpty(workTime.getWork_end_time())) {
                            pmTimeText.setText("下午" + "(" + workTime.getWork_begin_time() + "-" + workTime.getWork_end_time() + ")");
                        } else {
                            pmTimeText.setText("下午");
                        }
                        pmCountText.setText(workTime.getReservation_last_count());
                    }
                }
            }
        }
        // The color is chosen by comparing the displayed text: "0" gets grey #8c94a8, and anything
        // else, including a blank panel, gets black.
        if (TextUtils.equals("0", amCountText.getText().toString())) {
            amCountText.setTextColor(Color.parseColor("#8c94a8"));
        } else {
            amCountText.setTextColor(getResources().getColor(R.color.black));
        }
        if (TextUtils.equals("0", pmCountText.getText().toString())) {
            pmCountText.setTextColor(Color.parseColor("#8c94a8"));
        } else {
            pmCountText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onDateSelected(AppointMentDateInfo.DateInfo data) {
        Intent intent = getIntent();
        beginTime = data.getBeginTime();
        endTime = data.getEndTime();
        if (!TextUtils.equals("fromXg", fromWhere)) {
            intent.setClass(AdultAppointTimeActivity.this, AdultCheckOrderActivity.class);
        } else {
            if (TextUtils.equals("1", needSign)) {
                intent.setClass(AdultAppointTimeActivity.this, COVIDInformActivity.class);
                intent.putExtra("from", "XGYD");
            } else {
                intent = new Intent(AdultAppointTimeActivity.this, CheckXgOrderActivity.class);
            }
        }
        // Same extras as the next-button path, so the following screens receive identical keys
        // from either route.
        intent.putExtra("StationDayInfo", stationDayInfo);
        intent.putExtra("time", selectedDate);
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("station_code", stationCode);
        intent.putExtra("vaccine_code", vaccineCode);
        intent.putExtra("child_code", childCode);
        intent.putExtra("bactId", bactId);
        intent.putExtra("priceId", priceId);
        startActivity(intent);
    }
}
