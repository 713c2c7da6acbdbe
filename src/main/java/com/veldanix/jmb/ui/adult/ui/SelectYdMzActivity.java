/*
 * Lets the user choose a clinic and a vaccine, switching between two modes on the "fromWhere"
 * extra ("fromXg" or not). Creation reads the intent extras and picks a title and mode, then
 * requests a location; a location result calls AdultLogic.queryTypeRecords. AdultLogic was given
 * this activity's handler, and results come back as numbered messages to handleMessage. A
 * vaccine-list message builds one pager page per vaccine, with the TabLayout and the pager kept in
 * step. A station-list message opens a bottom popup; taps there store the chosen station in info
 * and priceId, which later message handlers read, so those handlers depend on a station having
 * been tapped first.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.logic.inoculationpoint.logic.LocationManager2;
import com.veldanix.jmb.logic.location.LocationInfo;
import com.veldanix.jmb.logic.location.LocationResultListener;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.fragment.SelectYdmzFragment;
import com.veldanix.jmb.ui.adult.ui.view.MyTabLayout;
import com.veldanix.jmb.ui.adult.ui.view.SelectTabAdapter;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择门诊
 */
public class SelectYdMzActivity extends AdultBaseActivity implements
        ViewPager.OnPageChangeListener, LocationResultListener {
    public static final String TAG = "SelectYdMzActivity";
    // TabLayout
    private MyTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index of the tab and page in view; set by tab selection and onPageSelected, used to route
     * handler messages to that page's fragment.
     */
    public int currentTab = 0;
    private SelectTabAdapter tabAdapter;

    public String bactId;
    /**
     * Last station list received from a 2260 message; reused when the "open stations" text is
     * tapped.
     */
    public List<AdultInfo> adultInfos = new ArrayList<>();
    /**
     * Vaccine list from the 2334 message; its size sets both the tab count and the pager's
     * offscreen page limit.
     */
    private List<AdultVaccineInfo> lists = new ArrayList<>();
    private LinearLayout ll_adult_current_inoculation_view;
    /**
     * Station the user last tapped in the popup (row or button); null until then, and read by the
     * 2256 branch and by onClick.
     */
    private AdultInfo info;
    private RelativeLayout rl_adult_station_view;
    private TextView mine_open_station_vaccine_txt;
    public String childCode;
    /**
     * Set to true on every showStationPopup call, whether or not a popup is actually built.
     */
    public boolean isShowing = false;
    /** Whether the list of open clinics was requested already (it pops up by itself only once). */
    public boolean stationsShown = false;
    /**
     * Counts location requests actually sent; requestLocation does not count attempts blocked by
     * the network check, and locationError compares against this.
     */
    public int count_loc = 0;
    public String fromWhere;
    public String vaccineCode,priceId;
    public String productNo, factoryNo; // 产品品牌编号
    /**
     * "1" in the fromXg mode and empty otherwise; passed to queryTypeRecords and forwarded to
     * AdultAppointTimeActivity.
     */
    public String xgType = "";
    public String stationCode;
    public AdultLogic adultLogic;
    public LocationInfo locationInfo;
    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        // Gives the logic layer this activity's handler and lifecycle, so its results arrive
        // through handleMessage below.
        adultLogic.init(getHandler(), getLifecycle());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the app-wide selected position each time the activity becomes visible, including
        // on return from the screens started here.
        AppDroid.getInstance().selectPosition = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ydmz_layout);
        findViews();
        initViews();
        setListener();
    }

    private void findViews() {
        tabLayout = findViewById(R.id.mine_tab_layout);
        viewPager = findViewById(R.id.viewpager);
        rl_adult_station_view = findViewById(R.id.rl_adult_station_view);
        mine_open_station_vaccine_txt = findViewById(R.id.tv_open_adult_station_view);
    }


    private void initViews() {
        Intent intent = getIntent();
        bactId = intent.getStringExtra("bact_id");
        childCode = intent.getStringExtra("child_code");
        fromWhere = getIntent().getStringExtra("fromWhere");
        vaccineCode = getIntent().getStringExtra("vaccineCode");
        productNo = getIntent().getStringExtra("productNo");
        factoryNo = getIntent().getStringExtra("factoryNo");

        // fromXg mode hides the "open stations" text and marks requests with xgType "1"; the other
        // mode shows the text and leaves xgType empty.
        if (TextUtils.equals("fromXg", fromWhere)) {
            initTitleBar(true, "选择预约门诊", false);
            mine_open_station_vaccine_txt.setVisibility(View.GONE);
            xgType = "1";
            productNo = "-1";
            factoryNo = "-1";
        } else {
            initTitleBar(true, "选择登记预订门诊", false);
            mine_open_station_vaccine_txt.setVisibility(View.VISIBLE);
            xgType = "";
            productNo = "";
            factoryNo = "";
        }
        // Work starts with locating; the vaccine tabs only appear once onLocationResult has
        // queried records and a 2334 message has arrived.
        requestLocation();
    }

    private void setListener() {
        mine_open_station_vaccine_txt.setOnClickListener(this);
        // Makes pager swipes move the tab indicator; the listener below handles the other
        // direction, so a tab tap moves the pager and updates currentTab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                currentTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void requestLocation() {
        // A non-empty network tip shows the error view instead of locating, and count_loc is not
        // incremented in that case.
        if (!TextUtils.isEmpty(getNetworkTip())) {
            showErrorView(getNetworkTip());
        } else {
            count_loc = count_loc + 1;
            LocationManager2.getInstance().requestLocation(false, this, null);//定位
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The loading_view case lets the user retry locating. The btn_adult_yd and select_mz_view
        // cases use the station stored in info.
        switch (v.getId()) {
            case R.id.loading_view:
                requestLocation();
                break;
            case R.id.btn_adult_yd:
                adultLogic.queryStationChildrenAll(childCode, info.getStation_code());
                break;
            case R.id.tv_open_adult_station_view:
                showStationPopup(adultInfos);
                break;
            case R.id.select_mz_view:
                Intent Iintent = new Intent(this, InoculationPointDetialActivity.class);
                Iintent.putExtra("station_code", info.getStation_code());
                Iintent.putExtra("currentStatus", "3");
                startActivity(Iintent);
                break;
        }
        // Every click, whatever view it came from, ends by scrolling the pager to currentTab with
        // animation.
        viewPager.setCurrentItem(currentTab, true);
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2230:
            case 2234: {
                // Forwards to the fragment of the visible tab only when the result has content and
                // the tabs exist; getFragment returns null until a 2334 message has created the
                // adapter.
                if (msg.obj != null && !TextUtils.isEmpty(((LogicResult) msg.obj).getContent())
                        && getFragment(currentTab) != null) {
                    getFragment(currentTab).handleVaccineResult(msg, getFragment(currentTab));
                }
            }
            break;
            case 2231:
            case 2235: {
                if (msg.obj != null) {
                    ((LogicResult) msg.obj).getContent();
                }
                // Unlike 2230/2234, station messages reach the fragment whether or not their
                // content is empty.
                if (getFragment(currentTab) != null) {
                    getFragment(currentTab).handleStationMessage(msg);
                }
            }
            break;
            case 2256: {
                String resultStr = null;
                if (msg.obj != null) {
                    resultStr = ((LogicResult) msg.obj).getContent();
                }
                // The station popup is closed first, so the user leaves it behind whichever screen
                // or list comes next.
                if (stationsPopView != null && stationsPopView.isShowing()) {
                    stationsPopView.dismiss();
                }
                if (TextUtils.equals("fromXg", fromWhere)) {
                    // Reuses the activity's own intent, so the original extras travel with the
                    // added priceId, vaccine_code, station_code and xgType.
                    Intent intent = getIntent();
                    intent.setClass(this, AdultAppointTimeActivity.class);
                    intent.putExtra("priceId", priceId);
                    intent.putExtra("vaccine_code", vaccineCode);
                    intent.putExtra("station_code", stationCode);
                    intent.putExtra("xgType", xgType);
                    startActivity(intent);
                } else {
                    // A non-empty result is handed to the current fragment to open its vaccine
                    // list. An empty one opens SelectVaccineListActivity instead, using the tapped
                    // station's code if there is one and otherwise the stationCode field.
                    if (!TextUtils.isEmpty(resultStr)) {
                        //点击疫苗后 打开疫苗列表
                        Integer.parseInt(resultStr.split(",")[0]);
                        if (getFragment(currentTab) != null) {
                            getFragment(currentTab).openVaccineList(resultStr);
                        }
                    } else {
                        Intent Iintent = getIntent();
                        Iintent.setClass(this, SelectVaccineListActivity.class);
                        if (info != null) {
                            Iintent.putExtra("station_code", info.getStation_code());
                        } else {
                            Iintent.putExtra("station_code", stationCode);
                        }
                        Iintent.putExtra("child_code", childCode);
                        startActivity(Iintent);
                    }
                }
            }
            break;
            case 2257: {
                String resultStr = null;
                if (msg.obj != null) {
                    resultStr = ((LogicResult) msg.obj).getContent();
                }
                if (!TextUtils.isEmpty(resultStr)) {
                    Integer.parseInt(resultStr.split(",")[0]);
                }
                if (getFragment(currentTab) != null) {
                    getFragment(currentTab).handleStationMessage(msg);
                }
            }
            break;
            case 2260: { //获取所有的站点名称
                if (msg.obj != null) {
                    // A non-empty list opens the popup at once. A null or empty list leaves
                    // adultInfos replaced but shows nothing.
                    adultInfos = ((AdultModelBaseInfo) msg.obj).getData();
                    if (adultInfos != null && adultInfos.size() > 0) {
                        showStationPopup(adultInfos);
                    }
                }
            }
            break;
            case 2261: {
                if (msg.obj != null) {
                    msg.obj.toString();
                }
            }
            break;
            case 2334: {//获取疫苗列表数据
                if (msg.obj != null) {
                    lists = ((AdultModelBaseInfo) msg.obj).getData();
                    if (lists != null && lists.size() > 0) {
                        // Rebuilds the whole tab set for each new list. For example, 4 vaccines
                        // give 4 tab titles, an adapter over the same 4 entries, and an offscreen
                        // limit of 4, so every page is kept alive rather than only the pages next
                        // to the visible one.
                        initTabs();
                        tabLayout.setTitleObj(lists);
                        tabAdapter = new SelectTabAdapter(this, getSupportFragmentManager(), "SelectYdmzFragment");
                        tabAdapter.setVaccineInfos(lists);
                        viewPager.setOffscreenPageLimit(lists.size());
                        viewPager.setAdapter(tabAdapter);
                    } else {
                        // An empty list shows the "no data" error view; a null message object
                        // changes nothing.
                        showErrorView("暂无数据");
                    }
                }
            }
            break;
            case 2335:
                // Uses the message text when present, otherwise a generic "failed, please retry"
                // text.
                showErrorView(msg.obj != null ? msg.obj.toString() : "获取数据失败，请重试");
                break;
            case 2530: {//判断是否有接种资格
                if (msg.obj != null) {
                    // Navigation here needs only a non-null message object. The appointment screen
                    // gets the same extras as the fromXg branch of 2256, with priceId taken from
                    // the last station button tapped.
                    CheckUserHasXGInfo baseInfo = (CheckUserHasXGInfo) ((AdultModelObjectBaseInfo) msg.obj).getData();
                    Intent intent = getIntent();
                    intent.setClass(this, AdultAppointTimeActivity.class);
                    intent.putExtra("priceId", priceId);
                    intent.putExtra("vaccine_code", vaccineCode);
                    intent.putExtra("station_code", stationCode);
                    intent.putExtra("xgType", xgType);
                    startActivity(intent);
                }

            }
            break;
            case 2531:
                showToast(msg.obj != null ? msg.obj.toString() : "获取数据失败，请重试");
                break;
        }
    }

    /**
     * Hides the loading page, clears the vaccine tabs, then builds them again from the new vaccine list.
     */
    private void initTabs() {
        hideLoading();
        tabLayout.removeAllTabs();
    }

    /**
     * Returns null before any vaccine list has built the adapter; callers check for null before
     * each use.
     */
    public SelectYdmzFragment getFragment(int initTab) {
        if (tabAdapter != null) {
            return (SelectYdmzFragment) tabAdapter.getFragmentAt(initTab);
        }
        return null;
    }

    private PopupWindow stationsPopView;

    /**
     * Builds and shows the popup only when none is open and the list is non-empty. While one is
     * open, a further call does nothing except set isShowing, and dismissing it clears
     * stationsPopView so the next call builds a fresh one.
     */
    private void showStationPopup(List<AdultInfo> infos) {
        //提至屏幕底部显示
        isShowing = true;
        if (stationsPopView == null) {
            if (infos != null && infos.size() != 0) {
                // The inline station bar is hidden while the popup is up and made visible again by
                // the dismiss listener.
                rl_adult_station_view.setVisibility(View.GONE);
                stationsPopView = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                        AppDroid.getInstance().screenHeight + DensityUtils.getStatusBarHeight(this));
                View contentView = LayoutInflater.from(SelectYdMzActivity.this).inflate(R.layout.adult_current_station_pop_sheet, null);
                // 设置按钮的点击事件
                ll_adult_current_inoculation_view = contentView.findViewById(R.id.ll_current_inoculation_view);
                TextView close = contentView.findViewById(R.id.tv_close);
                ll_adult_current_inoculation_view.removeAllViews();

                for (final AdultInfo info : infos) {
                    View addView = LayoutInflater.from(SelectYdMzActivity.this).inflate(R.layout.adult_current_station_item_pop, null);
                    View select_mz_view = addView.findViewById(R.id.select_mz_view);
                    TextView select_mz_null_tv = addView.findViewById(R.id.select_mz_null_tv);
                    TextView adult_name = addView.findViewById(R.id.adult_name);
                    TextView tv_jz_name = addView.findViewById(R.id.tv_jz_name);
                    TextView tv_jz_address = addView.findViewById(R.id.tv_jz_address);
                    ImageButton btn_adult_yd = addView.findViewById(R.id.btn_adult_yd);
                    adult_name.setVisibility(View.VISIBLE);
                    select_mz_view.setVisibility(View.VISIBLE);
                    select_mz_null_tv.setVisibility(View.GONE);
                    adult_name.setText(info.getAdultName() + "：");
                    tv_jz_name.setText(info.getStation_name());
                    tv_jz_address.setText(info.getStation_address());
                    // Status "1" gets the booking button image and "2" the registration one; any
                    // other value keeps the layout's default image.
                    if ("1".equals(info.getIs_allow_bespeak())) {
                        btn_adult_yd.setBackgroundResource(R.drawable.btn_adult_vaccine_yd);
                    } else if (TextUtils.equals("2", info.getIs_allow_bespeak())) {
                        btn_adult_yd.setBackgroundResource(R.drawable.btn_adult_vaccine_dj);
                    }
                    ll_adult_current_inoculation_view.addView(addView);
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the row stores the station, opens its detail screen with
                            // currentStatus "3", and closes the popup.
                            SelectYdMzActivity.this.info = info;
                            Intent Iintent = new Intent(SelectYdMzActivity.this, InoculationPointDetialActivity.class);
                            Iintent.putExtra("station_code", info.getStation_code());
                            Iintent.putExtra("currentStatus", "3");
                            startActivity(Iintent);
                            stationsPopView.dismiss();
                        }
                    });
                    btn_adult_yd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SelectYdMzActivity.this.info = info;
                            priceId = info.getPriceId();
                            // Only statuses "1" and "2" send the query. Any other value shows a
                            // "stock is 0, choose another clinic" toast, and the popup stays open.
                            if ("1".equals(info.getIs_allow_bespeak()) || TextUtils.equals("2", info.getIs_allow_bespeak())) {
                                adultLogic.queryStationChildrenAll(childCode, info.getStation_code());
                            } else {
                                showToast("当前所属门诊库存为0，请选择其他门诊预订");
                            }
                        }
                    });
                }
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stationsPopView.dismiss();
                    }
                });
                stationsPopView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                stationsPopView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                stationsPopView.setContentView(contentView);
                stationsPopView.setAnimationStyle(R.style.pop_animation);
                // A transparent background together with outside-touchable and focusable lets a
                // tap outside the sheet or the back key dismiss the popup.
                stationsPopView.setBackgroundDrawable(new ColorDrawable(0x00000000));
                stationsPopView.setOutsideTouchable(true);
                stationsPopView.setFocusable(true);
                // With clipping off, the popup may extend past the screen edges, over the status
                // bar area.
                stationsPopView.setClippingEnabled(false);
                // Anchored to the bottom of the window and raised by the navigation bar height, so
                // the sheet sits above that bar.
                stationsPopView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(this));
                stationsPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        stationsPopView = null;
                        rl_adult_station_view.setVisibility(View.VISIBLE);
                    }
                });

            }
        }
    }


    @Override
    public void onLocationResult(LocationInfo info) {
        locationInfo = info;
        // Stores the fix for later use and starts the records query in the current mode. Its
        // result returns through the handler.
        adultLogic.queryTypeRecords(xgType);
    }

    @Override
    public void locationError(ErrorTypes error) {
        // The failure view is shown only once more than three location requests have been sent;
        // earlier failures do nothing here.
        if (count_loc > 3) {
            showErrorView("定位失败,请重试");
        }
    }


}
