/*
 * The home tab screen hosts three child fragments (binder list, binder functions and the jrkd
 * section) in its own containers, and wires the header actions for scanning, messages, binding and
 * the jrkd "more" link. onActivityCreated registers with EventBus, finds views, adds or recovers
 * the children, sets click listeners and then hands the status bar views to the host activity.
 * Pull-to-refresh is routed to binderFragment and is enabled only while logged in, which is
 * rechecked on resume and on logout events. Clicks pass a privacy check and usually a login check
 * first. A scan is launched for a result, and the QR value goes to the binder page matching the
 * selected binder.
 */
package com.veldanix.jmb.ui.main.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.kotlin.message.SystemMessageActivity;
import com.veldanix.jmb.logic.binder.model.NextJzInfo;
import com.veldanix.jmb.logic.message.model.JrkdInfo;
import com.veldanix.jmb.ui.bind.NewBindActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.jauker.widget.BadgeView;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.zxing.CaptureActivity;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BasicFragment {
    public final static String TAG = HomeFragment.class.getSimpleName();
    /**
     * Request codes routed in onActivityResult; startScan launches with REQUEST_CODE_SCAN.
     */
    private static final int REQUEST_CODE_LOGIN = 1000;
    private static final int REQUEST_CODE_SCAN = 1001;
    /**
     * These eager instances are replaced by the restored ones in setupFragments after recreation,
     * so read these fields only after onActivityCreated has run.
     */
    public HomeBinderFragment binderFragment = new HomeBinderFragment();
    public HomeBinderFunctionFragment binderFunctionFragment = new HomeBinderFunctionFragment();
    public HomeJrkdFragment jrkdFragment = new HomeJrkdFragment();
    /**
     * Mirrors the last onHiddenChanged value; onResume reads it to skip the float-view check while
     * this tab is hidden.
     */
    public boolean isHiddenState = false;
    private MainPageUIActivity mainActivity;
    private FrameLayout binderContainer;
    private FrameLayout binderFunctionContainer;
    private FrameLayout bottomContainer;
    private TextView jrkdMoreView;
    private RelativeLayout jrkdContainer;
    private SmartRefreshLayout refreshLayout;
    private ListPageHelper refreshHelper;
    private FrameLayout messageContainer;
    private TextView scanQrView;
    private ImageView messageIcon;
    private FragmentManager childFragmentManager;
    private LinearLayout statusBarLayout;
    private View statusBarView;
    private ImageButton surveyButton;
    private BadgeView messageBadge;
    private AppBarLayout appBarLayout;

    /**
     * Pull-to-refresh reloads binders through binderFragment with "1"; finishRefresh is the public
     * counterpart that ends the spinner.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            binderFragment.loadBinders("1");
        }
    };

    private boolean hasPendingState;

    @Override
    protected void initLogics() {
        super.initLogics();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout inflated here supplies every id looked up in findViews and setupFragments.
        return inflateView(inflater, container, R.layout.fragment_home_new_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering first means logout and unread-count events are received as soon as the views
        // exist.
        EventBus.getDefault().register(this);
        // The cast ties this fragment to MainPageUIActivity; hosting it elsewhere throws
        // ClassCastException.
        mainActivity = (MainPageUIActivity) activity;
        refreshHelper = new ListPageHelper(mainActivity);
        refreshHelper.setOnRefreshListener(refreshListener);
        // Order matters: setupFragments passes appBarLayout and jrkdContainer to the jrkd child,
        // and setupClickListeners needs the found views.
        findViews();
        setupFragments();
        setupClickListeners();
        mainActivity.setupStatusBar(statusBarLayout, statusBarView, AppUtils.getStatusBarHeight(activity));
    }

    /**
     * 查找子view
     */
    private void findViews() {
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        statusBarLayout = rootView.findViewById(R.id.ll_status_bar_view);
        statusBarView = rootView.findViewById(R.id.status_bar);
        messageContainer = rootView.findViewById(R.id.ll_all_msg_view);
        messageIcon = rootView.findViewById(R.id.img_home_msg);
        scanQrView = rootView.findViewById(R.id.tv_scan_qr);
        appBarLayout = rootView.findViewById(R.id.appBarLayout);
        jrkdContainer = rootView.findViewById(R.id.ll_jrkd_view);
        binderContainer = rootView.findViewById(R.id.fl_binder_container_view);
        binderFunctionContainer = rootView.findViewById(R.id.fl_binder_function_container_view);
        surveyButton = rootView.findViewById(R.id.btn_wjdc);
        jrkdMoreView = rootView.findViewById(R.id.tv_jrkd_more);
    }

    private void setupFragments() {
        childFragmentManager = getChildFragmentManager();
        // After a recreation the restored child fragments are kept, not covered by new ones.
        if (childFragmentManager.findFragmentByTag(HomeJrkdFragment.TAG) instanceof HomeJrkdFragment) {
            // Only the jrkd tag is tested; the other two are taken as restored with it because all
            // three are added in one transaction.
            jrkdFragment = (HomeJrkdFragment) childFragmentManager.findFragmentByTag(HomeJrkdFragment.TAG);
            binderFunctionFragment = (HomeBinderFunctionFragment) childFragmentManager.findFragmentByTag(HomeBinderFunctionFragment.TAG);
            binderFragment = (HomeBinderFragment) childFragmentManager.findFragmentByTag(HomeBinderFragment.TAG);
            // The header views come from the newly inflated layout, so they are handed over on
            // both the restore and the fresh path.
            jrkdFragment.setHeaderViews(appBarLayout, jrkdContainer);
            return;
        }
        jrkdFragment.setHeaderViews(appBarLayout, jrkdContainer);

        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.add(R.id.fl_jrkd_container_view, jrkdFragment, HomeJrkdFragment.TAG);
        transaction.add(R.id.fl_binder_function_container_view, binderFunctionFragment, HomeBinderFunctionFragment.TAG);
        transaction.add(R.id.fl_binder_container_view, binderFragment, HomeBinderFragment.TAG);
        // Allowing state loss avoids an IllegalStateException if state was already saved.
        // Executing pending transactions attaches the children at once, so binderFragment is
        // usable before refresh or onHiddenChanged reach it.
        transaction.commitAllowingStateLoss();
        childFragmentManager.executePendingTransactions();
    }

    private void setupClickListeners() {
        messageContainer.setOnClickListener(this);
        scanQrView.setOnClickListener(this);
        surveyButton.setOnClickListener(this);
        jrkdMoreView.setOnClickListener(this);
        // tv_right is not kept in a field; onClick treats it as the bind button.
        rootView.findViewById(R.id.tv_right).setOnClickListener(this);
    }

    /**
     * Called from onResume and on the logout event, so pull-to-refresh follows login state: logged
     * out turns refresh off, logged in binds it through refreshHelper.
     */
    private void updateRefreshState() {
        if (AppDroid.getInstance().isLoggedIn()) {
            refreshHelper.bindRefreshLayout(refreshLayout, true, null);
        } else {
            refreshLayout.setEnableRefresh(false);
        }
    }

    public void finishRefresh() {
        // Guards calls that arrive before onActivityCreated has assigned refreshLayout.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click, even the jrkd tab switch, is blocked until privacy is agreed; the dialog is
        // shown instead.
        if (!mainActivity.isPrivacyAgreed()) {
            mainActivity.showPrivacyDialog();
            return;
        }
        switch (v.getId()) {
            case R.id.tv_scan_qr://扫码
                if (!AppDroid.getInstance().isLoggedIn()) {//展示登录页面
                    startActivity(new Intent(activity, UserLoginActivity.class));
                } else {
                    // A scan also needs a selected binder, because onActivityResult sends the QR
                    // value to that binder's page.
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {//尚未选择绑定人
                        mainActivity.showBindTipDialog();
                    } else {
                        startScan();
                    }
                }
                break;
            case R.id.ll_all_msg_view://消息
                if (!AppDroid.getInstance().isLoggedIn()) {//展示登录页面
                    startActivity(new Intent(activity, UserLoginActivity.class));
                } else {
                    Intent intent = new Intent(activity, SystemMessageActivity.class);
                    intent.putExtra("msgType", "1010");
                    startActivity(intent);
                }
                break;
            case R.id.tv_right://绑定
                if (!AppDroid.getInstance().isLoggedIn()) {//展示登录页面
                    startActivity(new Intent(activity, UserLoginActivity.class));
                } else {
                    openBindActivity(true);
                }
                break;
            case R.id.tv_jrkd_more:
                mainActivity.switchTab(MainPageUIActivity.TAB_KD);
                break;
        }
    }

    public void openBind() {
        openBindActivity(false);
    }

    public void openBindActivity(boolean isNeedToShowAdult) {
        // Only the exact string "1" gives true; a missing key (null) or any other value gives
        // false.
        String hasAdult = SharedPrefsDbUtil.getInstance().getString("is_adult_bind", null);

        Intent intent = new Intent(activity, NewBindActivity.class);
        intent.putExtra("has_adult", TextUtils.equals("1", hasAdult));
        intent.putExtra("TAG", "MainPageUIActivity");

        startActivity(intent);
    }

    private void startScan() {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("sweep_type", "1003");
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    /**
     * 显示消息徽标
     */
    public void showSystemMessageBadge(NextJzInfo.NoticeInfo noticeInfo) {
        // A null notice leaves the badge as it was.
        if (noticeInfo == null) return;
        int noReadSystem = 0;
        // Empty or null text counts as zero; non-numeric text makes parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(noticeInfo.getNoReadSystem())) {
            noReadSystem = Integer.parseInt(noticeInfo.getNoReadSystem());
        } else {
            noReadSystem = 0;
        }
        if (messageBadge == null) {
            // The badge is created once and reused, and is only attached to messageIcon when the
            // count is nonzero. For example "3" shows it with 3, while "0" or "" hides it.
            messageBadge = new BadgeView(activity);
        }
        if (noReadSystem == 0) {
            messageBadge.setVisibility(View.GONE);
        } else {
            messageBadge.setVisibility(View.VISIBLE);
            messageBadge.setTargetView(messageIcon);
            messageBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            messageBadge.setTextSize(8.0F);
            messageBadge.setBackground(30, Color.parseColor("#D43319"));
            messageBadge.setBadgeCount(noReadSystem);
            messageBadge.setBadgeMargin(10, 5, 0, 0);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        // Zero means no animation resource was given, and returning null leaves the transition
        // unanimated.
        if (nextAnim == 0) return null;
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.log("Animator", "--------------------//动画开始");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.log("Animator", "-------------------------//动画结束");
                boolean hidden = isHiddenState;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRefreshState();
        if (!isHiddenState && AppDroid.getInstance().isLoggedIn()) {
            SharedPrefsDbUtil.getInstance().isFirstShowFloatView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHiddenState = hidden;
        // Showing the tab again refreshes binder data; hiding it only records the state.
        if (!hidden) {
            binderFragment.refreshData();
        }
    }

    public void handleIntent(Intent intent) {
        intent.getBooleanExtra("isNeedToShowAdult", false);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                //登录完成，检查是否填写了手机号
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful login the scan resumes only if the user has a phone
                    // number.
                    String cellPhone = AppDroid.getInstance().getUserInfo().getPhone();
                    if (!TextUtils.isEmpty(cellPhone)) {
                        startScan();
                    }
                }
                break;
            case REQUEST_CODE_SCAN:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("qr_code_value");
                    if (!TextUtils.isEmpty(result)) {
                        String userCode = "";
                        // With no selected binder userCode stays "", and the QR value is dropped
                        // if no page matches that code.
                        if (AppDroid.getInstance().loadSelectedBinder() != null) {
                            userCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
                        }
                        // The page is looked up by person code, so the scan always signs for the
                        // currently selected binder.
                        BinderViewPagerFragment fragment = binderFragment.getPagerAdapter().findFragmentByPersonCode(userCode);
                        if (fragment != null) {
                            fragment.signWithQrCode(result);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Keeps only JrkdInfo elements in their original order. A null list gives an empty list, never
     * null; for [JrkdInfo, "x", JrkdInfo] two items are returned.
     */
    public List<JrkdInfo> filterJrkdInfo(List<Object> list) {
        List<JrkdInfo> jrkdInfoList = new ArrayList<>();
        if (list == null) return jrkdInfoList;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof JrkdInfo) {
                jrkdInfoList.add((JrkdInfo) list.get(i));
            }
        }
        return jrkdInfoList;
    }

    /**
     * Delivered on the main thread because both handlers touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(Message msg) {
        switch (msg.what) {
            case R.id.event_bus_notify_logout_action:
                updateRefreshState();
                break;
            case R.id.event_bus_notify_no_read_message_action:
                // msg.obj must be a NoticeInfo or the cast throws; a null obj reaches
                // showSystemMessageBadge, which ignores it.
                showSystemMessageBadge((NextJzInfo.NoticeInfo) msg.obj);
                break;

        }
    }

}
