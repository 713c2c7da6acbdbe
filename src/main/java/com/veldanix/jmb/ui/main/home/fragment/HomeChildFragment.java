/*
 * Drives the home tab of MainPageUIActivity: a pager of the logged-in user's children, a paged
 * grid of city function buttons, an auto-scrolling ad banner, a message marquee, a questionnaire
 * entry and a paged jrkd list. Lifecycle and click handlers send requests through proxies held by
 * the host activity. Public methods that take LogicResult, Message or list arguments apply results
 * to views and dialogs. The current child lives in AppDroid and is kept in step with childList,
 * childPosition and ChildrenDBManager. onActivityCreated runs bindViews, initLayout and
 * bindListeners in that order.
 */
package com.veldanix.jmb.ui.main.home.fragment;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.jauker.widget.BadgeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.common.ApiUrls;
import com.veldanix.jmb.common.AppConfig;
import com.veldanix.jmb.common.DensityUtil2;
import com.veldanix.jmb.common.StringUtils;
import com.veldanix.jmb.framework.log.Logger;
import com.veldanix.jmb.framework.paging.OnPageCountListener;
import com.veldanix.jmb.framework.paging.PageLoader;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.kotlin.appointment.NewMessageAndGuideActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.city.manager.CityBtnManager;
import com.veldanix.jmb.logic.city.manager.CityInfoManager;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.city.model.AreaResult;
import com.veldanix.jmb.logic.city.model.CityBtnInfo;
import com.veldanix.jmb.logic.feedback.model.QuestionnaireInfo;
import com.veldanix.jmb.logic.feedback.logic.FeedBackLogic;
import com.veldanix.jmb.logic.lnquiry.model.LnquiryInfo;
import com.veldanix.jmb.logic.message.manager.AdManager;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.veldanix.jmb.logic.message.model.JrkdInfo;
import com.veldanix.jmb.logic.message.model.MessageInfo;
import com.veldanix.jmb.logic.user.manager.ChildrenDBManager;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.logic.vaccine.model.CheckOrderInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.ui.AdultAllHistoryListActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.appointment.AppointMentActivity;
import com.veldanix.jmb.ui.appointment.AppointTimeActivity;
import com.veldanix.jmb.ui.appointment.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.growthrecord.GrowthFileActivity;
import com.veldanix.jmb.ui.growthrecord.GrowthGuideActivity;
import com.veldanix.jmb.ui.inquiry.InquiryPrepareActivity;
import com.veldanix.jmb.ui.jzkt.JzktActivity;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;
import com.veldanix.jmb.ui.jzkt.view.HomeChildViewPager;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.ui.main.ChildFilingActivity;
import com.veldanix.jmb.ui.main.ElectronicCardActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzBnAlreadyOpenedActivity;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.main.ebyy.EbyyDetailActivity;
import com.veldanix.jmb.ui.main.elm.activity.ElmAppointMentDetailActivity;
import com.veldanix.jmb.ui.main.elm.activity.FmyghVaccineListActivity;
import com.veldanix.jmb.ui.main.elm.activity.NewElmTgActivity;
import com.veldanix.jmb.ui.main.feedback.FeedBackActivity2;
import com.veldanix.jmb.ui.main.home.view.DynamicFragmentStatePagerAdapter;
import com.veldanix.jmb.ui.main.home.view.HomeChildJrkdRecycleViewAdapter;
import com.veldanix.jmb.ui.main.home.view.HomeGridAdapter;
import com.veldanix.jmb.ui.main.home.view.MyDynamicFragmentStatePagerAdapter;
import com.veldanix.jmb.ui.main.home.view.RecommendViewPagerAdapter;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.GridViewPager;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.OnGridItemClickListener;
import com.veldanix.jmb.ui.main.home.view.gridviewpager.OnGridItemSelectListener;
import com.veldanix.jmb.ui.main.home.view.tablayout.TabLayout;
import com.veldanix.jmb.ui.main.informed.DzjzzWebviewActivity;
import com.veldanix.jmb.ui.main.informed.InformedConsentActivity;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;
import com.veldanix.jmb.ui.main.inoculation.ShInoculationInfoActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.main.view.AdGalleryAdapter;
import com.veldanix.jmb.ui.main.view.CrjzBadgeView;
import com.veldanix.jmb.ui.main.view.ImageGallery;
import com.veldanix.jmb.ui.main.view.UPMarqueeView;
import com.veldanix.jmb.ui.pdfview.activity.NoServiceActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.xgjz.XgPatientActivity;
import com.veldanix.jmb.ui.xgjz.activity.AdultXgjzQrCodeAndOrderInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements AdapterView.OnItemClickListener so bindListeners can register this fragment as the ad
 * gallery's item handler; plain view clicks reach the onClick override instead. Every cast of
 * activity to MainPageUIActivity assumes that class is the host, otherwise a ClassCastException is
 * thrown.
 */
public class HomeChildFragment extends BasicFragment implements AdapterView.OnItemClickListener {

    // 日志打印标识符
    public final static String TAG = "HomeChildFragment";

    /**
     * 请求CODE基础值
     */
    public final static int REQUEST_CODE_BASE = 1000;

    /**
     * Request code 1001; onActivityResult rebuilds the layout and refreshes the current child when
     * this request returns RESULT_OK with a non-null intent.
     */
    private final static int REQUEST_REFRESH = REQUEST_CODE_BASE + 1;
    // 选择接种人
    private final static int REQUEST_XG_PATIENT = REQUEST_CODE_BASE + 2;


    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private CustomViewPager tabViewPager;
    /**
     * Holds one page per entry of childList; swiping it changes the current child through the page
     * change listener set in bindListeners.
     */
    private HomeChildViewPager childViewPager;
    /**
     * Paged grid of city function buttons, eight per page; its item list is read back by
     * updateCityBtnState, updateCityBadge, updateCrjzBadge and checkGuideState.
     */
    private GridViewPager cityBtnGrid;
    private HomeGridAdapter gridAdapter;
    private RecommendViewPagerAdapter recommendAdapter;
    private LinearLayout containerLayout;
    private TextView emptyText;
    private RelativeLayout kindlyReminderLayout;
    /**
     * Scrolls the titles of the current child's messages; stopped in onPause and when the fragment
     * is hidden.
     */
    private UPMarqueeView marqueeView;
    /**
     * Frame around the ad gallery whose height adjustBannerHeight sets to one third of the banner
     * width.
     */
    private FrameLayout adContainer;

    /**
     * Ad carousel; its selected position can run past the number of ads, so every use reduces it
     * modulo adCount.
     */
    private ImageGallery adGallery;
    private LinearLayout dotLayout;
    /**
     * One indicator per ad; a disabled dot marks the ad on screen and all others are enabled.
     */
    private ImageView[] dotViews;
    private int currentDot;
    /**
     * Last selected ad index, already reduced into the range 0 to adCount - 1; startAdGallery
     * restores the carousel to it.
     */
    private int adPosition;
    /**
     * Number of ads shown; setupAdBanner adds a default ad when the manager has none, so after it
     * runs this is at least 1 and the modulo operations do not divide by zero.
     */
    private int adCount;
    /**
     * Index into childList of the page on screen; onLnquiryResult also uses it to decide whether a
     * badge belongs to the visible child.
     */
    private int childPosition;
    /**
     * Size of childList as of the last loadChildren; onPageSelected reduces the page index modulo
     * this only when it is positive.
     */
    private int childCount;
    private AdGalleryAdapter adAdapter;
    /**
     * Reused buffers for the marquee: setupMarquee clears both before each rebuild, so titles and
     * views stay index-aligned with the message list.
     */
    private List<String> marqueeTitles = new ArrayList<>();
    private List<View> marqueeViews = new ArrayList<>();


    // 当前用户和宝宝信息
    private List<ChildrenDBInfo> childList;
    /**
     * Ads shown by the banner, in gallery order; adAdapter.getAd indexes the same positions.
     */
    private List<AdInfo> adList;
    /**
     * Shown or hidden by onQuestionnaireResult and the questionnaire dialog's dismiss handler; a
     * tap makes onClick request the questionnaire with doWhat "2".
     */
    private ImageButton questionnaireButton;

    // 页面隐藏标识
    private boolean hidden;
    /**
     * Milliseconds between automatic banner steps, used both for the first post and for each
     * re-post.
     */
    private final int AUTO_SCROLL_DELAY = 5000;
    /**
     * Created in initLayout; startAutoScroll, stopAutoScroll and autoScrollTask all use it, so
     * they depend on initLayout having run.
     */
    private Handler handler;
    private View.OnTouchListener scrollTouchListener;
    /**
     * True while an autoScrollTask post is pending, so startAutoScroll does not queue a second
     * loop that would double the scroll rate.
     */
    private boolean autoScrolling = false;
    /**
     * Self-repeating banner step: each run advances the carousel and schedules the next run, so
     * one post keeps scrolling every five seconds until stopAutoScroll removes it.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Calls the gallery's own scroll and DPAD_RIGHT key handlers with null events to move
            // one item to the right, as a swipe or key press would.
            adGallery.onScroll(null, null, 1.0f, 0.0f);
            adGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            // Re-posting here keeps the loop alive; removeCallbacks in stopAutoScroll drops the
            // pending run and ends it.
            handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY);
        }
    };

    /**
     * Set by loadChildren and cleared by refreshUserInfo while a children request is outstanding;
     * together with cityLoaded it gates the refreshChildInfo call at the end of loadCityButtons
     * and loadChildren.
     */
    boolean childrenReady;
    /**
     * Set by loadCityButtons and cleared by requestCityButtons while a city button request is
     * outstanding.
     */
    boolean cityLoaded;
    // 疫苗缓存
    public HashMap<String, List<VaccineInfo>> vaccineCache = new HashMap<>();
    /**
     * Vaccine type text per child code, taken from the result message in onVaccineListResult; a
     * value starting with "2_" together with an empty cached list makes button 1 show a tip dialog
     * instead of requesting.
     */
    public HashMap<String, String> vaccineTypeCache = new HashMap<>();

    /**
     * Icon view of grid button "4", looked up in updateCityBadge to anchor the message badge.
     */
    @SuppressLint("RtlHardcoded")
    private ImageView messageTargetView = null;
    /**
     * Created lazily by updateCityBadge and handed to the grid; refreshOnShow hides it when no
     * user is logged in.
     */
    public BadgeView messageBadgeView;
    @SuppressLint("RtlHardcoded")
    private ImageView crjzTargetView = null;

    /**
     * Dot badge on the grid icon for the code given to updateCrjzBadge; while it is null
     * updateCrjzBadge returns at once and refreshOnShow skips it.
     */
    private CrjzBadgeView crjzBadge;

    /**
     * Data of the last sign-in result; the sign-in dialog's detail button reads it when tapped.
     */
    private AppointMentInfo appointInfo;


    /**
     * Non-null only while a sign-in result dialog exists; onSignInResult ignores further results
     * until the dismiss listener clears it.
     */
    private AdultDialog signInDialog;

    private String lastCode;


    /**
     * Outer SmartRefreshLayout whose load-more gesture pages the jrkd list; onJrkdLoaded toggles
     * its load-more and no-more-data state.
     */
    private SmartRefreshLayout refreshLayout;
    private ClassicsFooter footerView;
    /**
     * Pager for the jrkd list, created in initRefresh with jrkdAdapter and jrkdPageListener; it
     * asks for pages through the listener and is given each page in onJrkdLoaded.
     */
    private PageLoader jrkdPager;


    /**
     * Section holding the jrkd list; hidden when the pager has no data at all.
     */
    private LinearLayout jrkdLayout;
    private ImageView checkMoreImage;
    private MyListView jrkdListView;
    /**
     * List that shows jrkd items through jrkdAdapter and recyclerManager.
     */
    private RecyclerViewSupportEmpty jrkdRecyclerView;
    private RecyclerHelper recyclerManager;
    private HomeChildJrkdRecycleViewAdapter jrkdAdapter;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment from saved
     * state.
     */
    public HomeChildFragment(){
    }


    /**
     * Inflates the home layout through BasicFragment.inflateLayout; bindViews reads rootView
     * afterwards, so it must be set by the time onActivityCreated runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, R.layout.fragment_home_child_layout1, this);
    }


    /**
     * Order matters: initLayout uses the views found by bindViews, and bindListeners needs the
     * gallery and child pager that initLayout has filled.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        initLayout();
        bindListeners();
    }


    /**
     * Looks up every view used later; later methods use these fields directly, so none of them may
     * run before this lookup.
     */
    private void bindViews() {
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabViewPager = (CustomViewPager) rootView.findViewById(R.id.tab_viewpager);
        childViewPager = (HomeChildViewPager) rootView.findViewById(R.id.children_viewpager);
        cityBtnGrid = (GridViewPager) rootView.findViewById(R.id.city_btn_gridViewPager);
        containerLayout = (LinearLayout) rootView.findViewById(R.id.ll_container_view);
        emptyText = (TextView) rootView.findViewById(R.id.empty_tv);
        kindlyReminderLayout = (RelativeLayout) rootView.findViewById(R.id.ll_kindly_reminder);
        marqueeView = (UPMarqueeView) rootView.findViewById(R.id.tv_upview);
        adContainer = (FrameLayout) rootView.findViewById(R.id.fl_lunbo_view);
        adGallery = (ImageGallery) rootView.findViewById(R.id.ad_pager_view);
        dotLayout = (LinearLayout) rootView.findViewById(R.id.dot_lay);
        questionnaireButton = (ImageButton) rootView.findViewById(R.id.btn_wjdc);


        jrkdLayout = (LinearLayout) rootView.findViewById(R.id.ll_jrkd_view);
        checkMoreImage = (ImageView) rootView.findViewById(R.id.img_check_more);
        jrkdListView = (MyListView) rootView.findViewById(R.id.listView_jrkd);
        jrkdRecyclerView = (RecyclerViewSupportEmpty) rootView.findViewById(R.id.recyclerView);
    }

    /**
     * Builds the whole page; it runs from onActivityCreated and again from onActivityResult, and
     * loadChildren and setupAdBanner reuse their adapters on a second run. initRefresh creates the
     * jrkd pager, the handler must exist before setupAdBanner may start auto scrolling, and city
     * buttons are laid out before loadChildren so its gate sees cityLoaded already set.
     */
    private void initLayout() {
        adjustBannerHeight();
        initRefresh();
        // Animates children of the container as they are added, removed or change visibility, for
        // example when the reminder bar appears.
        LayoutTransition mTransition = new LayoutTransition();
        containerLayout.setLayoutTransition(mTransition);
        // Bound to the thread running initLayout, the main thread here, so autoScrollTask touches
        // the gallery on the UI thread.
        handler = new Handler();
        // Passing null makes loadCityButtons use the buttons cached for the configured city code
        // until requestCityButtons delivers fresh ones.
        loadCityButtons(null);
        loadChildren();
        setupAdBanner();

        // Warms city information for the configured city code through CityInfoManager.
        preloadCityData();
    }

    /**
     * 调整广告栏高度
     */
    private void adjustBannerHeight() {
        // Banner width is screen width minus 20dp of margin, and the height is one third of it; a
        // 1080 px screen at density 3 gives 1080 - 60 = 1020 px wide and 1020 / 3 = 340 px high.
        int bannerWidth = AppDroid.getInstance().screenWidth - DensityUtil2.dip2px(getActivity(), 20.0F);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
        lp.height = bannerWidth / 3;

        adContainer.setLayoutParams(lp);
    }

    /**
     * 加载城市按钮
     */
    private void loadCityButtons(List<CityBtnInfo> cityBtnInfo) {
        // A null argument means no fresh list: the cached buttons for the configured city are used
        // instead.
        List<CityBtnInfo> cityBtnInfoNew = cityBtnInfo;
        if (cityBtnInfoNew == null) {
            cityBtnInfoNew = CityBtnManager.getInstance().getCityBtns(AppConfig.getInstance().getCityCode());
        }
        // Runs before the grid receives the new list so the badge count of button "4" on the old
        // list can be copied onto the new one.
        updateCityBtnState(cityBtnInfoNew);
        // Still null when the cache is empty; an empty list clears the grid instead of failing on
        // iteration.
        if (cityBtnInfoNew == null) {
            cityBtnInfoNew = new ArrayList<>();
        }

        setupCityGrid(cityBtnInfoNew);

        // Whichever of loadCityButtons and loadChildren finishes second makes the refreshChildInfo
        // call.
        cityLoaded = true;
        if (childrenReady && cityLoaded) {
            refreshChildInfo();
        }
    }

    /**
     * Carries the badge count of button "4" across a grid reload. With no old list in the grid
     * there is nothing to carry. With no new list the old entry's count is reset to 0. Otherwise
     * the first new entry with id "4" takes the count of the old entry with the same id when a
     * user is logged in, or 0 when not; an old count of 3 stays 3 for a logged-in user.
     */
    public void updateCityBtnState(List<CityBtnInfo> cityBtnInfoNew) {
        List<CityBtnInfo> cityBtnInfos = cityBtnGrid.getCityBtnsInfoList();
        if (cityBtnInfos == null) {
            return;
        }
        if (cityBtnInfoNew == null) {
            for (CityBtnInfo cityBtnInfo : cityBtnInfos) {
                if (TextUtils.equals(cityBtnInfo.getId(), String.valueOf(4))) {
                    cityBtnInfo.setBadgeCount(0);
                    break;
                }
            }
            return;
        }

        // Both loops stop at the first match, so only one entry with id "4" is considered on each
        // side.
        for (CityBtnInfo cityBtnInfoNewItem : cityBtnInfoNew) {
            if (TextUtils.equals(cityBtnInfoNewItem.getId(), String.valueOf(4))) {
                for (CityBtnInfo cityBtnInfo : cityBtnInfos) {
                    if (TextUtils.equals(cityBtnInfoNewItem.getId(), cityBtnInfo.getId())) {
                        if (AppDroid.getInstance().isLogin()) {
                            cityBtnInfoNewItem.setBadgeCount(cityBtnInfo.getBadgeCount());
                        } else {
                            cityBtnInfoNewItem.setBadgeCount(0);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Drops the first button with id "10" from the list, then configures the grid with a page size
     * of 8, routes item clicks to onCityButtonClick with the button's id, url and name, gives it
     * the list and shows the first page.
     */
    private void setupCityGrid(List<CityBtnInfo> cityBtnInfo) {


        for (CityBtnInfo item : cityBtnInfo) {
            if (TextUtils.equals(item.getId(), "10")) {
                // The break right after remove matters: advancing a java.util list's for-each
                // iterator after a structural change throws ConcurrentModificationException.
                cityBtnInfo.remove(item);
                break;
            }

        }

        cityBtnGrid.setGridViewItemViewHeight(2);
        cityBtnGrid.setPageSize(8).setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void onItemClick(int x, int y, CityBtnInfo info) {
                // Button ids must be numeric strings, since Integer.parseInt throws
                // NumberFormatException otherwise; onCityButtonClick also serves ad taps and
                // external intents.
                int cityBtnIDInt = Integer.parseInt(info.getId());
                onCityButtonClick(cityBtnIDInt, info.getUrl(), info.getName());
            }
        }).setOnGridItemSelectListener(new OnGridItemSelectListener() {
            @Override
            public void onItemSelect(int x, int y, CityBtnInfo info) {

            }
        }).setData(cityBtnInfo);

        // Resets to the first page after new data, since the old page index may not exist in a
        // shorter list.
        cityBtnGrid.setCurrentItem(0);
    }

    /**
     * Wires the gallery, the child pager and the clickable views; it runs after initLayout, so
     * adCount and childList are already set.
     */
    private void bindListeners() {
        adGallery.setOnItemClickListener(this);
        adGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reduces the raw gallery position to an ad index; with three ads, raw position 7
                // becomes 7 % 3 = 1, and dot 1 is marked.
                adPosition = position % adCount;
                updateDots(position % adCount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        childViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards the modulo against an empty child list.
                if (childCount > 0) {
                    childPosition = position % childCount;
                }
                // Only acts with at least one child; the database and AppDroid update below is
                // skipped when AppDroid has no current child or it already has this page's code,
                // but the reminder, message and guide steps still run.
                if (childList.size() > 0) {
                    // 选中的孩子与AppDroid中的当前孩子不同时，切换当前孩子
                    if ((childList.get(childPosition) != null) && (!TextUtils.isEmpty(childList.get(childPosition).getChild_code())) &&
                            (AppDroid.getInstance().getCurrentChild() != null) && !childList.get(childPosition).getChild_code().equals((AppDroid.getInstance().getCurrentChild().getChild_code()))) {

                            // 把选中状态的修改更新到数据库
                            ChildrenDBManager.getInstance().updateSelectedChild(childList.get(childPosition), AppDroid.getInstance().getCurrentChild());
                            // 同时更新到AppDroid全局变量
                            AppDroid.getInstance().setCurrentChild(childList.get(childPosition));
                    }
                    // Hidden until the new child's messages come in, so the previous child's
                    // reminders are not left on screen.
                    kindlyReminderLayout.setVisibility(View.GONE);
                    refreshChildInfo();
                    // Passes the grid's current list; checkGuideState iterates it while its state
                    // is still unset.
                    checkGuideState(cityBtnGrid.getCityBtnsInfoList());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // These clicks reach onClick, which passes every view to BasicFragment first and handles
        // btn_wjdc and img_check_more itself.
        questionnaireButton.setOnClickListener(this);
        marqueeView.setOnClickListener(this);
        kindlyReminderLayout.setOnClickListener(this);
        checkMoreImage.setOnClickListener(this);

    }


    /**
     * 加载孩子信息
     */
    public void loadChildren() {
        // Reloads children for the logged-in user and resets the pager. The position starts at 0
        // and moves to the last-selected child when one is marked.
        childPosition = 0;

        // 查询该用户名下的宝宝信息
        UserInfo curUser = AppDroid.getInstance().getUser();
        // With no user the list is empty and the current child is cleared below.
        if (curUser == null) {
            childList = new ArrayList<>();
        } else {
            // "1001" is passed to the manager as is.
            childList = ChildrenDBManager.getInstance().getChildren(curUser, "1001");
        }


        // 记录上次选中的孩子
        childCount = childList.size();
        // Picks the first child whose is_last_selected equals "0"; with no match childPosition
        // stays 0, so the first child becomes current.
        for (int i = 0; i < childList.size(); i++) {
            if ("0".equals(childList.get(i).getIs_last_selected())) {
                childPosition = i;
                AppDroid.getInstance().setCurrentChild(childList.get(childPosition));
                break;
            }
        }
        // Runs even when the loop found no match, so after this step the current child in AppDroid
        // is the child at childPosition, or null for an empty list.
        if (childList.size() > 0) {
            AppDroid.getInstance().setCurrentChild(childList.get(childPosition));
        } else {
            AppDroid.getInstance().setCurrentChild((ChildrenDBInfo) null);
        }


        // The adapter is created once; later calls hand it the new list instead of rebuilding,
        // keeping the ViewPager's adapter instance.
        if (childPagerAdapter == null) {
            childPagerAdapter = new MyDynamicFragmentStatePagerAdapter(getActivity(), getChildFragmentManager(), childList);
            childViewPager.setAdapter(childPagerAdapter);
            childPagerAdapter.setOnAdapterUpdateListener(new DynamicFragmentStatePagerAdapter.OnAdapterUpdateListener() {
                @Override
                public void onUpdate() {

                }
            });
            // Keeping as many offscreen pages as there are children keeps every child's page
            // alive; ViewPager raises values below 1 to 1.
            childViewPager.setOffscreenPageLimit(childList.size());
        } else {
            childPagerAdapter.setChildren(childList);
            childViewPager.setOffscreenPageLimit(childList.size());
        }

        if ((childList != null) && (childList.size() > 0)) {
            // Pushes the selected child's record into its page so it shows the latest data.
            childPagerAdapter.updateChild(childPosition, childList.get(childPosition));

        }

        // 修改宝宝切换栏样式
        if (childPagerAdapter.getCount() <= 1) {
            childViewPager.setPadding(0, 0, 0, 0);
        } else {
            // With two or more pages the pager gets 10dp of horizontal padding on each side; a
            // single page fills the width.
            childViewPager.setPadding(DensityUtil2.dip2px(activity, 10.0F), 0, DensityUtil2.dip2px(activity, 10.0F), 0);
        }

        // 刷新完成后进行跳转
        childViewPager.setCurrentItem(childPosition, true);

        // 加载完宝宝后检查城市信息是否已加载
        childrenReady = true;
        // Sets this side of the gate; cityLoaded is the other half, set by loadCityButtons.
        if (childrenReady && cityLoaded) {
            refreshChildInfo();
        }

    }

    /**
     * 刷新当前child信息
     */
    public void refreshChildInfo() {

        // Requests messages for the current child: the code is null when nobody is logged in or no
        // child is selected, and in that case the reminder bar is hidden first.
        if (!AppDroid.getInstance().isLogin() || (AppDroid.getInstance().getCurrentChild() == null)) {
            kindlyReminderLayout.setVisibility(View.GONE);
        }

        String childCode = null;
        if (AppDroid.getInstance().isLogin() && (AppDroid.getInstance().getCurrentChild() != null)) {
            childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
        }
        ((MainPageUIActivity) activity).messageProxy.requestChildMessages(childCode);

    }


    /**
     * 设置循环图片
     */
    public void setupAdBanner() {
        // 广告数据
        adList = AdManager.getInstance().getAds();
        // An empty ad list gets one placeholder ad loaded from the app assets, so adCount is at
        // least 1.
        if (adList.size() == 0) {
            AdInfo info = new AdInfo();
            info.setLocalPath("assets://ad_default.jpg");
            adList.add(info);
        }
        adCount = adList.size();
        // Dots are wrap-content with a 10 px left margin between them.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 0, 0);
        // Cleared first because setupAdBanner can run again, and stale dots would no longer match
        // adCount.
        dotLayout.removeAllViews();
        dotViews = new ImageView[adCount];
        for (int i = 0; i < adCount; i++) {
            ImageView imageView = new ImageView(activity);
            // Tapping a dot only moves the highlight; the gallery itself is not scrolled.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    updateDots(pos);
                }
            });
            // The tag stores the dot's index, which the click handler reads back.
            imageView.setTag(i);
            imageView.setLayoutParams(lp);
            imageView.setEnabled(true);
            imageView.setBackgroundResource(R.drawable.dot_bg);
            dotLayout.addView(imageView, i);
            dotViews[i] = imageView;
        }

        // The carousel starts on the first ad, so dot 0 starts highlighted.
        currentDot = 0;
        if (dotViews.length > 0) {
            dotViews[currentDot].setEnabled(false);
        }

        // The first run creates and attaches the adapter; later runs swap its data and notify, so
        // the gallery keeps the same adapter.
        if (adAdapter == null) {
            adAdapter = new AdGalleryAdapter(activity, adList);
            adGallery.setAdapter(adAdapter);
        } else {
            adAdapter.setAds(adList);
            adAdapter.notifyDataSetChanged();
        }

        // Tells the gallery how many real ads there are, matching adCount.
        adGallery.setGalleryCount(adList.size());

        // A single ad stays still: no touch listener and no auto scroll are installed.
        if (adList.size() > 1) {
            startAdGallery();
            startAutoScroll();
        }
    }

    /**
     * Highlights one dot by disabling it and enables the rest; for adCount 3 and selected 1 the
     * states are enabled, disabled, enabled. selected must be below dotViews.length, which both
     * callers keep by passing a dot tag or a value reduced modulo adCount.
     */
    private void updateDots(int selected) {
        for (int i = 0; i < adCount; i++) {
            if (i == selected) {
                dotViews[i].setEnabled(false);
            } else {
                dotViews[i].setEnabled(true);
            }
        }
    }

    public void startAdGallery() {
        // Restores the last selected ad, then installs a touch listener that pauses auto scroll
        // while a finger is down and resumes it on release, cancel or outside touch.
        adGallery.setSelection(adPosition);

        scrollTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        startAutoScroll();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the gallery, so swiping and item clicks
                // still work.
                return false;
            }
        };
        adGallery.setOnTouchListener(scrollTouchListener);
    }

    public void startAutoScroll() {
        // Only posts when no loop is pending; two calls in a row still leave a single five-second
        // post.
        if (!autoScrolling) {
            handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY);
        }
        autoScrolling = true;
    }

    public void stopAutoScroll() {
        // Removes the pending step and clears the flag so the next startAutoScroll posts again.
        handler.removeCallbacks(autoScrollTask);
        autoScrolling = false;
    }

    /**
     * 请求问卷调查信息
     */
    public void refreshData(boolean query, String doWhat) {
        // Unforced variant: the request is skipped unless the home tab is selected or doWhat is
        // "2".
        requestData(query, doWhat, false);
    }

    /**
     * 请求问卷调查信息
     *
     * @param query  是否显示加载提示
     * @param doWhat 请求类型
     * @param force  是否忽略当前页面状态强制请求
     */
    public void requestData(boolean query, String doWhat, boolean force) {
        // Nothing is requested while data requests are disabled in config or no user is logged in.
        if (AppConfig.getInstance().isDataRequestDisabled() || !AppDroid.getInstance().isLogin()) {
            return;
        }

        // The fragment may be detached, in which case there is no activity to send through.
        if (activity == null) {
            return;
        }

        // Unforced requests go out only while the home tab is selected, except doWhat "2", which
        // onClick sends when the questionnaire button is tapped.
        if (!force &&
                !((MainPageUIActivity) activity).isHomeTabSelected() &&
                !TextUtils.equals("2", doWhat)
        ) {
            return;
        }

        if (AppDroid.getInstance().isLogin()) {
            // query only controls the loading indicator; the request is sent either way.
            if (query) {
                showLoading("正在获取数据");
            }

            ((MainPageUIActivity) activity).feedbackProxy.requestQuestionnaire(doWhat);
        } else {
            hideQuestionnaireButton();
        }
    }

    /**
     * The null check covers calls that arrive before bindViews has run.
     */
    public void hideQuestionnaireButton() {
        if (questionnaireButton == null) {
            return;
        }
        questionnaireButton.setVisibility(View.GONE);
    }

    /**
     * Each return to the fragment reloads user and children, asks for city buttons, resets the
     * questionnaire role, requests the questionnaire, re-checks that the current child still
     * belongs to the user and asks for the unread message count.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 刷新用户信息
        refreshUserInfo();

        // 获取城市信息列表
        requestCityButtons();

        // Starts the next questionnaire dialog with no role selected.
        selectedRole = "";

        // Unforced, so it is dropped unless the home tab is selected.
        refreshData(false, "1");

        // Read from the local database at once rather than from the children request sent above; a
        // null user is passed as is.
        List<ChildrenDBInfo> checkInList = ChildrenDBManager.getInstance().getChildren(AppDroid.getInstance().getUser(), "1001");
        // 判断是否有孩子
        if ((checkInList == null) || (checkInList.size() == 0)) {
            // With no children, the current child is cleared only when the reminder bar was
            // showing; otherwise it is left as it was.
            if (kindlyReminderLayout.getVisibility() == View.VISIBLE) {
                kindlyReminderLayout.setVisibility(View.GONE);

                // 如果没有孩子
                AppDroid.getInstance().setCurrentChild((ChildrenDBInfo) null);
            }
        } else {
            // 当前孩子已不在该用户名下时清空
            if (AppDroid.getInstance().getCurrentChild() != null) {
                // Clears the current child when its code is no longer found under the logged-in
                // user.
                if (ChildrenDBManager.getInstance().findChild(AppDroid.getInstance().getUser(), AppDroid.getInstance().getCurrentChild().getChild_code()) == null) {
                    AppDroid.getInstance().setCurrentChild((ChildrenDBInfo) null);
                }
            }
        }

        ((MainPageUIActivity) activity).messageProxy.requestUnreadCount();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops the marquee and the banner; auto scroll starts again on the next touch release or when
     * setupAdBanner runs with more than one ad.
     */
    @Override
    public void onPause() {
        super.onPause();
        marqueeView.stopFlipping();
        stopAutoScroll();
    }

    /**
     * Handles the questionnaire button and the jrkd "more" image after BasicFragment's own
     * handling; other ids fall through untouched.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);


        switch (v.getId()) {
            case R.id.btn_wjdc:
                // query true shows a loading indicator; "2" bypasses the home-tab check in
                // requestData and lets an empty reply show a toast in onQuestionnaireResult.
                refreshData(true, "2");
                break;

            // Switches the host activity to tab index 2.
            case R.id.img_check_more:
                ((MainPageUIActivity) activity).switchTab(2);
                break;
        }
    }


    /**
     * Does nothing while the fragment is hidden. Type "1" opens the detail of an existing
     * reservation; otherwise the current child's isbespeak decides: "1" opens booking, "0" shows
     * the not-opened toast, anything else the data-error toast. A current child is needed when
     * type is not "1".
     */
    public void openAppointment(ChildrenInfo data) {
        if (hidden) {
            return;
        }
        String applyType = data.getType();
        String reservationCode = data.getReservation_code();
        String msg = data.getMsg();

        if (applyType != null) {
            if (applyType.equals("1")) {
                // 跳转预约详细信息
                Intent appointMentIntent = new Intent(getActivity(), ElmAppointMentDetailActivity.class);
                // Passed as true whenever the child data carries a message, in both branches.
                appointMentIntent.putExtra("isNeedAccessChildHealth", !TextUtils.isEmpty(msg));
                appointMentIntent.putExtra("reservation_code", reservationCode);
                appointMentIntent.putExtra("isShowRecod", true);
                startActivity(appointMentIntent);
                return;


            }
        }

        // 根据接种点是否开通预约进行跳转
        if ("1".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {
            Intent appointMentIntent = new Intent(activity, AppointMentActivity.class);
            appointMentIntent.putExtra("isNeedAccessChildHealth", !TextUtils.isEmpty(msg));
            startActivity(appointMentIntent);

        } else if ("0".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {
            showToast("所属接种点未开通服务");
        } else {
            showToast("数据有误，请返回重试！");
        }
    }

    /**
     * isExist chooses between the two inoculation screens; both need a current child, and the
     * second adds is_check only when it is non-empty.
     */
    public void openInoculationInfo(boolean isExist) {
        if (isExist) {
            Intent inoculationInfoIntent = new Intent(activity, ShInoculationInfoActivity.class);
            inoculationInfoIntent.putExtra("child_code", AppDroid.getInstance().getCurrentChild().getChild_code());
            inoculationInfoIntent.putExtra("isExist", isExist);
            startActivity(inoculationInfoIntent);
        } else {
            Intent inoculationInfoIntent = new Intent(activity, NewInoculationInfoActivity.class);
            inoculationInfoIntent.putExtra("child_code", AppDroid.getInstance().getCurrentChild().getChild_code());
            if (!TextUtils.isEmpty(AppDroid.getInstance().getCurrentChild().getIscheck())) {
                inoculationInfoIntent.putExtra("is_check", AppDroid.getInstance().getCurrentChild().getIscheck());
            }
            startActivity(inoculationInfoIntent);
        }
    }

    /**
     * Records visibility for openAppointment and the animation callback; becoming visible reloads
     * the page through refreshOnShow, and hiding stops the marquee.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            refreshOnShow();
        } else {
            marqueeView.stopFlipping();
        }

    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Logged out: children load from an empty state and the reminder is hidden. Logged in:
        // childrenReady is cleared and children are requested by user name, so the gate in
        // loadCityButtons does not fire until loadChildren runs again.
        UserInfo loginUser = AppDroid.getInstance().getUser();
        if (loginUser == null) {
            loadChildren();

            kindlyReminderLayout.setVisibility(View.GONE);
        } else {
            childrenReady = false;
            ((MainPageUIActivity) activity).userProxy.requestChildren(loginUser.getUserName());
        }
    }

    private void requestCityButtons() {
        // Clears cityLoaded so loadChildren does not fire the message request until buttons are
        // laid out again; "0" is passed to the proxy as is.
        cityLoaded = false;
        ((MainPageUIActivity) activity).cityProxy.requestCityButtons(AppConfig.getInstance().getCityCode(), "0");
    }

    private void preloadCityData() {
        CityInfoManager.getInstance().loadCity(AppConfig.getInstance().getCityCode());
    }


    /**
     * Only the first appointment is used: its child code finds the matching child page, which
     * starts a sign-in scan with the reservation code. With no appointments the server message is
     * shown, or a default toast when it is empty.
     */
    public void onAppointInfoLoaded(LogicResult result) {
        // The cast is unchecked; the data must be a list of AppointMentInfo or later access throws
        // ClassCastException.
        @SuppressWarnings("unchecked")
        List<AppointMentInfo> appointInfos = (List<AppointMentInfo>) result.getData();
        if ((appointInfos != null) && (appointInfos.size() > 0)) {
            {
                AppointMentInfo info = appointInfos.get(0);

                String childCode = info.getChildCode();
                // Null when no page exists for that child code, in which case nothing happens.
                ChildViewPagerFragment fragment = childPagerAdapter.findFragmentByChildCode(childCode);
                if (fragment != null) {
                    fragment.startSignScan(info.getReservationCode());
                }
            }
        } else {
            showToast(StringUtils.isEmpty(result.getMessage()) ? "该儿童没有预约记录！" : result.getMessage());
        }
    }

    public void showMessageError(android.os.Message msg) {
        showToast((msg.obj != null) ? msg.obj.toString() : "数据异常！");
    }

    /**
     * Handles a sign-in outcome. A null result or one with no message counts as failure. A result
     * with a person list first sends the user to choose a person, and the choice returns through
     * REQUEST_XG_PATIENT to sign in again. Otherwise the child's page is marked signed, messages
     * are refreshed and a dialog shows the message with a details button.
     */
    public void onSignInResult(LogicResult result) {
        if ((result == null) || StringUtils.isEmpty(result.getMessage())) {
            showToast("签到失败");
        } else {
            // A dialog is already up, so this result is dropped rather than stacking a second one.
            if (signInDialog != null) {
                return;
            }

            // The extra carries the child code used to find the page.
            String childCode = result.getExtra();
            appointInfo = (AppointMentInfo) result.getData();
            if (appointInfo != null && appointInfo.getPersonList() != null && appointInfo.getPersonList().size() > 0) {
                // 启动选择接种人页面
                Intent i = new Intent();
                i.setClass(activity, XgPatientActivity.class);
                // The person list is cast to ArrayList for the Serializable extra; another List
                // type here would throw ClassCastException.
                i.putExtra("personList", (ArrayList) appointInfo.getPersonList());
                // Forwards the QR value saved in AppConfig, or an empty string when none is
                // stored.
                i.putExtra("qr_code_value", AppConfig.getInstance().getString("qr_code_value", ""));
                startActivityForResult(i, REQUEST_XG_PATIENT);
                return;
            }

            ChildViewPagerFragment fragment = childPagerAdapter.findFragmentByChildCode(childCode);
            if (fragment != null) {
                fragment.setSignState(true);
            }

            refreshChildInfo();

            // 展示签到结果
            signInDialog = new AdultDialog(getActivity(), R.style.adult_dialog);
            // Reuses the exit dialog layout: the title shows the result message, the left button
            // closes and the right button opens details.
            signInDialog.setContentLayout(R.layout.dialog_exit_layout);
            TextView mMsgTV = (TextView) signInDialog.findViewById(R.id.tv_error_title);
            TextView mCancelTV = (TextView) signInDialog.findViewById(R.id.tv_cancel);
            TextView mReloginTV = (TextView) signInDialog.findViewById(R.id.tv_relogin);
            mMsgTV.setText(result.getMessage());
            mCancelTV.setText("关闭");
            mReloginTV.setText("查看详情");
            mCancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signInDialog.dismiss();
                }
            });

            mReloginTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen follows orderType "0" to "3"; "3" also gets pageFrom 0 and
                    // the code under a second key, and every type receives reservation_code. The
                    // dialog closes whether or not appointInfo is set.
                    if (appointInfo != null) {
                        Intent i = new Intent();
                        if ("0".equals(appointInfo.getOrderType())) {
                            i.setClass(activity, MineAppointMentDetailActivity.class);
                        } else if ("1".equals(appointInfo.getOrderType())) {
                            i.setClass(activity, EbyyDetailActivity.class);
                        } else if ("2".equals(appointInfo.getOrderType())) {
                            i.setClass(activity, ElmAppointMentDetailActivity.class);
                        } else if ("3".equals(appointInfo.getOrderType())) {
                            i.setClass(activity, AdultXgjzQrCodeAndOrderInfoActivity.class);
                            i.putExtra("pageFrom", 0);
                            i.putExtra("reservationCode", appointInfo.getReservationCode());
                        }
                        i.putExtra("reservation_code", appointInfo.getReservationCode());
                        startActivity(i);
                    }
                    signInDialog.dismiss();
                }
            });

            signInDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field lets the next sign-in result open a new dialog.
                    signInDialog = null;

                }
            });
            signInDialog.show();

        }


    }


    /**
     * An empty list hides the reminder bar. Otherwise the list is shown only when its first
     * message belongs to the current child; a reply for another child, for example one arriving
     * after the user swiped to a different page, is ignored and leaves the bar as it was.
     */
    public void updateMessageMarquee(List<MessageInfo> messageList) {
        // 读取消息类型进行播放
        if ((messageList == null) || (messageList.size() == 0)) {
            kindlyReminderLayout.setVisibility(View.GONE);
        } else {
            if ((AppDroid.getInstance().getCurrentChild() == null) || !TextUtils.equals(AppDroid.getInstance().getCurrentChild().getChild_code(), messageList.get(0).getChild_code())) {
                return;
            }
            kindlyReminderLayout.setVisibility(View.VISIBLE);
            setupMarquee(messageList);
        }
    }

    /**
     * Stores the vaccine list and type per child code for later button taps, then shows them on
     * that child's page, but only when the page's childInfo still carries the same code.
     */
    public void onVaccineListResult(android.os.Message msg) {
        LogicResult result = (LogicResult) msg.obj;
        String childCode = result.getExtra();
        // Unchecked cast; the result data must be a list of VaccineInfo.
        List<VaccineInfo> vaccineInfos = (List<VaccineInfo>) result.getData();
        String vaccineType = result.getMessage();
        // 缓存该孩子的疫苗信息
        vaccineCache.put(childCode, vaccineInfos);
        // The type arrives in the result's message field; case 1 of onCityButtonClick checks it
        // for the "2_" prefix.
        vaccineTypeCache.put(childCode, vaccineType);
        ChildViewPagerFragment fragment = childPagerAdapter.findFragmentByChildCode(childCode);

        if (fragment != null) {
            if ((fragment.childInfo != null) && TextUtils.equals(childCode, fragment.childInfo.getChild_code())) {
                fragment.showVaccines(vaccineInfos, vaccineType);
            }
        }
    }


    /**
     * Marks the message read under type "1011" before acting, so it is marked even when only a
     * toast follows. Type "1" opens NewElmTgActivity unless an error message is set; every other
     * type opens the message content in KnowledgeActivity.
     */
    private void openMessage(MessageInfo msgInfo) {

        ((MainPageUIActivity) activity).messageProxy.markMessageRead(msgInfo.getChild_code(), msgInfo.getMessage_code(), "1011");

        if (TextUtils.equals("1", msgInfo.getMessage_type())) {
            if (!TextUtils.isEmpty(msgInfo.getElm_error_msg())) {
                showToast(msgInfo.getElm_error_msg());
                return;
            }

            Intent intent = new Intent(activity, NewElmTgActivity.class);
            intent.putExtra("vaccine_code", msgInfo.getVaccine_code());
            intent.putExtra("child_code", msgInfo.getChild_code());
            startActivity(intent);
        } else {
            Intent intent = new Intent(activity, KnowledgeActivity.class);
            intent.putExtra("vaccine_code", msgInfo.getVaccine_code());
            intent.putExtra("child_code", msgInfo.getChild_code());
            intent.putExtra("title", "接种通知");
            intent.putExtra("load_data", msgInfo.getMessage_content());
            startActivity(intent);
        }
    }

    /**
     * Rebuilds the marquee from message titles. The click listener maps the view position back
     * into messageInfo, which lines up because one view is built per message in the same order.
     */
    private void setupMarquee(List<MessageInfo> messageInfo) {
        if ((messageInfo == null) || (messageInfo.size() == 0)) {
            return;
        }

        // Both lists are member fields reused across calls, so they are cleared first to avoid
        // repeating earlier titles.
        marqueeTitles.clear();
        marqueeViews.clear();
        for (MessageInfo info : messageInfo) {
            marqueeTitles.add(info.getMessage_title());
        }
        buildMarqueeViews(marqueeTitles);
        marqueeView.setViews(marqueeViews);
        marqueeView.setOnItemClickListener(new com.veldanix.jmb.ui.main.view.UPMarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                openMessage(messageInfo.get(position));
            }
        });
    }

    private void buildMarqueeViews(List<String> data) {
        if ((data == null) || (data.size() == 0)) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            // Inflated with a null parent, so root layout attributes from the XML are not applied
            // at inflate time.
            LinearLayout moreView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_view, null);
            ((TextView) moreView.findViewById(R.id.tv1)).setText(data.get(i).toString());
            marqueeViews.add(moreView);
        }
    }

    /**
     * Handles replies to the two request codes; any other code only reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_REFRESH:
                if ((resultCode == Activity.RESULT_OK) && (intent != null)) {
                    // 加载孩子信息
                    initLayout();
                    // The reminder stays hidden until refreshChildInfo brings new messages.
                    kindlyReminderLayout.setVisibility(View.GONE);
                    refreshChildInfo();
                }
                break;
            case REQUEST_XG_PATIENT:
                if ((resultCode == Activity.RESULT_OK) && (intent != null)) {
                    // The chosen person's QR value and child code come back in the reply.
                    String qrCodeValue = intent.getStringExtra("qr_code_value");
                    String childCode = intent.getStringExtra("childCode");

                    // Shows a loading dialog and signs in again for the chosen child; the first
                    // argument is passed as null.
                    showLoadingDialog("正在签到，请稍等！", true);
                    ((MainPageUIActivity) activity).vaccineProxy.signIn(null, qrCodeValue, childCode);
                }
                break;

        }

    }

    /**
     * Handles taps on the ad banner only. Each tap logs the ad id with the user and current child,
     * then either routes fun_type through onCityButtonClick or opens the ad URL in AdvertActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() instanceof AdGalleryAdapter) {
            // Guards the modulo below against an empty ad set.
            if (adCount == 0) {
                return;
            }
            // Maps the raw gallery position to an ad, as in the selection listener.
            AdInfo ad = adAdapter.getAd(position % adCount);
            // Both values may be null when logged out or when no child is selected; they are sent
            // as is.
            String userName = AppDroid.getInstance().isLogin() ? AppDroid.getInstance().getUser().getUserName() : null;
            String child_code = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
            // 提交日志记录
            CityLogic requestCenter = new CityLogic();
            requestCenter.submitAdClick(ad.getId(), userName, child_code);
            String fun_type = ad.getFun_type();
            // fun_type must be numeric, since Integer.parseInt throws NumberFormatException
            // otherwise; the ad URL goes along as intentUrl, so a non-empty URL takes the web
            // branch there.
            if (!TextUtils.isEmpty(fun_type)) {
                // fun_type不为空可以根据type进行后续操作
                onCityButtonClick(Integer.parseInt(fun_type), ad.getIntentUrl(), null);
            } else {
                // 如果url不为空
                if (!TextUtils.isEmpty(ad.getIntentUrl())) {
                    // This exact URL marks an ad with no target, so the tap does nothing more.
                    if (ad.getIntentUrl().equals("http://default")) {
                        return;
                    }

                    // 否则打开广告页面
                    Intent intent = new Intent(activity, AdvertActivity.class);
                    intent.putExtra("title", "详情");
                    intent.putExtra("intent_url", ad.getIntentUrl());
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * Entry point for grid buttons, ads and external intents. Ids 1, 2, 4 to 10, 13, 15, 17, 19
     * and 99 need a logged-in user, and a logged-out tap on them opens the login screen; any other
     * id, such as 3, goes ahead without login. An empty intentUrl selects a built-in action per
     * id; a non-empty one opens a web page, with id 13 handled on its own. Most paths submit a
     * function-click log through CityLogic.
     */
    public void onCityButtonClick(int cityBtnID, String intentUrl, String title) {
        // 以下功能需要登录后使用
        if ((((cityBtnID != 1) && (cityBtnID != 2) && (cityBtnID != 4) && (cityBtnID != 5) && (cityBtnID != 6) && (cityBtnID != 7) && (cityBtnID != 8) && (cityBtnID != 9) && (cityBtnID != 10) && (cityBtnID != 13) && (cityBtnID != 15) && (cityBtnID != 17) && (cityBtnID != 19) && (cityBtnID != 99)))

                || AppDroid.getInstance().isLogin()) {
            // Built-in actions; most log the click with user name, user city code and current
            // child code, then check that a child is selected where the action needs one.
            if (TextUtils.isEmpty(intentUrl)) {
                switch (cityBtnID) {
                    // Opens the more-services page built from MORE_SERVICE_URL with the configured
                    // city code and os=android; dzjzz_weburl carries intentUrl, which is null or
                    // empty on this branch.
                    case 0:

                        String child_code = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter1 = new CityLogic();
                        requestCenter1.submitFunctionClick(getUserName(), getUserCityCode(), child_code, 0);
                        Intent moreIntent = new Intent(activity, KnowledgeActivity.class);
                        moreIntent.putExtra("intent_url", ApiUrls.MORE_SERVICE_URL + "?city_code=" + AppConfig.getInstance().getCityCode() + "&os=android");
                        moreIntent.putExtra("title", "更多服务");
                        moreIntent.putExtra("dzjzz_weburl", intentUrl);
                        startActivity(moreIntent);
                        break;
                    // Checks the cached vaccine data for the child before asking the server; logs
                    // first, then needs a current child.
                    case 1:
                        // 疫苗
                        String childCode = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter2 = new CityLogic();
                        requestCenter2.submitFunctionClick(getUserName(), getUserCityCode(), childCode, 1);
                        if (AppDroid.getInstance().getCurrentChild() == null) {
                            showToast(getResources().getString(R.string.no_child_tip));
                            return;
                        }
                        List<VaccineInfo> vaccineList = vaccineCache.get(childCode);
                        String type = vaccineTypeCache.get(childCode);
                        // With no cached vaccines and a type of the form "2_" plus text, the tip
                        // dialog shows the text after the prefix; for "2_abc" the content is "abc"
                        // and the dialog's button leads to FmyghVaccineListActivity.
                        if (((vaccineList == null) || (vaccineList.size() == 0)) &&
                                !TextUtils.isEmpty(type) &&
                                type.startsWith("2_")
                        ) {
                            showFmyghTip("2", type.substring(2), childCode);
                            return;
                        }

                        // Otherwise shows loading and requests the list for the child with "0".
                        showLoading("正在获取数据");
                        ((MainPageUIActivity) activity).vaccineProxy.requestVaccineList(AppDroid.getInstance().getUser().getUserName(), childCode, "0");

                        break;
                    // Logs, then needs a current child whose isbespeak is not "0" before asking
                    // the server to check the order state.
                    case 2:
                        String child_code2 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter2_ = new CityLogic();
                        requestCenter2_.submitFunctionClick(getUserName(), getUserCityCode(), child_code2, 2);
                        if (AppDroid.getInstance().getCurrentChild() == null) {
                            showToast(getResources().getString(R.string.no_child_tip));
                            return;
                        }

                        if ("0".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {
                            showToast("所属接种点未开通服务");
                            return;
                        }

                        showLoading("正在获取数据");
                        ((MainPageUIActivity) activity).orderProxy.checkOrder();
                        break;
                    // Works without login: the user name is read null-safely, and unlike the other
                    // cases the log uses the configured city code rather than the user's.
                    case 3:
                        // 疫苗知识
                        String child_code3 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        String cityCode = AppConfig.getInstance().getCityCode();
                        String hostUser = AppDroid.getInstance().getUser() != null ? AppDroid.getInstance().getUser().getUserName() : null;
                        CityLogic requestCenter3_ = new CityLogic();
                        requestCenter3_.submitFunctionClick(hostUser, cityCode, child_code3, 3);
                        Intent intent = new Intent(activity, KnowledgeActivity.class);
                        intent.putExtra("is_ymzs", true);
                        intent.putExtra("intent_url", ApiUrls.VACCINE_KNOWLEDGE_URL + "?city_code=" + AppConfig.getInstance().getCityCode());
                        startActivity(intent);
                        break;
                    // Opens the message screen under type "1011", adding is_check only when a
                    // child is selected; no child is required.
                    case 4:
                        String child_code4 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter4_ = new CityLogic();
                        requestCenter4_.submitFunctionClick(getUserName(), getUserCityCode(), child_code4, cityBtnID);

                        // 消息提醒
                        Intent i = new Intent(activity, NewMessageAndGuideActivity.class);
                        if (AppDroid.getInstance().getCurrentChild() != null) {
                            i.putExtra("is_check", AppDroid.getInstance().getCurrentChild().getIscheck());
                        }
                        i.putExtra("msgType", "1011");
                        startActivity(i);
                        break;
                    // Logs, then needs a current child before opening feedback.
                    case 5:
                        String child_code5 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter5_ = new CityLogic();
                        requestCenter5_.submitFunctionClick(getUserName(), getUserCityCode(), child_code5, 5);
                        if (AppDroid.getInstance().getCurrentChild() == null) {
                            showToast(getResources().getString(R.string.no_child_tip));
                            return;
                        }

                        // 跳转到意见反馈
                        Intent feedback = new Intent(activity, FeedBackActivity2.class);
                        startActivity(feedback);
                        break;
                    // The child check runs before the log here, so no log is sent without a child.
                    case 6:
                        if (AppDroid.getInstance().getCurrentChild() == null) {
                            showToast(getResources().getString(R.string.no_child_tip));
                            return;
                        }

                        String child_code6 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter6_ = new CityLogic();
                        requestCenter6_.submitFunctionClick(getUserName(), getUserCityCode(), child_code6, 6);

                        showLoading("正在检查，请稍等");
                        ((MainPageUIActivity) activity).cityProxy.requestChildCheck(child_code6);
                        break;
                    // Logs, then needs a current child before requesting its details.
                    case 7:
                        String child_code7 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter7_ = new CityLogic();
                        requestCenter7_.submitFunctionClick(getUserName(), getUserCityCode(), child_code7, 7);
                        if (AppDroid.getInstance().getCurrentChild() == null) {
                            showToast(getResources().getString(R.string.no_child_tip));
                            return;
                        }

                        showLoading("正在获取数据，请稍等");
                        ((MainPageUIActivity) activity).userProxy.requestChildDetail(child_code7);
                        break;
                    // Opens child filing with no child check.
                    case 8:
                        String child_code8 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter8_ = new CityLogic();
                        requestCenter8_.submitFunctionClick(getUserName(), getUserCityCode(), child_code8, 8);
                        startActivity(new Intent(activity, ChildFilingActivity.class));
                        break;
                    // loadChildRecord with true shows the no-child toast itself when nothing is
                    // selected.
                    case 9:
                        String child_code9 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter9_ = new CityLogic();
                        requestCenter9_.submitFunctionClick(getUserName(), getUserCityCode(), child_code9, 9);

                        loadChildRecord(child_code9, true);
                        break;
                    // Opens the adult history list; no child is needed.
                    case 10:
                        // 成人接种记录
                        String child_code10 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter10_ = new CityLogic();
                        requestCenter10_.submitFunctionClick(getUserName(), getUserCityCode(), child_code10, 10);
                        startActivity(new Intent(activity, AdultAllHistoryListActivity.class));
                        break;
                    // Id 12 opens the consent screen and logs under 12; no child is needed.
                    case 12:
                        // 知情同意书
                        String child_code11 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter11_ = new CityLogic();
                        requestCenter11_.submitFunctionClick(getUserName(), getUserCityCode(), child_code11, 12);
                        startActivity(new Intent(activity, InformedConsentActivity.class));
                        break;
                    // Needs a current child; the log is sent first, even when the toast then stops
                    // the action.
                    case 13:
                        // 电子接种证
                        String child_code12 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter12_ = new CityLogic();
                        requestCenter12_.submitFunctionClick(getUserName(), getUserCityCode(), child_code12, cityBtnID);

                        if (AppDroid.getInstance().getCurrentChild() == null) {
                            showToast(getResources().getString(R.string.no_child_tip));
                            return;
                        }
                        // 跳转至电子接种证界面
                        Intent showDzjzz = new Intent(activity, DzjzzWebviewActivity.class);
                        // Appends child_code and the current time in milliseconds, which gives
                        // each opened URL a different value.
                        ContentValues cv = new ContentValues();
                        cv.put("child_code", child_code12);
                        cv.put("time", "" + System.currentTimeMillis());
                        showDzjzz.putExtra("intent_url", StringUtils.appendParams(intentUrl, cv));
                        startActivity(showDzjzz);
                        break;
                    // Opens JzktActivity with no child check.
                    case 14:
                        String child_code14 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter14_ = new CityLogic();
                        requestCenter14_.submitFunctionClick(getUserName(), getUserCityCode(), child_code14, 14);
                        startActivity(new Intent(activity, JzktActivity.class));
                        break;
                    // Logs, then needs a current child before requesting inquiry data with a null
                    // second argument; checkGuideState sends "0" there instead.
                    case 15:
                        // 疾病问询
                        String child_code15 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter15_ = new CityLogic();
                        requestCenter15_.submitFunctionClick(getUserName(), getUserCityCode(), child_code15, 15);

                        if (AppDroid.getInstance().getCurrentChild() == null) {
                            showToast(getResources().getString(R.string.no_child_tip));
                            return;
                        }

                        showLoading("正在检查，请稍等");
                        ((MainPageUIActivity) activity).inquiryProxy.requestInquiry(child_code15, null);
                        break;
                    // The child is checked before the log, so the code can be read without a null
                    // check.
                    case 17:
                        // 成长档案
                        if (AppDroid.getInstance().getCurrentChild() == null) {
                            showToast(getResources().getString(R.string.no_child_tip));
                            return;
                        }
                        String child_code17 = AppDroid.getInstance().getCurrentChild().getChild_code();
                        CityLogic requestCenter17_ = new CityLogic();
                        requestCenter17_.submitFunctionClick(getUserName(), getUserCityCode(), child_code17, cityBtnID);

                        Intent intent2 = new Intent(activity, GrowthFileActivity.class);
                        intent2.putExtra("child_code", child_code17);
                        startActivity(intent2);
                        break;
                    // Opens the growth guide with no child check.
                    case 18:
                        String child_code18 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter18_ = new CityLogic();
                        requestCenter18_.submitFunctionClick(getUserName(), getUserCityCode(), child_code18, cityBtnID);
                        startActivity(new Intent(activity, GrowthGuideActivity.class));
                        break;
                    // Needs a current child, then asks whether the service is opened for it.
                    case 19:
                        if (AppDroid.getInstance().getCurrentChild() == null) {
                            showToast(getResources().getString(R.string.no_child_tip));
                            return;
                        }

                        String child_code19 = AppDroid.getInstance().getCurrentChild().getChild_code();
                        CityLogic requestCenter19_ = new CityLogic();
                        requestCenter19_.submitFunctionClick(getUserName(), getUserCityCode(), child_code19, cityBtnID);

                        // 查询儿童该功能开通状态
                        showLoading("正在检查，请稍等");
                        ((MainPageUIActivity) activity).serviceProxy.checkServiceOpened(child_code19);
                        break;
                    // Logs, then needs a current child before opening the electronic card with its
                    // code.
                    case 99:
                        String child_code99 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                        CityLogic requestCenter99_ = new CityLogic();
                        requestCenter99_.submitFunctionClick(getUserName(), getUserCityCode(), child_code99, 99);


                        if (AppDroid.getInstance().getCurrentChild() == null) {
                            showToast(getResources().getString(R.string.no_child_tip));
                            return;
                        }

                        Intent i1 = new Intent(activity, ElectronicCardActivity.class);
                        i1.putExtra("child_code",child_code99);
                        startActivity(i1);
                        break;

                    // Unknown ids end here with a toast.
                    default:
                        showToast("该服务暂未开通，请确认是否为最新版本！");
                        break;
                }
            } else {
                // Web branch; child_code is null when no child is selected.
                String child_code = null;
                if (AppDroid.getInstance().getCurrentChild() != null) {
                    child_code = AppDroid.getInstance().getCurrentChild().getChild_code();
                }
                // Id 13 logs under 13, requires a child, opens the URL with child_code and a
                // timestamp appended and returns.
                if (cityBtnID == 13) {
                    // 电子接种证
                    CityLogic dzjzzRequest = new CityLogic();
                    dzjzzRequest.submitFunctionClick(getUserName(), getUserCityCode(), child_code, 13);
                    if (AppDroid.getInstance().getCurrentChild() == null) {
                        showToast(getResources().getString(R.string.no_child_tip));
                        return;
                    }
                    Intent showDzjzz = new Intent(activity, DzjzzWebviewActivity.class);
                    ContentValues cv = new ContentValues();
                    cv.put("child_code", child_code);
                    cv.put("time", "" + System.currentTimeMillis());
                    showDzjzz.putExtra("intent_url", StringUtils.appendParams(intentUrl, cv));
                    startActivity(showDzjzz);
                    return;
                }
                // Other web buttons are logged under function id 0, not their own id.
                CityLogic requestCenter = new CityLogic();
                requestCenter.submitFunctionClick(getUserName(), getUserCityCode(), child_code, 0);

                // 登录后在链接中附带用户和孩子信息
                String actionUrl = intentUrl;
                // Logged-in users get user_name appended, joined with "&" when the URL already has
                // a query and "?" otherwise, then child_code when a child is selected; "page?a=1"
                // becomes "page?a=1&user_name=U&child_code=C" and "page" becomes
                // "page?user_name=U" without a child.
                if (AppDroid.getInstance().isLogin()) {
                    if (intentUrl.contains("?")) {
                        actionUrl = intentUrl + "&user_name=" + AppDroid.getInstance().getUser().getUserName();
                    } else {
                        actionUrl = intentUrl + "?user_name=" + AppDroid.getInstance().getUser().getUserName();
                    }
                    if (AppDroid.getInstance().getCurrentChild() != null) {
                        actionUrl = actionUrl + "&child_code=" + AppDroid.getInstance().getCurrentChild().getChild_code();
                    }
                }
                Intent actionIntent = new Intent(activity, KnowledgeActivity.class);
                // Id 3 sets is_ymzs and, below, bg_diff plus a fixed title that replaces the one
                // passed in.
                if (cityBtnID == 3) {
                    actionIntent.putExtra("is_ymzs", true);
                }
                actionIntent.putExtra("intent_url", actionUrl);
                actionIntent.putExtra("title", title);
                if (cityBtnID == 3) {
                    actionIntent.putExtra("bg_diff", true);
                    actionIntent.putExtra("title", "疫苗知识");
                }

                // dzjzz_weburl keeps the URL as given, without the added user and child
                // parameters.
                actionIntent.putExtra("dzjzz_weburl", intentUrl);
                startActivity(actionIntent);
            }
        } else {
            // Reached only for login-gated ids while logged out.
            startActivity(new Intent(activity, UserLoginActivity.class));
        }
    }


    /**
     * A non-empty error message is shown instead of opening the list; otherwise the list opens for
     * the current child, with a null code when none is selected.
     */
    public void openFmyghVaccineList(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            showToast(errorMsg);
            return;
        }

        String id = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
        Intent vaccineIntent = new Intent(activity, FmyghVaccineListActivity.class);
        vaccineIntent.putExtra("child_code", id);
        startActivity(vaccineIntent);
    }


    /**
     * Serves two uses. With no info or an empty extra it navigates: has_lnquiry "1" opens the
     * preparation page, anything else shows info's message or a default toast. With info and a
     * non-empty extra it drives the badge on button "15": shown when show_index is "1" and the
     * info belongs to the child on screen, hidden when show_index is anything else.
     */
    public void onLnquiryResult(android.os.Message msg) {
        LogicResult result = (LogicResult) msg.obj;
        // response must be non-null here, since getData is called on it directly.
        AdultModelObjectBaseInfo response = (AdultModelObjectBaseInfo) result.getData();
        LnquiryInfo info = (LnquiryInfo) response.getData();

        if (((info == null) || TextUtils.isEmpty(result.getExtra()))) {
            if ((info != null) && TextUtils.equals("1", info.getHas_lnquiry())) {
                // 进入问诊准备页面
                Intent inquiryIntent = new Intent(activity, InquiryPrepareActivity.class);
                inquiryIntent.putExtra("lnquiryInfo", info);
                startActivity(inquiryIntent);
            }
            else {
                showToast((info != null) ? info.getMsg() : "数据获取有误");
            }
        }
        // 小红点 0-不显示 1-显示
        else {
            // When show_index is "1" but the info is for another child, the badge is left as it
            // was.
            if (TextUtils.equals("1", info.getShow_index())) {
                // 仅对当前选中的孩子显示
                if (TextUtils.equals(info.getChild_code(), childList.get(childPosition).getChild_code())) {
                    updateCrjzBadge("15", true);
                }
            } else {
                updateCrjzBadge("15", false);
            }
        }
    }

    /**
     * type "1" opens the already-opened screen; any other value, including null, opens
     * DxdzActivity.
     */
    public void openDxdz(String type) {
        if (!TextUtils.isEmpty(type) && "1".equals(type)) {
            Intent dxdzIntent = new Intent(getActivity(), DxdzBnAlreadyOpenedActivity.class);
            startActivity(dxdzIntent);
        } else {
            Intent dxdzIntent = new Intent(getActivity(), DxdzActivity.class);
            startActivity(dxdzIntent);
        }
    }


    /**
     * null when logged out, so the click logs can run without a user.
     */
    private String getUserName() {
        if (AppDroid.getInstance().getUser() != null) {
            return AppDroid.getInstance().getUser().getUserName();
        }
        return null;
    }


    /**
     * Read from the user record rather than from AppConfig's configured city code.
     */
    private String getUserCityCode() {
        if (AppDroid.getInstance().getUser() != null) {
            return AppDroid.getInstance().getUser().getCityCode();
        }
        return null;
    }


    /**
     * With isNotNull true a selected child is required; otherwise the request goes out for
     * childID, which may be null.
     */
    private void loadChildRecord(String childID, boolean isNotNull) {
        if (isNotNull && (AppDroid.getInstance().getCurrentChild() == null)) {
            showToast(getResources().getString(R.string.no_child_tip));
            return;
        }

        showLoading("正在获取数据");

        ((MainPageUIActivity) activity).vaccineProxy.requestChildReservation(childID);
    }

    /**
     * A null record shows an error. is_has_vaccine "1" opens the reservation detail with history
     * shown; any other value opens the time selection screen. Both carry is_eb_type "1" and the
     * child code.
     */
    public void onChildReservationResult(android.os.Message msg) {
        ChildrenInfo info = (ChildrenInfo) msg.obj;

        if (info == null) {
            showToast("数据有误");
        } else {
            Intent intent = new Intent();
            intent.putExtra("is_eb_type", "1");
            intent.putExtra("child_code", info.getChild_code());
            if ("1".equals(info.getIs_has_vaccine())) {


                intent.setClass(activity, EbyyDetailActivity.class);
                intent.putExtra("title", "预约信息");
                intent.putExtra("reservation_code", info.getReservation_code());
                intent.putExtra("is_show_history", true);

                startActivity(intent);
            } else {
                intent.setClass(activity, AppointTimeActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * Shows msg.obj as text, or a default message when it is null.
     */
    public void showDataError(Message msg) {

        showToast((msg.obj != null) ? msg.obj.toString() : "数据访问失败");

    }

    public void openAppointMentPage() {
        Intent appointment = new Intent(activity, AppointMentActivity.class);
        startActivity(appointment);
    }

    /**
     * A past order only shows its message. Otherwise booking opens only when the current child has
     * both isbespeak and isdigital equal to "1"; isbespeak "0" is reported before isdigital "0",
     * and any other combination does nothing. A current child is needed.
     */
    public void checkAppointState(CheckOrderInfo checkOrderInfo) {

        if ((checkOrderInfo != null) && checkOrderInfo.isPast()) {
            showToast(checkOrderInfo.getMsg());
            return;
        }

        if ("1".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak()) && "1".equals(AppDroid.getInstance().getCurrentChild().getIsdigital())) {
            Intent appointMentIntent = new Intent(activity, AppointMentActivity.class);
            startActivity(appointMentIntent);
        } else if ("0".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {
            showToast("所属接种点未开通服务");
        } else if ("0".equals(AppDroid.getInstance().getCurrentChild().getIsdigital())) {
            showToast("所属门诊不是数字化门诊");
        }
    }


    /**
     * Shows the message count on button "4". The BadgeView is created once and given to the grid;
     * a count of 0 hides it. When the grid has buttons and the icon for "4" is found, the badge is
     * attached to its top right corner with a fixed colour and the count, and the count is stored
     * on the button so updateCityBtnState can carry it over a reload.
     */
    public void updateCityBadge(int cityBtnLeft) {
        if (messageBadgeView == null) {
            messageBadgeView = new BadgeView(activity);
        }
        cityBtnGrid.setMessageBadgeView(messageBadgeView);
        if (cityBtnLeft == 0) {
            messageBadgeView.setVisibility(View.GONE);
        } else {
            messageBadgeView.setVisibility(View.VISIBLE);
        }

        if (cityBtnGrid.getCityBtnsInfoList() == null) {
            return;
        }

        messageTargetView = cityBtnGrid.findIconView("4");
        if (messageTargetView == null) {
            return;
        }
        messageBadgeView.setTargetView(messageTargetView);
        messageBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        messageBadgeView.setBackground(30, Color.parseColor("#D43319"));
        messageBadgeView.setBadgeCount(cityBtnLeft);

        for (CityBtnInfo cityBtnInfo : cityBtnGrid.getCityBtnsInfoList()) {
            if (TextUtils.equals(cityBtnInfo.getId(), String.valueOf(4))) {
                cityBtnInfo.setBadgeCount(cityBtnLeft);
                break;
            }
        }

    }


    /**
     * 更新功能按钮上的小红点
     */
    public void updateCrjzBadge(String code, boolean showBadge) {
        if (crjzBadge == null) {
            return;
        }

        if (!showBadge) {
            crjzBadge.setVisibility(View.GONE);
            return;
        } else {
            crjzBadge.setVisibility(View.VISIBLE);
        }

        if (cityBtnGrid.getCityBtnsInfoList() == null) {
            return;
        }

        if (crjzTargetView == null) {
            crjzTargetView = cityBtnGrid.findIconView(code);
        }

        if (crjzTargetView == null) {
            crjzBadge.setVisibility(View.GONE);
            return;
        } else {
            crjzBadge.setVisibility(View.VISIBLE);
        }

        crjzBadge.setTargetView(crjzTargetView);
        crjzBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);

        crjzBadge.setWidth(DensityUtil2.dip2px(activity, 10.0F));
        crjzBadge.setHeight(DensityUtil2.dip2px(activity, 10.0F));
        crjzBadge.setCircleBackground(R.drawable.adult_jz_msg_bg);

    }

    /**
     * Shows msg.obj as text, or a default message when it is null.
     */
    public void showVerifyError(android.os.Message msg) {
        showToast((msg.obj != null) ? msg.obj.toString() : "信息验证失败");
    }


    /**
     * 处理外部传入的跳转
     *
     * @param intent 跳转参数
     */
    public void handleIntent(Intent intent) {
        String child_code = intent.getStringExtra("child_code");
        String type = intent.getStringExtra("type");
        String subType = intent.getStringExtra("subType");

        if (AppDroid.getInstance().isLogin() && (AppDroid.getInstance().getCurrentChild() != null)) {
            // 选择孩子
            selectChild(child_code);
        } else {
            // 加载空数据
            ArrayList<ChildrenDBInfo> childList = new ArrayList<ChildrenDBInfo>();
            // The local list shadows the childList field, so only the adapter is emptied; the
            // field keeps its old entries.
            AppDroid.getInstance().setCurrentChild((ChildrenDBInfo) null);
            childPagerAdapter.setChildren(childList);
            childPagerAdapter.notifyDataSetChanged();
        }

        // 预约信息类型
        if (!TextUtils.isEmpty(type) && "1008".equals(type)) {
            // reservation_code不为空时进入预约详细信息界面
            String reservationCodeForDetail = intent.getStringExtra("reservation_code");

            if (!TextUtils.isEmpty(reservationCodeForDetail)) {
                Intent intent1 = new Intent();

                intent1.putExtra("is_eb_type", "1");
                intent1.setClass(activity, EbyyDetailActivity.class);
                intent1.putExtra("title", "预约信息");
                intent1.putExtra("reservation_code", reservationCodeForDetail);
                intent1.putExtra("is_show_history", false);
                startActivity(intent1);
            } else {
                loadChildRecord(child_code, true);
            }
        }

        // 疾病问询 1012
        if (!TextUtils.isEmpty(type) && "1012".equals(type)) {
            // A null intentUrl selects the built-in branch, which still requires login and a
            // selected child.
            onCityButtonClick(15, null, null);
        }
    }

    /**
     * 选定孩子PAGE
     *
     * @param childCode 孩子编码
     */
    public void selectChild(String childCode) {
        // Moves the pager to the child with the given code and makes it current; returns early
        // when a logged-in user has no current child.
        if (AppDroid.getInstance().isLogin() && (AppDroid.getInstance().getCurrentChild() == null)) {
            return;
        }

        // Read before the empty-code check, so this line needs a current child even when childCode
        // is empty.
        String old_child_code = AppDroid.getInstance().getCurrentChild().getChild_code();
        if (StringUtils.isEmpty(childCode)) {
            return;
        }

        // The pager moves only when the code differs and there are at least two children; the
        // first matching child wins, and an unknown code leaves childPosition unchanged.
        if (!childCode.equals(old_child_code) && childList.size() > 1) {
            for (int i = 0; i < childList.size(); i++) {
                if (childCode.equals(childList.get(i).getChild_code())) {
                    childPosition = i;

                    // 切换到选中的宝宝page
                    childViewPager.setCurrentItem(childPosition, true);
                    break;
                }
            }
        }

        // setCurrentItem may already have run onPageSelected, which does the same sync; this check
        // makes the second pass do nothing when the codes already match.
        if (childList.size() > 0) {
            if (!childList.get(childPosition).getChild_code().equals((AppDroid.getInstance().getCurrentChild().getChild_code()))) {
                // 把选中状态的修改更新到数据库
                ChildrenDBManager.getInstance().updateSelectedChild(childList.get(childPosition), AppDroid.getInstance().getCurrentChild());
                // 同时更新到AppDroid全局变量
                AppDroid.getInstance().setCurrentChild(childList.get(childPosition));
            }
            kindlyReminderLayout.setVisibility(View.GONE);
            refreshChildInfo();
        }

    }

    /**
     * A null payload is ignored and an error message is shown as is. isOpen "1" opens the returned
     * URL with user_name (when logged in) and child_code appended, plus the title and send flag
     * from the result; any other value opens NoServiceActivity. The "1" path needs a current
     * child.
     */
    public void onSchoolCertResult(android.os.Message msg) {
        if (msg.obj != null) {
            AreaResult result = (AreaResult) msg.obj;
            String isOpen = result.getIsOpen();
            if (!TextUtils.isEmpty(result.getErrorMsg())) {
                showToast(result.getErrorMsg());
                return;
            }

            if ("1".equals(isOpen)) {
                Intent intent = new Intent(activity, KnowledgeActivity.class);
                intent.putExtra("title", "入学查证");
                ContentValues cv = new ContentValues();
                if (AppDroid.getInstance().isLogin()) {
                    cv.put("user_name", AppDroid.getInstance().getUser().getUserName());
                }
                cv.put("child_code", AppDroid.getInstance().getCurrentChild().getChild_code());
                intent.putExtra("intent_url", StringUtils.appendParams(result.getUrl(), cv));

                intent.putExtra("rx_title", result.getRxTitle());
                intent.putExtra("is_can_send", result.getIsCanSend());
                intent.putExtra("from_where", "HomeChildFragment");
                intent.putExtra("bg_diff", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(activity, NoServiceActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * Shows msg.obj as text, or a default message when it is null.
     */
    public void showCheckError(android.os.Message msg) {

        showToast((msg.obj != null) ? msg.obj.toString() : "检查失败");
    }

    /**
     * Key of the per-questionnaire "not yet shown" flag in AppConfig, built as city code + user
     * name + questionnaire id; city "C", user "U" and id "7" give "CU7".
     */
    private String questionnaireKey = "";
    private boolean questionnaireShown;

    public String getQuestionnaireKey() {
        return questionnaireKey;
    }

    /**
     * Decides how a questionnaire appears. No URL hides the entry button. A questionnaire not yet
     * shown is shown once: type "1" only reveals the button and is marked shown at once, other
     * types open the dialog and are marked shown when it closes. An already shown one keeps the
     * button visible and opens only when the extra is "2".
     */
    public void onQuestionnaireResult(LogicResult result) {
        QuestionnaireInfo questionnaireInfo = (QuestionnaireInfo) result.getData();
        if ((questionnaireInfo == null) || TextUtils.isEmpty(questionnaireInfo.getUrl())) {
            questionnaireButton.setVisibility(View.GONE);
            // Extra "2" is the same value onClick sends as doWhat; only then is the empty result
            // reported, after dialogManager.showDialog is called with -1 and null.
            if ("2".equals(result.getExtra())) {
                ((MainPageUIActivity) activity).dialogManager.showDialog(-1, null);
                showToast("暂无问卷调查");
            }
            return;
        }

        // 读取本地记录判断是否需要弹窗
        if (AppDroid.getInstance().getUser() != null) {
            questionnaireKey = AppConfig.getInstance().getCityCode() + AppDroid.getInstance().getUser().getUserName() + questionnaireInfo.getId();
        }
        // A missing flag reads as true, so a questionnaire not seen before counts as not shown.
        questionnaireShown = AppConfig.getInstance().getBoolean(questionnaireKey, true);
        if (questionnaireShown) {

            if ("1".equals(questionnaireInfo.getType())) {
                // Reads the user directly; requestData sends the request only while a user is
                // logged in.
                questionnaireKey = AppConfig.getInstance().getCityCode() + AppDroid.getInstance().getUser().getUserName() + questionnaireInfo.getId();
                AppConfig.getInstance().putBoolean(questionnaireKey, false);
                // 显示问卷入口
                questionnaireButton.setVisibility(View.VISIBLE);
                ((MainPageUIActivity) activity).dialogManager.showDialog(-1, null);

            } else {
                // 弹窗展示
                questionnaireButton.setVisibility(View.GONE);
                showQuestionnaireDialog(questionnaireInfo);
            }
        } else {
            questionnaireButton.setVisibility(View.VISIBLE);
            // Type "1" opens the URL directly and type "0" the role dialog; other types do nothing
            // on a tap.
            if ("2".equals(result.getExtra())) {
                if ("1".equals(questionnaireInfo.getType())) {
                    // 直接跳转网页
                    Intent intent = new Intent(activity, KnowledgeActivity.class);
                    intent.putExtra("intent_url", questionnaireInfo.getUrl());
                    activity.startActivity(intent);
                } else if ("0".equals(questionnaireInfo.getType())) {
                    showQuestionnaireDialog(questionnaireInfo);
                }
            }
        }
    }

    /**
     * Shows the result's message, or a default text when there is no result.
     */
    public void showQuestionnaireError(LogicResult result) {

        showToast((result != null) ? result.getMessage().toString() : "问卷调查请求失败");

    }

    /**
     * Role picked in the questionnaire dialog: "1", "2" or "3" per radio button, empty when none;
     * reset on resume and when the dialog closes.
     */
    private String selectedRole = "";

    private LinkedList<Dialog> dialogQueue = new LinkedList<Dialog>();

    private AdultDialog questionnaireDialog;

    private void showQuestionnaireDialog(final QuestionnaireInfo questionnaireInfo) {
        // Builds the questionnaire dialog once and hands it to the activity's dialogManager with
        // code 1 rather than showing it directly; nothing happens if a questionnaire dialog
        // already exists or the activity's currentDialog is showing.
        if (questionnaireDialog == null) {
            // 已有弹窗显示时不弹出问卷调查弹窗
            if ((((MainPageUIActivity) activity).currentDialog != null) && ((MainPageUIActivity) activity).currentDialog.isShowing()) {
                return;
            }

            questionnaireDialog = new AdultDialog(activity, R.style.adult_dialog);
            questionnaireDialog.setContentLayout(R.layout.dialog_wjdc_layout);
            ImageButton cancelButton = (ImageButton) questionnaireDialog.findViewById(R.id.img_btn_close);
            TextView qdtButton = (TextView) questionnaireDialog.findViewById(R.id.tv_qdt);
            RadioGroup rg = (RadioGroup) questionnaireDialog.findViewById(R.id.rg_question);
            RadioButton rb_etjz = (RadioButton) questionnaireDialog.findViewById(R.id.rb_etjz);
            RadioButton rb_jzys = (RadioButton) questionnaireDialog.findViewById(R.id.rb_jzys);
            RadioButton rb_qtry = (RadioButton) questionnaireDialog.findViewById(R.id.rb_qtry);

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                // 三个角色分别对应 1, 2, 3
                @Override
                public void onCheckedChanged(RadioGroup group, int chkId) {
                    switch (chkId) {
                        case R.id.rb_etjz:
                            selectedRole = "1";
                            break;
                        case R.id.rb_jzys:
                            selectedRole = "2";
                            break;
                        case R.id.rb_qtry:
                            selectedRole = "3";
                            break;
                    }
                }
            });
            qdtButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A role is required before the questionnaire URL is built.
                    if (TextUtils.isEmpty(selectedRole)) {
                        showToast("请选择角色！");
                        return;
                    }

                    Intent intent = new Intent(activity, KnowledgeActivity.class);
                    // buildQuestionnaireUrl gets the URL, an empty second argument, the
                    // questionnaire id and the role.
                    intent.putExtra("intent_url", FeedBackLogic.buildQuestionnaireUrl(questionnaireInfo.getUrl(), "", questionnaireInfo.getId(), selectedRole));
                    activity.startActivity(intent);
                    questionnaireDialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    questionnaireDialog.dismiss();
                }
            });

            // On close the activity's dialogShowing flag is cleared, dialogManager.showDialog(-1,
            // null) is called, the field and role are reset and, with a user logged in, the
            // questionnaire is marked shown and its button revealed.
            questionnaireDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((MainPageUIActivity) activity).dialogShowing = false;
                    ((MainPageUIActivity) activity).dialogManager.showDialog(-1, null);
                    questionnaireDialog = null;
                    selectedRole = "";

                    // 记录该问卷已弹出过
                    if (AppDroid.getInstance().getUser() != null) {
                        questionnaireKey = AppConfig.getInstance().getCityCode() + AppDroid.getInstance().getUser().getUserName() + questionnaireInfo.getId();
                        AppConfig.getInstance().putBoolean(questionnaireKey, false);
                        // 显示问卷入口
                        questionnaireButton.setVisibility(View.VISIBLE);
                    }


                }
            });
            ((MainPageUIActivity) activity).dialogManager.showDialog(1, questionnaireDialog);
        }

    }

    /**
     * Applies a fresh city button list: rebuilds the grid, enables and shows the adult tab
     * according to hasRelatedCity, hides the badge for "10" when there is no related city or no
     * login, requests child messages and runs the guide check.
     */
    public void onCityListLoaded(List<CityBtnInfo> cityBtnInfo) {
        loadCityButtons(cityBtnInfo);
        ((MainPageUIActivity) activity).adultProxy.setAdultEnabled(hasRelatedCity());
        ((MainPageUIActivity) activity).setAdultTabVisible(hasRelatedCity());

        // hasRelatedCity reads CityBtnManager's cache for the configured city, not the list passed
        // in.
        if (!hasRelatedCity() || !AppDroid.getInstance().isLogin()) {
            updateCrjzBadge(String.valueOf(10), false);
        }

        // Requested here even when loadCityButtons has just made the same request through its
        // gate.
        refreshChildInfo();

        checkGuideState(cityBtnInfo);
    }

    /**
     * 疾病问询按钮状态：空-未检查 0-无该按钮 1-有该按钮
     */
    private String cityInitState;


    /**
     * Requests inquiry data for the current child when the city has button "15". The first call
     * scans the list and stores "1" or "0" in cityInitState; afterwards "1" requests on every call
     * and "0" skips. cityInitState is set nowhere else, so a later list that adds "15" does not
     * change the outcome.
     */
    private void checkGuideState(List<CityBtnInfo> cityBtnInfo) {
        if (!AppDroid.getInstance().isLogin() || (AppDroid.getInstance().getCurrentChild() == null)) {
            return;
        }

        if (TextUtils.equals("1", cityInitState)) {
            ((MainPageUIActivity) activity).inquiryProxy.requestInquiry(AppDroid.getInstance().getCurrentChild().getChild_code(), "0");
        } else if (TextUtils.isEmpty(cityInitState)) {
            // Set before the scan so an empty list also settles the state as "0".
            cityInitState = "0";
            for (CityBtnInfo info : cityBtnInfo) {
                if (TextUtils.equals("15", info.getId())) {
                    cityInitState = "1";
                    ((MainPageUIActivity) activity).inquiryProxy.requestInquiry(AppDroid.getInstance().getCurrentChild().getChild_code(), "0");
                    return;
                }
            }
        }
    }


    /**
     * A non-empty data list shows the badge for button "10", an empty or missing one hides it; a
     * null payload changes nothing.
     */
    public void onMessageCount(Message msg) {
        if (msg.obj != null) {
            AdultModelBaseInfo response = (AdultModelBaseInfo) msg.obj;
            List infoList = response.getData();
            if ((infoList != null) && (infoList.size() > 0)) {
                updateCrjzBadge(String.valueOf(10), true);
            } else {
                updateCrjzBadge(String.valueOf(10), false);
            }
        }
    }

    /**
     * 关联城市更新
     */
    public void reloadCityData() {

        // Rebuilds the grid from the cached buttons and updates the adult tab, without touching
        // the adult proxy or badges.
        loadCityButtons(null);
        ((MainPageUIActivity) activity).setAdultTabVisible(hasRelatedCity());
    }

    /**
     * True when the cached buttons for the configured city include id 10, the same id
     * setupCityGrid removes from the grid; every id must be numeric for Integer.parseInt.
     */
    public boolean hasRelatedCity() {
        List<CityBtnInfo> cityBtnInfo = CityBtnManager.getInstance()
                .getCityBtns(AppConfig.getInstance().getCityCode());
        if ((cityBtnInfo != null) && (cityBtnInfo.size() > 0)) {
            for (CityBtnInfo info : cityBtnInfo) {
                if (Integer.parseInt(info.getId()) == 10) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With an animation id, refreshOnShow runs when the transition ends and the fragment is
     * visible; 0 returns null and leaves the default behaviour. This comes in addition to the
     * refresh in onHiddenChanged.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            return null;
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Logger.debug("Animator", "--------------------//动画开始");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.debug("Animator", "-------------------------//动画结束");
                if (!hidden) {
                    refreshOnShow();
                }

            }

        });
        return anim;
    }

    /**
     * 显示该页面需要刷新的view
     */
    public void refreshOnShow() {
        // Logged out: both badges are hidden before the reload.
        if (!AppDroid.getInstance().isLogin()) {
            if (crjzBadge != null) {
                crjzBadge.setVisibility(View.GONE);
            }

            // 清除消息气泡图标
            if (messageBadgeView != null) {
                messageBadgeView.setVisibility(View.GONE);
            }
        }

        // Then the questionnaire, unread count, children and city buttons are requested again, as
        // onResume does.
        refreshData(false, "1");
        ((MainPageUIActivity) activity).messageProxy.requestUnreadCount();
        refreshUserInfo();

        // 获取城市信息列表
        requestCityButtons();

    }


    /**
     * When the page becomes visible to the user and an activity is attached, the activity is told
     * the home page is visible, and push messages are fetched when AppConfig says a refresh is
     * needed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (activity == null) {
                return;
            }

            ((MainPageUIActivity) activity).onHomeVisible();

            if (AppConfig.getInstance().isMessageRefreshNeeded()) {
                ((MainPageUIActivity) activity).messageProxy.requestPushMessages();
            }
        }
    }


    /**
     * 设置AppBarLayout中第一个子View是否可随滚动折叠
     */
    private void setAppBarScroll(boolean mShouldScroll) {
        // With scrolling on, the first child of the app bar scrolls with the content until it
        // reaches its minimum height; with flags 0 it stays fixed.
        View mChildAt = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams mAppBarChildAt = (AppBarLayout.LayoutParams) mChildAt.getLayoutParams();
        if (mShouldScroll) {
            mAppBarChildAt.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            mChildAt.setLayoutParams(mAppBarChildAt);
        } else {
            mAppBarChildAt.setScrollFlags(0);
        }
    }


    /**
     * 初始化上拉加载
     */
    private void initRefresh() {

        // Sets up the outer refresh layout for paging the jrkd list; the host activity configures
        // it with only the load-more listener.
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);

        footerView = rootView.findViewById(R.id.classicsFooter);
        // A zero finish duration removes the footer's pause after loading completes.
        footerView.setFinishDuration(0);

        this.loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                // Load-more gestures call load with false, while the first load and loadMoreJrkd
                // call it with true.
                jrkdPager.load(false);
            }
        };

        ((MainPageUIActivity) getActivity()).setupRefreshLayout(refreshLayout, null, loadMoreListener);


        // The adapter must exist before the PageLoader is built around it.
        initJrkdList();
        jrkdPager = new PageLoader<>(jrkdAdapter, jrkdPageListener);
        // The first page is loaded only when a jrkd_url is configured; otherwise the section waits
        // for loadMoreJrkd.
        if (!TextUtils.isEmpty(AppConfig.getInstance().getString("jrkd_url", null))) {
            jrkdPager.load(true);
        }

    }

    private void initJrkdList() {
        // Scroll gestures go to the outer refresh layout instead of the list.
        jrkdRecyclerView.setNestedScrollingEnabled(false);
        // Starts with null data; the pager fills it.
        jrkdAdapter = new HomeChildJrkdRecycleViewAdapter(activity, null, R.layout.fragment_home_child_jrkd_list_item);
        recyclerManager = new RecyclerHelper(getActivity(), jrkdRecyclerView);
        // Pull to refresh is not wired on the list itself.
        recyclerManager.setOnRefreshListener((OnRefreshListener) null);
        jrkdRecyclerView.addItemDecoration(new SpaceItemDecoration(0, DensityUtil2.dip2px(getActivity(), 10.0F)));

        recyclerManager.setAdapter(jrkdAdapter, false);
    }

    private OnLoadMoreListener loadMoreListener;

    /**
     * Reloads the jrkd list from the start: skipped with no pager or while a load is running,
     * otherwise the no-more-data state is reset so load-more works again.
     */
    public void loadMoreJrkd() {
        if (jrkdPager == null) {
            return;
        }

        if (jrkdPager.isLoading()) {
            return;
        }

        refreshLayout.resetNoMoreData();
        jrkdPager.load(true);
    }


    /**
     * Updates the section before handing the page to the pager, so getData and isFirstPage are
     * read before onLoaded receives this page. A non-empty page shows the section and ends the
     * load-more animation. An empty page hides the section when nothing is loaded, disables
     * load-more when it was the first page, and otherwise marks that no more data exists.
     */
    public void onJrkdLoaded(List<JrkdInfo> jrkdList) {

        if ((jrkdList != null) && (jrkdList.size() > 0)) {
            jrkdLayout.setVisibility(View.VISIBLE);

            refreshLayout.finishLoadMore();
        } else {
            if ((jrkdPager.getData() == null) || (jrkdPager.getData().size() == 0)) {
                jrkdLayout.setVisibility(View.GONE);
            }

            if (jrkdPager.isFirstPage()) {
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        jrkdPager.onLoaded(jrkdList);
    }


    /**
     * Created by the first loadChildren and reused; sign-in, appointment and vaccine results use
     * it to find a child's page by code.
     */
    private MyDynamicFragmentStatePagerAdapter childPagerAdapter;
    /**
     * Asks the message proxy for the requested page number with "2"; pageCount is not used.
     */
    private OnPageCountListener jrkdPageListener = new OnPageCountListener() {


        @Override
        public void onRequestPage(int pageNo, int pageCount) {
            ((MainPageUIActivity) activity).messageProxy.requestJrkdList(pageNo, "2");
        }


    };

    /**
     * Non-null while the tip dialog exists; showFmyghTip does nothing until the dismiss listener
     * clears it.
     */
    private AdultDialog fmyghDialog = null;

    /**
     * 弹出疫苗提示窗口
     */
    private void showFmyghTip(final String type, String content, final String childCode) {
        // Shows one tip dialog at a time with the given text; its card is given the measured width
        // of the top image, and the action button opens the vaccine list for childCode only when
        // type is "2".
        if (fmyghDialog != null) {
            return;
        }

        fmyghDialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        fmyghDialog.setContentLayout(R.layout.dialog_fmygh_tip_layout);
        ImageView imageView = (ImageView) fmyghDialog.findViewById(R.id.img_top_view);
        ImageButton cancelButton = (ImageButton) fmyghDialog.findViewById(R.id.img_btn_cancel);

        int imageWidth = DensityUtil2.getMeasuredWidth(imageView);
        CardView fmyghCarView = fmyghDialog.findViewById(R.id.fmygh_cardView);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (fmyghCarView.getLayoutParams());
        layoutParams.width = imageWidth;
        fmyghCarView.setLayoutParams(layoutParams);

        TextView contentText = (TextView) fmyghDialog.findViewById(R.id.tv_content);
        ImageButton actionBtn = (ImageButton) fmyghDialog.findViewById(R.id.btn_ck);
        contentText.setText(content);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("2", type)) {
                    Intent intent = new Intent(activity, FmyghVaccineListActivity.class);
                    intent.putExtra("child_code", childCode);
                    startActivity(intent);
                }
                fmyghDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fmyghDialog.dismiss();
            }
        });

        // Clearing the field lets the next tap on button 1 show the tip again.
        fmyghDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fmyghDialog = null;
            }
        });

        fmyghDialog.show();
    }
}
