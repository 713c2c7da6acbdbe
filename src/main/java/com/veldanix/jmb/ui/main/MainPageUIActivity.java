/*
 * Main screen that hosts four tab fragments in one container and acts as the hub between them;
 * switchTab shows and hides the fragments. initView registers the point, vaccine and user logic
 * services with this activity's handler and lifecycle, and dispatchMessage routes the point
 * results to the sub-pages of the point tab. Intent extras can force a logout dialog, and location
 * callbacks update the point tab. showAdvert turns an advert into a dialog that completes a
 * DialogTask when closed. Per-child vaccine caches and city buttons live here for the fragments to
 * read.
 */
package com.veldanix.jmb.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicCommonActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.city.model.AdvertInfo;
import com.veldanix.jmb.logic.city.model.CityBtnsInfo;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.location.LocationListener;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.main.fragment.KdFragment;
import com.veldanix.jmb.ui.main.fragment.NewInoculationPointFragment;
import com.veldanix.jmb.ui.main.fragment.PersonalCenterFragment;
import com.veldanix.jmb.ui.main.home.fragment.HomeFragment;
import com.veldanix.jmb.utils.dialogtask.DialogTask;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面：底部四个标签（首页、接种点、看点、我的），每个标签一个Fragment。
 */
public class MainPageUIActivity extends BasicCommonActivity implements LocationListener {

    public static final String TAG = "MainPageUIActivity";

    /**
     * These are indices into tabFragments and tabViews, so the array orders in onCreate and
     * setupFragments must follow them.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_POINT = 1;
    public static final int TAB_KD = 2;
    public static final int TAB_MINE = 3;

    /** 首页（绑定人、功能按钮、今日看点） */
    public HomeFragment bindFragment;
    /** 接种点 */
    public NewInoculationPointFragment pointFragment;
    /** 看点 */
    public KdFragment kdFragment;
    /** 我的 */
    public PersonalCenterFragment mineFragment;

    /** 接种点数据服务，接种点页的子页面通过它请求数据，结果在这里转给接种点页 */
    public InoculationPointLogic inoculationLogic;
    /**
     * Same instance as inoculationLogic, assigned in initView; both names share one registration.
     */
    public InoculationPointLogic pointLogic;

    public VaccineLogic vaccineLogic;

    public UserLogic userLogic;

    /** 各儿童的疫苗列表和提示，按儿童编码缓存 */
    public Map<String, List<VaccineInfo>> vaccineListMap = new HashMap<>();
    public Map<String, String> vaccineTipMap = new HashMap<>();

    /** 当前城市的功能按钮 */
    public List<CityBtnsInfo> cityBtnsInfoList = new ArrayList<>();

    /** 弹框任务显示的对话框（广告等） */
    public CommonDialog commonDialog;

    /** 返回首页时需要刷新 */
    public boolean needRefresh = false;

    private Fragment[] tabFragments;
    private TextView[] tabViews;
    /**
     * Starts at -1 so the first switchTab(TAB_HOME) is not skipped by the same-tab check.
     */
    private int currentTab = -1;

    /**
     * Kept so a second force-exit intent does not stack another dialog while this one is showing.
     */
    private CommonDialog forceExitDialog;

    @Override
    protected void initView() {
        super.initView();
        // Services are registered with this activity's handler and lifecycle, and the results for
        // the point tab are picked up in dispatchMessage.
        inoculationLogic = new InoculationPointLogic();
        inoculationLogic.register(getHandler(), getLifecycle());
        pointLogic = inoculationLogic;

        vaccineLogic = new VaccineLogic();
        vaccineLogic.register(getHandler(), getLifecycle());

        userLogic = new UserLogic();
        userLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page_ui_layout);
        // The order of the four tab views matches the TAB_ constants, and each click passes its
        // index to switchTab.
        tabViews = new TextView[]{
                findViewById(R.id.tv_main_tab_home),
                findViewById(R.id.tv_main_tab_point),
                findViewById(R.id.tv_main_tab_kd),
                findViewById(R.id.tv_main_tab_mine)};
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(index);
                }
            });
        }
        // Fragments must exist before switchTab reads tabFragments. switchTab(TAB_HOME) runs
        // before handleIntent so HomeFragment is already added when the intent is forwarded to it.
        setupFragments(savedInstanceState);
        switchTab(TAB_HOME);
        handleIntent(getIntent());
    }

    private void setupFragments(Bundle savedInstanceState) {
        FragmentManager manager = getSupportFragmentManager();
        // After recreation, the FragmentManager has restored fragments under the tags used by
        // switchTab; reusing them avoids adding a second copy of each to the container.
        if (savedInstanceState != null) {
            bindFragment = (HomeFragment) manager.findFragmentByTag(HomeFragment.TAG);
            pointFragment = (NewInoculationPointFragment) manager.findFragmentByTag(NewInoculationPointFragment.TAG);
            kdFragment = (KdFragment) manager.findFragmentByTag(KdFragment.TAG);
            mineFragment = (PersonalCenterFragment) manager.findFragmentByTag(PersonalCenterFragment.TAG);
        }
        if (bindFragment == null) {
            bindFragment = new HomeFragment();
        }
        if (pointFragment == null) {
            pointFragment = new NewInoculationPointFragment();
        }
        if (kdFragment == null) {
            kdFragment = new KdFragment();
        }
        if (mineFragment == null) {
            mineFragment = new PersonalCenterFragment();
        }
        tabFragments = new Fragment[]{bindFragment, pointFragment, kdFragment, mineFragment};
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls see this newest intent rather than the launch
        // one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // isErrorPwd only picks the dialog text; both cases log out.
        if (intent.getBooleanExtra("force_exit", false)) {
            showForceExitDialog(intent.getBooleanExtra("isErrorPwd", false));
        }
        // HomeFragment receives the intent only once it is added; otherwise the intent is not
        // passed on.
        if (bindFragment != null && bindFragment.isAdded()) {
            bindFragment.handleIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 定位结果通过广播送到这里，再交给接种点页
        requestLocation(this);
    }

    @Override
    public void onLocation() {
        showLocation();
    }

    @Override
    public void showLocation() {
        // Location results are dropped unless both the point tab and its distance sub-page are
        // attached. A null location is reported to the sub-page as a failure.
        if (pointFragment == null || !pointFragment.isAdded() || !pointFragment.distanceFragment.isAdded()) {
            return;
        }
        if (AppDroid.getInstance().location != null) {
            pointFragment.distanceFragment.showLocation3();
        } else {
            pointFragment.distanceFragment.onLocationFailed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One-shot flag: it is cleared before refreshing so the next resume does not refresh
        // again.
        if (needRefresh) {
            needRefresh = false;
            if (bindFragment != null && bindFragment.isAdded()) {
                bindFragment.binderFragment.refreshData();
            }
        }
    }

    /**
     * 切换到指定标签；标签的Fragment第一次显示时才加入。
     */
    public void switchTab(int index) {
        // Out-of-range indices and the tab already shown are ignored.
        if (index < 0 || index >= tabFragments.length || index == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Example: switchTab(TAB_POINT) from home adds the point fragment under its tag on first
        // use, shows it, hides the home fragment and marks only tabViews[1] selected.
        for (int i = 0; i < tabFragments.length; i++) {
            Fragment fragment = tabFragments[i];
            if (i == index) {
                if (!fragment.isAdded()) {
                    transaction.add(R.id.fl_main_container, fragment, tagOf(i));
                }
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
            tabViews[i].setSelected(i == index);
        }
        // commitAllowingStateLoss lets the switch happen even after state was saved.
        // executePendingTransactions applies it at once, so isAdded() checks right after this call
        // already see the new fragment.
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
        currentTab = index;
    }

    private String tagOf(int index) {
        switch (index) {
            case TAB_POINT:
                return NewInoculationPointFragment.TAG;
            case TAB_KD:
                return KdFragment.TAG;
            case TAB_MINE:
                return PersonalCenterFragment.TAG;
            default:
                // TAB_HOME and any unexpected index fall back to HomeFragment's tag.
                return HomeFragment.TAG;
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * 绑定人切换后刷新接种点页
     */
    public void refreshPointPage() {
        if (pointFragment != null && pointFragment.isAdded() && pointFragment.distanceFragment.isAdded()) {
            pointFragment.distanceFragment.loadPoints();
        }
    }

    /**
     * 选中绑定人（首页翻页或切换绑定人）
     */
    public void onBinderSelected(BinderDBInfo binder, boolean fromUser) {
        // Only a user-made selection while the point tab is current reloads its points; otherwise
        // nothing happens here.
        if (fromUser && currentTab == TAB_POINT) {
            refreshPointPage();
        }
    }

    /**
     * 通过EventBus发出消息，what为R.id中的事件编号
     */
    public void postEvent(int what, Object obj) {
        // Message.obtain takes a pooled Message; EventBus subscribers for Message receive it with
        // what and obj as set here.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        EventBus.getDefault().post(message);
    }

    /**
     * 绑定人列表更新后重新读取疫苗知识按钮的链接
     */
    public void refreshYmzsUrl() {
        loadButtonUrl(3);
    }

    public void setCityBtnsInfoList(List<CityBtnsInfo> list) {
        // Null is stored as an empty list so readers can iterate without checks; a given list is
        // kept by reference.
        cityBtnsInfoList = list == null ? new ArrayList<CityBtnsInfo>() : list;
    }

    /**
     * 设置沉浸式状态栏占位的高度
     */
    public void setupStatusBar(LinearLayout statusBarLayout, View statusBarView, int height) {
        if (statusBarLayout == null || statusBarView == null) {
            return;
        }
        statusBarLayout.setVisibility(View.VISIBLE);
        // statusBarView must already carry layout params, as views inflated inside a parent do;
        // only its height is changed.
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        params.height = height;
        statusBarView.setLayoutParams(params);
    }

    /**
     * 退出登录后清除首页数据并回到首页
     */
    public void clearUserData() {
        // Logout comes first, then the per-child caches are cleared, then the logout event goes
        // out on EventBus, and finally the home tab is shown.
        AppDroid.getInstance().logout();
        vaccineListMap.clear();
        vaccineTipMap.clear();
        postEvent(R.id.event_bus_notify_logout_action, null);
        switchTab(TAB_HOME);
    }

    /**
     * 账号在别处登录或密码已修改时，强制退出登录
     */
    public void showForceExitDialog(boolean isErrorPwd) {
        // Returns early while the dialog is already up, so repeated force-exit intents log out and
        // post the event only once per dialog.
        if (forceExitDialog != null && forceExitDialog.isShowing()) {
            return;
        }
        // The logout runs before the dialog appears, so it does not depend on tapping OK; OK only
        // dismisses.
        AppDroid.getInstance().logout();
        postEvent(R.id.event_bus_notify_logout_action, null);
        forceExitDialog = new CommonDialog(this, R.style.adult_dialog);
        forceExitDialog.setContentLayout(R.layout.dialog_main_force_exit_layout);
        TextView content = forceExitDialog.findViewById(R.id.tv_content);
        TextView okButton = forceExitDialog.findViewById(R.id.tv_ok);
        content.setText(isErrorPwd ? R.string.force_exit_pwd_changed : R.string.force_exit_login_elsewhere);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceExitDialog.dismiss();
            }
        });
        forceExitDialog.show();
        errorDialog = forceExitDialog;
    }

    /**
     * 弹框任务中的广告：点击图片打开广告内容，关闭后继续下一个弹框任务
     */
    public void showAdvert(final AdvertInfo advertInfo, final DialogTask task) {
        // A null advert completes the task at once with true. Every shown dialog instead completes
        // it with false from its dismiss listener.
        if (advertInfo == null) {
            task.complete(true);
            return;
        }
        commonDialog = new CommonDialog(this, R.style.adult_dialog);
        commonDialog.setContentLayout(R.layout.dialog_main_advert_layout);
        ImageView image = commonDialog.findViewById(R.id.img_advert);
        ImageButton closeButton = commonDialog.findViewById(R.id.img_btn_close);
        if (!TextUtils.isEmpty(advertInfo.getImageUrl())) {
            new com.veldanix.jmb.framework.ui.base.glide.GlideImageService()
                    .loadUrlWithOptions(this, image, advertInfo.getImageUrl(), 10, R.drawable.ad_default, R.drawable.ad_default);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                int functionCode = 0;
                try {
                    // A null or non-numeric funTypeId throws NumberFormatException and leaves
                    // functionCode at 0; e.g. "12" gives 12 and "abc" gives 0.
                    functionCode = Integer.parseInt(advertInfo.getFunTypeId());
                } catch (NumberFormatException e) {
                    // 无功能编号的广告只打开内容链接
                }
                openFunction(functionCode, advertInfo.getContentUrl(), advertInfo.getTitle(), true, advertInfo);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        // Image click, the close button and any other dismissal all end here, so the task is
        // completed once per shown dialog and commonDialog is cleared.
        commonDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                commonDialog = null;
                task.complete(false);
            }
        });
        commonDialog.show();
    }

    public void showMessage(CharSequence message) {
        showTip(message);
    }

    /**
     * 接种点数据服务的结果转给接种点页：附近门诊（2040/2041）与接种区域（2038/2039）
     */
    @Override
    protected void dispatchMessage(Message msg) {
        // super runs first so the base class sees every message; point results are then dropped if
        // the point tab is not attached.
        super.dispatchMessage(msg);
        if (pointFragment == null || !pointFragment.isAdded()) {
            return;
        }
        switch (msg.what) {
            case 2040://附近接种点(成功)
                // Each result is delivered only if its sub-page is attached; otherwise it is
                // discarded, not queued.
                if (pointFragment.distanceFragment.isAdded()) {
                    pointFragment.distanceFragment.onDataLoaded((LogicResult) msg.obj);
                }
                break;
            case 2041://附近接种点(失败)
                if (pointFragment.distanceFragment.isAdded()) {
                    pointFragment.distanceFragment.onDataLoadFailed();
                }
                // A failure message string, when present, is also shown as a tip.
                if (msg.obj instanceof String) {
                    showTip((String) msg.obj);
                }
                break;
            case 2038://接种区域列表(成功)
                if (pointFragment.areaFragment.isAdded()) {
                    // msg.obj is passed on as a raw List, with whatever element type the logic
                    // service posted.
                    pointFragment.areaFragment.setPointList((List) msg.obj);
                }
                break;
            case 2039://接种区域列表(失败)
                if (pointFragment.areaFragment.isAdded()) {
                    pointFragment.areaFragment.onLoadFailed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to home first.
        if (currentTab != TAB_HOME) {
            switchTab(TAB_HOME);
            return;
        }
        // On the home tab the task goes to the background instead of finishing, so the activity
        // stays alive for the next launch.
        moveTaskToBack(true);
    }
}
