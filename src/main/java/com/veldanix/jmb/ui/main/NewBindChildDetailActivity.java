/*
 * Shows one bound child's details on two swipeable pages, child info and authentication info, and
 * sends logic-layer results to the matching fragment. onCreate finds the views and reads the child
 * code from the launching intent. It takes the check status from the local child table, or from
 * the app's current child if there is no local row. It then wires the pager and segment tab so
 * each follows the other. The three logic objects post results to handleStateMessage, which fills
 * the fragments, shows toasts, updates the local child table and closes the screen after a
 * successful edit or unbind.
 */
package com.veldanix.jmb.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointmentInfo;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.ChildrenAuthenticationInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.ui.main.fragment.detailfragment.AuthenticateInfoFragment;
import com.veldanix.jmb.ui.main.fragment.detailfragment.NewChildInfoFragment;
import com.veldanix.jmb.ui.mine.view.MessageFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:新绑定儿童信息页 /p>
 */
public class NewBindChildDetailActivity extends BasicActivity implements ViewPager.OnPageChangeListener {
    /**
     * Registered with the activity's logic handler in initLogics, so its results arrive in
     * handleStateMessage.
     */
    public ChildrenLogic childrenLogic;
    private ViewPager viewPager;
    private MessageFragmentAdapter pagerAdapter;
    private SegmentTabLayout tabLayout;
    private final int childInfoTab = 0;
    /**
     * Page index of the authentication fragment; it must match that fragment's position in
     * fragments, where it is added second.
     */
    private final int authenticateTab = 1;

    /**
     * Last selected page. onPageSelected keeps it current, and onClick reapplies it after each
     * click.
     */
    private int currentPage = 0;

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Both fragments are created with the activity and kept for its lifetime, so
     * handleStateMessage can reach them whether or not they are attached yet; several cases check
     * isAdded first.
     */
    private NewChildInfoFragment childInfoFragment = new NewChildInfoFragment();

    private AuthenticateInfoFragment authenticateFragment = new AuthenticateInfoFragment();

    public AppointMentLogic appointmentLogic;

    public CityLogic cityLogic;

    /**
     * Segment tab labels, in the same order as fragments: child info, then authentication info.
     */
    private String[] tabTitles = new String[]{"儿童信息", "认证信息"};

    public RelativeLayout topLayout;

    public TextView confirmButton;

    public TextView backButton;

    public String checkStatus;

    public String childCode;

    /**
     * Starts as an empty object so resetTitleBar has something to refill before the details
     * arrive; handleStateMessage replaces it with the loaded details, or null.
     */
    public ChildrenInfo childrenInfo = new ChildrenInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before initData configures the pager and tab, and listeners are
        // attached last, once both exist.
        setContentView(R.layout.activity_children_info_layout);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        tabLayout = (SegmentTabLayout) findViewById(R.id.bind_segmentTabLayout);
        topLayout = (RelativeLayout) findViewById(R.id.top_rl_view);
        backButton = (TextView) findViewById(R.id.title_back_image);
        confirmButton = (TextView) findViewById(R.id.title_confirm);
        viewPager = (ViewPager) findViewById(R.id.view_pager);//ViewPager
    }

    @SuppressLint("InlinedApi")
    private void initData() {
        childCode = getIntent().getStringExtra("child_code");
        // Looks up the local record by current user and child code; when none exists, the status
        // comes from the app's current child instead.
        ChildrenDBInfo childDBInfo = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserInfo(), childCode);
        if (childDBInfo != null) {
            checkStatus = childDBInfo.getIscheck();
        } else {
            checkStatus = AppDroid.getInstance().getCurrentChild().getIscheck();
        }
        fragments.add(childInfoFragment);
        fragments.add(authenticateFragment);
        pagerAdapter = new MessageFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both fragments alive off-screen, so results for
        // either page still reach a created fragment.
        viewPager.setOffscreenPageLimit(fragments.size());
        // currentPage is still 0 here, so the pager opens on the child-info page.
        viewPager.setCurrentItem(currentPage, true);
        tabLayout.setTabData(tabTitles);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Pager and tab listeners point at each other: a tab tap moves the pager, and
        // onPageSelected moves the tab, so either control keeps the other in step.
        viewPager.setOnPageChangeListener(this);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-runs setup only while viewPager is still unset; after a normal onCreate it is set and
        // this block is skipped.
        if (viewPager == null) {
            initViews();
            initData();
            initListeners();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any open progress dialog is closed on every page change.
        dismissProgressDialog();
        currentPage = position;
        tabLayout.setCurrentTab(position);
        if (position == authenticateTab) {//切换到认证信息页时恢复标题栏
            resetTitleBar();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                // A back button reading 取消 (cancel) leaves edit mode and returns early, so the
                // pager is not reset. Any other text closes the screen.
                if ("取消".equals(backButton.getText())) {
                    resetTitleBar();
                    return;
                } else {
                    finish();
                }
                break;

            case R.id.title_confirm:
                // Saving is handed to the child-info fragment whichever page is showing.
                childInfoFragment.submitChildInfo();
                break;

            default:
                break;
        }

        // Reached after confirm, after finish and for any other view; it reselects the stored
        // page.
        viewPager.setCurrentItem(currentPage, true);
    }

    @Override
    protected void initLogics() {
        // All three logic objects share one handler and the activity lifecycle, so every result
        // lands in handleStateMessage.
        childrenLogic = new ChildrenLogic();
        childrenLogic.register(getLogicHandler(), getLifecycle());

        appointmentLogic = new AppointMentLogic();
        appointmentLogic.register(getLogicHandler(), getLifecycle());

        cityLogic = new CityLogic();
        cityLogic.register(getLogicHandler(), getLifecycle());
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        // Most cases show msg.obj's text when it is present and fall back to a fixed message, so a
        // null obj still produces a toast.
        String msgResult = null;
        switch (msg.what) {
            case 2217://获取数据失败
                String errMsg = "获取数据失败";
                msgResult = msg.obj != null ? msg.obj.toString() : errMsg;
                showToast(msgResult);
                break;

            case 2014://儿童详细信息
                // A null result leaves childrenInfo null and shows a no-details notice instead of
                // filling the form.
                childrenInfo = (ChildrenInfo) msg.obj;
                if (childrenInfo != null) {
                    childInfoFragment.fillChildInfo(childrenInfo);
                    childInfoFragment.hideLoadingView();
                } else {
                    childInfoFragment.showInfoMessage("暂无该儿童详细信息");
                }

                break;

            case 2090://修改成功
                msgResult = msg.obj != null ? msg.obj.toString() : "修改成功";
                showToast(msgResult);
                // After a successful edit the screen closes.
                finish();
                break;

            case 2091://修改失败
                msgResult = msg.obj != null ? msg.obj.toString() : "修改失败";
                showToast(msgResult);
                break;

            case 2015://获取儿童信息失败

                msgResult = msg.obj != null ? msg.obj.toString() : "获取儿童信息失败，请点击重试！";
                if (childInfoFragment.isAdded()) {
                    childInfoFragment.showInfoMessage(msgResult);
                }
                break;

            case 2216://取消绑定前的预约检查结果
                if (msg.obj != null) {
                    AppointmentInfo appointmentInfo = (AppointmentInfo) msg.obj;
                    String isOnOnProgressAppointment = appointmentInfo.getOnProgressAppointment();
                    appointmentInfo.getOnProgressAppointmentInNearThreeDay();
                    String isOnOnVaccinatedInRecentOneYear = appointmentInfo.getVaccinatedInRecentOneYear();
                    String dialogMessage;
                    // If either flag equals the string "1", the dialog warns of unfinished
                    // appointments. Any other value, including null, gives the plain confirmation.
                    // The child-info fragment opens the dialog in both cases.
                    if ("1".equals(isOnOnProgressAppointment) || "1".equals(isOnOnVaccinatedInRecentOneYear)) {
                        dialogMessage = "该儿童有未完成的预约单，是否取消绑定？";
                    } else {
                        dialogMessage = "您确认将此儿童取消绑定?";
                    }
                    childInfoFragment.showCancelBindDialog(dialogMessage);
                } else {
                    showToast("数据获取失败，请重试！");
                }
                break;

            case 2010://取消绑定成功
                msgResult = msg.obj != null ? msg.obj.toString() : "取消绑定成功";
                // The local record is deleted by child code and the currently configured city code
                // before the screen closes.
                ChildrenDBManager.getInstance().deleteChild(childCode, AppConfig.getInstance().getCityCode());
                showToast(msgResult);
                finish();
                break;

            case 2011://取消绑定失败
                msgResult = msg.obj != null ? msg.obj.toString() : "取消绑失败";
                showToast(msgResult);
                break;

            case 2148:
                if (childInfoFragment.isAdded()) {
                    childInfoFragment.onCheckResult(msg);
                }
                break;

            case 2149:
                childInfoFragment.showCheckError(msg);
                break;

            case 2200://认证成功
                dismissProgressDialog();
                // Here msg.obj is a LogicResult that wraps the authentication info, unlike the
                // plain objects in the other cases. Its message is toasted even when the data is
                // null.
                LogicResult logicResult = (LogicResult) msg.obj;
                ChildrenAuthenticationInfo childAuthInfo = (ChildrenAuthenticationInfo) logicResult.getData();
                showToast(logicResult.getMessage());
                if (childAuthInfo != null) {
                    ChildrenDBInfo childInfo = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserInfo(), childCode);
                    List<ChildrenDBInfo> childDBInfoList = new ArrayList<>();
                    // Inserts or updates the local child row. A missing row is created with the
                    // child code, current city and user name; an existing row only gets the new
                    // check status. Either way it is saved as a one-item list.
                    if (childInfo == null) {
                        childInfo = new ChildrenDBInfo();
                        childInfo.setIscheck(childAuthInfo.getIs_check());
                        childInfo.setChild_code(childCode);
                        childInfo.setCity_code(AppConfig.getInstance().getCityCode());
                        childInfo.setUserName(AppDroid.getInstance().getUserInfo().getUserName());
                    } else {
                        childInfo.setIscheck(childAuthInfo.getIs_check());
                    }
                    childDBInfoList.add(childInfo);
                    ChildrenDBManager.getInstance().saveChildren(childDBInfoList);
                    authenticateFragment.showEditedInfo(childAuthInfo);
                }
                break;

            case 2201://认证失败
                msgResult = msg.obj != null ? msg.obj.toString() : "认证失败";
                showToast(msgResult);
                break;

            case 2202://认证信息
                // A null result leaves the loading view in place.
                ChildrenAuthenticationInfo childrenAuthenticationInfo = (ChildrenAuthenticationInfo) msg.obj;
                if (childrenAuthenticationInfo != null) {
                    authenticateFragment.hideLoadingView();
                    authenticateFragment.setAuthInfo(childrenAuthenticationInfo);
                }
                break;

            case 2203://获取认证信息失败
                msgResult = msg.obj != null ? msg.obj.toString() : "获取数据失败";
                if (authenticateFragment.isAdded()) {
                    authenticateFragment.showInfoMessage(msgResult);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 from any started activity closes this screen. The area check below is
        // independent and still runs.
        if (10 == resultCode) {
            finish();
        }

        // Request 1003 returns a chosen inoculation area, which is passed to the child-info
        // fragment.
        if (requestCode == 1003 && data != null) {
            InoculationPointAreaInfo inoculationPointAreaInfo = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
            childInfoFragment.setJiatingArea(inoculationPointAreaInfo);
        }
    }

    /**
     * 儿童信息页退出编辑：标题栏恢复为返回按钮，隐藏保存按钮
     */
    public void exitEditMode() {
        // Unlike resetTitleBar, this only changes the title bar and does not cancel editing or
        // refill the form.
        backButton.setText("");
        backButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_back_bg));
        confirmButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels the fragment's edit and refills the form from the last loaded childrenInfo,
     * discarding unsaved input. The title bar is restored only when the authentication fragment is
     * attached.
     */
    private void resetTitleBar() {
        childInfoFragment.cancelEdit();
        childInfoFragment.fillChildInfo(childrenInfo);
        if (authenticateFragment != null && authenticateFragment.isAdded()) {//认证信息页
            backButton.setText("");
            backButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_back_bg));
            confirmButton.setVisibility(View.INVISIBLE);
        }
    }
}
