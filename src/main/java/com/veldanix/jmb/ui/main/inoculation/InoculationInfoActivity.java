/*
 * Hosts three tab pages (vaccination history, next vaccination and follow-up) in a ViewPager, plus
 * a message banner whose click can lead to scanning or booking. Header clicks and swipes both
 * change currentTab; onPageSelected then restyles the headers and asks the newly shown fragment to
 * load its data. Results of the vaccine and appointment requests are processed in handleMessage,
 * which routes each message code to the fragment or view it belongs to and sometimes starts
 * follow-up requests. The three fragment fields are the same instances given to the adapter, so
 * the activity calls page methods on them directly.
 */
package com.veldanix.jmb.ui.main.inoculation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentDetailInfo;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.appointment.AppointMentActivity;
import com.veldanix.jmb.ui.main.inoculation.fragment.FollowInoculationFragment;
import com.veldanix.jmb.ui.main.inoculation.fragment.InoculationHistoryFragment;
import com.veldanix.jmb.ui.main.inoculation.fragment.NextInoculationFragment;
import com.veldanix.jmb.ui.main.inoculation.view.InoculationFragmentAdapter;
import com.veldanix.jmb.ui.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/***
 *  疫苗接种信息和接种签到
 *
 */
public class InoculationInfoActivity extends BasicActivity implements ViewPager.OnPageChangeListener {

    private InoculationFragmentAdapter adapter;
    private List<Fragment> fragments;
    private TextView vaccineMessageView;
    //  头部的三个标签页
    private TextView leftText;
    private View leftLine;
    private TextView middleText;
    private View middleLine;
    private TextView rightText;
    private View rightLine;

    private ViewPager viewPager;

    public VaccineLogic vaccineLogic;
    public AppointMentLogic appointmentLogic;

    // 标签
    private final int LEFT_TAB = 0;
    private final int MIDDLE_TAB = 1;
    private final int RIGHT_TAB = 2;
    // 被选中中的标签
    private int currentTab = LEFT_TAB;

    // 历史接种fragment
    private InoculationHistoryFragment historyFragment = new InoculationHistoryFragment();
    // 下次接种fragment
    private NextInoculationFragment nextFragment = new NextInoculationFragment();
    // 后续随访fragment
    private FollowInoculationFragment followFragment = new FollowInoculationFragment();


    @Override
    protected void initLogics() {
        // Both logic objects receive the activity's handler and lifecycle. vaccineLogic must
        // already be set when initTabs runs, because initTabs sends a request through it.
        vaccineLogic = new VaccineLogic();
        vaccineLogic.init(getHandler(), getLifecycle());
        appointmentLogic = new AppointMentLogic();
        appointmentLogic.init(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inoculation_info_layout);

        // Order matters: views must be found before initTabs attaches the adapter. The page
        // listener is added only in bindListeners, so the setCurrentItem call inside initTabs does
        // not reach onPageSelected.
        initViews();
        initTabs();
        bindListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        vaccineMessageView = (TextView) findViewById(R.id.tv_child_vaccine_message);
        vaccineMessageView.setVisibility(View.GONE);
        leftText = (TextView) findViewById(R.id.tv_left_view);
        leftLine = findViewById(R.id.left_view);
        middleText = (TextView) findViewById(R.id.tv_middle_view);
        middleLine = findViewById(R.id.middle_view);
        rightText = (TextView) findViewById(R.id.tv_right_view);
        rightLine = findViewById(R.id.right_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    // 初始化三个标签
    private void initTabs() {
        initTitleBar(true, "接种信息", false);
        fragments = new ArrayList<>();
        fragments.add(historyFragment);
        fragments.add(nextFragment);
        fragments.add(followFragment);
        adapter = new InoculationFragmentAdapter(getSupportFragmentManager(),
                fragments);

        viewPager.setAdapter(adapter);

        // With three pages, a limit of three keeps every page inside the pager's retained range,
        // so no page is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());

        viewPager.setCurrentItem(currentTab, true);
        vaccineLogic.getVaccineMessage(AppDroid.getInstance().getCurrentChild().getChild_code(), "1");//获取该子女的疫苗代办事项
    }

    // 绑定监听器
    private void bindListeners() {
        leftText.setOnClickListener(this);
        middleText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        // setOnPageChangeListener replaces any earlier listener rather than adding one.
        viewPager.setOnPageChangeListener(this);
        vaccineMessageView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // Base click handling runs first for every view. The header cases then only set currentTab
        // and fall through to the setCurrentItem call at the end, which reaches onPageSelected
        // when the index changes.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_left_view:
                currentTab = LEFT_TAB;
                break;
            case R.id.tv_middle_view:
                currentTab = MIDDLE_TAB;
                break;
            case R.id.tv_right_view:
                currentTab = RIGHT_TAB;
                break;
            case R.id.tv_child_vaccine_message://疫苗提示信息
                // The banner's tag holds the VaccineInfo stored by handleMessage when the banner
                // was filled; with no tag, the click only reselects the current tab.
                if (vaccineMessageView.getTag() != null) {
                    VaccineInfo info = (VaccineInfo) vaccineMessageView.getTag();
                    if ("1002"
                            .equals(info.getVaccine_message_type())) {//扫描签到
                        // The reservation code is stored on the app singleton before
                        // CaptureActivity starts, and this activity then finishes itself.
                        AppDroid.getInstance().reservationCode = info.getReservation_code();
                        Intent intent = new Intent(this, CaptureActivity.class);
                        intent.putExtra("sweep_type", "1002");
                        startActivity(intent);
                        finish();
                    } else if ("1003".equals(info.getVaccine_message_type()) || "1004".equals(info.getVaccine_message_type())) {//预约
                        // Only "1" opens the booking screen and only "0" shows a toast; any other
                        // value falls through to the break and the final setCurrentItem.
                        if ("1".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {//接种点开通预约
                            startActivity(new Intent(this, AppointMentActivity.class));
                            finish();
                            return;
                        } else if ("0".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {
                            showToast("所属接种点未开通服务");
                            return;
                        }
                    }
                }
                break;
        }
        // Selecting the tab already shown does not change the page, so onPageSelected does not
        // fire and no styling or loading is redone.
        viewPager.setCurrentItem(currentTab, true);
    }

    /**
     * 修改标签页的样式
     */
    private void updateTabStyles() {
        // Exactly one header gets the highlight colors while the others turn black with a
        // transparent underline. Each branch also asks its own page to load, so the page is asked
        // again every time its tab is selected.
        if (currentTab == LEFT_TAB) {
            leftText.setTextColor(Color.parseColor("#3DB8E7"));
            leftLine.setBackgroundColor(Color.parseColor("#4CBAE2"));
            middleText.setTextColor(getResources().getColor(R.color.black));
            middleLine.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            rightText.setTextColor(getResources().getColor(R.color.black));
            rightLine.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            historyFragment.loadHistoryIfEmpty();
        } else if (currentTab == MIDDLE_TAB) {
            leftText.setTextColor(getResources().getColor(R.color.black));
            leftLine.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            middleText.setTextColor(Color.parseColor("#3DB8E7"));
            middleLine.setBackgroundColor(Color.parseColor("#4CBAE2"));
            rightText.setTextColor(getResources().getColor(R.color.black));
            rightLine.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            nextFragment.fetchAppointment();
        } else if (currentTab == RIGHT_TAB) {
            leftText.setTextColor(getResources().getColor(R.color.black));
            leftLine.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            middleText.setTextColor(getResources().getColor(R.color.black));
            middleLine.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            rightText.setTextColor(Color.parseColor("#3DB8E7"));
            rightLine.setBackgroundColor(Color.parseColor("#4CBAE2"));
            followFragment.loadData();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Each case casts msg.obj to the type its code carries, so every code must always be sent
        // with that payload type.
        switch (msg.what) {
            case 2050:
                // A null detail is treated like a failure and shows the load error on the
                // next-vaccination page.
                AppointMentDetailInfo obj = (AppointMentDetailInfo) msg.obj;
                if (obj != null) {
                    nextFragment.showAppointmentData(obj);//预约信息
                } else {
                    nextFragment.showLoadError();
                }
                break;
            case 2051:
                nextFragment.showLoadError();
                break;
            case 2054:
                // delMessage and failMsg are declared in one case and reused in later cases; this
                // compiles because the whole switch body is a single scope, and each case assigns
                // them before use.
                String delMessage = "取消成功";

                // A toast appears only when a LogicResult is attached, using its message when that
                // is not empty. Afterwards the appointment, banner and vaccine info are all
                // requested again so the pages reflect the cancellation.
                if (msg.obj != null) {
                    LogicResult result = (LogicResult) msg.obj;
                    if (!StringUtils.isEmpty(result.getMessage()))
                        delMessage = result.getMessage();
                    showToast(delMessage);
                }
                nextFragment.fetchAppointment();//移除取消预约的详情框
                vaccineLogic.getVaccineMessage(AppDroid.getInstance().getCurrentChild().getChild_code(), "1");//获取该子女的疫苗代办事项
                vaccineLogic.getVaccineInfo(AppDroid.getInstance().getCurrentChild().getChild_code());//获取该子女应接种的疫苗信息
                break;
            case 2055:
                delMessage = "取消失败";
                if (msg.obj != null) {
                    delMessage = (String) msg.obj;
                }
                showToast(delMessage);
                break;
            case 2064:
                ChildrenInfo info = (ChildrenInfo) msg.obj;
                if (info != null) {
                    // is_has_vaccine "1" fetches the appointment detail by user id and reservation
                    // code, "0" fetches the vaccine info instead, and any other value does
                    // nothing.
                    if (info.getIs_has_vaccine().equals("1")) {
                        appointmentLogic.getAppointmentDetail(AppDroid.getInstance().getUserInfo().getUserId()
                                , info.getReservation_code());//获取预约记录详情
                    } else if (info.getIs_has_vaccine().equals("0")) {
                        vaccineLogic.getVaccineInfo(AppDroid.getInstance().getCurrentChild().getChild_code());//获取该子女应接种的疫苗信息
                    }
                }
                break;
            case 2065:
                nextFragment.showLoadError();
                break;
            case 2082:
                LogicResult logicResult = (LogicResult) msg.obj;
                // A null data payload shows the result's message instead, or the default text when
                // that message is empty.
                if (logicResult.getData() != null) {
                    List<VaccineHistoryInfo> conform = (List<VaccineHistoryInfo>) logicResult.getData();
                    followFragment.showHistory(conform);
                } else {
                    String s = "暂无疫苗信息";
                    if (!StringUtils.isEmpty(logicResult.getMessage()))
                        s = logicResult.getMessage();
                    followFragment.showMessage(s);
                }
                break;
            case 2083:
                String failMsg = "获取疫苗信息失败，请重试！";
                if (msg.obj != null) {
                    failMsg = (String) msg.obj;
                }
                followFragment.showMessage(failMsg);
                break;
            case 2096:
                if (nextFragment != null)
                    nextFragment.launchAppointTime();
                break;
            case 2097:
                if (nextFragment != null)
                    nextFragment.showVerifyMessage(msg);
                break;
            case 2100:
                nextFragment.dismissDetailDialog();
                break;
            case 2101:
                nextFragment.showSubmitMessage(msg);
                break;
            case 2022:
                List<VaccineInfo> infoList = (List<VaccineInfo>) msg.obj;
                // Only the first VaccineInfo is shown, and it is also stored as the banner's tag
                // for onClick; a null or empty list hides the banner.
                if (infoList != null && infoList.size() != 0) {
                    VaccineInfo vaccineMessage = infoList.get(0);
                    if (vaccineMessage != null) {
                        vaccineMessageView.setVisibility(View.VISIBLE);
                        vaccineMessageView.setText(vaccineMessage.getVaccine_message());
                        vaccineMessageView.setTag(vaccineMessage);
                    }
                } else {
                    vaccineMessageView.setVisibility(View.GONE);
                }
                break;
            case 2023:
                // Shows the banner without changing it, so it keeps whatever text and tag it last
                // had.
                vaccineMessageView.setVisibility(View.VISIBLE);
                break;
            case 2024://接种记录
                List<VaccineHistoryInfo> vaccineInfos = null;
                // A null payload is passed on as a null list, leaving the history page to handle
                // that case.
                if (msg.obj != null) {
                    vaccineInfos = (List<VaccineHistoryInfo>) msg.obj;
                }
                historyFragment.showHistory(vaccineInfos);
                break;
            case 2025://接种记录
                failMsg = "获取接种记录失败，请重试！";
                if (msg.obj != null) {
                    // toString is used here, so any payload type becomes the message; the other
                    // failure cases cast to String instead.
                    failMsg = msg.obj.toString();
                }
                historyFragment.showMessage(failMsg);
                break;
            case 2026:
                List nextVaccines = (List) msg.obj;
                nextFragment.showAppointmentData(nextVaccines);
                break;
            case 2027:
                nextFragment.showLoadError();
                break;
            case 2032://疫苗接种提醒
                VaccineInfo vaccineInfo = (VaccineInfo) msg.obj;
                historyFragment.showVaccineDetail(vaccineInfo);
                break;
            case 2033://疫苗接种提醒
                failMsg = "获取疫苗信息失败，请重试！";
                if (msg.obj != null) {
                    failMsg = (String) msg.obj;
                }
                showToast(failMsg);
                break;
            case 2034:
                // A null notice shows a toast instead of the reminder.
                if (msg.obj != null) {
                    VaccineInfo notice = (VaccineInfo) msg.obj;
                    nextFragment.showVaccineRemind(notice);
                } else {
                    showToast("获取疫苗信息失败，请重试！");
                }
                break;
            case 2035:
                failMsg = "获取疫苗告知信息失败，请重试！";
                if (msg.obj != null) {
                    failMsg = (String) msg.obj;
                }
                showToast(failMsg);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes and header clicks both end here. The pager index doubles as the tab index
        // (LEFT_TAB, MIDDLE_TAB and RIGHT_TAB match the order of fragments), so this is where
        // currentTab follows the pager before the headers are restyled.
        currentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
