/*
 * Places a HomeFragment into the fl_view container of this screen's layout, and carries helpers
 * that set up a CalendarView whose header text steps between months. setupCalendar reads the
 * calendar and text views that findViews assigns and the date format that initData creates, so
 * both must run before it.
 */
package com.veldanix.jmb.ui.appointment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.appointment.view.CalendarView;
import com.veldanix.jmb.ui.main.home.fragment.HomeFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TestTimeActivity extends BasicActivity {

    private TextView             calendarLeftText, calendarCenterText, calendarRightText;
    private SimpleDateFormat     dateFormat;
    private CalendarView         calendarView;
    private HomeFragment homeFragment = new HomeFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_time_layout);

        // The fragment is added only on first creation; on recreation the system restores the
        // existing HomeFragment under the same tag.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_view, homeFragment, "HomeFragment");
            transaction.commitAllowingStateLoss();
        }
        // Runs the queued add at once, so the fragment is attached by the time onCreate returns
        // rather than on a later pass of the main loop.
        fragmentManager.executePendingTransactions();

    }

    /**
     * The calendar is switched to single selection here, before setupCalendar gives it dates and
     * listeners.
     */
    private void findViews() {
        calendarView = (CalendarView) findViewById(R.id.calendar);
        calendarView.setSelectMore(false);
        calendarLeftText = (TextView) findViewById(R.id.calendarLeft);
        calendarCenterText = (TextView) findViewById(R.id.calendarCenter);
        calendarRightText = (TextView) findViewById(R.id.calendarRight);
    }

    public void initListeners() {}

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

        }

    }

    public void onLayoutItem(LinearLayout linearLayout, View view, int i) {

    }

    private void initData() {
        // initData must run before setupCalendar, because every date literal there is parsed with
        // the format created here.
        setTitleBar(true, "预约时间", true);
        // The yyyy-MM-dd pattern has a fixed locale, so parsing the literal date strings does not
        // depend on the device locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    @Override
    protected void initView() {

    }

    private void setupCalendar() {

        // A ParseException on any literal ends this block early, so the later dates are not
        // applied, but the month listeners below are still attached.
        try {
            final Date min = dateFormat.parse("2015-01-01");
            calendarView.setCalendarData(min);
            calendarView.setSelectedDate(dateFormat.parse("2015-12-05"));

            // The listed days are gathered into one list and handed to the calendar in a single
            // setAvailableDates call.
            List<Date> dates = new ArrayList<>();
            dates.add(dateFormat.parse("2015-12-05"));
            dates.add(dateFormat.parse("2015-12-07"));
            dates.add(dateFormat.parse("2015-12-09"));
            dates.add(dateFormat.parse("2015-12-11"));
            dates.add(dateFormat.parse("2015-12-15"));
            calendarView.setAvailableDates(dates);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String yearMonth[] = calendarView.getYearAndmonth().split("-");
        // The header shows the calendar's current year-month string at setup, and the two arrow
        // listeners below refresh it after each step.
        calendarCenterText.setText(calendarView.getYearAndmonth());

        calendarLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the calendar steps back, the header is read again from getYearAndmonth
                // rather than from the string this call returns.
                String leftYearMonth[] = calendarView.showPreviousMonth().split("-");
                calendarCenterText.setText(calendarView.getYearAndmonth());
            }
        });

        calendarRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow: step forward, then re-read the header from the calendar.
                String rightYearMonth[] = calendarView.showNextMonth().split("-");
                calendarCenterText.setText(calendarView.getYearAndmonth());
            }
        });
        calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener2() {
            @Override
            public void onItemClick(Date lastAvailableDate, Date nextAvailableDate, Date touchDate) {
                // A touch on a day the calendar reports as unavailable clears the current
                // selection; a touch on any other day leaves the selection to the calendar.
                if (calendarView.isUnavailable(touchDate)) {
                    calendarView.clearSelection();
                }
            }
        });
    }

    @Override
    protected void dispatchMessage(Message msg) {
        // Base dispatch runs first; this screen handles no message ids of its own.
        super.dispatchMessage(msg);
        switch (msg.what) {

        }
    }
}
