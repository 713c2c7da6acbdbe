/*
 * Drives a home screen built from a grid of per-city service buttons, a cycling ad gallery with
 * dot indicators, a child gallery with left and right arrows, a scrolling strip of vaccine notices
 * and a questionnaire button. onActivityCreated runs bindViews, initViews and bindListeners in
 * that order, so adapters, adCount and the child list exist before any selection callback reads
 * them. Requests go through logic objects held by the hosting MainPageUIActivity, and the public
 * handle, show and on methods take the outcomes as Message, LogicResult or model objects. Grid
 * taps and ad taps both end in handleBtnClick, which checks login and the current child kept by
 * AppDroid, then opens a URL page or dispatches on the numeric fun type. Shared state includes the
 * current child and reservation code on AppDroid, and the city code and per-questionnaire flags in
 * AppConfig.
 */
package com.veldanix.jmb.ui.main.fragment;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jauker.widget.BadgeView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.util.ApiUrls;
import com.veldanix.jmb.util.AppConfig;
import com.veldanix.jmb.util.StringUtils;
import com.veldanix.jmb.util.DensityUtil2;
import com.veldanix.jmb.framework.log.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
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
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.logic.feedback.bean.QuestionnaireInfo;
import com.veldanix.jmb.logic.feedback.logic.FeedBackLogic;
import com.veldanix.jmb.logic.lnquiry.model.LnquiryInfo;
import com.veldanix.jmb.logic.message.manager.AdManager;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.veldanix.jmb.logic.message.model.MessageInfo;
import com.veldanix.jmb.logic.user.manager.ChildrenDBManager;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.logic.vaccine.model.CheckOrderInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.ui.AdultBindActivity;
import com.veldanix.jmb.ui.adult.ui.AdultVaccineListActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.appointment.AppointMentActivity;
import com.veldanix.jmb.ui.appointment.AppointMentDetailActivity;
import com.veldanix.jmb.ui.appointment.AppointTimeActivity;
import com.veldanix.jmb.ui.inquiry.InquiryPrepareActivity;
import com.veldanix.jmb.ui.jzkt.JzktActivity;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.ui.main.BindChildrenActivity;
import com.veldanix.jmb.ui.main.ChildFilingActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzActivity;
import com.veldanix.jmb.ui.main.ebyy.EbyyDetailActivity;
import com.veldanix.jmb.ui.main.elm.activity.ElmAppointMentDetailActivity;
import com.veldanix.jmb.ui.main.feedback.FeedBackActivity2;
import com.veldanix.jmb.ui.main.informed.DzjzzWebviewActivity;
import com.veldanix.jmb.ui.main.informed.InformedConsentActivity;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.main.view.AdGalleryAdapter;
import com.veldanix.jmb.ui.main.view.BtnsGridAdapter;
import com.veldanix.jmb.ui.main.view.BtnsGridView;
import com.veldanix.jmb.ui.main.view.ChildrenGallery;
import com.veldanix.jmb.ui.main.view.ChildrenGalleryAdapter;
import com.veldanix.jmb.ui.main.view.CrjzBadgeView;
import com.veldanix.jmb.ui.main.view.ImageGallery;
import com.veldanix.jmb.ui.main.view.UPMarqueeView;
import com.veldanix.jmb.ui.message.NewMessageActivity;
import com.veldanix.jmb.ui.pdfview.activity.NoServiceActivity;
import com.veldanix.jmb.ui.splash.SelectCityActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The class is the item-click listener for both the button grid and the ad gallery, told apart in
 * onItemClick by adapter type. It is also the click target passed as this to setOnClickListener
 * for the title, arrow and questionnaire views.
 */
public class HomeFragment2 extends BasicFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "HomeFragment";

    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult; the capture
     * code leads to a sign-in call, the city code to a full reload through initViews.
     */
    private static final int REQUEST_CAPTURE = 1000;
    private static final int REQUEST_SELECT_CITY = 1001;

    private LinearLayout scrollContainer;
    private ScrollView scrollView;
    private TextView leftTitleView;
    private TextView rightTitleButton;
    private TextView emptyView;
    private BtnsGridView btnsGridView;
    private RelativeLayout kindlyReminderLayout;
    private UPMarqueeView vaccineMarquee;
    private ImageGallery adGallery;
    private ChildrenGallery childGallery;
    private LinearLayout dotLayout;
    private ImageButton leftArrowButton;
    private ImageButton rightArrowButton;
    private ImageButton wjdcButton;
    /**
     * One dot per ad, built in loadAds, with the dot at index i standing for ad i; the dot for the
     * shown ad is the one set disabled, and all others are enabled.
     */
    private ImageView[] dotViews;

    /**
     * Non-null only while the sign-in result dialog exists. handleSignResult returns early while
     * it is set, and the close button, the details button and cancel each reset it to null so the
     * next result can show a new dialog.
     */
    private AlertDialog alertDialog;
    /**
     * Created on first use in showMessageBadge; refreshChildState hides it when there is no
     * logged-in user or no current child.
     */
    private BadgeView msgBadge;

    /**
     * Rebuilt together in showVaccineNotices so that text i, view i and vaccine i line up; the
     * marquee click position is then used directly as an index into the vaccine list.
     */
    private List<String> childTextList = new ArrayList<String>();
    private List<View> childViewList = new ArrayList<View>();
    /**
     * Kept in the range 0 to adCount - 1 by the modulo in the ad selection listener, and handed
     * back to the gallery in setupAdGallery.
     */
    private int adSelectedIndex ;// 广告当前选中的
    private int adCount = 0;
    /**
     * Only reset to 0 in loadAds to mark the first dot as selected; later selection changes go
     * through adSelectedIndex instead.
     */
    private int currentAdIndex;
    private int childSelectedIndex;// 孩子当前选中的
    /**
     * Mirrors childrenList.size() as set in loadChildren; updateArrows and the child selection
     * modulo read it.
     */
    private int childCount = 0;

    /**
     * Milliseconds between automatic ad advances, used both for the first post in startAutoScroll
     * and for each repost from autoScrollRunnable.
     */
    private final int autoScrollDelay = 5000;

    /**
     * Created in initViews before loadAds, because startAutoScroll posts to it; with the
     * no-argument constructor it binds to the looper of the thread running initViews.
     */
    private Handler handler;
    /**
     * Empty until a radio button in the questionnaire dialog sets it to "1", "2" or "3". The
     * submit button refuses an empty value, and both onResume and the dialog dismiss reset it.
     */
    private String selectedRole = "";
    private AdGalleryAdapter adPagerAdapter;
    private ChildrenGalleryAdapter childAdapter;
    private List<ChildrenDBInfo> childrenList;
    private List<AdInfo> adList ;
    private BtnsGridAdapter btnsAdapter;
    /**
     * Preference key made by joining city code, user name and questionnaire id, so the shown flag
     * is kept per user, city and questionnaire; a stored false marks that questionnaire as already
     * shown.
     */
    private String questionnaireKey = "";
    /**
     * Null before the first check. updateCheckState sets "1" when the grid has a fun type 15
     * button and keeps querying, or "0" when it has none, after which no query is made again.
     */
    private String checkState;
    // 弹窗队列
    private LinkedList<Dialog> dialogQueue = new LinkedList<>();
    /**
     * Result of reading questionnaireKey with a default of true, so it is true whenever no flag
     * was ever stored for that key.
     */
    private boolean isQuestionnaireOpen;
    /**
     * Mirrors the last onHiddenChanged value; the enter animation callback skips its reload while
     * the fragment is hidden.
     */
    private boolean isHiddenState = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_home_layout2, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run first because initViews and bindListeners dereference the found
        // views; running them in another order would leave those fields null at first use.
        bindViews();
        initViews();
        bindListeners();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        // Each cast must match the view class declared in fragment_home_layout2; a mismatch throws
        // ClassCastException here.
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

        scrollContainer = (LinearLayout) rootView.findViewById(R.id.ll_scrollview_container);

        btnsGridView = (BtnsGridView) rootView.findViewById(R.id.gridview);

        emptyView = (TextView) rootView.findViewById(R.id.empty_tv);

        leftTitleView = (TextView) rootView.findViewById(R.id.title_left_tv);

        rightTitleButton = (TextView) rootView.findViewById(R.id.title_right_btn);

        kindlyReminderLayout = (RelativeLayout) rootView.findViewById(R.id.ll_kindly_reminder);

        vaccineMarquee = (UPMarqueeView) rootView.findViewById(R.id.tv_upview);

        adGallery = (ImageGallery) rootView.findViewById(R.id.ad_pager_view);

        childGallery = (ChildrenGallery) rootView.findViewById(R.id.child_pager_view);

        dotLayout = (LinearLayout) rootView.findViewById(R.id.dot_lay);

        leftArrowButton = (ImageButton) rootView.findViewById(R.id.btn_left);

        rightArrowButton = (ImageButton) rootView.findViewById(R.id.btn_right);

        wjdcButton = (ImageButton) rootView.findViewById(R.id.btn_wjdc);
    }

    /**
     * Runs from onActivityCreated and again from onActivityResult after a city is chosen, so every
     * step must tolerate a second run: updateBtns and loadChildren reuse their adapters, and
     * loadAds clears its old dots. loadChildren sets the current child on AppDroid, which later
     * requests read.
     */
    private void initViews() {
        // The transition animates children of the scroll container being added, removed or
        // changing visibility, such as the reminder strip switching between VISIBLE and GONE.
        LayoutTransition layoutTransition = new LayoutTransition();
        scrollContainer.setLayoutTransition(layoutTransition);


        handler = new Handler();
        // 准备选项九宫格数据
        updateBtns(null);

        // 先加载孩子
        loadChildren();
        // 加载广告
        loadAds();
        // 刷新城市名
        refreshCityName();
        // 加载消息提醒
        if (AppDroid.getInstance().isLogin()) {
            ((MainPageUIActivity) activity).loadMessageReminder("");
        }
    }

    /**
     * A null list means use the buttons cached for the current city code, as initViews and
     * refreshBtnsAndRole do; onCityListLoaded passes a freshly loaded list instead. The first call
     * creates the adapter and wires the empty view, while later calls swap data on the same
     * adapter, so hasAdultService and the badge code keep reading current data.
     */
    private void updateBtns(List<CityBtnInfo> btnList) {
        if (btnList == null) {
            btnList = CityBtnManager.getInstance().getButtons(AppConfig.getInstance().getCityCode());
        }

        if (btnsAdapter == null) {
            // 绑定适配器
            btnsAdapter = new BtnsGridAdapter((MainPageUIActivity) activity, btnList);

            btnsGridView.setEmptyView(emptyView);

            btnsGridView.setAdapter(btnsAdapter);
        } else {
            btnsAdapter.setData(btnList);
            btnsAdapter.notifyDataSetChanged();
        }

        // Posted to the view's queue so the jump to the top runs after the relayout caused by the
        // data change rather than before it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);// 滚动到顶部
            }
        });

    }

    private void bindListeners() {
        btnsGridView.setOnItemClickListener(this);

        adGallery.setOnItemClickListener(this);
        adGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The modulo maps any gallery position back to an ad index for both the stored
                // index and the dots; with 3 ads, position 7 gives index 1. adCount is at least 1
                // here because loadAds, which runs in initViews before this listener is bound,
                // adds a default ad when the list is empty.
                adSelectedIndex = position % adCount;
                updateDotState(position % adCount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        childGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The guard keeps an empty child list from causing a division by zero;
                // childSelectedIndex then keeps its old value.
                if (childCount > 0) {
                    childSelectedIndex = position % childCount;
                }
                updateArrows();
                if (childrenList.size() > 0) {
                    // 保存当前选中的孩子
                    if (childrenList.get(childSelectedIndex) != null) {
                        if (!TextUtils.isEmpty(childrenList.get(childSelectedIndex).getChild_code())) {
                            // Only a real change is saved: with a current child set and a
                            // different code, switchSelected receives the new child and the
                            // previous one, and AppDroid then points at the new child. A null
                            // current child leaves the saved selection as it is.
                            if (AppDroid.getInstance().getCurrentChild() != null
                                    && !childrenList.get(childSelectedIndex).getChild_code().equals(AppDroid.getInstance().getCurrentChild().getChild_code())) {
                                ChildrenDBManager.getInstance().switchSelected(childrenList.get(childSelectedIndex), AppDroid.getInstance().getCurrentChild());
                                AppDroid.getInstance().setCurrentChild(childrenList.get(childSelectedIndex));
                            }
                        }
                    }
                    // The strip is hidden and refreshChildState asks for reminders for the now
                    // current child; showVaccineList makes the strip visible again if any notices
                    // come back. updateCheckState may then query the fun type 15 status for this
                    // child.
                    kindlyReminderLayout.setVisibility(View.GONE);
                    refreshChildState();
                    updateCheckState(btnsAdapter.getData());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The questionnaire, title, arrow, notice and reminder views all route to this class's
        // onClick.
        wjdcButton.setOnClickListener(this);

        leftTitleView.setOnClickListener(this);

        rightTitleButton.setOnClickListener(this);

        leftArrowButton.setOnClickListener(this);
        rightArrowButton.setOnClickListener(this);

        vaccineMarquee.setOnClickListener(this);

        kindlyReminderLayout.setOnClickListener(this);
    }

    /**
     * Rebuilds the child list for the logged-in user, or an empty list when there is none, and
     * resets the selection to index 0. The current child starts as the first entry and then moves
     * to the first entry whose is_last_selected is "0"; with three children where only the second
     * has "0", index 1 becomes current. An empty list clears the current child on AppDroid.
     */
    public void loadChildren() {
        childSelectedIndex = 0;
        UserInfo info = AppDroid.getInstance().getUserInfo();

        if (info == null) {
            childrenList = new ArrayList<>();
        } else {
            childrenList = ChildrenDBManager.getInstance().getChildren(info, "1001");
        }
        // childCount is set here, before the adapter and updateArrows use it.
        childCount = childrenList.size();
        if (childrenList.size() > 0) {
            AppDroid.getInstance().setCurrentChild(childrenList.get(childSelectedIndex));
        }else{
            AppDroid.getInstance().setCurrentChild(null);
        }

        if (childAdapter == null) {
            childAdapter = new ChildrenGalleryAdapter((MainPageUIActivity) activity, childrenList);
            childGallery.setAdapter(childAdapter);
        } else {
            childAdapter.setData(childrenList);
            childAdapter.notifyDataSetChanged();
        }
        // The break keeps the first match when several children carry "0".
        for (int i = 0; i < childrenList.size(); i++) {
            ChildrenDBInfo childrenDBInfo = childrenList.get(i);
            if ("0".equals(childrenDBInfo.getIs_last_selected())) {
                childSelectedIndex = i;
                AppDroid.getInstance().setCurrentChild(childrenList.get(childSelectedIndex));
                break;
            }
        }
        // Passing true asks the gallery to animate to the chosen child; updateArrows runs directly
        // afterwards so the arrows match even before any selection callback.
        childGallery.setSelection(childSelectedIndex, true);
        updateArrows();
    }


    /**
     * Sends up to two requests. The reminder load goes out for the current child when logged in
     * with one; the unread count goes out with request code "1003" and the child code, or null
     * without a child, whenever logged in. With no login or no current child, the reminder strip
     * and message badge are hidden instead.
     */
    public void refreshChildState() {
        if (AppDroid.getInstance().isLogin() && AppDroid.getInstance().getCurrentChild() != null) {
            // 加载接种信息
            ((MainPageUIActivity) activity).remindLogic.loadRemind(AppDroid.getInstance().getCurrentChild().getChild_code(),"0");
        } else {
            kindlyReminderLayout.setVisibility(View.GONE);
            if (msgBadge != null) {
                msgBadge.setVisibility(View.GONE);
            }
        }
        if (AppDroid.getInstance().isLogin()) {
            if (AppDroid.getInstance().getCurrentChild() != null) {
                ((MainPageUIActivity) activity).messageLogic.loadUnreadCount("1003", AppDroid.getInstance().getCurrentChild().getChild_code());
            }else{
                ((MainPageUIActivity) activity).messageLogic.loadUnreadCount("1003", null);
            }
        }
    }

    /**
     * Shows only arrows that lead somewhere: none for zero or one child, right only at index 0,
     * left only at the last index, both in between. With 3 children at index 1, both show.
     * INVISIBLE rather than GONE keeps the arrows' space in the layout.
     */
    private void updateArrows() {
        if (childCount == 0 || childCount == 1) {
            leftArrowButton.setVisibility(View.INVISIBLE);
            rightArrowButton.setVisibility(View.INVISIBLE);
        } else if (childSelectedIndex == 0) {
            leftArrowButton.setVisibility(View.INVISIBLE);
            rightArrowButton.setVisibility(View.VISIBLE);
        } else if (childSelectedIndex == childCount - 1) {
            leftArrowButton.setVisibility(View.VISIBLE);
            rightArrowButton.setVisibility(View.INVISIBLE);
        } else {
            leftArrowButton.setVisibility(View.VISIBLE);
            rightArrowButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the ads and their dots from AdManager. An empty list gets one default ad from the
     * app assets, so adCount is at least 1 after this and the modulo in the selection listener and
     * onItemClick has a nonzero divisor.
     */
    public void loadAds() {
        adList = AdManager.getInstance().getAds();
        //没有广告时，显示默认广告
        if(adList.size() == 0){
            AdInfo adInfo = new AdInfo();
            adInfo.setLocalPath("assets://ad_default.jpg");
            adList.add(adInfo);
        }
        adCount = adList.size();

        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 10-pixel left margin spaces the dots apart; the same params object is shared by
        // every dot.
        dotParams.setMargins(10, 0, 0, 0);
        // Removing the old dots first keeps a reload, such as after a city change, from stacking a
        // second row.
        dotLayout.removeAllViews();
        dotViews = new ImageView[adCount];
        for (int i = 0; i < adCount; i++) {
            ImageView imageView = new ImageView(activity);
            // Tapping a dot only moves the highlight; the gallery itself is not scrolled.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the dot's index, set below before the view is added.
                    int pos = (Integer) v.getTag();
                    updateDotState(pos);
                }
            });
            imageView.setTag(i);
            imageView.setLayoutParams(dotParams);
            imageView.setEnabled(true);
            imageView.setBackgroundResource(R.drawable.dot_bg);
            dotLayout.addView(imageView, i);
            dotViews[i] = imageView;
        }
        currentAdIndex = 0;
        // The first dot starts highlighted to match index 0.
        if (dotViews.length > 0) {
            dotViews[currentAdIndex].setEnabled(false);
        }
        if (adPagerAdapter == null) {
            adPagerAdapter = new AdGalleryAdapter(activity, adList);
            adGallery.setAdapter(adPagerAdapter);
        } else {
            adPagerAdapter.setData(adList);
            adPagerAdapter.notifyDataSetChanged();
        }
        // The gallery is told the true ad count, separately from the adapter.
        adGallery.setGalleryCount(adList.size());
        // Auto scrolling and the touch listener are set up only with two or more ads; a single or
        // default ad stays put.
        if (adList.size() > 1) {
            setupAdGallery();
            startAutoScroll();
        }
    }

    /**
     * Highlights exactly one dot by disabling it and enables the rest; position 2 with 4 ads
     * disables dot 2 and enables dots 0, 1 and 3. position must be below adCount, which equals
     * dotViews.length after loadAds.
     */
    private void updateDotState(int position) {
        for (int index = 0; index < adCount; index++) {
            if (index == position) {
                dotViews[index].setEnabled(false);
            } else {
                dotViews[index].setEnabled(true);
            }
        }
    }

    /**
     * Restores the last known ad index, 0 on first load, and attaches the touch handler that
     * pauses auto scrolling while a finger is down.
     */
    public void setupAdGallery() {
        adGallery.setSelection(adSelectedIndex);
        adGallery.setOnTouchListener(adTouchListener);
    }

    /**
     * 广告轮播图触控监听
     */
    private View.OnTouchListener adTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A finger down stops the timer; lifting, cancelling or touching outside restarts it,
            // so the gallery does not advance while the user drags. Returning false lets the
            // gallery still handle the touch for swiping and item clicks.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_DOWN:
                    stopAutoScroll();
                    break;
                case MotionEvent.ACTION_UP:
                    // 手指移出的时候就重新启动自动轮播
                    startAutoScroll();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    startAutoScroll();
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    startAutoScroll();
                    break;
                default:
                    break;
            }

            return false;
        }
    };
    /**
     * Guards against posting a second runnable. Without it, each ACTION_UP or repeated loadAds
     * would start another chain, and the ads would advance more than once per delay.
     */
    private boolean autoScrolling = false;

    /**
     * Only the first call after a stop posts the runnable; later calls just keep the flag set.
     */
    public void startAutoScroll() {
        if (!autoScrolling) {
            handler.postDelayed(autoScrollRunnable, autoScrollDelay);
        }
        autoScrolling = true;
    }

    /**
     * Removing the callbacks ends the self-reposting chain; clearing the flag lets the next
     * startAutoScroll post again.
     */
    public void stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable);
        autoScrolling = false;
    }

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // 自动轮播
            adGallery.onScroll(null, null, 1, 0);
            // The synthetic scroll call and the D-pad right key together move the gallery one item
            // forward, as a user fling would.
            adGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            // Reposting from inside the runnable makes it repeat every autoScrollDelay until
            // stopAutoScroll removes it.
            handler.postDelayed(autoScrollRunnable, autoScrollDelay);
        }
    };

    /**
     * 信息获取请求
     */
    public void requestData(boolean isShowDialog, String type) {
        // Without a login, the questionnaire button is hidden and nothing is requested. Type "1"
        // is the silent check sent from onResume and the enter animation; "2" comes from the
        // questionnaire button and also shows a loading dialog. handleQuestionnaireResult compares
        // the result's request type with "2" to decide whether to toast or open the questionnaire.
        if (!AppDroid.getInstance().isLogin()) {
            hideWjdc();
            return;
        }
        if (isShowDialog) {
            showLoadingDialog("正在获取数据");
        }

        // 获取问卷调查
        ((MainPageUIActivity) activity).feedbackLogic.loadQuestionnaire(type);
    }
    /**
     * Hides the questionnaire button; requestData calls it when no user is logged in.
     */
    public void hideWjdc() {
        wjdcButton.setVisibility(View.GONE);
    }

    /**
     * Each resume reloads the city buttons with "0", refreshes user info, clears any chosen
     * questionnaire role and runs the silent questionnaire check. It then reconciles the current
     * child with the stored children before asking for reminders.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 重新加载城市按钮
        ((MainPageUIActivity) activity).cityLogic.loadCityButtons(AppConfig.getInstance().getCityCode(), "0");
        refreshUserInfo();
        selectedRole = "";
        requestData(false, "1");

        // 判断已绑定的数量是否等于0
        List<ChildrenDBInfo> childrenInfos = ChildrenDBManager.getInstance().getChildren(AppDroid.getInstance().getUserInfo(), "1001");
        // With no stored children, the current child is cleared only when the reminder strip was
        // visible, and the strip is hidden at the same time.
        if (childrenInfos == null || childrenInfos.size() == 0) {

            if (kindlyReminderLayout.getVisibility() == View.VISIBLE) {
                kindlyReminderLayout.setVisibility(View.GONE);
                AppDroid.getInstance().setCurrentChild(null);
            }
        }else{
            // When stored children exist but the current child's code is no longer among them for
            // this user, getChild returns null and the current child is cleared, so later checks
            // see no child.
            if(AppDroid.getInstance().getCurrentChild() != null && ChildrenDBManager.getInstance().getChild(AppDroid.getInstance().getUserInfo(),AppDroid.getInstance().getCurrentChild().getChild_code()) ==null){
                AppDroid.getInstance().setCurrentChild(null);
            }
        }
        ((MainPageUIActivity)activity).messageLogic.loadReminders();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the auto-scroll chain so it does not run while the fragment is paused.
        stopAutoScroll();
    }

    public String getQuestionnaireKey() {
        return questionnaireKey;
    }

    /**
     * The arrows move the child gallery one step with the same synthetic scroll and D-pad key used
     * for the ads; the child selection listener then updates the index, the arrows and the current
     * child. The right title button sends logged-out users to login. Otherwise it opens adult
     * binding when the grid has a fun type 10 button, or child binding when it does not.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_left:
                childGallery.onScroll(null, null, -1, 0);
                childGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                break;
            case R.id.btn_right:
                childGallery.onScroll(null, null, 1, 0);
                childGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                break;
            case R.id.btn_wjdc: // 问卷调查
                // "2" marks this as a user request, which shows a loading dialog and lets
                // handleQuestionnaireResult toast or open the questionnaire.
                requestData(true, "2");
                break;
            case R.id.title_left_tv: {
                // The result returns to onActivityResult under REQUEST_SELECT_CITY.
                startActivityForResult(new Intent(activity, SelectCityActivity.class), REQUEST_SELECT_CITY);
            }
            break;
            case R.id.title_right_btn: {
                if (!AppDroid.getInstance().isLogin()) {
                    Intent intent = new Intent(activity, UserLoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // 跳到绑定成人界面
                if (hasAdultService()) {
                    startActivity(new Intent(activity, AdultBindActivity.class));
                } else {
                    startActivity(new Intent(activity, BindChildrenActivity.class));
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Starts activities, so it returns while the fragment is not added. A type of "1" opens the
     * detail page with the reservation code, and a non-empty msg sets isNeedAccessChildHealth.
     * Otherwise the current child's isbespeak decides: "1" opens booking, "0" shows a toast, and
     * any other value does nothing. A current child must be set on that path.
     */
    public void handleChildInfo(ChildrenInfo childrenInfo) {
        if (!isAdded()) {
            return;
        }
        String existAppointment = childrenInfo.getType();
        String reservationCode = childrenInfo.getReservation_code();
        String isInoculate = childrenInfo.getMsg();
        if ("1".equals(existAppointment)) {
            Intent intent = new Intent(getActivity(), ElmAppointMentDetailActivity.class);
            intent.putExtra("isNeedAccessChildHealth", !TextUtils.isEmpty(isInoculate));
            intent.putExtra("reservation_code", reservationCode);
            intent.putExtra("isShowRecod", true);
            startActivity(intent);
            return;
        }

        // 在线预约
        if ("1".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {
            Intent intent = new Intent(activity, AppointMentActivity.class);
            intent.putExtra("isNeedAccessChildHealth", !TextUtils.isEmpty(isInoculate));
            startActivity(intent);
        } else if ("0".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {
            showToast("所属接种点未开通服务");
        }
    }

    /**
     * Opens the inoculation info page only when the flag is false, passing the current child's
     * code, plus is_check when that is non-empty; a current child must be set.
     */
    public void openInoculation(boolean isInoculate) {
        if (!isInoculate) {
            Intent intent = new Intent(activity, NewInoculationInfoActivity.class);
            intent.putExtra("child_code", AppDroid.getInstance().getCurrentChild().getChild_code());
            if (!TextUtils.isEmpty(AppDroid.getInstance().getCurrentChild().getIscheck())) {
                intent.putExtra("is_check", AppDroid.getInstance().getCurrentChild().getIscheck());
            }
            startActivity(intent);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Read when the enter animation ends.
        isHiddenState = hidden;

    }

    /**
     * With a user, asks for fresh user details by user name; without one, hides the reminder
     * strip.
     */
    private void refreshUserInfo() {
        UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        if (userInfo != null) {
            // 加载个人信息
            ((MainPageUIActivity) activity).userLogic.loadUserInfo(userInfo.getUserName());
        } else {
            kindlyReminderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the previous title text when the city code has no cached city.
     */
    private void refreshCityName() {
        CityInfo cityInfo = CityInfoManager.getInstance().getCity(AppConfig.getInstance().getCityCode());
        if (cityInfo != null) {
            leftTitleView.setText(cityInfo.getName());
        }
    }

    /**
     * Uses only the first appointment: its reservation code is stored on AppDroid so that
     * onActivityResult can pass it to signIn once the scanner returns a code. An empty or null
     * list shows the result's message, or a default text when that is empty.
     */
    public void handleAppointmentResult(LogicResult result) {
        List<AppointMentInfo> list = (List<AppointMentInfo>) result.getData();
        if (list != null && list.size() > 0) {
            AppointMentInfo appointMentInfo = list.get(0);
            AppDroid.getInstance().reservationCode = appointMentInfo.getReservationCode();
            appointMentInfo.getDetail();

            Intent intent = new Intent(activity, CaptureActivity.class);
            intent.putExtra("sweep_type", "1002");
            startActivityForResult(intent, REQUEST_CAPTURE);

        } else {
            showToast(StringUtils.isEmpty(result.getMessage()) ? "该儿童没有预约记录！" : result.getMessage());
        }
    }

    /**
     * Falls back to a default text when the message carries no object.
     */
    public void handleAccessError(Message msg) {
        showToast(msg.obj == null ? "数据异常！" : msg.obj.toString());
    }

    /**
     * An empty message counts as failure. While an earlier result dialog exists, this result is
     * dropped without refreshing. Otherwise the child state is refreshed and a two-button dialog
     * shows the message.
     */
    public void handleSignResult(final LogicResult result) {
        if (result == null || StringUtils.isEmpty(result.getMessage())) {
            showToast("签到失败");
            return;
        }

        if (alertDialog != null) {
            return;
        }

        refreshChildState();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("提示");
        builder.setMessage(result.getMessage());

        // 设置negative button
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        });

        // 设置positive button
        builder.setPositiveButton("查看详情", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The details button chooses the detail page by the appointment's type "0", "1" or
                // "2" and passes its reservation code; with no appointment data it only dismisses.
                AppointMentInfo appointMentInfo = (AppointMentInfo) result.getData();
                if (appointMentInfo != null) {
                    Intent intent = new Intent();
                    if ("0".equals(appointMentInfo.getType())) {
                        intent.setClass(activity, AppointMentDetailActivity.class);
                    } else if ("1".equals(appointMentInfo.getType())) {
                        intent.setClass(activity, EbyyDetailActivity.class);
                    } else if ("2".equals(appointMentInfo.getType())) {
                        intent.setClass(activity, ElmAppointMentDetailActivity.class);
                    }
                    intent.putExtra("reservation_code", appointMentInfo.getReservationCode());
                    startActivity(intent);
                }
                alertDialog.dismiss();
                alertDialog = null;
            }
        });

        // Cancelling by back press runs neither button, so this listener also clears the field to
        // allow the next dialog.
        alertDialog = builder.create();
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog = null;
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the reminder strip only when there is at least one vaccine notice; an empty or null
     * list hides it.
     */
    public void showVaccineList(List<VaccineInfo> vaccineList) {
        if (vaccineList == null || vaccineList.size() == 0) {
            kindlyReminderLayout.setVisibility(View.GONE);
            return;
        }
        kindlyReminderLayout.setVisibility(View.VISIBLE);
        showVaccineNotices(vaccineList);
    }

    private void showVaccineNotices(final List<VaccineInfo> vaccineList) {
        if (vaccineList == null || vaccineList.size() == 0) {
            return;
        }
        // Clearing first keeps old notices out when a new list arrives.
        childTextList.clear();
        childViewList.clear();

        for (VaccineInfo vaccineInfo : vaccineList) {
            childTextList.add(vaccineInfo.getVaccine_message());
        }

        fillVaccineViews(childTextList);
        vaccineMarquee.setViews(childViewList);
        // The listener is replaced on each call and captures this call's list, so click positions
        // match the views just set.
        vaccineMarquee.setOnItemClickListener(new UPMarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                handleVaccineMessage(vaccineList.get(position));
            }
        });
    }

    /**
     * Picks the action from the notice's message type. "1002" stores the reservation code and
     * opens the scanner for sign-in; "1003" and "1004" query vaccines for the notice's child with
     * a loading dialog; "1005" requests that child's appointment data without the bound-child
     * check. Any other type does nothing. The query path reads the user name, so a logged-in user
     * is required there.
     */
    private void handleVaccineMessage(VaccineInfo vaccineInfo) {
        if ("1002".equals(vaccineInfo.getVaccine_message_type())) {
            AppDroid.getInstance().reservationCode = vaccineInfo.getReservation_code();
            Intent intent = new Intent(activity, CaptureActivity.class);
            intent.putExtra("sweep_type", "1002");
            startActivityForResult(intent, REQUEST_CAPTURE);
        } else if ("1003".equals(vaccineInfo.getVaccine_message_type())
                || "1004".equals(vaccineInfo.getVaccine_message_type())) {
            // 请求数据，获取相应的值
            showLoadingDialog("正在获取数据");
            ((MainPageUIActivity) activity).appointmentLogic.queryVaccines(AppDroid.getInstance().getUserInfo().getUserName(), vaccineInfo.getChild_code());
        } else if ("1005".equals(vaccineInfo.getVaccine_message_type())) {
            requestChildData(vaccineInfo.getChild_code(), false);
        }
    }

    /**
     * Inflates one item_view per text with no parent and appends it to childViewList, which the
     * caller clears first; an empty or null list adds nothing.
     */
    private void fillVaccineViews(List<String> textList) {
        if (textList == null || textList.size() == 0) {
            return;
        }

        for (int i = 0; i < textList.size(); i++) {
            LinearLayout moreView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_view, null);
            TextView tv1 = (TextView) moreView.findViewById(R.id.tv1);
            tv1.setText(textList.get(i).toString());
            childViewList.add(moreView);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches ignore a cancelled result or missing data.
        switch (requestCode) {
            case REQUEST_CAPTURE:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }

                // The scanned value and the reservation code saved earlier by
                // handleAppointmentResult or handleVaccineMessage go to signIn together with the
                // current child's code.
                String qrCodeValue = data.getStringExtra("qr_code_value");

                showLoadingDialog("正在签到，请稍等！", true);
                ((MainPageUIActivity) activity).appointmentLogic.signIn(AppDroid.getInstance().reservationCode, qrCodeValue, AppDroid.getInstance().getCurrentChild().getChild_code());
                break;
            case REQUEST_SELECT_CITY:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }

                // A new city means new buttons, ads and city name, so the whole initViews sequence
                // reruns; the strip is then hidden and the child state refreshed for the reloaded
                // child.
                initViews();
                kindlyReminderLayout.setVisibility(View.GONE);
                refreshChildState();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For ad taps, the modulo turns the gallery position into an ad index, and the click is
        // reported with the user name and child code, each null when absent. An empty intent URL
        // or the default marker URL falls through to handleBtnClick with the ad's fun type, and
        // with a null URL for the marker so the switch there runs; fun_type "6" then starts the
        // enrollment check. Any other URL opens the advert page. An ad with neither a URL nor a
        // fun type does nothing after reporting.
        if (parent.getAdapter() instanceof AdGalleryAdapter) {
            if (adCount == 0) {
                return;
            }
            // 开启的统计
            AdInfo ad = adPagerAdapter.getAd(position % adCount);
            String userName = AppDroid.getInstance().isLogin() ? AppDroid.getInstance().getUserInfo().getUserName() : null;
            String childCode = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
            new CityLogic().reportAdClick(ad.getId(), userName, childCode);

            if (StringUtils.isEmpty(ad.getIntentUrl()) || ad.getIntentUrl().equals("http://default")) {
                String fun_type = ad.getFun_type();
                if (!TextUtils.isEmpty(fun_type)) {
                    handleBtnClick(Integer.parseInt(fun_type), "http://default".equals(ad.getIntentUrl()) ? null : ad.getIntentUrl(),null);
                }
            } else {
                Intent intent = new Intent(activity, AdvertActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("intent_url", ad.getIntentUrl());
                startActivity(intent);
            }
        } else if (parent.getAdapter() instanceof BtnsGridAdapter) {
            // Grid taps pass the button's fun type, URL and title; Integer.parseInt throws
            // NumberFormatException for a fun type that is not a number.
            CityBtnInfo btnInfo = btnsAdapter.getBtn(position);
            handleBtnClick(Integer.parseInt(btnInfo.getFunType()), btnInfo.getUrl(), btnInfo.getTitle());
        }
    }

    /**
     * Fun types 1, 2, 4 to 10, 13 and 15 need a login and send logged-out users to the login page
     * first; 0, 3, 12, 14 and unlisted types do not. After that check, a non-empty URL always
     * takes precedence over the fun type switch.
     */
    private void handleBtnClick(int btnType, String btnUrl, String btnTitle) {
        if (btnType == 1 || btnType == 2 || btnType == 4 || btnType == 5 || btnType == 6 || btnType == 7
                || btnType == 8 || btnType == 9 || btnType == 10 ||btnType == 13 || btnType == 15) {
            if (!AppDroid.getInstance().isLogin()) {
                startActivity(new Intent(activity, UserLoginActivity.class));
                return;
            }
        }

        // 重定向的链接
        if (!TextUtils.isEmpty(btnUrl)) {
            String childCode = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
            // 根据不同的按钮url进行不同的跳转
            if(btnType == 13){
                childCode = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), childCode, 13);
                if (AppDroid.getInstance().getCurrentChild() == null) {
                    showToast("请先绑定宝宝！");
                    return;
                }
                Intent intent5 = new Intent(activity, DzjzzWebviewActivity.class);
                ContentValues contentValues = new ContentValues();
                contentValues.put("child_code", childCode);
                contentValues.put("time", "" + System.currentTimeMillis());
                intent5.putExtra("intent_url", StringUtils.appendParams(btnUrl, contentValues));
                startActivity(intent5);
            }else{
                // Every other type with a URL is reported as type 0 and opened in the knowledge
                // page. When logged in, user_name is appended after "?" or "&", depending on
                // whether the URL already has a query, and child_code follows when a child is set:
                // URL p with user U and child C becomes p?user_name=U&child_code=C. The raw URL
                // also goes along as dzjzz_weburl.
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), childCode, 0);
                String fullUrl = btnUrl;
                if(AppDroid.getInstance().isLogin()){
                    if (btnUrl.contains("?")) {
                        fullUrl = btnUrl + "&user_name=" + AppDroid.getInstance().getUserInfo().getUserName();
                    } else {
                        fullUrl = btnUrl + "?user_name=" + AppDroid.getInstance().getUserInfo().getUserName();
                    }

                    if (AppDroid.getInstance().getCurrentChild() != null) {
                        fullUrl = fullUrl + "&child_code=" + AppDroid.getInstance().getCurrentChild().getChild_code();
                    }
                }
                Intent intent3 = new Intent(activity, KnowledgeActivity.class);
                intent3.putExtra("intent_url", fullUrl);
                intent3.putExtra("title", btnTitle);
                intent3.putExtra("dzjzz_weburl", btnUrl);
                startActivity(intent3);
            }
            return;
        }

        // Without a URL, the fun type selects the action. Each case reports the click before
        // acting, with the user name, phone and current child code. Case 6 checks for a child
        // before reporting, and case 3 passes the city code where the others pass the phone.
        switch (btnType) {
            case 0:
                String child_code0 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code0, 0);
                Intent moreIntent = new Intent(activity, KnowledgeActivity.class);
                // The more-services URL carries the city code and os=android as query parameters.
                moreIntent.putExtra("intent_url", ApiUrls.MORE_SERVICE_URL + "?city_code=" + AppConfig.getInstance().getCityCode() + "&os=android");
                moreIntent.putExtra("title", "更多服务");
                moreIntent.putExtra("dzjzz_weburl", btnUrl);
                startActivity(moreIntent);
                break;
            case 1:
                String child_code1 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code1, 1);
                if (AppDroid.getInstance().getCurrentChild() == null) {
                    showToast("请先绑定宝宝！");
                    return;
                }

                // With a child bound, a loading dialog shows and appointments are queried for the
                // user and child with "0". The user info is non-null here because type 1 required
                // a login above.
                showLoadingDialog("正在获取数据");
                ((MainPageUIActivity) activity).appointmentLogic.queryAppointments(AppDroid.getInstance().getUserInfo().getUserName(), child_code1, "0");
                break;
            case 2:
                String child_code2 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code2, 2);
                if (AppDroid.getInstance().getCurrentChild() == null) {
                    showToast("请先绑定宝宝！");
                    return;
                }
                // Type 2 also refuses a child whose isbespeak is "0" before the order check.
                if ("0".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {
                    showToast("所属接种点未开通服务");
                    return;
                }

                showLoadingDialog("正在获取数据");
                ((MainPageUIActivity) activity).childrenLogic.checkOrder();
                break;
            case 3:
                String child_code3 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                String cityCode = AppConfig.getInstance().getCityCode();
                String userName = AppDroid.getInstance().getUserInfo() != null ? AppDroid.getInstance().getUserInfo().getUserName() : null;
                // Type 3 has no login check, so the reported user name may be null.
                new CityLogic().reportBtnClick(userName, cityCode, child_code3, 3);
                Intent intent = new Intent(activity, KnowledgeActivity.class);
                intent.putExtra("intent_url", ApiUrls.KNOWLEDGE_URL);
                startActivity(intent);
                break;
            case 4:
                String child_code4 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code4, 4);

                Intent aintent = new Intent(activity, NewMessageActivity.class);
                // is_check is passed only when a child is set; the message page opens either way.
                if (AppDroid.getInstance().getCurrentChild() != null) {
                    aintent.putExtra("is_check", AppDroid.getInstance().getCurrentChild().getIscheck());
                }
                startActivity(aintent);
                break;
            case 5:
                String child_code5 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code5, 5);
                if (AppDroid.getInstance().getCurrentChild() == null) {
                    showToast("请先绑定宝宝！");
                    return;
                }
                startActivity(new Intent(activity, FeedBackActivity2.class));
                break;
            case 6:
                // This case checks for a bound child before reporting the click.
                if (AppDroid.getInstance().getCurrentChild() == null) {
                    showToast("请先绑定宝宝！");
                    return;
                }
                String child_code6 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code6, 6);
                showLoadingDialog("正在检查，请稍等");
                ((MainPageUIActivity) activity).cityLogic.checkEnrollment(child_code6);
                break;
            case 7:
                String child_code7 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code7, 7);
                if (AppDroid.getInstance().getCurrentChild() == null) {
                    showToast("请先绑定宝宝！");
                    return;
                }
                startActivity(new Intent(activity, DxdzActivity.class));
                break;
            case 8:
                String child_code8 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code8, 8);
                startActivity(new Intent(activity, ChildFilingActivity.class));
                break;
            case 9:
                String child_code9 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code9, 9);
                // Passing true repeats the bound-child check inside requestChildData, which toasts
                // when no child is set.
                requestChildData(child_code9, true);
                break;
            case 10:
                String child_code10 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code10, 10);
                startActivity(new Intent(activity, AdultVaccineListActivity.class));
                break;
            case 12:
                String child_code12 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code12, 12);
                startActivity(new Intent(activity, InformedConsentActivity.class));
                break;
            case 13:
                String child_code13 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code13, 13);
                if (AppDroid.getInstance().getCurrentChild() == null) {
                    showToast("请先绑定宝宝！");
                    return;
                }

                // This case is reached only with an empty URL, so appendParams receives that empty
                // or null URL.
                Intent intent5 = new Intent(activity, DzjzzWebviewActivity.class);
                ContentValues contentValues = new ContentValues();
                contentValues.put("child_code", child_code13);
                contentValues.put("time", "" + System.currentTimeMillis());
                intent5.putExtra("intent_url", StringUtils.appendParams(btnUrl, contentValues));
                startActivity(intent5);
                break;
            case 14:
                String child_code14 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code14, 14);
                startActivity(new Intent(activity, JzktActivity.class));
                break;
            case 15: {
                String child_code15 = AppDroid.getInstance().getCurrentChild() != null ? AppDroid.getInstance().getCurrentChild().getChild_code() : null;
                new CityLogic().reportBtnClick(getUserName(), getUserPhone(), child_code15, 15);
                if (AppDroid.getInstance().getCurrentChild() == null) {
                    showToast("请先绑定宝宝！");
                    return;
                }
                // null here, unlike the "0" that updateCheckState passes, leaves the result
                // without a request type. handleLnquiryMessage then opens the inquiry page or
                // toasts, instead of only updating the badge.
                showLoadingDialog("正在检查，请稍等");
                ((MainPageUIActivity) activity).lnquiryLogic.queryLnquiry(child_code15, null);
            }
            break;
            default:
                // Any fun type without a case, such as 11 or a number above 15, lands here.
                showToast("该服务暂未开通，请确认是否为最新版本！");
                break;
        }
    }

    /**
     * The result's request type chooses between two modes. With one set, only the fun type 15
     * badge changes: show_index "1" shows it when the data is for the child selected in the
     * gallery, show_index "1" for another child leaves it unchanged, and any other show_index
     * hides it. Without a request type, has_lnquiry "1" opens the inquiry preparation page with
     * the data, and anything else toasts. msg.obj and its data holder must be non-null, and
     * childrenList must contain childSelectedIndex in the badge mode.
     */
    public void handleLnquiryMessage(Message msg) {
        LogicResult result = (LogicResult) msg.obj;
        AdultModelObjectBaseInfo info = (AdultModelObjectBaseInfo) result.getData();
        LnquiryInfo data = (LnquiryInfo) info.getData();

        if (data != null && !TextUtils.isEmpty(result.getRequestType())) {
            if (TextUtils.equals("1", data.getShow_index())) {
                if (TextUtils.equals(data.getChild_code(), childrenList.get(childSelectedIndex).getChild_code())) {
                    updateBadge("15", true);
                }
            } else {
                updateBadge("15", false);
            }
            return;
        }

        if (data != null && TextUtils.equals("1", data.getHas_lnquiry())) {
            Intent intent = new Intent(activity, InquiryPrepareActivity.class);
            intent.putExtra("lnquiryInfo", data);
            startActivity(intent);
        } else {
            // A null data object falls back to a generic message.
            showToast(data == null ? "数据有误" : data.getMsg());
        }
    }

    /**
     * Returns null without a user; the click reports accept that null.
     */
    private String getUserName() {
        return AppDroid.getInstance().getUserInfo() != null ? AppDroid.getInstance().getUserInfo().getUserName() : null;
    }

    /**
     * Returns null without a user; used as the second argument of most click reports.
     */
    private String getUserPhone() {
        return AppDroid.getInstance().getUserInfo() != null ? AppDroid.getInstance().getUserInfo().getPhone() : null;
    }

    /**
     * 请求儿童关联信息，并且跳转至预约情况页面
     *
     * @param child_code  儿童编码
     * @param isInterrupt 是否需要判断已绑定孩子
     */

    private void requestChildData(String child_code, boolean isInterrupt) {
        // isInterrupt true requires a bound current child. False, used for notices, skips that
        // check and queries with the given code, which may be null.
        if (isInterrupt && AppDroid.getInstance().getCurrentChild() == null) {
            showToast("请先绑定宝宝！");
            return;
        }

        showLoadingDialog("正在获取数据");
        ((MainPageUIActivity) activity).appointmentLogic.queryChildAppointment(child_code);
    }

    /**
     * 预约结果跳转
     *
     * @param msg
     */
    public void handleAppointmentInfo(Message msg) {
        // is_has_vaccine "1" opens the detail page with the reservation code and history shown;
        // any other value opens the appointment time page. Both get is_eb_type "1" and the child
        // code.
        ChildrenInfo info = (ChildrenInfo) msg.obj;
        if (info == null) {
            showToast("数据有误");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("is_eb_type", "1");
        intent.putExtra("child_code", info.getChild_code());
        if ("1".equals(info.getIs_has_vaccine())) {
            intent.setClass(activity, EbyyDetailActivity.class);
            intent.putExtra("title", "预约信息");
            intent.putExtra("reservation_code", info.getReservation_code());
            intent.putExtra("is_show_history", true);
        } else {
            intent.setClass(activity, AppointTimeActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 访问结果异常时的统一处理
     *
     * @param msg
     */
    public void handleAccessErrorMessage(Message msg) {
        // Uses the message object's text when present, otherwise a default text.
        String tipText = msg.obj == null ? "数据访问失败" : msg.obj.toString();
        showToast(tipText);
    }

    /**
     * Opens booking with no extras and no checks.
     */
    public void openAppointment() {
        startActivity(new Intent(activity, AppointMentActivity.class));
    }


    /**
     * 检查预约信息是否存在或者过期
     *
     * @param info
     */
    public void handleOrderCheck(CheckOrderInfo info) {
        // A past order shows its message. Otherwise, including a null info, the current child's
        // flags decide: isbespeak and isdigital both "1" open booking; isbespeak "0" toasts first;
        // then isdigital "0" toasts. isbespeak "1" with an empty isdigital does nothing. A current
        // child must be set.
        if (info != null && info.isPast()) {
            showToast(info.getMsg());
        } else {
            if ("1".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())
                    &&"1".equals(AppDroid.getInstance().getCurrentChild().getIsdigital())){
                startActivity(new Intent(activity, AppointMentActivity.class));
            } else if ("0".equals(AppDroid.getInstance().getCurrentChild().getIsbespeak())) {
                showToast("所属接种点未开通服务");
            }else if("0".equals(AppDroid.getInstance().getCurrentChild().getIsdigital())){
                showToast("所属门诊不是数字化门诊");
            }
        }
    }

    /**
     * Set on the first successful lookup in showMessageBadge and reused afterwards without another
     * lookup.
     */
    @SuppressLint("RtlHardcoded")
    private ImageView msgImgView = null;

    /**
     * Parses the unread count, so a non-numeric value throws NumberFormatException; an empty value
     * returns without changes, and zero hides the badge. Otherwise the badge is placed top right
     * on the first image of the grid child at the index of the first fun type "4" button, showing
     * the count.
     */
    public void showMessageBadge(MessageInfo messageInfo2) {
        if (StringUtils.isEmpty(messageInfo2.getNo_read_count())) {
            return;
        }

        int msgCount = Integer.parseInt(messageInfo2.getNo_read_count());
        if (msgBadge == null) {
            msgBadge = new BadgeView(activity);
        }

        if (msgCount == 0) {
            msgBadge.setVisibility(View.GONE);
            return;
        }

        msgBadge.setVisibility(View.VISIBLE);

        // 看九宫格里面有没有消息按钮
        if (btnsAdapter.getData() == null) {
            return;
        }

        boolean hasMsg = false;
        for (int index = 0; index < btnsAdapter.getData().size(); index++) {
            if ("4".equals(btnsAdapter.getData().get(index).getFunType())) {
                LinearLayout ll = (LinearLayout) btnsGridView.getChildAt(index);
                if (ll != null && msgImgView == null) {
                    msgImgView = (ImageView) ll.getChildAt(0);
                }
                hasMsg = true;
                break;
            }
        }
        if (msgImgView != null && hasMsg) {
            msgBadge.setTargetView(msgImgView);
            msgBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            msgBadge.setBadgeCount(msgCount);
        }
    }

    /**
     * Uses the message object's text when present, otherwise a default text.
     */
    public void handleAdultBadgeError(Message msg) {
        showToast(msg.obj == null ? "信息验证失败" : msg.obj.toString());
    }

    /**
     * 处理跳转事件
     */
    public void handleIncomingIntent(Intent intent) {
        // Reads child_code and type from the incoming intent. Logged out or without a current
        // child, the gallery is emptied through its adapter while childrenList itself keeps its
        // entries. Otherwise, a child_code that differs from the current child selects the
        // matching entry, the choice is saved, and the child state is refreshed as in the
        // selection listener.
        String child_code = intent.getStringExtra("child_code");
        String type = intent.getStringExtra("type");
        intent.getStringExtra("subType");

        if (!AppDroid.getInstance().isLogin() || AppDroid.getInstance().getCurrentChild() == null) {
            List<ChildrenDBInfo> list = new ArrayList<ChildrenDBInfo>();
            AppDroid.getInstance().setCurrentChild(null);
            childAdapter.setData(list);
            childAdapter.notifyDataSetChanged();
        } else {
            String mChildCode = AppDroid.getInstance().getCurrentChild().getChild_code();
            if(!StringUtils.isEmpty(child_code)){
                // With one child there is nothing to switch to, so the search is skipped.
                if (!child_code.equals(mChildCode) && childrenList.size() > 1) {
                    for (int i = 0; i < childrenList.size(); i++) {
                        ChildrenDBInfo childrenDBInfo = childrenList.get(i);
                        if (child_code.equals(childrenDBInfo.getChild_code())) {
                            childSelectedIndex = i;
                            childGallery.setSelection(childSelectedIndex, true);
                            break;
                        }
                    }
                }
                updateArrows();
                if (childrenList.size() > 0) {
                    // 保存当前选中的孩子
                    if (!childrenList.get(childSelectedIndex).getChild_code()
                            .equals(AppDroid.getInstance().getCurrentChild().getChild_code())) {
                        ChildrenDBManager.getInstance().switchSelected(childrenList.get(childSelectedIndex), AppDroid.getInstance().getCurrentChild());
                        AppDroid.getInstance().setCurrentChild(childrenList.get(childSelectedIndex));
                    }
                    kindlyReminderLayout.setVisibility(View.GONE);
                    refreshChildState();
                }
            }
        }

        // Type "1008" opens the detail page directly when a reservation code came along; otherwise
        // it fetches that child's appointment data with the bound-child check.
        if (!TextUtils.isEmpty(type) && "1008".equals(type)) {
            String reservationCode = intent.getStringExtra("reservation_code");
            if(!TextUtils.isEmpty(reservationCode)){
                Intent intent2 = new Intent();
                intent2.putExtra("is_eb_type", "1");
                intent2.setClass(activity, EbyyDetailActivity.class);
                intent2.putExtra("title", "预约信息");
                intent2.putExtra("reservation_code", reservationCode);
                intent2.putExtra("is_show_history", false);
                startActivity(intent2);
            }else{
                requestChildData(child_code, true);
            }
        }
        // Type "1012" acts as a tap on fun type 15, including its login and child checks.
        if (!TextUtils.isEmpty(type)&& "1012".equals(type)) {
            handleBtnClick(15, null,null);
        }
    }

    /**
     * A null message is ignored, and an error message takes precedence. isShow "1" opens the
     * knowledge page with user_name and child_code appended to the returned URL, plus its title
     * and is_can_send flag; any other value opens the no-service page. The open path needs a
     * logged-in user and a current child.
     */
    public void handleKnowledgeMessage(Message message) {
        if (message.obj != null) {
            AreaResult areaResult = (AreaResult) message.obj;
            String isShow = areaResult.getIsShow();
            if (!TextUtils.isEmpty(areaResult.getErrorMsg())) {
                showToast(areaResult.getErrorMsg());
            } else if ("1".equals(isShow)) {
                Intent intent = new Intent(activity, KnowledgeActivity.class);
                intent.putExtra("title", "入学查证");
                ContentValues contentValues = new ContentValues();
                contentValues.put("user_name", AppDroid.getInstance().getUserInfo().getUserName());
                contentValues.put("child_code", AppDroid.getInstance().getCurrentChild().getChild_code());
                intent.putExtra("intent_url", StringUtils.appendParams(areaResult.getUrl(), contentValues));
                intent.putExtra("rx_title", areaResult.getTitle());
                intent.putExtra("is_can_send", areaResult.getIsCanSend());
                intent.putExtra("from_where", "HomeFragment");
                startActivity(intent);
            } else {
                startActivity(new Intent(activity, NoServiceActivity.class));
            }
        }
    }

    /**
     * Uses the message object's text when present, otherwise a default text.
     */
    public void handleCheckError(Message msg) {
        showToast(msg.obj == null ? "检查失败" : msg.obj.toString());
    }

    /**
     * No URL hides the button, with a toast only for a user request ("2"). The key is rebuilt when
     * a user is known and read with a default of true, so a questionnaire never recorded counts as
     * not yet shown. Not yet shown: show type "1" records it as shown and reveals the button,
     * while any other type opens the dialog, whose dismiss records it. Already shown: the button
     * stays visible, and only a user request opens the questionnaire, as a web page for type "1"
     * or the dialog for "0".
     */
    public void handleQuestionnaireResult(LogicResult logicResult) {
        QuestionnaireInfo info = (QuestionnaireInfo) logicResult.getData();
        if (info == null || TextUtils.isEmpty(info.getUrl())) {
            wjdcButton.setVisibility(View.GONE);
            if ("2".equals(logicResult.getRequestType())) {
                showToast("暂无问卷调查");
            }
            return;
        }
        if (AppDroid.getInstance().getUserInfo() != null) {
            questionnaireKey = AppConfig.getInstance().getCityCode() + AppDroid.getInstance().getUserInfo().getUserName() + info.getId();
        }
        // 该问卷尚未弹出过时为true
        isQuestionnaireOpen = AppConfig.getInstance().getBoolean(questionnaireKey, true);
        if (isQuestionnaireOpen) {
            if ("1".equals(info.getShowType())) {
                questionnaireKey = AppConfig.getInstance().getCityCode() + AppDroid.getInstance().getUserInfo().getUserName() + info.getId();
                AppConfig.getInstance().putBoolean(questionnaireKey, false);
                wjdcButton.setVisibility(View.VISIBLE);
            } else {
                wjdcButton.setVisibility(View.GONE);
                showQuestionnaireDialog(info);
            }
        } else {
            wjdcButton.setVisibility(View.VISIBLE);
            if ("2".equals(logicResult.getRequestType())) {
                if ("1".equals(info.getShowType())) {
                    Intent intent = new Intent(activity, KnowledgeActivity.class);
                    intent.putExtra("intent_url", info.getUrl());
                    activity.startActivity(intent);
                } else if ("0".equals(info.getShowType())) {
                    showQuestionnaireDialog(info);
                }
            }
        }
    }


    /**
     * A null result or null message falls back to a default text; otherwise the message's text is
     * shown.
     */
    public void handleQuestionnaireError(LogicResult msg) {
        // A null result or a null message falls back to the default text.
        showToast(msg == null || msg.getMessage() == null ? "问卷调查请求失败" : msg.getMessage().toString());
    }

    /**
     * 显示问卷调查弹窗
     *
     * @param info
     */
    public void showQuestionnaireDialog(final QuestionnaireInfo info) {
        //判断有没有窗口弹出,有的话不弹了
        if (questionnaireDialog == null) {
            // Only one questionnaire dialog exists at a time: nothing is built while this field is
            // set or while the activity's currentDialog is showing.
            if (((MainPageUIActivity) activity).currentDialog != null && ((MainPageUIActivity) activity).currentDialog.isShowing()) {
                return;
            }
            questionnaireDialog = new AdultDialog(activity, R.style.adult_dialog);
            questionnaireDialog.setContentLayout(R.layout.dialog_wjdc_layout);
            ImageButton closeBtn = (ImageButton) questionnaireDialog.findViewById(R.id.img_btn_close);
            TextView qdt_tv = (TextView) questionnaireDialog.findViewById(R.id.tv_qdt);
            RadioGroup radioGroup = (RadioGroup) questionnaireDialog.findViewById(R.id.radio_role);
            RadioButton etjz_rb = (RadioButton) questionnaireDialog.findViewById(R.id.rb_etjz);
            RadioButton jzys_rb = (RadioButton) questionnaireDialog.findViewById(R.id.rb_jzys);
            RadioButton qtry_rb = (RadioButton) questionnaireDialog.findViewById(R.id.rb_qtry);

            // Each radio choice maps to role "1", "2" or "3" for the questionnaire URL.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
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

            // Submit needs a role. The URL comes from FeedBackLogic.buildQuestionnaireUrl with the
            // questionnaire URL, an empty second argument, the id and the role, and the dismiss
            // that follows runs the listener below.
            qdt_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(selectedRole)) {
                        showToast("请选择角色！");
                        return;
                    }
                    Intent intent = new Intent(activity, KnowledgeActivity.class);
                    intent.putExtra("intent_url", FeedBackLogic.buildQuestionnaireUrl(info.getUrl(), "", info.getId(), selectedRole));
                    activity.startActivity(intent);
                    questionnaireDialog.dismiss();
                }
            });

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    questionnaireDialog.dismiss();
                }
            });

            // Runs for close, submit and back press alike. It frees the field so a later call can
            // build a new dialog and clears the role; with a user present, it also records the
            // questionnaire as shown and reveals the button.
            questionnaireDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    questionnaireDialog = null;
                    selectedRole = "";
                    if (AppDroid.getInstance().getUserInfo() != null) {
                        questionnaireKey = AppConfig.getInstance().getCityCode() + AppDroid.getInstance().getUserInfo().getUserName() + info.getId();
                        AppConfig.getInstance().putBoolean(questionnaireKey, false);
                        wjdcButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            questionnaireDialog.show();
        }
    }

    /**
     * Non-null from its creation in showQuestionnaireDialog until its dismiss listener runs.
     */
    private AdultDialog questionnaireDialog;

    /**
     * The grid update comes first because hasAdultService reads the adapter's data. With a fun
     * type 10 button and a login, adult appointments are loaded; otherwise the fun type 10 badge
     * is hidden. updateCheckState then inspects the new list.
     */
    public void onCityListLoaded(List<CityBtnInfo> list) {
        // 更新九宫格
        updateBtns(list);
        ((MainPageUIActivity) activity).setAdultService(hasAdultService());
        // 加载成人用户的接种提醒
        if (hasAdultService() && AppDroid.getInstance().isLogin()) {
            ((MainPageUIActivity) activity).adultLogic.loadAdultAppointments();
        } else {
            updateBadge(String.valueOf(10), false);
        }
        updateCheckState(list);
    }

    /**
     * Needs a login and a current child. The first such call scans the list: a fun type "15"
     * button sets checkState to "1" and queries with "0"; finding none sets "0", and no later call
     * queries again. Once checkState is "1", each call queries for the current child without
     * scanning. A grid of fun types [4, 15] gives "1"; [4, 10] gives "0" for the rest of this
     * fragment's life.
     */
    private void updateCheckState(List<CityBtnInfo> list) {
        if (AppDroid.getInstance().isLogin() && AppDroid.getInstance().getCurrentChild() != null) {
            if (TextUtils.equals("1", checkState)) {
                ((MainPageUIActivity) activity).lnquiryLogic.queryLnquiry(AppDroid.getInstance().getCurrentChild().getChild_code(), "0");
            } else if (TextUtils.isEmpty(checkState)) {
                //未请求过
                checkState = "0";
                for (CityBtnInfo info : list) {
                    if (TextUtils.equals("15", info.getFunType())) {
                        checkState = "1";
                        ((MainPageUIActivity) activity).lnquiryLogic.queryLnquiry(AppDroid.getInstance().getCurrentChild().getChild_code(), "0");
                        return;
                    }
                }
            }
        }
    }


    /**
     * A non-null result with at least one entry shows the fun type 10 badge; an empty or null list
     * hides it; a null message changes nothing.
     */
    public void handleAdultBadge(Message msg) {
        if (msg.obj == null) {
            return;
        }

        AdultModelBaseInfo result = (AdultModelBaseInfo) msg.obj;
        List<?> list = result.getData();
        if (list != null && list.size() > 0) {
            // 说明有预约的接种
            updateBadge(String.valueOf(10), true);
        } else {
            updateBadge(String.valueOf(10), false);
        }
    }

    /**
     * One badge view is shared by fun types 10 and 15: each updateBadge call moves or hides the
     * same view, so the last call decides where it shows.
     */
    private CrjzBadgeView msgBadge1;

    @SuppressLint("RtlHardcoded")
    private ImageView msgImgView0 = null;

    /**
     * 刷新九宫格消息的小红点
     * @param fun_type 展示小红点的type
     * @param isShow 是否显示小红点
     */
    public void updateBadge(String fun_type, boolean isShow) {
        // The badge is created on first use. false hides it and returns without searching. true
        // looks for the first grid button with the given fun type and targets the first image in
        // the grid child at that index, drawing a 10 dp circle top right. No matching button, or
        // no child view at that index, hides it.
        if (msgBadge1 == null) {
            msgBadge1 = new CrjzBadgeView(activity);
        }

        if (!isShow) {
            msgBadge1.setVisibility(View.GONE);
            return;
        } else {
            msgBadge1.setVisibility(View.VISIBLE);
        }

        // 看九宫格里面有没有信息按钮
        if (btnsAdapter.getData() == null) {
            return;
        }

        boolean hasMsg0 = false;
        for (int index = 0; index < btnsAdapter.getData().size(); index++) {
            if (fun_type.equals(btnsAdapter.getData().get(index).getFunType())) {
                LinearLayout ll = (LinearLayout) btnsGridView.getChildAt(index);
                msgImgView0 = ll != null ? (ImageView) ll.getChildAt(0) : null;
                hasMsg0 = true;
                break;
            }
        }

        if (msgImgView0 != null && hasMsg0) {
            msgBadge1.setVisibility(View.VISIBLE);
            msgBadge1.setTargetView(msgImgView0);
            msgBadge1.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            msgBadge1.setWidth(DensityUtil2.dip2px(activity,10));
            msgBadge1.setHeight(DensityUtil2.dip2px(activity,10));
            msgBadge1.setCircleBackground(R.drawable.adult_jz_msg_bg);
        } else {
            msgBadge1.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the grid from the cached buttons, then tells the activity whether the adult service
     * is present.
     */
    public void refreshBtnsAndRole() {
        updateBtns(null);
        ((MainPageUIActivity) activity).setAdultService(hasAdultService());
    }

    /**
     * True when any button's fun type parses to 10; a null or empty list gives false. btnsAdapter
     * must already exist, which updateBtns in initViews ensures, and a non-numeric fun type
     * throws.
     */
    public boolean hasAdultService() {
        List<CityBtnInfo> btnList = btnsAdapter.getData();
        if (btnList != null && btnList.size() > 0) {
            for (CityBtnInfo info : btnList) {
                if (Integer.parseInt(info.getFunType()) == 10) {
                    return true;
                }
            }
        }

        return false;
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // No animation resource means default behaviour, so null is returned and none of the
        // reload below runs.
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
            public void onAnimationEnd(Animation animation) {
                Logger.debug("Animator", "-------------------------//动画结束");
                // With no login, the shared badge is hidden once the transition ends.
                if (!AppDroid.getInstance().isLogin() && msgBadge1 != null) {
                    msgBadge1.setVisibility(View.GONE);
                }
                // A hidden fragment skips the reload.
                if (isHiddenState) {
                    return;
                }
                // After 100 ms the fragment reruns the silent questionnaire check, the reminders,
                // the child list and user info, so coming back into view picks up changes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData(false, "1");
                        // 加载消息提醒
                        ((MainPageUIActivity) activity).messageLogic.loadReminders();
                        //加载孩子界面
                        loadChildren();
                        refreshUserInfo();
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        return anim;
    }
}
