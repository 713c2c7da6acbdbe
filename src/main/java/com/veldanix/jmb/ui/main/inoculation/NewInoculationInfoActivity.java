/*
 * Shows a vaccination file as three swipeable pages (base info, vaccination record and next
 * vaccine), kept in step with a segmented tab bar, plus a reminder banner above them. The person
 * is identified by childCode, which onCreate takes from the intent or from the selected binder;
 * onResume then requests the reminder for that code. Logic objects created in initView post their
 * results to the activity's handler, and dispatchMessage routes each message id to the matching
 * fragment or to the banner. The banner's visibility in turn decides the tab bar's bottom margin
 * in onPageSelected.
 */
package com.veldanix.jmb.ui.main.inoculation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.PersonInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.appointment.AppointmentNewActivity;
import com.veldanix.jmb.ui.main.inoculation.fragment.InoculationAllHistoryFragment;
import com.veldanix.jmb.ui.main.inoculation.fragment.NextVaccineFragment;
import com.veldanix.jmb.ui.main.inoculation.fragment.PersonInfoFragment;
import com.veldanix.jmb.ui.main.inoculation.view.InoculationFragmentAdapter;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.inject.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own page-change listener and, through BasicActivity's onClick, as the click listener
 * for goCheckButton.
 */
public class NewInoculationInfoActivity extends BasicActivity implements ViewPager.OnPageChangeListener {
    private LinearLayout contentLayout;
    private SegmentTabLayout tabLayout;
    private final int tabBaseInfo = 0;
    private final int tabRecord = 1;
    private final int tabNextVaccine = 2;
    private TextView goCheckButton;
    private TextView childMessageView;

    private String[] tabTitles;

    private ViewPager viewPager;
    private InoculationFragmentAdapter pagerAdapter;
    /**
     * Index of the selected page; onClick re-selects it after every click.
     */
    private int currentPage = 0;

    private PersonInfoFragment personInfoFragment = new PersonInfoFragment();
    private InoculationAllHistoryFragment allHistoryFragment = new InoculationAllHistoryFragment();
    private NextVaccineFragment nextVaccineFragment = new NextVaccineFragment();
    /**
     * Order matters: indexes 0, 1 and 2 must match tabTitles and the page numbers checked in
     * onTabSelect and onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private List<List<NextVaccineInfo>> nextVaccineLists = new ArrayList<List<NextVaccineInfo>>();

    /**
     * Person code used for the binder lookup and the reminder request; it stays null when neither
     * the intent nor a selected binder supplies one.
     */
    public String childCode;

    private LinearLayout childMessageLayout;
    private VaccineInfo vaccineInfo;
    /**
     * The selected person's check status, refreshed on each onResume.
     */
    public String checkStatus;
    /**
     * True when AppDroid reports the self person; only then is the tab styling updated on each
     * selection.
     */
    public boolean useTabStyle;

    public CityLogic cityLogic;
    public VaccineLogic vaccineLogic;
    public RecipientLogic recipientLogic;
    public AppointMentLogic appointmentPresenter;
    public ChildrenLogic childrenLogic;

    @Override
    protected void initView() {
        // Each logic gets the activity's handler and lifecycle; their results arrive as messages
        // in dispatchMessage, such as the reminder result requested in onResume.
        cityLogic = new CityLogic();
        cityLogic.register(getHandler(), getLifecycle());

        vaccineLogic = new VaccineLogic();
        vaccineLogic.register(getHandler(), getLifecycle());

        recipientLogic = new RecipientLogic();
        recipientLogic.register(getHandler(), getLifecycle());

        appointmentPresenter = new AppointMentLogic();
        appointmentPresenter.register(getHandler(), getLifecycle());

        childrenLogic = new ChildrenLogic();
        childrenLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_inoculation_info_layout);
        // initViews looks up the views and builds tabTitles, so it must run before initData, which
        // uses both. initListeners comes last because it needs the views.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        tabTitles = new String[]{getString(R.string.str_base_info), getString(R.string.str_vaccination_record), getString(R.string.str_next_vaccine)};
        contentLayout = findViewById(R.id.ll_new_inoculation_view);
        childMessageLayout = findViewById(R.id.ll_child_vaccine_message);
        goCheckButton = findViewById(R.id.btn_go_check);
        childMessageView = findViewById(R.id.tv_child_vaccine_message);
        childMessageLayout.setVisibility(View.GONE);
        tabLayout = findViewById(R.id.segmentTabLayout);
        viewPager = findViewById(R.id.view_pager);
    }

    private void initData() {
        setTitleBar(true, getString(R.string.str_vaccination_file), false);
        tabLayout.setTabData(tabTitles);
        // An explicit child_code extra takes priority; otherwise the selected binder's person code
        // is used.
        childCode = getIntent().getStringExtra("child_code");
        if (TextUtils.isEmpty(childCode)) {
            if (AppDroid.getInstance().loadSelectedBinder() != null) {
                childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
            }
        }
        useTabStyle = AppDroid.getInstance().isSelfPerson();
        fragments.add(personInfoFragment);
        fragments.add(allHistoryFragment);
        fragments.add(nextVaccineFragment);
        pagerAdapter = new InoculationFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so all three fragments stay alive and remain reachable
        // from dispatchMessage while off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(currentPage, true);

        if (useTabStyle) {
            StringUtils.updateTabStyle(this, tabLayout, 0);
        }
    }

    private void initListeners() {
        viewPager.addOnPageChangeListener(this);
        goCheckButton.setOnClickListener(this);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
                if (useTabStyle) {
                    StringUtils.updateTabStyle(NewInoculationInfoActivity.this, tabLayout, position);
                }
                // Position 2 is the next-vaccine page.
                if (position == 2) {
                    // 页面打点
                    AnalyticsTracker.getInstance().trackEvent(NewInoculationInfoActivity.this, "1_03");
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * 刷新儿童选中状态并请求接种提醒
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The binder stored for this user and childCode takes priority and the selected binder is
        // the fallback; checkStatus keeps its old value if both are missing.
        BinderDBInfo binder = BinderInfoDao.getInstance().queryBinder(AppDroid.getInstance().getUserInfo(), childCode);
        if (binder != null) {
            checkStatus = binder.getIsCheck();
        } else if (AppDroid.getInstance().loadSelectedBinder() != null) {
            checkStatus = AppDroid.getInstance().loadSelectedBinder().getIsCheck();
        }
        // Requested on every resume rather than once, so returning from another screen fetches a
        // fresh reminder.
        vaccineLogic.loadRemindUrl(childCode);
    }

    @Override
    public void onPageSelected(int index) {
        currentPage = index;
        // Keeps the tab bar in step with swipes, mirroring onTabSelect, which drives the pager
        // from taps.
        tabLayout.setCurrentTab(index);
        if (useTabStyle) {
            StringUtils.updateTabStyle(this, tabLayout, index);
        }
        // The defaults are reset first and then overridden per page. The records page gets a plain
        // blue background and an 18 dp bottom margin. Other pages keep the image background and
        // get 18 dp only when the reminder banner is hidden, otherwise 10 dp. For example, page 0
        // with the banner shown ends at 10 dp.
        contentLayout.setBackground(getResources().getDrawable(R.drawable.icon_background));
        AppUtils.setViewMargins(tabLayout, 0, 0, 0, AppUtils.dpToPx(this, 10));
        if (currentPage == 1) {
            contentLayout.setBackground(null);
            contentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
            AppUtils.setViewMargins(tabLayout, 0, 0, 0, AppUtils.dpToPx(this, 18));
        } else {
            if (childMessageLayout.getVisibility() != View.VISIBLE) {
                AppUtils.setViewMargins(tabLayout, 0, 0, 0, AppUtils.dpToPx(this, 18));
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_go_check:
                // The tag holds the VaccineInfo stored by the last successful reminder result;
                // before one arrives the tag is null and the button does nothing.
                if (childMessageLayout.getTag() != null) {
                    VaccineInfo info = (VaccineInfo) childMessageLayout.getTag();
                    // Only types 1003 and 1004 lead to the appointment screen; any other type
                    // leaves the click without effect.
                    if ("1003".equals(info.getVaccine_message_type()) || "1004".equals(info.getVaccine_message_type())) {
                        // 页面打点
                        AnalyticsTracker.getInstance().trackEvent(this, "1_04");
                        Intent intent = new Intent(this, AppointmentNewActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.title_back_image:
                finish();
                break;
        }
        // Runs for every click, including clicks the switch does not handle.
        viewPager.setCurrentItem(currentPage, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        String msgStr;
        switch (msg.what) {
            case 2014: // 获取基础信息数据成功
                // The base-info payload wraps a PersonInfo in its data field.
                AdultModelObjectBaseInfo objectBaseInfo = (AdultModelObjectBaseInfo) msg.obj;
                PersonInfo personInfo = (PersonInfo) objectBaseInfo.getData();
                personInfoFragment.showPersonInfo(personInfo);
                break;
            case 2015: // 获取基础信息数据失败
                msgStr = getString(R.string.tip_get_vaccinee_info_failed);
                // A message carried in msg.obj replaces the default failure text.
                if (msg.obj != null) {
                    msgStr = msg.obj.toString();
                }
                // Only an attached fragment is told, since it may not have been added yet.
                if (personInfoFragment.isAdded()) {
                    personInfoFragment.showError(msgStr);
                }
                break;
            case R.id.getVaccineRemindUrl_action_success:
                vaccineInfo = (VaccineInfo) msg.obj;
                // The banner is shown only for a non-empty message, with the tab bar's bottom
                // margin reduced to 10 dp to match onPageSelected's rule for a visible banner.
                if (vaccineInfo != null && !TextUtils.isEmpty(vaccineInfo.getVaccine_message())) {
                    if (!TextUtils.isEmpty(vaccineInfo.getVaccine_message())) {
                        AppUtils.setViewMargins(tabLayout, 0, 0, 0, AppUtils.dpToPx(this, 10));
                        childMessageLayout.setVisibility(View.VISIBLE);
                    }
                    // Type 1000 shows the text alone; any other type also offers the button, whose
                    // click handler then accepts only 1003 and 1004.
                    if (TextUtils.equals("1000", vaccineInfo.getVaccine_message_type())) {
                        goCheckButton.setVisibility(View.GONE);
                    } else {
                        goCheckButton.setVisibility(View.VISIBLE);
                    }
                    childMessageView.setText(vaccineInfo.getVaccine_message());
                    // Stored as the tag so onClick can read the message type later.
                    childMessageLayout.setTag(vaccineInfo);
                } else {
                    childMessageLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.getVaccineRemindUrl_action_failure:
                childMessageLayout.setVisibility(View.GONE);
                break;
            case 2025: // 获取接种记录失败
                // The record type picks the sub-page: 1001 goes to the first history fragment and
                // 1002 to the second. A failure with an empty message reaches neither, so the
                // default text is never shown.
                LogicResult baseResult = (LogicResult) msg.obj;
                msgStr = getString(R.string.tip_get_vaccination_record_failed);
                if (baseResult != null) {
                    if ("1001".equals(baseResult.getType()) && !TextUtils.isEmpty(baseResult.getMessage())) {
                        msgStr = !TextUtils.isEmpty(baseResult.getMessage()) ? baseResult.getMessage() : msgStr;
                        allHistoryFragment.firstHistoryFragment.showError(msgStr);
                    } else if ("1002".equals(baseResult.getType()) && !TextUtils.isEmpty(baseResult.getMessage())) {
                        msgStr = !TextUtils.isEmpty(baseResult.getMessage()) ? baseResult.getMessage() : msgStr;
                        allHistoryFragment.secondHistoryFragment.showError(msgStr);
                    }
                }
                break;
            case 2024: // 获取接种记录成功
                LogicResult result = (LogicResult) msg.obj;
                if (result != null) {
                    // The payload is an untyped list, passed on as is to whichever history
                    // fragment matches the type.
                    List infoList = (List) result.getData();
                    if ("1001".equals(result.getType())) {
                        allHistoryFragment.firstHistoryFragment.showHistory(infoList);
                    } else if ("1002".equals(result.getType())) {
                        if (allHistoryFragment.secondHistoryFragment.isAdded()) {
                            allHistoryFragment.secondHistoryFragment.showHistory(infoList);
                        }
                    }
                }
                break;
        }
    }
}
