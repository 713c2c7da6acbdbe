/*
 * Drives the adult section of the home screen: a row of tabs for the user's adults, a paged grid
 * of city buttons with an unread badge and a feedback dot, an ad banner, a tip line and a paged
 * list of jrkd items. Startup runs in a fixed order: onCreate keeps the host activity,
 * onActivityCreated finds the views, then fills them from local caches, then wires clicks.
 * onResume starts the server queries, and every reply comes back as a message handled by
 * handleUiMessage. The selection state (childCode, selectedAdult, adultList) is shared by the
 * tabs, the badges, the tip line, the button clicks and the ad-click records.
 */
package com.veldanix.jmb.ui.main.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jauker.widget.BadgeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.util.AppConfig;
import com.veldanix.jmb.util.DensityUtil2;
import com.veldanix.jmb.framework.paging.OnPageCountListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.base.image.ImageLoaderBuilder;
import com.veldanix.jmb.framework.ui.base.image.RoundCornerOptions;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.kotlin.appointment.NewMessageAndGuideActivity;
import com.veldanix.jmb.logic.adult.cache.AdultCache;
import com.veldanix.jmb.logic.adult.cache.AdultListCache;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineTipInfo;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.city.model.CityBtnInfo;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.veldanix.jmb.logic.message.model.JrkdInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;
import com.veldanix.jmb.ui.adult.ui.AdultVaccineInfoListActivity;
import com.veldanix.jmb.ui.adult.ui.AdultVaccineListActivity;
import com.veldanix.jmb.ui.adult.ui.AdultYdDetailActivity;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.feedback.FeedBackActivity2;
import com.veldanix.jmb.ui.main.home.view.HomeChildJrkdRecycleViewAdapter;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.GridViewPager;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.OnGridItemClickListener;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.OnGridItemSelectListener;
import com.veldanix.jmb.ui.main.home.view.tablayout.TabLayout;
import com.veldanix.jmb.ui.main.view.AlwaysMarqueeTextView;
import com.veldanix.jmb.ui.main.view.CrjzBadgeView;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeAdultFragment extends BasicFragment {
    public static final String TAG = "HomeAdultFragment";
    private FrameLayout adultListFrame;
    private LinearLayout tabContainer;
    private TabLayout adultTabLayout;
    private LinearLayout nameContainer;
    private TextView adultNameView;
    private AlwaysMarqueeTextView tipsView;
    private ImageView bgImage;
    private LinearLayout containerView;
    private GridViewPager gridPager;
    private FrameLayout bannerFrame;
    private Banner banner;
    private LinearLayout jrkdContainer;
    private ImageView jrkdMoreButton;
    private RecyclerViewSupportEmpty jrkdRecycler;

    /**
     * Set in onCreate by casting the host activity, so this fragment only works inside
     * MainPageUIActivity; any other host throws ClassCastException.
     */
    private MainPageUIActivity mainActivity;
    private AdultLogic adultLogic;
    private CityLogic cityLogic;
    private MessageLogic messageLogic;
    private CrjzBadgeView crjzBadge;


    private final int firstId = 10000;
    private final int secondId = 10001;

    /**
     * Code of the selected adult. It is taken from the host intent, from the cached
     * is_last_selected flag or from a tab tap, and it is cleared when a new adult list no longer
     * contains it. Button intents, ad-click records and the check on incoming tips all read it.
     */
    private String childCode;
    private AdultInfo selectedAdult;
    private boolean userVisible = false;
    /**
     * Adults of the logged-in user, either from AdultCache or from the latest server reply. The
     * badge update reads it to find the selected adult's unread count.
     */
    private List<AdultInfo> adultList;
    /**
     * Starts as an empty list, so showBanner hides the banner frame until an ad list arrives.
     */
    private List<AdInfo> adInfoList = new ArrayList<>();
    private HomeChildJrkdRecycleViewAdapter jrkdAdapter;
    private RecyclerHelper recyclerRefreshHelper;
    private PageLoader jrkdLoader;
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter refreshFooter;
    /**
     * Unread-count badge for grid button 93. It is created lazily on the first badge update and
     * then reused.
     */
    public BadgeView msgBadge;

    /**
     * Each logic object is attached to this fragment's handler and lifecycle, so its results reach
     * handleUiMessage as messages with a numeric what code.
     */
    @Override
    protected void initLogic() {
        super.initLogic();
        adultLogic = new AdultLogic();
        adultLogic.attach(getHandler(), getLifecycle());
        messageLogic = new MessageLogic();
        messageLogic.attach(getHandler(), getLifecycle());
        cityLogic = new CityLogic();
        cityLogic.attach(getHandler(), getLifecycle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_home_adult_layout, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainPageUIActivity) activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters: setupContent and bindClickListeners use the fields that initViews fills,
        // so swapping the calls would cause NullPointerExceptions.
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupContent();
        bindClickListeners();
    }

    private void initViews() {
        adultListFrame = rootView.findViewById(R.id.fl_adult_list_view);
        tabContainer = rootView.findViewById(R.id.ll_scroll_container);
        adultTabLayout = rootView.findViewById(R.id.tab_layout);
        nameContainer = rootView.findViewById(R.id.ll_adult_name_view);
        adultNameView = rootView.findViewById(R.id.tv_adult_name);
        bgImage = rootView.findViewById(R.id.bg_img);
        tipsView = rootView.findViewById(R.id.tv_tips);
        containerView = rootView.findViewById(R.id.ll_container_view);
        gridPager = rootView.findViewById(R.id.adult_btn_gridViewPager);
        bannerFrame = rootView.findViewById(R.id.fl_lunbo_view);
        banner = rootView.findViewById(R.id.adult_banner);
        jrkdContainer = rootView.findViewById(R.id.ll_jrkd_view);
        jrkdMoreButton = rootView.findViewById(R.id.adult_jrkd_more);
        jrkdRecycler = rootView.findViewById(R.id.recyclerView);
    }

    private void setupContent() {
        // Loads the tip background with rounded corners of radius 10 and a white colour.
        new ImageLoaderBuilder()
                .setOptions(RoundCornerOptions.create(10, Color.WHITE, -1))
                .load(mainActivity, bgImage, R.drawable.bg_home_adult_vaccine_tip);
        loadAdultList();
        // Passing null makes bindCityButtons use the button list stored for the current city code,
        // so the grid has content before the server answers.
        bindCityButtons((List<CityBtnInfo>) null);
        setupBanner();
        setupRefresh();
    }

    private void bindClickListeners() {
        tipsView.setOnClickListener(this);
        jrkdMoreButton.setOnClickListener(this);
    }

    /**
     * Runs on every onResume. When logged out, it first resets the stored badge count and feedback
     * flag on the grid's current list and hides the adult tabs. The three queries then answer
     * asynchronously through handleUiMessage.
     */
    public void refreshData() {
        if (!AppDroid.getInstance().isLogin()) {
            syncButtonStates(null);
            adultListFrame.setVisibility(View.GONE);
        }
        adultLogic.queryChildWithoutDate("0", null);
        messageLogic.queryMessages("1");
        cityLogic.queryCityData(null, "2");
    }

    /**
     * Fills the button grid. A null argument means the list stored for the city; a non-null
     * argument is a fresh list from a message. Only the fresh-list path refreshes badges; the
     * stored-list path relies on the badge update that buildAdultTabs triggers.
     */
    private void bindCityButtons(List<CityBtnInfo> cityBtnsInfos) {
        List<CityBtnInfo> list;
        boolean hadCache = true;
        if (cityBtnsInfos == null) {
            list = AdultListCache.getInstance().getCachedList(AppConfig.getInstance().getCityCode());
            hadCache = false;
        } else {
            list = cityBtnsInfos;
        }
        // The badge state has to be copied from the old grid list before setupGrid replaces it
        // with the new one.
        syncButtonStates(list);
        setupGrid(list);
        if (hadCache) {
            refreshBadges();
        }
    }

    /**
     * Moves the badge count of button 93 and the flag of button 94 from the grid's current list
     * into the new list, so a refreshed list doesn't lose them. When logged out, it writes 0 and
     * "0" instead. With a null argument, it only resets those two values in the current list. If
     * the grid has no list yet, nothing happens.
     */
    public void syncButtonStates(List<CityBtnInfo> newList) {
        List<CityBtnInfo> cached = gridPager.getCityBtnsInfoList();
        if (cached != null) {
            if (newList == null) {
                for (CityBtnInfo info : cached) {
                    if (TextUtils.equals(info.getCode(), String.valueOf(93))) {
                        info.setBadgeCount(0);
                        break;
                    }
                }
                for (CityBtnInfo info : cached) {
                    if (TextUtils.equals(info.getCode(), String.valueOf(94))) {
                        info.setFlag("0");
                        break;
                    }
                }
                return;
            }
            // After the first entry with code 93 in the new list, the loop ends whether or not the
            // current list has a matching entry. For example, if the new list has 93 but the old
            // one doesn't, the badge count is left as it came.
            outerLoop:
            for (CityBtnInfo newInfo : newList) {
                if (TextUtils.equals(newInfo.getCode(), String.valueOf(93))) {
                    for (CityBtnInfo cachedInfo : cached) {
                        if (TextUtils.equals(newInfo.getCode(), cachedInfo.getCode())) {
                            if (AppDroid.getInstance().isLogin()) {
                                newInfo.setBadgeCount(cachedInfo.getBadgeCount());
                            } else {
                                newInfo.setBadgeCount(0);
                            }
                            break outerLoop;
                        }
                    }
                    break;
                }
            }
            // Like the loop above, only the first code-94 entry is handled, and the method returns
            // either way.
            for (CityBtnInfo newInfo : newList) {
                if (TextUtils.equals(newInfo.getCode(), String.valueOf(94))) {
                    for (CityBtnInfo cachedInfo : cached) {
                        if (TextUtils.equals(newInfo.getCode(), cachedInfo.getCode())) {
                            if (AppDroid.getInstance().isLogin()) {
                                newInfo.setFlag(cachedInfo.getFlag());
                            } else {
                                newInfo.setFlag("0");
                            }
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Removes the first entry with code "10" from the given list in place. The break right after
     * remove is needed: continuing a for-each over a list just changed would throw
     * ConcurrentModificationException.
     */
    private void setupGrid(List<CityBtnInfo> data) {
        for (CityBtnInfo info : data) {
            if (TextUtils.equals(info.getCode(), "10")) {
                data.remove(info);
                break;
            }
        }
        // Eight buttons per page. The item-height value is passed to GridViewPager as it stands.
        gridPager.setGridViewItemViewHeight(2);
        gridPager.setPageSize(8).setOnItemClickListener(new OnGridItemClickListener() {
            @Override
            public void onGridItemClick(int position, int pagePosition, CityBtnInfo bean) {
                // Button codes must be numeric strings, or parseInt throws NumberFormatException
                // on the click.
                int code = Integer.parseInt(bean.getCode());
                onButtonClick(code, bean.getName(), bean.getTitle());
            }

        }).setOnItemSelectListener(new OnGridItemSelectListener() {
            @Override
            public void onGridItemSelect(int position, int pagePosition, CityBtnInfo bean) {
            }
        }).setData(data);

        // Each rebind goes back to the first page of buttons.
        gridPager.setCurrentItem(0);
    }

    /**
     * Every button opens the login screen when the user is logged out. Buttons 91, 93 and 94 also
     * need a non-empty adult list and a selected adult: an empty list shows a toast, and a missing
     * selection returns silently. The click is then recorded with the user id, city code,
     * childCode and button code, even for codes the second switch doesn't handle.
     */
    private void onButtonClick(int buttonType, String adultType, String title) {
        if (!AppDroid.getInstance().isLogin()) {
            startActivity(new Intent(mainActivity, UserLoginActivity.class));
            return;
        }
        switch (buttonType) {
            // These cases share one guard through fall-through. Because of it, case 91 below can
            // read selectedAdult without a null check.
            case 93:
            case 91:
            case 94:
                if (adultList == null || adultList.size() == 0) {
                    showToast((CharSequence) getResources().getString(R.string.no_adult_tip));
                    return;
                }
                if (selectedAdult == null || TextUtils.isEmpty(childCode)) {
                    return;
                }
        }
        cityLogic.recordButtonClick(
                AppDroid.getInstance().getUserInfo() != null ? AppDroid.getInstance().getUserInfo().getUserId() : null,
                AppConfig.getInstance().getCityCode(), childCode, buttonType);
        switch (buttonType) {
            case 90:
                Intent yuZhongQiShuIntent = new Intent(mainActivity, AdultVaccineListActivity.class);
                // Button 90 still opens when no adult is selected, only without the adultCode
                // extra.
                if (selectedAdult != null) {
                    yuZhongQiShuIntent.putExtra("adultCode", selectedAdult.getChild_code());
                }
                startActivity(yuZhongQiShuIntent);
                break;
            case 91:
                Intent intentDj = new Intent(mainActivity, AdultVaccineInfoListActivity.class);
                intentDj.putExtra("TAG", "AdultDjListFragment");
                intentDj.putExtra("title", title);
                intentDj.putExtra("isFromMainPager", true);
                intentDj.putExtra("can_view_enabled", false);
                intentDj.putExtra("child_code", selectedAdult.getChild_code());
                intentDj.putExtra("adultType", "1001");
                intentDj.putExtra("adultName", selectedAdult.getChild_name());
                intentDj.putExtra("child_type", selectedAdult.getChild_type());
                startActivity(intentDj);
                break;
            case 92:
                Intent dtYdIntent = new Intent(mainActivity, AdultVaccineListActivity.class);
                dtYdIntent.putExtra("adultType", "1002");
                dtYdIntent.putExtra("TAG", "AdultDjFragment");
                startActivity(dtYdIntent);
                break;
            case 93:
                Intent msgIntent = new Intent(mainActivity, NewMessageAndGuideActivity.class);
                msgIntent.putExtra("child_code", childCode);
                msgIntent.putExtra("msgType", "1012");
                startActivity(msgIntent);
                break;
            case 94:
                Intent messageFeedBackIntent = new Intent(mainActivity, FeedBackActivity2.class);
                messageFeedBackIntent.putExtra("isAdultFeedBackView", true);
                messageFeedBackIntent.putExtra("child_code", childCode);
                startActivity(messageFeedBackIntent);
                break;
            case 95:
                // Button 95 opens no screen; it only asks AdultLogic to scan, and the result is
                // handled elsewhere.
                adultLogic.scanChildCode("index", "");
                break;
        }
    }

    /**
     * The banner height keeps a 25:7 ratio to the usable width. For example, with a 1080px screen
     * and 20dp being 60px, the width is 1020 and the height is 1020*7/25 = 285 after integer
     * division.
     */
    private void setupBanner() {
        //适配
        int height = AppDroid.getInstance().screenWidth - DensityUtil2.dip2px(mainActivity, 20.0F);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) banner.getLayoutParams();
        layoutParams.height = height * 7 / 25;
        banner.setLayoutParams(layoutParams);

        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置轮播动画及是否自动轮播
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置指示器位置
        banner.setIndicatorGravity(6);
        //设置轮播动画
        banner.setBannerAnimation(Transformer.Default);
        //设置点击事件
        banner.setOnBannerListener(bannerListener);
    }

    /**
     * Lets the banner accept a Drawable, a URL string or an AdInfo, whose download URL is used.
     * Any other item type leaves the image view as it is. Every case uses corner value 10 and the
     * same default drawable for both fallback arguments.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            loadImage(context, path, (ImageView) imageView);
        }

        public void loadImage(Context context, Object path, ImageView imageView) {
            if (path instanceof Drawable) {
                new ImageLoaderBuilder()
                        .load(context, imageView, (Drawable) path, 10, R.drawable.icon_crjz_bottom_banner_default,
                                R.drawable.icon_crjz_bottom_banner_default);
            } else if (path instanceof String) {
                String url = (String) path;
                new ImageLoaderBuilder()
                        .load(context, imageView, url, 10, R.drawable.icon_crjz_bottom_banner_default,
                                R.drawable.icon_crjz_bottom_banner_default);
            } else if (path instanceof AdInfo) {
                String imageUrl = ((AdInfo) path).getDownloadUrl();
                new ImageLoaderBuilder()
                        .load(context, imageView, imageUrl, 10, R.drawable.icon_crjz_bottom_banner_default,
                                R.drawable.icon_crjz_bottom_banner_default);
            }
        }
    }

    /**
     * A null or empty ad list hides the whole banner frame. Otherwise the images are set, and the
     * tag is set to 1, which the click listener checks before acting.
     */
    private void showBanner() {
        if (adInfoList == null || adInfoList.size() == 0) {
            bannerFrame.setVisibility(View.GONE);
        } else {
            bannerFrame.setVisibility(View.VISIBLE);
            banner.setImages(adInfoList);
            banner.setTag(1);
            banner.start();
        }
    }

    /**
     * The click position indexes adInfoList, so it relies on the banner showing that same list.
     * The click is recorded through a new CityLogic that is not attached to this fragment's
     * handler. The detail page opens only when the ad has an intent URL.
     */
    private OnBannerListener bannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            if ((Integer) banner.getTag() == 0) {
                return;
            }
            if (adInfoList == null || adInfoList.size() == 0) {
                return;
            } else {
                AdInfo adInfo = adInfoList.get(position);
                new CityLogic().recordAdClick(adInfo.getId(), null, childCode);
                if (!TextUtils.isEmpty(adInfo.getIntentUrl())) {
                    Intent intent = new Intent(mainActivity, AdvertActivity.class);
                    intent.putExtra("title", "详情");
                    intent.putExtra("intent_url", adInfo.getIntentUrl());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Reads the adults from the cache for the logged-in user (getUserInfo must not return null
     * here). The host intent's child_code is the default, but the first adult whose
     * is_last_selected is "0" replaces it. If none matches, the intent code stays while
     * selectedAdult stays null.
     */
    private void loadAdultList() {
        if (!AppDroid.getInstance().isLogin()) {
            adultListFrame.setVisibility(View.GONE);
            return;
        }
        childCode = mainActivity.getIntent().getStringExtra("child_code");
        selectedAdult = null;
        UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        adultList = AdultCache.getInstance().getAdults(userInfo.getUserId(), userInfo.getUserType());
        if (adultList != null && adultList.size() > 0) {
            for (int i = 0; i < adultList.size(); i++) {
                if ("0".equals(adultList.get(i).getIs_last_selected())) {
                    childCode = adultList.get(i).getChild_code();
                    selectedAdult = adultList.get(i);
                    break;
                }
            }
            buildAdultTabs(adultList);
        }
    }

    /**
     * Rebuilds the tab row from scratch on every call, inflating a new TabLayout each time. Each
     * adult gets one of four icons, chosen by whether it matches childCode and whether it has
     * unread items. The matching adult's name goes to the header.
     */
    private void buildAdultTabs(List<AdultInfo> data) {
        tabContainer.removeAllViews();
        View tabLayout = getLayoutInflater().inflate(R.layout.activity_adult_all_history_tab_layout, null);
        TabLayout tabs = tabLayout.findViewById(R.id.tab_layout);
        // Stays 0 when no adult matches childCode, so the delayed select below picks the first
        // tab. Through the listener, that then makes the first adult the selection.
        int selectedIndex = 0;
        for (int i = 0; i < data.size(); i++) {
            boolean isSelected = false;
            View tabItem = getLayoutInflater().inflate(R.layout.activity_adult_all_history_tab_item_layout, null);
            ImageView icon = tabItem.findViewById(R.id.icon_img);
            if (TextUtils.equals(childCode, data.get(i).getChild_code())) {
                if (data.get(i).getHas_no_read() > 0) {
                    icon.setBackgroundResource(R.drawable.icon_selected_adult_red);
                } else {
                    icon.setBackgroundResource(R.drawable.icon_selected_adult);
                }
                adultNameView.setText(data.get(i).getChild_name());
                selectedIndex = i;
                isSelected = true;
            } else {
                if (data.get(i).getHas_no_read() > 0) {
                    icon.setBackgroundResource(R.drawable.icon_no_select_adult_red);
                } else {
                    icon.setBackgroundResource(R.drawable.icon_no_select_adult);
                }
                isSelected = false;
            }
            TabLayout.TabItem tab = tabs.newTab().setTag(data.get(i)).setCustomView(tabItem);
            tabs.addTab(tab, isSelected);
        }
        tabs.setSmoothScrollingEnabled(true);
        final TabLayout.TabItem targetTab = tabs.getTabAt(selectedIndex);
        if (targetTab != null) {
            // The select runs 200 ms later, after the listener below is attached. This way
            // onTabSelected runs for the target tab, sets the selection and queries its tips. The
            // selection flags set during addTab happen before the listener exists, so they don't
            // reach it.
            tabs.postDelayed(new Runnable() {
                @Override
                public void run() {
                    targetTab.select();
                }
            }, 200);
        }
        tabs.addOnTabSelectedListener(tabSelectListener);
        tabContainer.addView(tabLayout);

        // Rebuilding the tabs always schedules a badge update, because the selected adult's unread
        // count may have changed.
        refreshBadges();
    }

    /**
     * On a tap, the new adult's icon, name and cache selection are updated, and childCode and
     * selectedAdult are replaced. The tip text and its click tags are cleared, so an old adult's
     * tip can't be opened. Tips for the new code are then queried, and they come back as message
     * 2254.
     */
    private TabLayout.OnTabSelectedListener tabSelectListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.TabItem tab) {
            View tabView = tab.getCustomView();
            ImageView icon = tabView.findViewById(R.id.icon_img);
            AdultInfo info = (AdultInfo) tab.getTag();
            if (info.getHas_no_read() > 0) {
                icon.setBackgroundResource(R.drawable.icon_selected_adult_red);
            } else {
                icon.setBackgroundResource(R.drawable.icon_selected_adult);
            }

            adultNameView.setText(info.getChild_name());
            AdultCache.getInstance().updateSelection(info.getChild_code(), null);
            childCode = info.getChild_code();
            selectedAdult = info;

            refreshBadges();

            tipsView.setText("");
            tipsView.setTag(null);
            tipsView.setTag(R.id.reservation_code, null);
            tipsView.setTag(R.id.register_id, null);
            adultLogic.queryChildByCode(childCode);
        }

        @Override
        public void onTabUnselected(TabLayout.TabItem tab) {
            View tabView = tab.getCustomView();
            AdultInfo info = (AdultInfo) tab.getTag();
            // Clears the cached selection for the adult being left; the call passes the code in
            // the second argument.
            AdultCache.getInstance().updateSelection(null, info.getChild_code());
            ImageView icon = tabView.findViewById(R.id.icon_img);
            if (info.getHas_no_read() > 0) {
                icon.setBackgroundResource(R.drawable.icon_no_select_adult_red);
            } else {
                icon.setBackgroundResource(R.drawable.icon_no_select_adult);
            }
        }

        @Override
        public void onTabReselected(TabLayout.TabItem tab) {

        }
    };

    /**
     * The more button switches the host to tab index 2. A tap on the tip opens the reservation
     * detail when the tip has a reservation code, else the register detail. It does nothing when
     * neither tag is set, for example right after a tab change.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.adult_jrkd_more:
                mainActivity.switchTab(2);
                break;
            case R.id.tv_tips:
                String reservationCode = (String) v.getTag(R.id.reservation_code);
                String registerIdValue = (String) v.getTag(R.id.register_id);
                if (TextUtils.isEmpty(reservationCode) && TextUtils.isEmpty(registerIdValue)) {
                    return;
                }
                if (!TextUtils.isEmpty(reservationCode)) {
                    Intent ydDetailIntent = new Intent(mainActivity, AdultYdDetailActivity.class);
                    ydDetailIntent.putExtra("reservation_code", reservationCode);
                    startActivity(ydDetailIntent);
                } else if (!TextUtils.isEmpty(registerIdValue)) {
                    Intent qmdjDetailIntent = new Intent(mainActivity, AdultQmdjDetailActivity.class);
                    qmdjDetailIntent.putExtra("registerId", registerIdValue);
                    qmdjDetailIntent.putExtra("child_code", childCode);
                    startActivity(qmdjDetailIntent);
                }
                break;
        }
    }

    private ImageView msgButtonView = null;

    /**
     * Normal badge refresh; it is skipped when the adult list is empty.
     */
    private void refreshBadges() {
        updateBadgesDelayed(false);
    }

    /**
     * Runs 500 ms later on a Handler bound to the calling thread's looper. Callers here are
     * lifecycle and message callbacks on the main thread. forceUpdate is true when the adult list
     * came back empty, so the badges still get hidden instead of being skipped.
     */
    private void updateBadgesDelayed(final boolean forceUpdate) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!forceUpdate) {
                    if (adultList == null || adultList.size() == 0) {
                        return;
                    }
                }
                // Only the adult matching childCode counts, and only when logged in. For example,
                // has_no_read 3 gives a visible badge of 3 on button 93. Logged out, the count
                // stays 0 and the flag "0", which hides both badges.
                int unReadCount = 0;
                if (adultList != null) {
                    for (AdultInfo adultInfo : adultList) {
                        if (TextUtils.equals(childCode, adultInfo.getChild_code())) {
                            String flag = "0";
                            if (AppDroid.getInstance().isLogin()) {
                                unReadCount = adultInfo.getHas_no_read();
                                flag = adultInfo.getNeedFeedBack();
                            }
                            updateFeedbackBadge(String.valueOf(94), TextUtils.equals("1", flag));
                            break;
                        }
                    }
                }
                if (msgBadge == null) {
                    msgBadge = new BadgeView(mainActivity);
                }
                gridPager.attachBadges(msgBadge, crjzBadge);
                if (unReadCount == 0) {
                    msgBadge.setVisibility(View.GONE);
                } else {
                    msgBadge.setVisibility(View.VISIBLE);
                }
                // Without a grid list or a code-93 button view, the badge visibility is set but no
                // target is attached yet.
                if (gridPager.getCityBtnsInfoList() == null) {
                    return;
                }
                msgButtonView = gridPager.findButtonView("93");
                if (msgButtonView == null) {
                    return;
                }
                msgBadge.setTargetView(msgButtonView);
                msgBadge.setBadgeGravity(53);
                msgBadge.setBackground(30, Color.parseColor("#D43319"));
                msgBadge.setBadgeCount(unReadCount);
                // Stores the count in the grid entry for 93, so syncButtonStates can carry it to
                // the next button list.
                for (CityBtnInfo info : gridPager.getCityBtnsInfoList()) {
                    if (TextUtils.equals(info.getCode(), String.valueOf(93))) {
                        info.setBadgeCount(unReadCount);
                        break;
                    }
                }
            }
        }, 500);
    }

    /**
     * Shows or hides the small dot for the given button code. The dot is hidden if that button's
     * view can't be found. When it is shown, entry 94 gets flag "1", whatever code was passed, so
     * the flag survives a list refresh.
     */
    private void updateFeedbackBadge(String code, boolean isShow) {
        if (crjzBadge == null) {
            crjzBadge = new CrjzBadgeView(activity);
        }
        if (!isShow) {
            crjzBadge.setVisibility(View.GONE);
            return;
        }
        crjzBadge.setVisibility(View.VISIBLE);
        if (gridPager.getCityBtnsInfoList() == null) {
            return;
        }
        ImageView targetView = gridPager.findButtonView(code);
        if (targetView == null) {
            crjzBadge.setVisibility(View.GONE);
            return;
        }
        crjzBadge.setVisibility(View.VISIBLE);
        crjzBadge.setTargetView(targetView);
        crjzBadge.setBadgeGravity(53);
        crjzBadge.setWidth(DensityUtil2.dip2px(activity, 10.0F));
        crjzBadge.setHeight(DensityUtil2.dip2px(activity, 10.0F));
        crjzBadge.setCircleBackground(R.drawable.adult_jz_msg_bg);
        for (CityBtnInfo info : gridPager.getCityBtnsInfoList()) {
            if (TextUtils.equals(info.getCode(), String.valueOf(94))) {
                info.setFlag("1");
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Only stores the hint; isUserVisible lets other code read it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    /**
     * Load-more starts disabled and is only turned on by onJrkdLoaded once data arrives. The first
     * page is requested only when the jrkd_url setting is non-empty. A finish duration of 0 ends
     * the footer animation at once.
     */
    private void setupRefresh() {
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        refreshFooter = rootView.findViewById(R.id.classicsFooter);
        refreshFooter.setFinishDuration(0);

        mainActivity.bindRefreshLayout(refreshLayout, null, loadMoreListener);
        refreshLayout.setEnableLoadMore(false);

        setupRecycler();
        jrkdLoader = new PageLoader<JrkdInfo>(jrkdAdapter, jrkdLoadListener);
        if (!TextUtils.isEmpty(AppConfig.getInstance().getString("jrkd_url", null))) {
            jrkdLoader.load(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * Nested scrolling is turned off so the list moves with the outer refresh layout. The list
     * gets 10dp spacing, and no pull-to-refresh listener is set on the helper.
     */
    private void setupRecycler() {
        jrkdRecycler.setNestedScrollingEnabled(false);
        jrkdAdapter = new HomeChildJrkdRecycleViewAdapter(activity, null, R.layout.fragment_home_child_jrkd_list_item);

        recyclerRefreshHelper = new RecyclerHelper(getActivity(), jrkdRecycler);
        recyclerRefreshHelper.setOnRefreshListener((OnRefreshListener) null);
        jrkdRecycler.addItemDecoration(new SpaceItemDecoration(0, DensityUtil2.dip2px(this.getActivity(), 10.0F)));
        recyclerRefreshHelper.setAdapter(jrkdAdapter, false);
    }

    /**
     * When the loader reports no more data, this only stops the footer; otherwise it asks for the
     * next page with load(false).
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            if (jrkdLoader.hasNoMoreData()) {
                HomeAdultFragment.this.refreshLayout.finishLoadMore();
            } else {
                jrkdLoader.load(false);
            }
        }
    };

    /**
     * The loader supplies the page number, and each page reply arrives as message 2338, or 2339 on
     * failure.
     */
    private OnPageCountListener jrkdLoadListener = new OnPageCountListener() {
        @Override
        public void onLoadPage(int page, int pageSize) {
            messageLogic.loadJrkd(page, "3");
        }
    };

    /**
     * Public entry for reloading. Nothing happens before setupRefresh has built the loader or once
     * it reports no more data. Otherwise the footer's no-more-data state is reset and load(true)
     * runs, the same call used for the first load.
     */
    public void loadMoreJrkd() {
        if (jrkdLoader == null) {
            return;
        }
        if (!jrkdLoader.hasNoMoreData()) {
            refreshLayout.resetNoMoreData();
            jrkdLoader.load(true);
        }
    }

    /**
     * A non-empty page shows the section and enables load-more. An empty or null page hides the
     * section only if nothing was loaded before, and it sets the footer from isLastPage. The page
     * is handed to the loader last, including a null one after a failure.
     */
    public void onJrkdLoaded(List<JrkdInfo> data) {
        if (data != null && data.size() > 0) {
            refreshLayout.setEnableLoadMore(true);
            jrkdContainer.setVisibility(View.VISIBLE);
            refreshLayout.finishLoadMore();
        } else {
            if (jrkdLoader.getData() == null || jrkdLoader.getData().size() == 0) {
                jrkdContainer.setVisibility(View.GONE);
            }
            if (jrkdLoader.isLastPage()) {
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        jrkdLoader.setData(data);
    }

    /**
     * Handles the replies from the three logic objects, keyed by what code.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            // 接种提醒
            case 2254:
                AdultModelBaseInfo tipModel = (AdultModelBaseInfo) msg.obj;
                List<AdultVaccineTipInfo> tips = tipModel.getData();
                if (tips == null || tips.size() <= 0) {
                    String tipText = selectedAdult != null && !TextUtils.isEmpty(selectedAdult.getChild_name()) ? "当前暂无" + selectedAdult.getChild_name() + "的接种提醒哦~" : "当前暂无接种提醒哦~";
                    tipsView.setText(tipText);
                    tipsView.setTag(null);
                    tipsView.setTag(R.id.reservation_code, null);
                    tipsView.setTag(R.id.register_id, null);
                } else {
                    // A tip whose child code differs from childCode is dropped. Such a reply
                    // belongs to an adult selected earlier, and the tip line keeps its current
                    // content.
                    if (TextUtils.equals(childCode, tips.get(0).getChild_code())) {
                        tipsView.setText(tips.get(0).getMessage());
                        tipsView.setTag(R.id.reservation_code, tips.get(0).getReservation_code());
                        tipsView.setTag(R.id.register_id, tips.get(0).getRegisterId());
                    }
                }
                break;
            // 隐藏成人列表
            case 2247:
                adultListFrame.setVisibility(View.GONE);
                break;
            // 成人列表
            case 2246:
                // A fresh adult list rebuilds the tabs. If the current childCode is not in the
                // list, the selection is cleared, and tips are then queried with a null code. An
                // empty list clears the selection and forces a badge update so stale badges are
                // hidden.
                LogicResult result = (LogicResult) msg.obj;
                adultList = ((AdultModelBaseInfo) result.getResult()).getData();
                if (adultList != null && adultList.size() > 0) {
                    adultListFrame.setVisibility(View.VISIBLE);
                    buildAdultTabs(adultList);
                    boolean found = false;
                    for (AdultInfo info : adultList) {
                        if (TextUtils.equals(childCode, info.getChild_code())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        childCode = null;
                        selectedAdult = null;
                    }
                    adultLogic.queryChildByCode(childCode);
                } else {
                    childCode = null;
                    selectedAdult = null;
                    adultListFrame.setVisibility(View.GONE);
                    updateBadgesDelayed(true);
                }
                break;
            // 数据检查失败提示
            case 2521:
                String errMsg = "数据检查失败，请重试！";
                if (msg.obj != null) {
                    errMsg = msg.obj.toString();
                }
                showToast((CharSequence) errMsg);
                break;
            case 2079:
                break;
            // 城市按钮
            case 2336:
                if (msg.obj != null) {
                    List<CityBtnInfo> data = (List<CityBtnInfo>) msg.obj;
                    if (data.size() == 0) {
                        // An empty button list leaves the whole handler with return instead of
                        // break, so the grid keeps its current buttons.
                        return;
                    }
                    // Before binding, the host switches to the tab index held by its home tab
                    // badge, when both exist.
                    if (((MainPageUIActivity) activity).homeTab != null && ((MainPageUIActivity) activity).homeTab.tabBadge != null) {
                        ((MainPageUIActivity) activity).switchTab(((MainPageUIActivity) activity).homeTab.tabBadge.getTabIndex());
                    }
                    bindCityButtons(data);
                }
                break;
            // 今日看点列表
            case 2338:
                List<JrkdInfo> allJrkd = (List<JrkdInfo>) msg.obj;
                onJrkdLoaded(allJrkd);
                break;
            // 今日看点加载失败
            case 2339:
                onJrkdLoaded(null);
                break;
            // 用户检查结果
            case 2520:
                AdultModelObjectBaseInfo adultModelObjectBaseInfo = (AdultModelObjectBaseInfo) msg.obj;
                CheckUserHasXGInfo xgInfo = (CheckUserHasXGInfo) adultModelObjectBaseInfo.getData();
                HomeFragment fragment = (HomeFragment) getParentFragment();
                if (fragment != null) {
                    fragment.showXgInfo(xgInfo);
                }
                break;
            // 广告列表
            case 2078:
                // The list replaces adInfoList and may be null; showBanner then hides the banner.
                adInfoList = (List<AdInfo>) msg.obj;
                showBanner();
                break;
        }
    }

    /**
     * Public entry for selecting an adult from a new intent; the user must be logged in, because
     * getUserInfo is read without a check. If no cached adult matches the intent's child_code, the
     * earlier selection stays. The tabs are rebuilt in both cases.
     */
    public void selectChildFromIntent(Intent intent) {
        String childCode1 = intent.getStringExtra("child_code");
        UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        adultList = AdultCache.getInstance().getAdults(userInfo.getUserId(), userInfo.getUserType());
        if (adultList != null && adultList.size() > 0) {
            for (int i = 0; i < adultList.size(); i++) {
                if (TextUtils.equals(childCode1, adultList.get(i).getChild_code())) {
                    childCode = adultList.get(i).getChild_code();
                    selectedAdult = adultList.get(i);
                    break;
                }
            }
            buildAdultTabs(adultList);
        }
    }
}
