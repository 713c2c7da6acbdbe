/*
 * Shows one child's inoculation data as four ViewPager pages (child info, history, current, next)
 * with a row of four tab labels above them. Five logic objects are bound to the activity's
 * handler. Their results arrive as numbered Messages in handleMessage, which hands each payload to
 * the fragment that owns it. Tab clicks only set currentTab and move the pager. onPageSelected is
 * the one place where tabs are restyled and a page reload is started. A tappable banner above the
 * tabs shows the first vaccine message and routes by its type. onNewIntent passes a payment result
 * code to the current-inoculation page.
 */
package com.veldanix.jmb.ui.main.inoculation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentDetailInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.appointment.AppointMentActivity;
import com.veldanix.jmb.ui.main.inoculation.fragment.ChildInfoFragment;
import com.veldanix.jmb.ui.main.inoculation.fragment.CurrentInoculationInfoFragment;
import com.veldanix.jmb.ui.main.inoculation.fragment.NewInoculationHistoryFragment;
import com.veldanix.jmb.ui.main.inoculation.fragment.NextInoculationFragment2;
import com.veldanix.jmb.ui.main.inoculation.view.InoculationFragmentAdapter;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.zxing.CaptureActivity;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 接种信息页面
 */
public class ShInoculationInfoActivity extends BasicActivity implements ViewPager.OnPageChangeListener {

    /**
     * Made visible on the history and next tabs when the "is_ymzd" preference is "1". It is hidden
     * only by clicks on the child-info and current tabs, never by swiping.
     */
    private TextView tipInfoView;
    private TextView childInfoTab;
    private TextView currentInfoTab;
    private TextView inoculationInfoTab;
    private TextView nextInoculationTab;
    /**
     * Banner that starts GONE. Its tag holds the VaccineInfo shown, and onClick reads that tag to
     * decide where to go.
     */
    private TextView childVaccineMessageView;

    /**
     * Each logic object is created in initLogics. initData calls vaccineLogic, so initLogics must
     * run before initData.
     */
    public CityLogic cityLogic;
    public PayMentLogic payMentLogic;
    public VaccineLogic vaccineLogic;

    public AppointMentLogic appointMentLogic;
    private boolean isExist;
    /**
     * Taken from the "child_code" extra and used by onResume to look up the stored child. It is
     * null if the extra is missing.
     */
    public String childCode;
    /**
     * Refreshed on every resume: from the stored child record when one exists, otherwise from the
     * app's current child.
     */
    public String ischeck;
    public ChildrenLogic childrenLogic;

    /**
     * Binds every logic to the activity's handler and lifecycle, so their replies come back
     * through handleMessage below.
     */
    @Override
    protected void initLogics() {
        cityLogic = new CityLogic();
        cityLogic.init(getHandler(),getLifecycle());
        vaccineLogic = new VaccineLogic();
        vaccineLogic.init(getHandler(),getLifecycle());
        appointMentLogic = new AppointMentLogic();
        appointMentLogic.init(getHandler(),getLifecycle());
        childrenLogic = new ChildrenLogic();
        childrenLogic.init(getHandler(),getLifecycle());
        payMentLogic = new PayMentLogic();
        payMentLogic.init(getHandler(),getLifecycle());
    }


    private ViewPager viewPager;

    private InoculationFragmentAdapter pagerAdapter;//fragment页面数据适配器

    /**
     * These indexes must match the order in which initData adds the fragments, because
     * onPageSelected copies the pager position straight into currentTab.
     */
    private final int tabChildInfoIndex = 0;//儿童信息页码
    private final int tabHistoryIndex = 1;
    private final int tabCurrentIndex = 2;
    private final int tabNextIndex = 3;

    /**
     * Set by tab clicks and by onPageSelected. Starts at 0, so the child-info page opens first.
     */
    private int currentTab = 0;//用于记录被选中的tab


    /**
     * The fragments are created as fields so handleMessage can call them at any time, even before
     * their page has been shown.
     */
    private ChildInfoFragment childInfoFragment = new ChildInfoFragment();//儿童信息
    private CurrentInoculationInfoFragment currentInfoFragment = new CurrentInoculationInfoFragment();//本次接种信息
    private NewInoculationHistoryFragment historyFragment = new NewInoculationHistoryFragment();//接种历史信息
    private NextInoculationFragment2 nextFragment = new NextInoculationFragment2();//下次接种信息

    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initData, because initData sets the adapter on viewPager.
        // initListeners then attaches to the views found there.
        setContentView(R.layout.sh_activity_inoculation_info_layout);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        childVaccineMessageView = findViewById(R.id.tv_child_vaccine_message);
        // Stays hidden until handleMessage receives a vaccine message list whose first entry is
        // non-null.
        childVaccineMessageView.setVisibility(View.GONE);
        tipInfoView = findViewById(R.id.tv_tip_info);
        childInfoTab = findViewById(R.id.tv_child_info_view);
        currentInfoTab = findViewById(R.id.tv_current_inoculation_info_view);
        inoculationInfoTab = findViewById(R.id.tv_inoculation_info_view);
        nextInoculationTab = findViewById(R.id.tv_next_inoculation_view);

        viewPager = findViewById(R.id.view_pager);
    }

    @SuppressLint("NewApi")
    private void initData() {
        initTitleBar( true, "接种信息", false);

        // Only childCode and isExist are read from the intent. The vaccine-message request below
        // uses the app's current child instead.
        childCode = getIntent().getStringExtra("child_code");
        isExist = getIntent().getBooleanExtra("isExist",false);
        // The order added here fixes the page positions 0 to 3 that the tab index constants
        // mirror.
        fragments.add(childInfoFragment);
        fragments.add(historyFragment);
        fragments.add(currentInfoFragment);
        fragments.add(nextFragment);

        pagerAdapter = new  InoculationFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all four fragments alive. That lets handleMessage
        // update pages that are off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        // The page change listener is only registered later, in initListeners, so this call does
        // not restyle the tabs. The first tab's look comes from the layout.
        viewPager.setCurrentItem(currentTab, true);
        // Asks for the current child's vaccine messages with the argument "1". The same call is
        // repeated after a cancellation succeeds.
        vaccineLogic.getVaccineMessages(AppDroid.getInstance().getCurrentChild().getChild_code(),"1");

    }

    private void initListeners() {
        // All five clickable views and the tabs share onClick below.
        childInfoTab.setOnClickListener(this);
        currentInfoTab.setOnClickListener(this);
        inoculationInfoTab.setOnClickListener(this);
        nextInoculationTab.setOnClickListener(this);
        // Both swipes and setCurrentItem calls reach onPageSelected through this listener.
        viewPager.setOnPageChangeListener(this);
        childVaccineMessageView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so ischeck picks up changes made while another screen was on top.
        ChildrenDBInfo info = ChildrenDBManager.getInstance().getChild(AppDroid.getInstance().getUserInfo(), childCode);
        if (info != null) {
            ischeck = info.getIscheck();
        } else {
            ischeck = AppDroid.getInstance().getCurrentChild().getIscheck();
        }

    }

    @Override
    public void onClick(View v) {
        // Tab clicks only record the target index. The setCurrentItem at the end moves the pager,
        // and onPageSelected then restyles and reloads. Clicking the tab that is already shown
        // does not fire onPageSelected, so nothing reloads.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_child_info_view:
                currentTab = tabChildInfoIndex;
                tipInfoView.setVisibility(View.GONE);
                break;
            case R.id.tv_inoculation_info_view:
                currentTab = tabHistoryIndex;
                // When the preference is absent or not "1", the tip's visibility is left as it was
                // instead of being hidden.
                if ("1".equals(SharedPrefsDbUtil.getInstance().getString("is_ymzd", null))) {
                    tipInfoView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_current_inoculation_info_view:
                currentTab = tabCurrentIndex;
                tipInfoView.setVisibility(View.GONE);
                break;
            case R.id.tv_next_inoculation_view:
                currentTab = tabNextIndex;
                if ("1".equals(SharedPrefsDbUtil.getInstance().getString("is_ymzd", null))) {
                    tipInfoView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_child_vaccine_message:
                // A banner with no tag does nothing here and falls through to re-select the
                // current tab.
                if (childVaccineMessageView.getTag() != null) {
                    VaccineInfo data = (VaccineInfo) childVaccineMessageView.getTag();
                    // For type "1002", the reservation code is stored on the app singleton before
                    // the scan screen opens, and this activity finishes. There is no return, so
                    // the setCurrentItem below still runs.
                    if ("1002".equals(data.getVaccine_message_type())) {
                        AppDroid.getInstance().reservationCode = data.getReservation_code();
                        Intent intent = new Intent(this, CaptureActivity.class);
                        intent.putExtra("sweep_type", "1002");
                        startActivity(intent);
                        finish();
                    } else if ("1003".equals(data.getVaccine_message_type()) || "1004".equals(data.getVaccine_message_type())) {//判断是否开通服务
                        if ("1".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {//开通服务，跳转到预约页
                            Intent intent = new Intent(this, AppointMentActivity.class);
                            startActivity(intent);
                            finish();
                            // Returning skips the pager update, because this activity is
                            // finishing.
                            return;
                        } else if ("0".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {//未开通服务，提示开通
                            showToast("所属接种点未开通服务");
                            return;
                        }
                    }
                }
                break;
        }

        // Reached by every tab click and by banner clicks that did not return early.
        viewPager.setCurrentItem(currentTab, true);
    }

    /**
     * 改变顶部Tab的样式
     */
    @SuppressLint("NewApi")
    private void updateTabStyles() {
        // In each branch the selected tab gets its "enable" drawable and blue text, and the others
        // get "disable" drawables and white text. The history tab uses its own "2" drawable
        // variants. Selecting the child, current or history page also makes that fragment reload.
        // Selecting the next page only restyles.
        if (currentTab == tabChildInfoIndex) {//儿童信息
            childInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_left_enable));
            childInfoTab.setTextColor(getResources().getColor(R.color.blue));
            currentInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_middle_disable));
            currentInfoTab.setTextColor(getResources().getColor(R.color.white));
            inoculationInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_middle_disable2));
            inoculationInfoTab.setTextColor(getResources().getColor(R.color.white));
            nextInoculationTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_right_disable));
            nextInoculationTab.setTextColor(getResources().getColor(R.color.white));
             // Reloads the child info each time this tab becomes selected, not only the first
             // time.
             childInfoFragment.loadData();
        } else if (currentTab == tabCurrentIndex) {//本次接种信息
            childInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_left_disable));
            childInfoTab.setTextColor(getResources().getColor(R.color.white));
            currentInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_middle_enable));
            currentInfoTab.setTextColor(getResources().getColor(R.color.blue));
            inoculationInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_middle_disable2));
            inoculationInfoTab.setTextColor(getResources().getColor(R.color.white));
            nextInoculationTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_right_disable));
            nextInoculationTab.setTextColor(getResources().getColor(R.color.white));

           currentInfoFragment.retryLoading();

        } else if (currentTab == tabHistoryIndex) {//接种记录
            childInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_left_disable));
            childInfoTab.setTextColor(getResources().getColor(R.color.white));
            currentInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_middle_disable));
            currentInfoTab.setTextColor(getResources().getColor(R.color.white));
            inoculationInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_middle_enable2));
            inoculationInfoTab.setTextColor(getResources().getColor(R.color.blue));
            nextInoculationTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_right_disable));
            nextInoculationTab.setTextColor(getResources().getColor(R.color.white));

            historyFragment.refreshData();

        } else if (currentTab == tabNextIndex) {
            childInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_left_disable));
            childInfoTab.setTextColor(getResources().getColor(R.color.white));
            currentInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_middle_disable));
            currentInfoTab.setTextColor(getResources().getColor(R.color.white));
            inoculationInfoTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_middle_disable2));
            inoculationInfoTab.setTextColor(getResources().getColor(R.color.white));
            nextInoculationTab.setBackground(getResources().getDrawable(R.drawable.radius_for_tab_right_enable));
            nextInoculationTab.setTextColor(getResources().getColor(R.color.blue));
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        // Dispatches on msg.what. Codes without a case are ignored. Each case casts msg.obj to the
        // type it expects, so a payload of another type throws ClassCastException.
        super.handleMessage(msg);
        switch (msg.what) {
            /**获取儿童信息成功*/
            case 2014:
                ChildrenInfo info = (ChildrenInfo) msg.obj;
                childInfoFragment.setChildInfo(info);
                break;
            /**获取儿童信息失败*/
            case 2015:
                String errorInfo = "获取儿童信息失败，请点击重试！";
                // Any non-null payload replaces the default retry text through toString().
                if (msg.obj != null) {
                    errorInfo = msg.obj.toString();
                }
                childInfoFragment.showMessage(errorInfo);
                break;
            case 2064:
                ChildrenInfo childrenInfo = (ChildrenInfo) msg.obj;
                if (childrenInfo != null) {
                    // "1" asks for the appointment detail using the user id and the child's
                    // reservation code. "0" asks for the current child's vaccine list. Any other
                    // value sends no request.
                    if (childrenInfo.getIs_has_vaccine().equals("1")) {
                        appointMentLogic.getAppointmentDetail(AppDroid.getInstance().getUserInfo().getUserId(), childrenInfo.getReservation_code());
                    } else if (childrenInfo.getIs_has_vaccine().equals("0")) {
                        vaccineLogic.getVaccineList(AppDroid.getInstance().getCurrentChild().getChild_code());
                    }
                }
                break;
            case 2024:
                LogicResult page = (LogicResult) msg.obj;
                if (page != null) {
                    List pageInfo = (List) page.getData();
                    // The LogicResult type picks the list: "1001" goes to the left history list
                    // and "1002" to the right one. Other types are dropped.
                    if ("1001".equals(page.getType())) {
                        historyFragment.leftFragment.showHistory(pageInfo);
                    } else if ("1002".equals(page.getType())) {
                        historyFragment.rightFragment.showHistory(pageInfo);
                    }
                }
                break;
            case 2025:
                LogicResult error = (LogicResult) msg.obj;
                if (error != null) {
                    // The server message is shown when present; otherwise a fixed failure text is
                    // used for either list.
                    String message = TextUtils.isEmpty(error.getMessage()) ? "获取接种记录失败，请重试！" : error.getMessage();
                    if ("1001".equals(error.getType())) {
                        historyFragment.leftFragment.showMessage(message);
                    } else if ("1002".equals(error.getType())) {
                        historyFragment.rightFragment.showMessage(message);
                    }
                }
                break;
            case 2050:
                // A null detail is treated as a load failure on the next-inoculation page.
                AppointMentDetailInfo result = (AppointMentDetailInfo) msg.obj;
                if (result != null) {
                    nextFragment.showAppointmentResult(result,null);
                } else {
                    nextFragment.onLoadFailed();
                }
                break;
            case 2052:
                LogicResult res = (LogicResult) msg.obj;
                AppointMentInfo saveData = (AppointMentInfo) res.getData();
                String type = res.getType();
                // A non-empty type sends the appointment to the current-inoculation page. An empty
                // or null type sends it to the next-inoculation page. The failure case 2053 routes
                // the same way.
                if(!TextUtils.isEmpty(type)){
                    currentInfoFragment.handleAppointmentStatus(saveData);
                }else {
                    nextFragment.onPaymentInfoReceived(saveData);
                }
                break;
            // Three codes share one outcome: the next-inoculation page shows its failure state.
            case 2027:
            case 2051:
            case 2065:
                nextFragment.onLoadFailed();
                break;

            case 2026:
                List siteList = (List) ((LogicResult) msg.obj).getData();
                // The list goes to the same showAppointmentResult name used for a detail result,
                // again with a null second argument.
                nextFragment.showAppointmentResult(siteList, null);
                break;

            //保存订单失败
            case 2053:
                LogicResult error1 = (LogicResult) msg.obj;
                String msg_content="";
                // The server message is preferred. An empty one falls back to the fixed
                // save-failure text.
                if(!TextUtils.isEmpty(error1.getMessage())){
                    msg_content = error1.getMessage();
                }else {
                    msg_content="保存订单失败，请重试！";
                }
                if(!TextUtils.isEmpty(error1.getType())){
                    currentInfoFragment.handleCreateError(msg_content);
                }else {
                    nextFragment.onReservationError(msg_content);
                }
                break;

            //取消成功
            case 2054:
                // The toast appears only when a payload exists. The refreshes below run either
                // way: the next page reloads, and both the banner messages and the vaccine list
                // are requested again.
                if(msg.obj!=null){
                    LogicResult msg_result = (LogicResult) msg.obj;
                    showToast(!StringUtils.isEmpty(msg_result.getMessage())?msg_result.getMessage():"取消成功");
                }
                nextFragment.refreshData();
                vaccineLogic.getVaccineMessages(AppDroid.getInstance().getCurrentChild().getChild_code(),"1");
                vaccineLogic.getVaccineList(AppDroid.getInstance().getCurrentChild().getChild_code());
                break;

            //取消失败
            case 2055:
                String msg_content2="取消失败";
                // A non-null payload must be a String, or the cast throws.
                if(msg.obj!=null) msg_content2 = (String) msg.obj;
                showToast(msg_content2);
                break;

            case 2034:
                // A null payload shows the fetch-failure toast instead of opening the detail.
                if (msg.obj != null) {
                    nextFragment.showVaccineDetail((VaccineInfo)msg.obj);
                } else {
                    showToast("获取疫苗信息失败，请重试！");
                }
                break;
            case 2033:
                String msg_content_message="获取疫苗信息失败，请重试！";
                if(msg.obj!=null){
                    msg_content_message = (String) msg.obj;
                }
                showToast(msg_content_message);
                break;
            case 2032:
                // Without a payload, the knowledge page opens with the fixed title and
                // description. Otherwise the vaccine's own name and description are sent as
                // "title" and "load_data".
                VaccineInfo dataInfo = (VaccineInfo)msg.obj;
                Intent in = new Intent(this, KnowledgeActivity.class);
                String vaccine_name= "详情";
                String vaccine_desc= "暂无简介内容";
                if(dataInfo!=null){
                     vaccine_name= dataInfo.getVaccine_name();
                     vaccine_desc= dataInfo.getVaccine_desc();
                }
                in.putExtra("title",vaccine_name);
                in.putExtra("load_data",vaccine_desc);
                startActivity(in);
                break;
            case 2035:
                String msg_content3="获取疫苗告知信息失败，请重试！";
                if(msg.obj!=null){
                    msg_content3 = (String) msg.obj;
                }
                showToast(msg_content3);
                break;

            case 2022:
                List<VaccineInfo> mDatas = (List<VaccineInfo>) msg.obj;
                // Only the first entry is shown, and it is kept as the tag for onClick. If that
                // entry is null, the banner is left unchanged.
                if(mDatas==null||mDatas.size()==0){
                    childVaccineMessageView.setVisibility(View.GONE);
                }else {
                    VaccineInfo data = mDatas.get(0);
                    if(data!=null){
                        childVaccineMessageView.setVisibility(View.VISIBLE);
                        childVaccineMessageView.setText(data.getVaccine_message());
                        childVaccineMessageView.setTag(data);
                    }
                }
                break;
            case 2023:
                // This makes the banner visible without setting any text or tag. A click then does
                // nothing unless an earlier list had already set a tag.
                childVaccineMessageView.setVisibility(View.VISIBLE);
                break;

            case 2096:
                if (nextFragment != null) {
                    LogicResult res2 = (LogicResult)msg.obj;
                    // Passes only the LogicResult type to the next page.
                    nextFragment.openInformDetails(res2.getType());
                }
                break;

            case 2097:
                if (nextFragment != null) {
                    nextFragment.onSubmitError(msg);
                }
                break;

            case 2100:
                nextFragment.closeDetailAndFinish();
                break;

            case 2101:
                nextFragment.handleAuthMessage(msg);
                break;

            case 2148:
                // Forwarded only while the child-info fragment is attached to the activity.
                if(childInfoFragment.isAdded()){
                    childInfoFragment.onResult(msg);
                }
                break;

            case 2149:
                childInfoFragment.showErrorMessage(msg);
                break;

            case 2116:
                // The four cases from here on hand the whole Message to the current-inoculation
                // page, which reads its own payload.
                currentInfoFragment.handlePayResult(msg);
                break;

            case 2117:
                currentInfoFragment.handleOrderError(msg);
                break;

            case 2126:
                currentInfoFragment.handleReservationDetails(msg);
                break;

            case 2127:
                currentInfoFragment.handleVaccineInfoError(msg);
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int errorCode = intent.getIntExtra("wx_resp_code", -1);
            if (errorCode == 0) {//支付成功
               currentInfoFragment.onPaySuccess();
            } else {
               currentInfoFragment.showPayFailedDialog();
            }
        }
    }
}
