package com.veldanix.jmb.ui.main.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.binder.model.NextJzInfo;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.city.db.CityBtnsLoader;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.city.model.AdvertInfo;
import com.veldanix.jmb.logic.city.model.CityBtnsInfo;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.jauker.widget.BadgeView;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.GridViewPager;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.OnGridItemClickListener;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.OnGridItemLongClickListener;
import com.veldanix.jmb.ui.main.view.HomeRecyclerBanner;
import com.veldanix.jmb.utils.inject.AnalyticsTracker;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 宝宝列表基本功能区
 */

public class HomeBinderFunctionFragment extends BasicFragment {
    public final static String TAG = HomeBinderFunctionFragment.class.getSimpleName();
    private HomeRecyclerBanner banner;
    public MessageLogic messageLogic;
    private GridViewPager gridViewPager;
    public CityLogic cityLogic;
    public AppointMentLogic appointMentLogic;
    public BadgeView badgeView;
    public ChildrenLogic childrenLogic;
    public VaccineLogic vaccineLogic;
    private MainPageUIActivity mainActivity;
    private FrameLayout lunboContainer;
    private String lastCityCode = null;
    private List<Object> adList = new ArrayList<>();
    private ImageView badgeTargetView = null;

    @Override
    protected void initLogics() {
        super.initLogics();
        messageLogic = new MessageLogic();
        messageLogic.init(getHandler(), getLifecycle());

        cityLogic = new CityLogic();
        cityLogic.init(getHandler(), getLifecycle());

        appointMentLogic = new AppointMentLogic();
        appointMentLogic.init(getHandler(), getLifecycle());

        childrenLogic = new ChildrenLogic();
        childrenLogic.init(getHandler(), getLifecycle());

        vaccineLogic = new VaccineLogic();
        vaccineLogic.init(getHandler(), getLifecycle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_home_binder_function_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainPageUIActivity) activity;
        EventBus.getDefault().register(this);
        findViews();
        setupBanner();
        initBannerListener();
    }

    private void findViews() {
        gridViewPager = rootView.findViewById(R.id.city_btn_gridViewPager);
        lunboContainer = rootView.findViewById(R.id.fl_lunbo_view);
        banner = rootView.findViewById(R.id.homeRecyclerBanner);

    }

    private void setupBanner() {
        adjustBannerHeight();
    }

    private void initBannerListener() {
        banner.setOnPagerClickListener(new HomeRecyclerBanner.OnPagerClickListener() {
            @Override
            public void onPagerClick(Object data) {
                onBannerClick(data);
            }
        });
    }

    /**
     * 加载城市功能按钮
     */
    private void loadCityButtons() {
        String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        BinderDBInfo selectedBinder = AppDroid.getInstance().loadSelectedBinder();
        List<CityBtnsInfo> btnsInfos = CityBtnsLoader.getInstance().loadCityBtns(cityCode, selectedBinder);
        syncNoReadCount(btnsInfos);
        showCityButtons(btnsInfos);
    }

    public void syncNoReadCount(List<CityBtnsInfo> cityBtnsInfoListFromDB) {
        List<CityBtnsInfo> cityBtnsInfoList = gridViewPager.getCityBtnsInfoList();
        if (cityBtnsInfoList == null) return;
        if (cityBtnsInfoListFromDB == null) {
            for (CityBtnsInfo cityBtnsInfo : cityBtnsInfoList) {
                if (TextUtils.equals(cityBtnsInfo.getId(), String.valueOf(4))) {
                    cityBtnsInfo.setNoReadCount(0);
                    break;
                }
            }
            return;
        }

        for (CityBtnsInfo fromDBCityBtnsInfo : cityBtnsInfoListFromDB) {
            if (!TextUtils.equals(fromDBCityBtnsInfo.getId(), String.valueOf(4))) continue;
            for (CityBtnsInfo info : cityBtnsInfoList) {
                if (!TextUtils.equals(fromDBCityBtnsInfo.getId(), info.getId())) continue;
                if (AppDroid.getInstance().isLoggedIn()) {//已登录
                    fromDBCityBtnsInfo.setNoReadCount(info.getNoReadCount());
                } else {
                    fromDBCityBtnsInfo.setNoReadCount(0);
                }
                break;
            }
            break;
        }
    }

    private void showCityButtons(List<CityBtnsInfo> cityBtnsInfoList) {
        if (cityBtnsInfoList == null || cityBtnsInfoList.size() == 0) {
            gridViewPager.setVisibility(View.GONE);
        } else {
            mainActivity.setCityBtnsInfoList(cityBtnsInfoList);
            gridViewPager.setVisibility(View.VISIBLE);
            boolean isLoginAndExistUser = AppDroid.getInstance().isLoggedIn() && AppDroid.getInstance().loadSelectedBinder() != null; //已登录且已绑定
            int pageSize;
            if (isLoginAndExistUser) {
                if (cityBtnsInfoList.size() > 4) {
                    gridViewPager.setRowCount(2, true);//两行
                    pageSize = 8;
                } else {
                    gridViewPager.setRowCount(1, false);//一行
                    pageSize = 4;
                }
            } else {
                pageSize = 4;
                gridViewPager.setRowCount(1, false);//一行
            }

            gridViewPager
                    .setPageSize(pageSize)                //PageSize
                    .setOnItemClickListener(new OnGridItemClickListener() {
                        @Override
                        public void onGridItemClick(int position, int pagerPosition, CityBtnsInfo cityBtnsInfo) {
                            int cityBtnId = Integer.parseInt(cityBtnsInfo.getId());

                            if (cityBtnId == 19) {
                                AnalyticsTracker.getInstance().trackEvent(activity, "1_10");
                            }

                            mainActivity.openFunction(cityBtnId, cityBtnsInfo.getUrl(), cityBtnsInfo.getName(), true, null);
                        }
                    })//点击事件
                    .setOnItemLongClickListener(new OnGridItemLongClickListener() {
                        @Override
                        public void onGridItemLongClick(int position, int pagerPosition, CityBtnsInfo cityBtnsInfo) {
                        }
                    })   //长按事件
                    .setCityBtns(cityBtnsInfoList);              //SetList
            gridViewPager.setCurrentItem(0);
        }
    }

    private void adjustBannerHeight() {
        int screen_width = AppDroid.getInstance().displayWidth - AppUtils.dpToPx(getActivity(), 20.0F);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lunboContainer.getLayoutParams();
        double fraction = 2.93;
        layoutParams.height = (int) (screen_width / fraction);
        lunboContainer.setLayoutParams(layoutParams);
    }

    /**
     * 显示广告栏
     */

    public void showAds(List<AdInfo> adInfoList) {
        if (adInfoList.size() == 0) {
            lunboContainer.setVisibility(View.GONE);
        } else {
            lunboContainer.setVisibility(View.VISIBLE);
            adList.clear();
            adList.addAll(adInfoList);
            banner.setData(adList);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    public void onBannerClick(Object object) {
        if (object instanceof View) {
            return;
        }
        AdInfo adInfo = (AdInfo) object;
        String userName = null;
        String patientCode = null;
        if (AppDroid.getInstance().isLoggedIn()) {
            userName = AppDroid.getInstance().getUserInfo().getName();
        }
        if (AppDroid.getInstance().loadSelectedBinder() != null) {
            patientCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }
        String funType = adInfo.getFun_type();
        new CityLogic().updateChildPicture(adInfo.getId(), userName, patientCode);
        if (!TextUtils.isEmpty(funType)) {
            int target = Integer.parseInt(funType);
            String url = "http://default".equals(adInfo.getIntentUrl()) ? null : adInfo.getIntentUrl();
            AdvertInfo advertInfo = new AdvertInfo();
            advertInfo.setBactId(adInfo.getBactId());
            advertInfo.setProductNo(adInfo.getProductNo());
            mainActivity.openFunction(target, url, null, true, advertInfo);
        } else if (!TextUtils.isEmpty(adInfo.getIntentUrl()) && !adInfo.getIntentUrl().equals("http://default")) {//外跳
            Intent intent = new Intent(activity, AdvertActivity.class);
            intent.putExtra("title", "详情");
            intent.putExtra("share_title", adInfo.getTitle());
            intent.putExtra("intent_url", adInfo.getIntentUrl());
            intent.putExtra("image_url", adInfo.getDownloadUrl());
            intent.putExtra("setDomStorageEnabled", true);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(Message msg) {
        switch (msg.what) {
            case R.id.event_bus_binder_data_init_and_selected_success_action:
                BinderDBInfo binderDBInfo = null;
                if (msg.obj != null) {
                    binderDBInfo = (BinderDBInfo) msg.obj;
                }
                onBinderInit(binderDBInfo);
                break;
            case R.id.event_bus_notify_no_read_message_action:
                showNoReadBadge((NextJzInfo.NoticeInfo) msg.obj);
                break;
        }
    }

    private void onBinderInit(BinderDBInfo binderDBInfo) {
        String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        String[] personInfo = getPersonInfo(binderDBInfo);

        if (TextUtils.isEmpty(lastCityCode) || !TextUtils.equals(lastCityCode, cityCode)) {
            cityLogic.loadCityType(cityCode, "0");
            lastCityCode = cityCode;
        }
        loadCityButtons();
        if (binderDBInfo == null || TextUtils.equals(personInfo[0], binderDBInfo.getPersonCode())) {
            messageLogic.loadMessageCounts(personInfo[0], "0");
        }
    }

    public String[] getPersonInfo(BinderDBInfo binderDBInfo) {
        String userCode = null;
        String patientType = "4";
        if (binderDBInfo == null) {
            return new String[]{null, "4"};
        }
        if (TextUtils.equals("1001", binderDBInfo.getPersonType())) {
            userCode = binderDBInfo.getPersonCode();
            patientType = "1";
        } else {
            userCode = binderDBInfo.getPersonCode();
            patientType = "2";
        }
        return new String[]{userCode, patientType};
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2078:
                showAds((List<AdInfo>) msg.obj);
                break;
            case 2178:
                loadCityButtons();
                break;
        }

    }

    private void showNoReadBadge(NextJzInfo.NoticeInfo noticeInfo) {
        if (badgeView == null) {
            badgeView = new BadgeView(activity);
        }
        gridViewPager.setMessageBadgeView(badgeView);
        int noReadTz = 0;
        if (!TextUtils.isEmpty(noticeInfo.getNoReadTz())) {
            noReadTz = Integer.parseInt(noticeInfo.getNoReadTz());
        } else {
            noReadTz = 0;
        }
        if (noReadTz == 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
        }
        List<CityBtnsInfo> cityBtnsInfoList = gridViewPager.getCityBtnsInfoList();
        if (cityBtnsInfoList == null) return;
        badgeTargetView = gridViewPager.findImageViewByTag("4");
        if (badgeTargetView == null) return;
        badgeView.setTargetView(badgeTargetView);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setBackground(30, Color.parseColor("#D43319"));
        badgeView.setBadgeCount(noReadTz);
        for (CityBtnsInfo cityBtnsInfo : cityBtnsInfoList) {
            if (TextUtils.equals(cityBtnsInfo.getId(), String.valueOf(4))) {
                cityBtnsInfo.setNoReadCount(noReadTz);
                break;
            }
        }
    }
}
