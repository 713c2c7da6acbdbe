/*
 * Renders one page of the home screen's person pager. Each page shows a card for the bound person,
 * or a login or bind prompt when there is none, plus that person's next-vaccination, registration,
 * special-vaccine, message and daily-survey sections. A page is built by newInstance with its
 * index and BinderDBInfo, and initView binds and wires its views. It then requests display info
 * through loadBinderData when handed a binder, and calls loadDataIfReady whenever it becomes
 * visible. Replies arrive as Messages on the fragment's handler; handleMessage routes a NextJzInfo
 * into showNextJzInfo, which sets every section's visibility and stores the objects that later
 * clicks read back from view tags.
 */
package com.veldanix.jmb.ui.main.home.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.CheckHasInfo;
import com.veldanix.jmb.logic.appointment.model.SignReservationInfo;
import com.veldanix.jmb.logic.binder.logic.BinderLogic;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.binder.model.NextJzInfo;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.ui.appointment.specific.FmyghVaccineListActivity;
import com.veldanix.jmb.ui.appointment.specific.FmyghWjdcActivity;
import com.veldanix.jmb.ui.jzkt.view.SelfAdaptionViewPager;
import com.veldanix.jmb.ui.main.ChildQrCodeInfoActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.home.view.AutoScrollLayoutManager;
import com.jauker.widget.BadgeView;
import com.veldanix.jmb.ui.main.home.view.BinderSwitchPopup;
import com.veldanix.jmb.ui.main.home.view.GridSpaceItemDecoration;
import com.veldanix.jmb.ui.main.home.view.HomeChildAppointmentVaccineAdapter;
import com.veldanix.jmb.ui.main.home.view.HomeSpecialVaccineAdapter;
import com.veldanix.jmb.ui.main.view.CircleImageView;
import com.veldanix.jmb.ui.mine.ui.BinderDetailActivity;
import com.veldanix.jmb.ui.mine.ui.FilingBySelfDetailActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.apply.ApplyForVaccineDetailActivity;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.zxing.CaptureActivity;
import com.veldanix.jmb.utils.inject.AnalyticsTracker;
import com.veldanix.jmb.utils.inject.EventRegistry;
import com.veldanix.jmb.utils.inject.TrackEvent;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps per-page state: the bound person in binderInfo, view references assigned in bindViews, and
 * the payDialog and errorDialog references, which stay non-null only while their dialog is
 * showing. Setup runs in lifecycle order (onCreate reads arguments, onCreateView inflates,
 * initView binds and wires). Outgoing requests go through four logic objects attached to this
 * fragment's handler, and their replies are dispatched in handleMessage.
 */
@TrackEvent
public class BinderViewPagerFragment extends NetHandlerFragment {

    public static final String TAG = "BinderViewPagerFragment";
    private static final String ARG_TIMELINE_TYPE_KEY = "ARG_TIMELINE_TYPE";
    private static final String CHILDREN_DBINFO_KEY = "children_dbinfo";
    private static final int TIMELINE_TYPE_FIRST = 0;
    private static final int TIMELINE_TYPE_SECOND = 1;
    /**
     * Host activity cast in onCreate; the privacy gate, bindFragment, openAppointment,
     * openFunction and postEvent are reached through it, so the host must be a MainPageUIActivity.
     */
    private MainPageUIActivity mainActivity;
    /**
     * Request code passed to startActivityForResult in startCaptureScan; onActivityResult only
     * accepts a scan result carrying this code.
     */
    private static final int REQUEST_CODE_CAPTURE = 1000;

    /**
     * Page index inside the pager, replaced in onCreate by the value stored by newInstance, and
     * passed to viewPager.bindPage so the pager can tie the inflated root view to this index.
     */
    private int timelineType = TIMELINE_TYPE_FIRST;

    private CardView noChildCard;
    private FrameLayout notLoginLayout;
    private TextView notLoginText;
    private TextView notLoginDescText;
    private ImageButton loginButton;
    private LinearLayout noChildLayout;
    private ImageButton bindChildButton;
    private CardView hasChildCard;
    private LinearLayout binderInfoLayout;

    private CircleImageView childPhoto;
    private ImageView rzStatusImage;
    private TextView ageText;
    private TextView nameText;
    private View landView;
    private ImageView tsjketImage;
    private ImageView qrCodeImage;
    private TextView changeBinderText;
    private RelativeLayout topBottomLayout;

    private LinearLayout messageLayout;
    private TextView appointmentMessageText;
    private TextView lgTimeText;

    private LinearLayout mzLayout;
    private TextView gsdwText;
    private TextView gsdwPhoneText;

    private LinearLayout wjdcContainerLayout;
    private ImageButton wjdcCloseButton;
    private TextView wjdcMsgText;
    private ImageView wjdcTipImage;
    /**
     * Widest the survey tip text may grow, computed once in initView so the message leaves room
     * for the fixed padding and the tip image beside it.
     */
    private int maxTitleWidth;

    private LinearLayout vaccineTipLayout;
    private LinearLayout jzLayout;
    private ImageView vaccineTipImage;

    private RelativeLayout nextJzInfoLayout;
    private LinearLayout hasNextAppointmentLayout;
    private TextView appointmentTimeText;
    private TextView optText;
    private TextView mzNameText;
    private RecyclerViewSupportEmpty appointmentRecyclerView;
    private TextView noAppointmentText;

    private RelativeLayout specialVaccineLayout;
    private RecyclerViewSupportEmpty specialVaccineRecyclerView;

    private LinearLayout qmdjKjzLayout;
    private LinearLayout qmdjLayout;
    private TextView amdjVaccineText;
    private ImageButton toYyButton;
    private View amdjKjzSplitView;

    private LinearLayout kjzLayout;
    @TrackEvent(eventName = "1_11")
    private TextView kjzVaccineText;
    private ImageButton kjzMoreButton;

    /**
     * Day stamp used both when the survey prompt is dismissed in onClick and when needDailyPrompt
     * compares against today. Both sides must use this same pattern, or the stored and current
     * strings never match and the prompt shows again.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private HomeChildAppointmentVaccineAdapter appointmentAdapter;

    /**
     * Logic objects are created and attached to the handler in initLogics; they must not be used
     * before that runs.
     */
    public VaccineLogic vaccineLogic;
    public BinderLogic binderLogic;
    public MessageLogic messageLogic;
    /**
     * Person shown on this page. It is set from the arguments in onCreate, from setBinderAndLoad
     * and from showBinderInfo, and refreshChildCard switches between the prompt card and the
     * person card on whether it is null.
     */
    public BinderDBInfo binderInfo;

    private SelfAdaptionViewPager viewPager;

    private AppointMentLogic appointMentLogic;

    /**
     * Turns a single tap on the appointment list into onAppointmentAction. Only onSingleTapUp
     * reports handling; the other callbacks return false or do nothing, so scrolls and flings are
     * left to the list.
     */
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Same action as clicking the jz layout, so tapping anywhere on the auto-scrolling
            // list behaves like tapping the section.
            onAppointmentAction();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    });

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                AutoScrollLayoutManager layoutManager = (AutoScrollLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount() - 1;
                if (lastVisibleItem == totalItemCount) {
                    layoutManager.scrollToPosition(0);
                    recyclerView.smoothScrollToPosition(appointmentAdapter.getItemCount());
                }
            }
        }
    };
    private AutoScrollLayoutManager autoScrollLayoutManager;
    private HomeSpecialVaccineAdapter specialVaccineAdapter;
    private BadgeView badgeView;
    /**
     * Popup built anew in each showBinderSwitcher call; this reference lets dismissBinderSwitcher
     * close the latest one.
     */
    private BinderSwitchPopup binderSelectDialog;
    /**
     * Non-null only while the message dialog is showing, because its dismiss listener resets it;
     * showErBactDialog uses that to show at most one at a time.
     */
    private CommonDialog payDialog;
    /**
     * Sign-in result dialog, kept under the same rule as payDialog: reset in its dismiss listener,
     * and checked by showSignResult to avoid stacking a second one.
     */
    private CommonDialog errorDialog;
    /**
     * Data of the last sign-in result; the detail button of errorDialog reads it to open the
     * matching appointment.
     */
    private SignReservationInfo signReservationInfo;

    /**
     * Page index and person go into the argument Bundle, but the pager is only set on the
     * instance. A fragment recreated from its arguments therefore has a null viewPager, which is
     * why onCreateView and showBinderSwitcher check it before use.
     */
    public static BinderViewPagerFragment newInstance(int page, BinderDBInfo info, SelfAdaptionViewPager viewPager) {

        Bundle args = new Bundle();
        args.putInt(ARG_TIMELINE_TYPE_KEY, page);
        args.putSerializable(CHILDREN_DBINFO_KEY, info);
        BinderViewPagerFragment fragment = new BinderViewPagerFragment();
        fragment.setViewPager(viewPager);
        fragment.setArguments(args);
        return fragment;
    }

    public void setViewPager(SelfAdaptionViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Each logic object is attached to this fragment's handler and lifecycle, so its replies reach
     * handleMessage as Messages.
     */
    @Override
    protected void initLogics() {
        super.initLogics();
        vaccineLogic = new VaccineLogic();
        vaccineLogic.attach(getHandler(), getLifecycle());

        binderLogic = new BinderLogic();
        binderLogic.attach(getHandler(), getLifecycle());

        messageLogic = new MessageLogic();
        messageLogic.attach(getHandler(), getLifecycle());

        appointMentLogic = new AppointMentLogic();
        appointMentLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity comes from the base class; casting here fails with a ClassCastException if
        // the page is hosted by any other activity.
        mainActivity = ((MainPageUIActivity) hostActivity);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the page key is missing the page falls back to index 0; a missing person key
            // leaves binderInfo null, which leads to the prompt card.
            timelineType = arguments.getInt(ARG_TIMELINE_TYPE_KEY, 0);
            binderInfo = (BinderDBInfo) arguments.getSerializable(CHILDREN_DBINFO_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflateView is given this fragment as its last argument; the rootView field used in
        // bindViews and showBinderSwitcher is the root view the base class keeps.
        View rootView = inflateView(inflater, container, R.layout.fragment_binder_page_view_item_layout, this);
        if (viewPager != null) {
            // Skipped when the page has been recreated without its pager reference.
            viewPager.bindPage(rootView, timelineType);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for EventBus delivery of onEventBusMessage; registration happens once the host
        // activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {

        // Order matters: bindViews assigns every view field, and initAdapters, refreshChildCard
        // and bindClickListeners dereference them.
        bindViews();
        initAdapters();
        refreshChildCard();
        hideLoadingView();
        bindClickListeners();
        // Called only after bindViews has assigned the views, including kjzVaccineText, which
        // carries a @TrackEvent annotation.
        EventRegistry.injectFields(this);

        int paddingSize = AppUtils.dpToPx(getActivity(), 110);
        // With a 1080 px screen, 110 dp becoming 330 px at density 3, and a 60 px tip image, the
        // message text may be at most 1080 - 330 - 60 = 690 px wide.
        maxTitleWidth = (AppDroid.getInstance().screenWidth - paddingSize) - AppUtils.getViewWidth(wjdcTipImage);
        wjdcMsgText.setMaxWidth(maxTitleWidth);
    }

    /**
     * Updates the card first, so the local binder shows right away, and then asks the server for
     * that person's display info.
     */
    private void loadBinderData() {
        refreshChildCard();
        String personCode = "";

        if (AppDroid.getInstance().isLoggedIn() && binderInfo != null) {
            personCode = binderInfo.getPersonCode();
        }

        // When logged out or with no binder the request is still sent, with an empty person code.
        binderLogic.requestShowInfo(personCode);
    }

    private void bindViews() {
        noChildCard = rootView.findViewById(R.id.no_child_cardView);
        notLoginLayout = (FrameLayout) rootView.findViewById(R.id.fl_not_login_view);
        notLoginText = (TextView) rootView.findViewById(R.id.tv_not_login);
        notLoginDescText = (TextView) rootView.findViewById(R.id.tv_not_login_desc);
        loginButton = (ImageButton) rootView.findViewById(R.id.img_btn_login);

        noChildLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_child_view);
        bindChildButton = (ImageButton) rootView.findViewById(R.id.img_btn_bind_child);

        hasChildCard = rootView.findViewById(R.id.ll_has_child_view);
        childPhoto = (CircleImageView) rootView.findViewById(R.id.child_photo);
        rzStatusImage = (ImageView) rootView.findViewById(R.id.img_rz_status);
        binderInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_binder_info_view);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        ageText = (TextView) rootView.findViewById(R.id.tv_age);
        landView = (View) rootView.findViewById(R.id.view_land);
        tsjketImage = (ImageView) rootView.findViewById(R.id.img_tsjket);
        qrCodeImage = (ImageView) rootView.findViewById(R.id.img_binder_qrcode);
        changeBinderText = (TextView) rootView.findViewById(R.id.tv_change_binder);

        topBottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top_bottom_view);

        messageLayout = (LinearLayout) rootView.findViewById(R.id.ll_binder_message_view);
        mzLayout = (LinearLayout) rootView.findViewById(R.id.ll_binder_mz_view);
        appointmentMessageText = (TextView) rootView.findViewById(R.id.tv_appointment_message);
        lgTimeText = (TextView) rootView.findViewById(R.id.tv_lg_time);
        gsdwText = (TextView) rootView.findViewById(R.id.tv_binder_gsdw);
        gsdwPhoneText = (TextView) rootView.findViewById(R.id.tv_binder_gsdw_phone);

        wjdcContainerLayout = (LinearLayout) rootView.findViewById(R.id.ll_fmym_wjdc_container_view);
        wjdcCloseButton = (ImageButton) rootView.findViewById(R.id.btn_fymy_wjdc_close);
        wjdcMsgText = (TextView) rootView.findViewById(R.id.tv_fmym_wjdc_msg);
        wjdcTipImage = (ImageView) rootView.findViewById(R.id.img_fmym_wjdc_tip);

        vaccineTipLayout = (LinearLayout) rootView.findViewById(R.id.ll_vaccine_tip_view);
        jzLayout = (LinearLayout) rootView.findViewById(R.id.ll_jz_view);
        vaccineTipImage = (ImageView) rootView.findViewById(R.id.img_vaccine_tip_yy);

        nextJzInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_next_jz_info_view);
        hasNextAppointmentLayout = (LinearLayout) rootView.findViewById(R.id.ll_has_next_appointment_view);
        appointmentTimeText = (TextView) rootView.findViewById(R.id.tv_appointment_time);
        optText = (TextView) rootView.findViewById(R.id.tv_opt);
        appointmentRecyclerView = (RecyclerViewSupportEmpty) rootView.findViewById(R.id.recyclerView);
        noAppointmentText = (TextView) rootView.findViewById(R.id.tv_no_appointment_info);
        mzNameText = (TextView) rootView.findViewById(R.id.tv_mz_name);

        specialVaccineLayout = (RelativeLayout) rootView.findViewById(R.id.rl_special_vaccine_view);
        specialVaccineRecyclerView = (RecyclerViewSupportEmpty) rootView.findViewById(R.id.rv_special_vaccine);

        qmdjKjzLayout = (LinearLayout) rootView.findViewById(R.id.ll_qmdj_kjz_view);
        qmdjLayout = (LinearLayout) rootView.findViewById(R.id.ll_qmdj_view);
        amdjVaccineText = (TextView) rootView.findViewById(R.id.tv_amdj_vaccine);
        toYyButton = (ImageButton) rootView.findViewById(R.id.btn_to_yy);
        kjzLayout = (LinearLayout) rootView.findViewById(R.id.ll_kjz_view);
        amdjKjzSplitView = (View) rootView.findViewById(R.id.view_amdj_kjz_split);
        kjzVaccineText = (TextView) rootView.findViewById(R.id.tv_kjz_vaccine);
        kjzMoreButton = (ImageButton) rootView.findViewById(R.id.btn_kjz_more);
    }

    public void refreshChildCard() {

        // Guard for calls that arrive before initView has bound the views, for example
        // setBinderAndLoad on a page whose view is not created yet; the card is drawn later from
        // initView.
        if (noChildCard == null) {
            return;
        }
        // Three states: no binder and logged in shows the bind prompt; no binder and logged out
        // shows the login prompt and hides the vaccine tip; any binder shows the person card.
        if (binderInfo == null) {
            noChildCard.setVisibility(View.VISIBLE);
            hasChildCard.setVisibility(View.GONE);
            if (AppDroid.getInstance().isLoggedIn()) {
                notLoginLayout.setVisibility(View.GONE);
                noChildLayout.setVisibility(View.VISIBLE);
            } else {
                notLoginLayout.setVisibility(View.VISIBLE);
                noChildLayout.setVisibility(View.GONE);
                vaccineTipLayout.setVisibility(View.GONE);
            }
        } else {
            noChildCard.setVisibility(View.GONE);
            hasChildCard.setVisibility(View.VISIBLE);
            vaccineTipLayout.setVisibility(View.VISIBLE);
            showBinderInfo(binderInfo);
        }
    }

    private void initAdapters() {
        // The auto-scroll manager is created anew for each view, while the adapters below are
        // reused if they already exist.
        autoScrollLayoutManager = new AutoScrollLayoutManager(hostActivity);
        appointmentRecyclerView.setLayoutManager(autoScrollLayoutManager);
        // setInterceptTouchEvent(true) goes together with the touch listener below, which feeds
        // each event to gestureDetector so a tap triggers onAppointmentAction.
        appointmentRecyclerView.setInterceptTouchEvent(true);
        if (appointmentAdapter == null) {
            appointmentAdapter = new HomeChildAppointmentVaccineAdapter(hostActivity, R.layout.child_page_view_item_appointment_msg_layout);
        }
        appointmentRecyclerView.setAdapter(appointmentAdapter);
        appointmentRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // The special-vaccine adapter is built with mainActivity, so onCreate must have run before
        // initView.
        if (specialVaccineAdapter == null) {
            specialVaccineAdapter = new HomeSpecialVaccineAdapter(mainActivity, R.layout.binder_special_vaccine_page_view_item_layout);
        }

        // Adds a new decoration on every call; if initView() runs again for a new view the
        // spacing stacks, unlike the adapters, which are created only once.
        specialVaccineRecyclerView.addItemDecoration(new GridSpaceItemDecoration(20, 20, 2));
        specialVaccineRecyclerView.setAdapter(specialVaccineAdapter);
    }

    public void showBinderInfo(BinderDBInfo binderInfo) {
        this.binderInfo = binderInfo;
        // Person type "2002" hides the QR code and its divider; every other type shows them.
        if (TextUtils.equals("2002", binderInfo.getPersonType())) {
            landView.setVisibility(View.GONE);
            qrCodeImage.setVisibility(View.GONE);
        } else {
            landView.setVisibility(View.VISIBLE);
            qrCodeImage.setVisibility(View.VISIBLE);
        }
        // The health evaluation image appears only when getHealthEval is exactly "1".
        if (TextUtils.equals("1", binderInfo.getHealthEval())) {
            tsjketImage.setVisibility(View.VISIBLE);
        } else {
            tsjketImage.setVisibility(View.GONE);
        }

        ageText.setText(this.binderInfo.getAge());

        // A local photo path is used only if the file exists. If the file exists but BitmapFactory
        // returns null, the previous image stays; a missing file or an empty path falls back to
        // the default icon.
        if (!TextUtils.isEmpty(this.binderInfo.getPhotoLocalUrl())) {
            FileInputStream fis = null;
            try {
                File file = new File(this.binderInfo.getPhotoLocalUrl());
                if (file.exists()) {
                    fis = new FileInputStream(this.binderInfo.getPhotoLocalUrl());
                    Bitmap bmp = BitmapFactory.decodeStream(fis);
                    if (bmp != null) {
                        childPhoto.setImageBitmap(bmp);
                    }
                } else {
                    childPhoto.setImageResource(R.drawable.ic_child);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {

            childPhoto.setImageResource(R.drawable.ic_child);
        }

        // Visibility is restored first because an earlier call with an unknown status may have
        // hidden the badge; the chain below hides it again when the status is not "1", "2" or "3".
        if (rzStatusImage.getVisibility() == View.GONE) {
            rzStatusImage.setVisibility(View.VISIBLE);
        }
        if ("1".equals(this.binderInfo.getIsCheck())) {
            //未认证
            rzStatusImage.setBackgroundResource(R.drawable.icon_norz);
        } else if ("2".equals(this.binderInfo.getIsCheck())) {
            //已认证
            rzStatusImage.setBackgroundResource(R.drawable.icon_yrz);
        } else if ("3".equals(this.binderInfo.getIsCheck())) {
            //认证未通过
            rzStatusImage.setBackgroundResource(R.drawable.icon_rzwtg);
        } else {
            rzStatusImage.setVisibility(View.GONE);
        }

        // With no name, the person code is shown instead, so the title is never blank while a code
        // exists.
        if (TextUtils.isEmpty(this.binderInfo.getName())) {
            nameText.setText(this.binderInfo.getPersonCode());
        } else {
            nameText.setText(this.binderInfo.getName());
        }
    }

    private void bindClickListeners() {
        // Clickability is fixed at initView time from the login state; logging in later does not
        // re-run this, but onClick checks the login state again.
        if (!AppDroid.getInstance().isLoggedIn()) {
            loginButton.setClickable(true);
            loginButton.setOnClickListener(this);
        } else {
            loginButton.setClickable(false);
        }
        childPhoto.setOnClickListener(this);
        qrCodeImage.setOnClickListener(this);
        changeBinderText.setOnClickListener(this);
        jzLayout.setOnClickListener(this);
        optText.setOnClickListener(this);
        toYyButton.setOnClickListener(this);
        kjzMoreButton.setOnClickListener(this);
        wjdcCloseButton.setOnClickListener(this);
        wjdcMsgText.setOnClickListener(this);
        wjdcTipImage.setOnClickListener(this);
        bindChildButton.setOnClickListener(this);
    }

    /**
     * Entry point for the pager's owner when a page receives a new person; it stores the binder,
     * then redraws the card and requests display info.
     */
    public void setBinderAndLoad(BinderDBInfo info) {
        this.binderInfo = info;
        loadBinderData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click is blocked until the privacy agreement is accepted; the host shows its
        // dialog instead.
        if(!mainActivity.isPrivacyAgreed()){
            mainActivity.showPrivacyDialog();
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.btn_fymy_wjdc_close:
            case R.id.img_fmym_wjdc_tip:
            case R.id.tv_fmym_wjdc_msg:

                // All three survey views dismiss the prompt. Storing today's stamp under the user
                // name plus person code makes needDailyPrompt return false for this person until
                // the date changes.
                wjdcContainerLayout.setVisibility(View.GONE);
                String dateStr = DATE_FORMAT.format(System.currentTimeMillis());

                SharedPrefsDbUtil.getInstance().putString(AppDroid.getInstance().getUserInfo().getName() + binderInfo.getPersonCode(), dateStr);
                // The close button stops after recording the dismissal; the text and image go on
                // to open the survey.
                if (id == R.id.btn_fymy_wjdc_close) {
                    return;
                }

                // The survey URL was set as the tag of the text and image in the delayed runnable
                // of showNextJzInfo.
                String url = (String) v.getTag();
                Intent intent = new Intent(hostActivity, FmyghWjdcActivity.class);
                intent.putExtra("intent_url", url);
                startActivity(intent);
                break;
            case R.id.btn_kjz_more:
                // The tag holds the first SpecialInfo only when showNextJzInfo made that row
                // visible; otherwise it is null and the click does nothing.
                if (v.getTag() != null && v.getTag() instanceof NextJzInfo.SpecialInfo) {
                    NextJzInfo.SpecialInfo special = (NextJzInfo.SpecialInfo) v.getTag();
                    Intent appointIntent = new Intent(hostActivity, FmyghVaccineListActivity.class);
                    appointIntent.putExtra("child_code", binderInfo.getPersonCode());
                    appointIntent.putExtra("bactIdFromHome", special.getBactId());
                    startActivity(appointIntent);
                }
                break;
            case R.id.btn_to_yy:
                // The tag is set only when registration info exists, so a null tag means there is
                // nothing to open.
                if (v.getTag() == null || !(v.getTag() instanceof NextJzInfo)) {
                    return;
                }
                NextJzInfo nextJzInfo = (NextJzInfo) v.getTag();
                NextJzInfo.RegisterInfo registerInfo = nextJzInfo.getRegisterInfo();
                AdultQmdjDetailActivity.start(
                        mainActivity,
                        nextJzInfo.getPersonCode(),
                        registerInfo.getRegisterId());
                break;
            case R.id.child_photo:
                // 点击儿童信息
                if (AppDroid.getInstance().isLoggedIn()) {
                    // Logged in: person type "2002" opens the self-filing detail and all other
                    // types open the binder detail, both keyed by person code. Logged out: the
                    // login screen opens.
                    if (binderInfo == null) {
                        return;
                    }
                    Intent detailintent = new Intent(mainActivity, BinderDetailActivity.class);
                    if (TextUtils.equals("2002", binderInfo.getPersonType())) {
                        detailintent = new Intent(mainActivity, FilingBySelfDetailActivity.class);
                    }
                    detailintent.putExtra("personCode", binderInfo.getPersonCode());
                    mainActivity.startActivity(detailintent);
                } else {
                    Intent intent1 = new Intent(mainActivity, UserLoginActivity.class);
                    mainActivity.startActivity(intent1);
                }
                break;
            case R.id.img_binder_qrcode:
                // 点击儿童二维码
                Intent intent0 = new Intent(hostActivity, ChildQrCodeInfoActivity.class);
                // binderInfo is read without a null check; the QR image is part of the person
                // card, which refreshChildCard shows only when binderInfo is set.
                intent0.putExtra("childCode", binderInfo.getPersonCode());
                intent0.putExtra("childTmCode", binderInfo.getImuno());
                intent0.putExtra("childName", binderInfo.getName());
                startActivity(intent0);
                break;
            case R.id.img_btn_bind_child:
                if (AppDroid.getInstance().isLoggedIn()) {
                    // Binding is delegated to the host's bindFragment, and only for a logged-in
                    // user.
                    mainActivity.bindFragment.openBind();
                }
                break;
            case R.id.img_btn_login:
                if (!AppDroid.getInstance().isLoggedIn()) {
                    Intent loginIntent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.ll_jz_view:
                onAppointmentAction();
                break;
            case R.id.tv_change_binder:
                showBinderSwitcher();
                break;
            case R.id.tv_opt:
                // optText's tag is null unless showNextJzInfo found an appointment time, so
                // without an appointment this click does nothing.
                if (optText.getTag() == null) {
                    return;
                }
                handleOptAction(((NextJzInfo) optText.getTag()));
                break;
        }
    }

    private void showBinderSwitcher() {
        // The popup receives the current binder; selecting a person moves the pager straight to
        // that index without animation, and onSwitchFinished adds nothing.
        binderSelectDialog = new BinderSwitchPopup(getContext(), 0, this.binderInfo);
        binderSelectDialog.setListener(new BinderSwitchPopup.SwitchListener() {
            @Override
            public void onSwitchFinished() {

            }

            @Override
            public void onBinderSelected(int index, BinderDBInfo binder) {

                if (viewPager != null) {
                    viewPager.setCurrentItem(index, false);
                }
            }
        });

        // The popup is anchored to the anchorView inside this page's root.
        binderSelectDialog.show(rootView.findViewById(R.id.anchorView));
    }

    /**
     * Returns true when logged in and no stamp for today is saved under the user name plus person
     * code. For example, an empty saved value or a stamp from an earlier day both return true,
     * while a value equal to today's formatted date returns false.
     */
    private boolean needDailyPrompt() {
        if (!AppDroid.getInstance().isLoggedIn()) {
            return false;
        }

        String todayDateStr = DATE_FORMAT.format(System.currentTimeMillis());
        String key = AppDroid.getInstance().getUserInfo().getName() + binderInfo.getPersonCode();
        String savedDateStr = SharedPrefsDbUtil.getInstance().getString(key, null);
        return TextUtils.isEmpty(savedDateStr) || !TextUtils.equals(savedDateStr, todayDateStr);
    }

    private void onAppointmentAction() {
        // A hidden optText (button type "0" or an unknown type) or a null tag means there is no
        // actionable appointment.
        if (optText.getTag() == null || optText.getVisibility() == View.GONE) {
            return;
        }
        NextJzInfo nextJzInfo = (NextJzInfo) optText.getTag();
        NextJzInfo.PreInfo preInfo = nextJzInfo.getPreInfo();
        String personCode = nextJzInfo.getPersonCode();

        String buttonType = preInfo.getButtonType();
        // Only type "1" is told apart here: it shows a loading view and checks for an existing
        // appointment, whose reply arrives as message 2064 or 2065. Any other type, including "3"
        // and "4", opens the appointment detail, unlike handleOptAction.
        if (TextUtils.equals("1", buttonType)) {
            // 预约
            showLoading(getString(R.string.common_request_data_loading));
            appointMentLogic.checkHasAppointment(personCode);
            AnalyticsTracker.getInstance().trackEvent(hostActivity, "1_02");
        } else {
            MineAppointMentDetailActivity.start(mainActivity, nextJzInfo.getPersonCode(), nextJzInfo.getPreInfo().getBespeakId());
        }
    }

    private void handleOptAction(NextJzInfo nextJzInfo) {
        NextJzInfo.PreInfo preInfo = nextJzInfo.getPreInfo();
        String personCode = nextJzInfo.getPersonCode();

        // Button types are handled one by one; for "0" or an unknown type nothing happens.
        String buttonType = preInfo.getButtonType();
        if (TextUtils.equals("1", buttonType)) {
            // 预约
            showLoading(getString(R.string.common_request_data_loading));
            appointMentLogic.checkHasAppointment(personCode);
            AnalyticsTracker.getInstance().trackEvent(hostActivity, "1_02");
        } else if (TextUtils.equals("2", buttonType)) {
            // 查看预约
            MineAppointMentDetailActivity.start(mainActivity, nextJzInfo.getPersonCode(), nextJzInfo.getPreInfo().getBespeakId());
        } else if (TextUtils.equals("3", buttonType)) {
            showLoading(getString(R.string.common_request_data_loading));
            // Checks whether sign-in is possible for this page's person. Success leads to
            // startCaptureScan through handleMessage, and failure shows the returned text.
            appointMentLogic.checkCanSign(binderInfo.getPersonCode());
        } else if (TextUtils.equals("4", buttonType)) {
            // Type "4" only shows a tip and starts no request.
            PopupUtils.showTip(mainActivity, getString(R.string.home_binder_late_tips), false);
        }
    }

    private void startCaptureScan() {
        Intent intent = new Intent(hostActivity, CaptureActivity.class);
        // These extras set up the scanner for sign-in; the scanned text comes back through
        // onActivityResult.
        intent.putExtra("sweep_type", "1002");
        intent.putExtra("is_sign", true);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan started by this page, with result data, is handled; a cancelled
        // scan is ignored.
        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == Activity.RESULT_OK && data != null) {
            // 解析二维码结果
            String result = data.getStringExtra("qr_code_value");
            signWithQrCode(result);
        }
    }

    public void signWithQrCode(String qrCode) {
        // Sends the scanned code with this page's person code.
        showLoading(getString(R.string.home_qrcode_signing), true);
        appointMentLogic.requestSignUrl(qrCode, binderInfo.getPersonCode());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible it asks the base class to reload; hiding the page
        // triggers nothing.
        if (isVisibleToUser) {
            loadDataIfReady(true);
        }
    }

    private void showNextJzInfo(NextJzInfo nextJzInfo) {
        String personCode = nextJzInfo.getPersonCode();

        NextJzInfo.NoticeInfo noticeInfo = nextJzInfo.getNoticeInfo();

        // Notice info is posted to the host before the person check below, so the unread-message
        // event fires even for a reply meant for another person.
        mainActivity.postEvent(R.id.event_bus_notify_no_read_message_action, noticeInfo);

        // A reply whose person code differs from this page's binder leaves the page unchanged.
        if (binderInfo == null || !TextUtils.equals(personCode, binderInfo.getPersonCode())) {
            return;
        }

        NextJzInfo.MessageInfo messageInfo = nextJzInfo.getMessageInfo();
        // No message info hides the whole top strip. Type "3" shows the station name and, if there
        // is one, its phone; other types show the message text, plus a countdown only for type "2"
        // with a non-empty stay time.
        if (messageInfo == null) {
            topBottomLayout.setVisibility(View.GONE);
        } else {
            topBottomLayout.setVisibility(View.VISIBLE);
            String messageType = messageInfo.getMessageType();
            if (TextUtils.equals("3", messageType)) {
                messageLayout.setVisibility(View.GONE);
                mzLayout.setVisibility(View.VISIBLE);
                gsdwText.setText(String.format(getString(R.string.home_binder_mz_gsdw), messageInfo.getStationName()));
                if (!TextUtils.isEmpty(messageInfo.getStationPhone())) {
                    gsdwPhoneText.setVisibility(View.VISIBLE);
                    gsdwPhoneText.setText(String.format(getString(R.string.home_binder_mz_phone), messageInfo.getStationPhone()));
                } else {
                    gsdwPhoneText.setVisibility(View.GONE);
                }
            } else {
                messageLayout.setVisibility(View.VISIBLE);
                mzLayout.setVisibility(View.GONE);
                appointmentMessageText.setText(messageInfo.getMessage());
                if (TextUtils.equals("2", messageType)) {
                    if (TextUtils.isEmpty(messageInfo.getStayTime())) {
                        lgTimeText.setVisibility(View.GONE);
                    } else {
                        lgTimeText.setVisibility(View.VISIBLE);
                        lgTimeText.setText(String.format(getString(R.string.home_lg_count_down_time), messageInfo.getStayTime()));
                    }
                } else {
                    lgTimeText.setVisibility(View.GONE);
                }
            }
        }
        // The appointment time decides the layout below: an empty time means no appointment, and
        // optText's tag is cleared so onAppointmentAction and the tv_opt click do nothing.
        NextJzInfo.PreInfo preInfo = nextJzInfo.getPreInfo();
        String nextAppointmentTime = null;
        if (preInfo != null) {
            nextAppointmentTime = preInfo.getPreTime();
        }
        List<NextJzInfo.SpecialInfo> specialInfos = nextJzInfo.getSpecialList();
        String personType = nextJzInfo.getPersonType();
        if (TextUtils.isEmpty(nextAppointmentTime)) {
            optText.setTag(null);
            // 无预约
            if (TextUtils.equals("1001", personType)) {
                // 婴幼儿
                jzLayout.setVisibility(View.VISIBLE);
                vaccineTipImage.setBackgroundResource(R.drawable.icon_home_child_yy_tip);

                hasNextAppointmentLayout.setVisibility(View.GONE);
                specialVaccineLayout.setVisibility(View.GONE);
                noAppointmentText.setVisibility(View.VISIBLE);
                if (preInfo != null && !TextUtils.isEmpty(preInfo.getShowMsg())) {
                    noAppointmentText.setText(preInfo.getShowMsg());
                }
            } else if (TextUtils.equals("2001", personType) || TextUtils.equals("2002", personType)) {
                // 成人
                nextJzInfoLayout.setVisibility(View.GONE);
                // For an adult with no appointment, the jz section appears only when a
                // special-vaccine list exists, and then shows that list; an empty or null list
                // hides it.
                if (specialInfos != null && specialInfos.size() != 0) {
                    // 显示专项
                    vaccineTipImage.setBackgroundResource(R.drawable.icon_home_next_jz_tip);
                    jzLayout.setVisibility(View.VISIBLE);

                    specialVaccineLayout.setVisibility(View.VISIBLE);
                    specialVaccineAdapter.setSpecialVaccines(specialInfos, nextJzInfo.getPersonCode());
                } else {
                    jzLayout.setVisibility(View.GONE);
                    specialVaccineLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // With an appointment time, the list, station and time are shown and the special list
            // is hidden. preInfo is non-null here because the time came from it.
            jzLayout.setVisibility(View.VISIBLE);
            vaccineTipImage.setBackgroundResource(R.drawable.icon_home_child_yy_tip);
            nextJzInfoLayout.setVisibility(View.VISIBLE);
            hasNextAppointmentLayout.setVisibility(View.VISIBLE);
            specialVaccineLayout.setVisibility(View.GONE);
            noAppointmentText.setVisibility(View.GONE);
            appointmentAdapter.setPreInfo(preInfo);
            mzNameText.setText(preInfo.getStationName());
            appointmentTimeText.setText(preInfo.getPreTime());
            String buttonType = preInfo.getButtonType();
            // 按钮类型(0=隐藏按钮,1=预约,2=查看预约,3=去签到,4=过号)
            optText.setVisibility(View.VISIBLE);
            // Types "0" and "1" share a branch: "0" hides the button and "1" shows the appoint
            // text. Types "2" to "4" also show the station name, and any other value hides the
            // button.
            if (TextUtils.equals("0", buttonType) || TextUtils.equals("1", buttonType)) {
                if (TextUtils.equals("0", buttonType)) {
                    // 隐藏按钮
                    optText.setVisibility(View.GONE);
                } else {
                    optText.setVisibility(View.VISIBLE);
                    optText.setText(getString(R.string.registration_appoint));
                }
            } else if (TextUtils.equals("2", buttonType)) {
                optText.setText(getString(R.string.home_binder_ck_yy));
                mzNameText.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("3", buttonType)) {
                optText.setText(getString(R.string.home_binder_sign));
                mzNameText.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("4", buttonType)) {
                optText.setText(getString(R.string.home_binder_be_late));
                mzNameText.setVisibility(View.VISIBLE);
            } else {
                optText.setVisibility(View.GONE);
            }
            // Stored even when the button is hidden; onAppointmentAction checks visibility as
            // well, so a hidden button still blocks the list tap.
            optText.setTag(nextJzInfo);
        }

        // For person type "1001" with healthEval "1", the jz section is hidden while the
        // evaluation status is "0", or when the status is "1" and the result is "0", "2" or "3".
        // This runs after the branches above and overrides their visibility.
        if (TextUtils.equals("1001", personType)) {
            String healthEval = binderInfo.getHealthEval();
            String healthEvalStatus = binderInfo.getHealthEvalStatus();
            String healthEvalResult = binderInfo.getHealthEvalResult();
            if (TextUtils.equals("1", healthEval)) {
                if (TextUtils.equals("0", healthEvalStatus)) {
                    jzLayout.setVisibility(View.GONE);
                } else if (TextUtils.equals("1", healthEvalStatus)) {
                    if (TextUtils.equals("0", healthEvalResult) || TextUtils.equals("2", healthEvalResult) || TextUtils.equals("3", healthEvalResult)) {
                        jzLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        NextJzInfo.RegisterInfo registerInfo = nextJzInfo.getRegisterInfo();

        // Both tags are cleared first, so a later click cannot act on data left from an earlier
        // reply.
        toYyButton.setTag(null);
        kjzMoreButton.setTag(null);
        // This branch covers every "1001" person, and adults that have an appointment time.
        if (TextUtils.equals("1001", personType)
                || ((TextUtils.equals("2001", personType) || TextUtils.equals("2002", personType))
                && !TextUtils.isEmpty(nextAppointmentTime))) {
            // Neither registration info nor special vaccines hides the whole container. Otherwise
            // each row shows on its own data, and the special row uses only the first list entry.
            if (registerInfo == null && (specialInfos == null || specialInfos.size() == 0)) {
                qmdjKjzLayout.setVisibility(View.GONE);
                qmdjLayout.setVisibility(View.GONE);
                kjzLayout.setVisibility(View.GONE);
            } else {
                qmdjKjzLayout.setVisibility(View.VISIBLE);
                if (registerInfo == null) {
                    qmdjLayout.setVisibility(View.GONE);
                } else {
                    qmdjLayout.setVisibility(View.VISIBLE);
                    amdjVaccineText.setText(registerInfo.getVaccineName());
                    toYyButton.setTag(nextJzInfo);
                }
                if (specialInfos != null && specialInfos.size() != 0) {
                    kjzLayout.setVisibility(View.VISIBLE);
                    kjzVaccineText.setText(specialInfos.get(0).getVaccineName());
                    kjzMoreButton.setTag(specialInfos.get(0));
                } else {
                    kjzLayout.setVisibility(View.GONE);
                }
            }
        } else if (TextUtils.equals("2001", personType) || TextUtils.equals("2002", personType)) {
            // 成人无预约信息
            if (registerInfo == null) {
                // Adults without an appointment time fall here; the registration row follows
                // registerInfo as above.
                qmdjLayout.setVisibility(View.GONE);
            } else {
                qmdjLayout.setVisibility(View.VISIBLE);
                toYyButton.setTag(nextJzInfo);
                amdjVaccineText.setText(registerInfo.getVaccineName());
            }
            if (TextUtils.isEmpty(nextAppointmentTime)) {
                kjzLayout.setVisibility(View.GONE);
            } else {
                if (specialInfos == null || specialInfos.size() <= 0) {
                    kjzLayout.setVisibility(View.GONE);
                } else {
                    kjzLayout.setVisibility(View.VISIBLE);
                    kjzVaccineText.setText(specialInfos.get(0).getVaccineName());
                    kjzMoreButton.setTag(specialInfos.get(0));
                }
            }
        }

        // The divider appears only when both rows are visible.
        if (kjzLayout.getVisibility() == View.VISIBLE && qmdjLayout.getVisibility() == View.VISIBLE) {
            amdjKjzSplitView.setVisibility(View.VISIBLE);
        } else {
            amdjKjzSplitView.setVisibility(View.GONE);
        }

        // Recomputed from the two rows, so the container ends visible exactly when at least one
        // row is, whatever the branches above set.
        if (kjzLayout.getVisibility() != View.VISIBLE && qmdjLayout.getVisibility() != View.VISIBLE) {
            qmdjKjzLayout.setVisibility(View.GONE);
        } else {
            qmdjKjzLayout.setVisibility(View.VISIBLE);
        }

        /**每日提示，开始**/
        final NextJzInfo.ErBactMsgInfo erBactMsgInfo = nextJzInfo.getErBactMsgInfo();
        // The survey prompt needs a survey URL. Without one the prompt is hidden now; with one it
        // is shown at most once per person per day, and only while the host's bindFragment is not
        // hidden.
        if (erBactMsgInfo != null && !TextUtils.isEmpty(erBactMsgInfo.getSurveyUrl())) {
            if (needDailyPrompt() && !(mainActivity.bindFragment.isHidden())) {
                // Waits 500 ms so the person card has been laid out and getTop and getLeft give
                // its real position for placing the prompt.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int binderInfoLayoutTop = binderInfoLayout.getTop();
                        int binderInfoLayoutLeft = binderInfoLayout.getLeft();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wjdcContainerLayout.getLayoutParams();
                        // The prompt sits 12 dp below the card's top and 25 dp left of its left
                        // edge. For example, at density 3 with a top of 100 px and a left of 90
                        // px, the margins are 136 px and 15 px.
                        params.topMargin = binderInfoLayoutTop + AppUtils.dpToPx(mainActivity, 12);
                        params.leftMargin = binderInfoLayoutLeft - AppUtils.dpToPx(mainActivity, 25);
                        wjdcContainerLayout.setLayoutParams(params);
                        wjdcMsgText.setText(erBactMsgInfo.getErBactSurveyMsg());
                        wjdcMsgText.setTag(erBactMsgInfo.getSurveyUrl());
                        wjdcTipImage.setTag(erBactMsgInfo.getSurveyUrl());
                        wjdcContainerLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        } else {
            // A missing or empty survey URL hides any prompt left from an earlier reply.
            wjdcContainerLayout.setVisibility(View.GONE);
        }
        /**每日提示，结束**/

        /**以下是ErBactDialog************************/
        showErBactDialog(erBactMsgInfo);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(Message msg) {
        if (!isAdded()) {
            return;
        }
        int what = msg.what;
    }

    /**
     * Closes the switcher popup opened last, if any; a null reference means none has been opened
     * yet.
     */
    public void dismissBinderSwitcher() {
        if (binderSelectDialog != null) {
            binderSelectDialog.dismiss();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The loading view is cleared first for every message, including ones this switch does not
        // handle.
        hideLoadingView();
        switch (msg.what) {

            case R.id.getShowInfo_action_success:
                // The reply payload is assumed to be a NextJzInfo; showNextJzInfo then checks that
                // it belongs to this page's person.
                NextJzInfo nextJzInfo = (NextJzInfo) msg.obj;
                showNextJzInfo(nextJzInfo);
                break;
            // The sign-in check succeeded, so the scanner opens.
            case R.id.getCheckCanSignUrl_action_success:
                startCaptureScan();
                break;
            // The failure text comes from the reply, with a generic failure string when the reply
            // carries none.
            case R.id.getCheckCanSignUrl_action_failure:
                String defMessage = getString(R.string.request_data_failure);
                showMessage(msg.obj != null ? msg.obj.toString() : defMessage);
                break;
            // The CheckHasInfo from the appointment check is passed to the host, which opens the
            // appointment flow.
            case 2064:
                CheckHasInfo hasInfo = (CheckHasInfo) msg.obj;

                mainActivity.openAppointment(hasInfo);
                break;
            // Failure of the appointment check is shown as the reply text or a generic failure
            // string.
            case 2065:
                String defMsg = getString(R.string.request_data_failure);
                showMessage(msg.obj != null ? msg.obj.toString() : defMsg);
                break;
            // The payload goes to showSignResult, which handles a null result itself.
            case 2058:
                showSignResult((LogicResult) msg.obj);
                break;
            // showSignError shows the reply text or the sign error default.
            case 2059:
                showSignError(msg);
                break;
        }
    }

    @Override
    public void requestData() {

    }

    public void showErBactDialog(final NextJzInfo.ErBactMsgInfo erBactInfo) {
        // Nothing is shown without info, without a yy id, while a dialog from an earlier call is
        // still open, or when the fragment is not resumed.
        if (erBactInfo == null || TextUtils.isEmpty(erBactInfo.getErBactYyId()) || payDialog != null || !isResumed()) { return;
        }
        payDialog = new CommonDialog(hostActivity, R.style.adult_dialog);
        payDialog.setLayout(R.layout.dialog_pay_layout);
        TextView tv_title = payDialog.findViewById(R.id.tv_title);
        TextView tv_content = payDialog.findViewById(R.id.tv_content);
        TextView tv_cancel = payDialog.findViewById(R.id.tv_no_pay);
        TextView tv_pay = payDialog.findViewById(R.id.tv_pay);
        // Back press and outside touches cannot close it, so it leaves only through one of its two
        // buttons.
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setCancelable(false);
        payDialog.show();
        tv_title.setText("提示");
        tv_content.setText(erBactInfo.getErBactMsg());
        tv_cancel.setText("关闭");
        tv_pay.setText("查看");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons send the same loadMessageByFlag request with flag "0" before
                // dismissing; only the view button also navigates.
                messageLogic.loadMessageByFlag(binderInfo.getPersonCode(), erBactInfo.getErBactYyId(), "0");
                payDialog.dismiss();
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageLogic.loadMessageByFlag(binderInfo.getPersonCode(), erBactInfo.getErBactYyId(), "0");
                handleErBactAction(erBactInfo);
                payDialog.dismiss();
            }
        });
        // Resetting the field on dismiss lets the next reply show a new dialog.
        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                payDialog = null;
            }
        });

    }

    private void handleErBactAction(final NextJzInfo.ErBactMsgInfo erBactInfo) {
        String personCode = binderInfo.getPersonCode();
        // 展示弹框后 点击查看跳转
        // HasPre有无预约（0=无；1=有）
        if (TextUtils.equals("0", erBactInfo.getErBactMsgType()) || TextUtils.equals("0", erBactInfo.getHasPre())) {
            // Message type "0" or hasPre "0" opens the apply detail. For example, type "1" with
            // hasPre "0" lands here because either condition is enough.
            ApplyForVaccineDetailActivity.start(hostActivity, personCode, erBactInfo.getErBactYyId());
        } else if (TextUtils.equals("1", erBactInfo.getErBactMsgType()) && TextUtils.equals("1", erBactInfo.getHasPre())) {
            // Only type "1" together with hasPre "1" opens host function 1; any other mix does
            // nothing.
            mainActivity.openFunction(1, null, null, false, null);
        }
    }

    /**
     * 显示签到返回结果
     *
     * @param result 签到返回对象
     */
    public void showSignResult(LogicResult result) {
        // A null result or an empty message is treated as a failed sign-in and only shows a short
        // message.
        if (result == null || StringUtils.isEmpty(result.getMessage())) {
            showMessage("签到失败");
        } else {
            // While a result dialog is open, a further result is dropped entirely, including its
            // data and the reload below.
            if(errorDialog != null) return;
            final String personCode = result.getPersonCode();
            // The result data is assumed to be a SignReservationInfo; the detail button checks it
            // for null before use.
            signReservationInfo = (SignReservationInfo) result.getData();
            // Requests a reload so the page reflects the new sign-in state while the dialog is up.
            loadDataIfReady(true);
            errorDialog = new CommonDialog(mainActivity, R.style.adult_dialog);
            errorDialog.setLayout(R.layout.dialog_exit_layout);
            TextView tv_errorTitle = errorDialog.findViewById(R.id.tv_error_title);
            TextView tv_cancel = errorDialog.findViewById(R.id.tv_cancel);
            TextView tv_relogin = errorDialog.findViewById(R.id.tv_relogin);
            // The dialog title is the server message, with fixed close and view-detail labels on
            // its buttons.
            tv_errorTitle.setText(result.getMessage());
            tv_cancel.setText("关闭");
            tv_relogin.setText("查看详情");
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //取消
                    errorDialog.dismiss();
                }
            });
            tv_relogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //查看详情
                    if (signReservationInfo != null) {
                        MineAppointMentDetailActivity.start(mainActivity, personCode, signReservationInfo.getBespeakId());
                    }
                    errorDialog.dismiss();
                }
            });
            // The reference is reset on dismiss so the next result can show a new dialog.
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    errorDialog = null;
                }
            });
            // Shown after the listeners are in place, so a dismissal always resets errorDialog.
            errorDialog.show();
        }
    }

    /**
     * 显示签到失败错误信息
     *
     * @param msg 错误信息描述
     */
    public void showSignError(Message msg) {
        // Uses the reply object's text when there is one, otherwise the sign error string.
        String defMessage = getString(R.string.home_binder_sign_error);
        showMessage(msg.obj != null ? msg.obj.toString() : defMessage);
    }
}
