/*
 * Lets the user pick a reservation day and time slot for a child's vaccines. initData joins the
 * vaccine codes from the Intent's VaccineInfosList and fills a missing station code from the local
 * children database. It then requests the available dates. Reply 2170 marks those dates on the
 * calendar and lists the slots of the first one. Tapping an available day swaps the slot list and
 * updates selectedDate. Choosing a slot (onDateSelected) forwards the incoming Intent, with names,
 * codes, station, child, day and slot, to ElmCheckAppointMentActivity.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentDateInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;
import com.veldanix.jmb.ui.appointment.AppointMentRecordActivity;
import com.veldanix.jmb.ui.appointment.view.AppointDateListener;
import com.veldanix.jmb.ui.appointment.view.AppointTimeAdapter;
import com.veldanix.jmb.ui.main.elm.view.ElmCalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 预约日期与时间
 */
public class ElmAppointTimeActivity extends BasicActivity implements AppointDateListener {

	private ListView timeListView;
	private AppointTimeAdapter timeAdapter;
	private List<AppointMentDateInfo.DateInfo> dateInfoList;
	private AppointMentLogic appointLogic;
	private InoculationPointLogic inoculationPointLogic;
	/**
	 * Filled only by reply 2170. It is read by setCalendarDates and by the calendar click
	 * listener.
	 */
	private List<AppointMentDateInfo> appointDateList;
	private List<NextVaccineInfo> vaccineList;
	/**
	 * The yyyy-MM-dd string of the day whose slots are listed. It is forwarded as the "time"
	 * extra.
	 */
	private String selectedDate;
	private ElmCalendarView calendarView;
	private TextView prevMonthButton;
	private TextView monthLabel;
	private TextView nextMonthButton;
	private SimpleDateFormat dateFormat;
	/**
	 * The comma-joined codes are reused by the loading-view retry and forwarded to the next
	 * screen.
	 */
	private String vaccineCodes;
	private String stationCode;
	private String childCode;

	@Override
	protected void initLogics() {
		appointLogic = new AppointMentLogic();
		appointLogic.register(getHandler(), getLifecycle());

		inoculationPointLogic = new InoculationPointLogic();
		inoculationPointLogic.register(getHandler(), getLifecycle());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_elmappointment_time_layout);

		initViews();

		initData();

		setListeners();
	}

	private void initViews() {
		timeListView = (ListView) findViewById(R.id.lv_time_view);
		calendarView = (ElmCalendarView) findViewById(R.id.calendar);
		calendarView.setSelectMore(false);

		prevMonthButton = (TextView)findViewById(R.id.calendarLeft);
		monthLabel = (TextView)findViewById(R.id.calendarCenter);
		nextMonthButton = (TextView)findViewById(R.id.calendarRight);
	}

	@SuppressLint("NewApi")
	private void initData() {
		initTitleBar(true, "预订时间", false);
		// The same pattern parses server dates and formats clicked calendar days. Equal strings
		// are how a click is matched to a server entry.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		titleRightButton.setBackground(getResources().getDrawable(R.drawable.ic_appoint_ment));
		vaccineList = getIntent().getParcelableArrayListExtra("VaccineInfosList");
		childCode = getIntent().getStringExtra("child_code");
		stationCode = getIntent().getStringExtra("station_code");
		if (StringUtils.isEmpty(stationCode)){
			// Used only when no station code was passed: the first stored child of the current
			// user whose code equals childCode supplies it. childCode must be non-null here, since
			// equals is called on it.
			List<ChildrenDBInfo> childrenDBInfos = ChildrenDBManager.getInstance().getChildren(AppDroid.getInstance().getUserCode(),
                "1003");
            for( ChildrenDBInfo childrenDBInfo: childrenDBInfos ){
                 if(childCode.equals(childrenDBInfo.getChild_code())){
                     stationCode = childrenDBInfo.getStation_code();
					 break;
				 }
			}
		}

		StringBuilder sb = new StringBuilder();
		// Type "0" contributes the vaccine code, type "1" the replacement code, and other types
		// nothing. For example, A (type 0) and B (type 1, replacement C) give "A,C,".
		for (NextVaccineInfo vaccineCodeInfo : vaccineList) {
			if ("0".equals(vaccineCodeInfo.getVaccine_type())) {
				sb.append(vaccineCodeInfo.getVaccine_code() + ",");
			} else if ("1".equals(vaccineCodeInfo.getVaccine_type())){
				sb.append(vaccineCodeInfo.getReplace_vaccine_code() + ",");
			}
		}
		// Cuts the trailing comma, turning "A,C," into "A,C". This needs at least one type-0 or
		// type-1 entry.
		vaccineCodes = sb.toString().substring(0, sb.toString().length()-1);
		// The dates request is asynchronous; its reply is handled in onLogicMessage as 2170 or
		// 2171.
		inoculationPointLogic.requestAppointDates(childCode, vaccineCodes, stationCode);

		timeAdapter = new AppointTimeAdapter(this, dateInfoList);
		timeAdapter.setItemClickable(true);

		timeListView.setAdapter(timeAdapter);

		String todayDate = dateFormat.format(new Date());

		try {
			// The calendar is first set up around a fixed date with today selected. After the
			// reply, setCalendarDates moves the selection to the first available day.
			Date date = dateFormat.parse("2015-01-01");
			calendarView.setCalendarData(date);
			calendarView.setSelectedDate(dateFormat.parse(todayDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		calendarView.getYearAndmonth().split("-");
		monthLabel.setText(calendarView.getYearAndmonth());
	}

	private void setListeners() {
		timeAdapter.setOnDateSelectListener(this);

		prevMonthButton.setOnClickListener(this);
		nextMonthButton.setOnClickListener(this);

		calendarView.setOnItemClickListener(new ElmCalendarView.DateSelectListener() {
			@Override
			public void onDatesChanged(Date startDate, Date endDate, Date selectedDate) {
				// Clicks on days not marked available are ignored. Otherwise the server entry
				// whose date string matches the clicked day provides the new slot list.
				if(calendarView.isAvailable(selectedDate)){
					for(int i=0;i<appointDateList.size();i++){
						AppointMentDateInfo dateinfo = appointDateList.get(i);
						if(dateFormat.format(selectedDate).equals(dateinfo.getDate())){
							ElmAppointTimeActivity.this.selectedDate = dateinfo.getDate();
							timeAdapter.setData(dateinfo.getDateInfos());
							timeAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.loading_view:
				// 重加载
				inoculationPointLogic.requestAppointDates(childCode, vaccineCodes, stationCode);
				break;
			case R.id.calendarLeft:
				// The month label is refreshed after each step, since the calendar does not update
				// it.
				calendarView.previousMonth();
				monthLabel.setText(calendarView.getYearAndmonth());
				break;
			case R.id.calendarRight:
				calendarView.nextMonth();
				monthLabel.setText(calendarView.getYearAndmonth());
				break;
			case R.id.title_right_btn:
				// 跳转到预约记录界面
				startActivity(new Intent(this,AppointMentRecordActivity.class));
				break;
		}
	}

	@Override
	protected void onLogicMessage(Message msg) {
		super.onLogicMessage(msg);
		switch (msg.what) {
			case 2170:
				appointDateList = (List<AppointMentDateInfo>) msg.obj;
				// A null or empty date list is shown as a load error, so the calendar and slot
				// list stay unfilled.
				if (null == appointDateList || appointDateList.size() <= 0) {
					showLoadError("没有可预订的时间");
				} else {
					// 成功后隐藏加载布局
					hideLoadingView();
					//初始化时间列表
					setCalendarDates();
					// The first entry's slots match the day that setCalendarDates has just
					// selected.
					timeAdapter.setData(appointDateList.get(0).getDateInfos());
					timeAdapter.notifyDataSetChanged();
				}
				break;
			case 2171:
				showLoadError(msg.obj != null ? msg.obj.toString() : "数据获取失败,请点击重试！ ");
				break;
			default:
				break;
		}
	}


	@Override
	public void onDateSelected(AppointMentDateInfo.DateInfo info) {
		//跳转界面
		Intent intent = getIntent();
		intent.setClass(this, ElmCheckAppointMentActivity.class);

		// Applies the same type rule as the codes. Each vaccine adds one line "name（第N剂次）", and
		// the final newline is cut off.
		StringBuilder builder = new StringBuilder();
		for (NextVaccineInfo vaccineInfo: vaccineList) {
			if ("0".equals(vaccineInfo.getVaccine_type())) {
				builder.append(vaccineInfo.getVaccine_name() +"（第"+ vaccineInfo.getVaccine_count()+"剂次）\n");
			} else if ("1".equals(vaccineInfo.getVaccine_type())){
				builder.append(vaccineInfo.getReplace_vaccine_name() +"（第"+ vaccineInfo.getReplace_vaccine_count()+"剂次）\n");
			}
		}
		intent.putExtra("vaccine_name", builder.toString().substring(0, builder.toString().length()-1));
		intent.putExtra("vaccine_code", vaccineCodes);
		intent.putExtra("station_code", stationCode);
		intent.putExtra("station_name", getIntent().getStringExtra("station_name"));
		intent.putExtra("child_code", childCode);
		// Either the first available day or the last available day tapped on the calendar.
		intent.putExtra("time", selectedDate);
		intent.putExtra("DateInfo", info);

		startActivity(intent);

	}

	private void setCalendarDates(){
		try {
			List<Date> dates = new ArrayList<>();
			// Each server date is parsed in order. A ParseException skips all later steps,
			// including marking the available days and setting selectedDate.
			for(int i=0;i<appointDateList.size();i++){
				Date date = dateFormat.parse(appointDateList.get(i).getDate());
				dates.add(date);
			}
			calendarView.setAvailableDates(dates);
			// The first server date becomes both the calendar selection and selectedDate, so an
			// untouched calendar forwards that day.
			calendarView.setSelectedDate(dates.get(0));
			selectedDate = appointDateList.get(0).getDate();
			Date date = dateFormat.parse("2015-01-01");
			calendarView.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
