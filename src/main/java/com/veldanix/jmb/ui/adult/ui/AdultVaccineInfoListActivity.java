/*
 * Hosts the adult-record screen. Launch extras choose the tab titles, the title text and the
 * fragment to create, and a segmented tab bar then switches fragments inside R.id.container. The
 * right button of the title bar drives the workflow, and sourceTag decides what it does: send the
 * selected codes to AdultLogic, ask the registration fragment to submit, or request a status
 * check. Results come back through handleStateMessage, which routes each message code to the
 * fragment that owns it. editState and canViewEnabled are shared by the click handler, the back
 * handler and the message router to switch between read-only and editing.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;
import com.veldanix.jmb.logic.adult.model.HasBespeakInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.fragment.AdultDjListFragment;
import com.veldanix.jmb.ui.adult.ui.fragment.AdultListFragment;
import com.veldanix.jmb.ui.adult.ui.fragment.AdultVaccineFragment;
import com.veldanix.jmb.ui.adult.ui.fragment.AdultVaccineListFragment;
import com.veldanix.jmb.ui.adult.ui.fragment.AdultVaccineOrderRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class AdultVaccineInfoListActivity extends AdultBaseActivity {
    private SegmentTabLayout tabLayout;
    /**
     * Holds two or three titles set in setupContent; the third tab (position 2) exists only when
     * neither covid nor fromMainPager is set.
     */
    private String[] tabTitles;


    /**
     * This fragment and the two tab fragments below are created or recovered only when sourceTag
     * is "AdultDjListFragment"; in other modes they stay null.
     */
    private AdultDjListFragment djListFragment;
    private AdultListFragment listFragment;
    private AdultVaccineFragment vaccineFragment;

    private AdultVaccineListFragment vaccineListFragment;

    private AdultVaccineOrderRecordFragment orderRecordFragment;

    /**
     * Read from the "TAG" extra; it selects the branch taken in setupContent and in onClick.
     */
    private String sourceTag;
    public AdultLogic adultLogic;
    public VaccineLogic vaccineLogic;
    public boolean covid;
    /**
     * When true, the right button saves the form directly; when false, it first asks AdultLogic
     * for a status check, and message 2222 shows the edit icon instead of the save icon.
     */
    public boolean canViewEnabled = true;

    public String adultType;
    private final int tabIndexFirst = 0;
    private final int tabIndexSecond = 1;

    /**
     * 0 means the form is read-only and 1 means editing; message 2228 advances it and handleBack
     * resets it.
     */
    public int editState = 0;
    /**
     * Kept in step with the shown tab by showFragment: 0, 1 or 2.
     */
    public int currentTab = 0;

    private List<AdultVaccineInfo> vaccineInfos = new ArrayList<>();
    public String childType;
    public boolean fromMainPager = false;
    public String xgxxUrl;

    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        adultLogic.init(getHandler(), getLifecycle());


        vaccineLogic = new VaccineLogic();
        vaccineLogic.init(getHandler(), getLifecycle());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_vaccine_info_list_layout);
        setStatusBarColor(getResources().getColor(R.color.blue));
        // findViews must run before setupContent, which calls setTabData on tabLayout; the
        // listener is attached last, once the fragments it shows are assigned.
        findViews();
        setupContent(savedInstanceState);
        initTabListener();

    }

    private void initTabListener() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                // Positions follow the order of the titles; position 2 can only be picked when
                // three titles were set.
                if (position == tabIndexFirst) {
                    showFragment(djListFragment);
                } else if (position == tabIndexSecond) {
                    showFragment(vaccineListFragment);
                } else if (position == 2) {
                    showFragment(orderRecordFragment);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void findViews() {
        tabLayout = findViewById(R.id.segmentTabLayout);
    }

    /**
     * Exposes the title-bar right button inherited from the base activity.
     */
    public TextView getRightButton() {
        return rightButton;
    }


    private void setupContent(Bundle savedInstanceState) {
        sourceTag = getIntent().getStringExtra("TAG");
        childType = getIntent().getStringExtra("child_type");
        covid = getIntent().getBooleanExtra("isCovid", false);
        xgxxUrl = getIntent().getStringExtra("xgxx_url");
        fromMainPager = getIntent().getBooleanExtra("isFromMainPager", false);
        // covid takes priority: covid true with fromMainPager true still gives the two covid
        // titles.
        if (covid) {
            tabTitles = new String[]{"档案信息", "接种记录"};
        } else {
            if (fromMainPager) {
                tabTitles = new String[]{"基础信息", "接种记录"};
            } else {
                tabTitles = new String[]{"基础信息", "接种记录", "下次接种"};
            }

        }

        // The default title is replaced only by a non-empty "title" extra.
        String title = "成人信息";
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            title = getIntent().getStringExtra("title");
        }
        setTitleBar(true, title, false);
        tabLayout.setTabData(tabTitles);
        BasicFragment fragment = null;
        // A non-empty tag that matches neither name leaves fragment null, so nothing is added
        // below.
        if (TextUtils.isEmpty(sourceTag)) {
            vaccineFragment = new AdultVaccineFragment();
            fragment = vaccineFragment;
        } else if ("AdultListFragment".equals(sourceTag)) {
            // In list-selection mode the right button starts disabled; onValidIdCardEntered
            // enables it.
            rightButton.setBackgroundResource(R.drawable.btn_adult_select_next_selector);
            rightButton.setEnabled(false);
            leftButton.setBackgroundResource(R.drawable.btn_adult_close_bg);
            listFragment = new AdultListFragment();
            fragment = listFragment;
        } else if ("AdultDjListFragment".equals(sourceTag)) {
            canViewEnabled = getIntent().getBooleanExtra("can_view_enabled", true);
            adultType = getIntent().getStringExtra("adultType");
            if (canViewEnabled) {
                rightButton.setBackgroundResource(R.drawable.btn_adult_save_info);
            }
            // Each fragment is looked up by tag first, so after recreation the instance kept by
            // the fragment manager is reused instead of a duplicate being created; the tags match
            // those used when adding and in showFragment.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("AdultDjListFragment");
            djListFragment = restored instanceof AdultDjListFragment ? (AdultDjListFragment) restored : new AdultDjListFragment();
            fragment = djListFragment;
            restored = getSupportFragmentManager().findFragmentByTag("AdultVaccineListFragment");
            vaccineListFragment = restored instanceof AdultVaccineListFragment ? (AdultVaccineListFragment) restored : new AdultVaccineListFragment();
            restored = getSupportFragmentManager().findFragmentByTag("AdultVaccineOrderRecordFragment");
            orderRecordFragment = restored instanceof AdultVaccineOrderRecordFragment ? (AdultVaccineOrderRecordFragment) restored : new AdultVaccineOrderRecordFragment();

        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fragments are added only on a fresh start; when savedInstanceState is present, the
        // fragment manager restores the ones it already holds.
        if (fragment != null && savedInstanceState == null) {
            // From the main pager, the vaccine list and the registration fragment are both added
            // to the same container in one transaction.
            if (fromMainPager) {
                transaction.add(R.id.container, vaccineListFragment, "AdultVaccineListFragment")
                        .add(R.id.container, fragment, "AdultDjListFragment")
                        .commitAllowingStateLoss();
            } else {
                transaction.add(R.id.container, fragment, "AdultDjListFragment")
                        .commitAllowingStateLoss();
            }

        }

    }

    /**
     * Sets currentTab and the tag from the fragment's type, hides the visible tab fragment, then
     * adds the fragment on its first use or shows it again later, so switching tabs keeps each
     * fragment's state instead of recreating it.
     */
    protected void showFragment(Fragment fragment) {
        String tag = null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment instanceof AdultDjListFragment) {
            currentTab = tabIndexFirst;
            tag = "AdultDjListFragment";
        } else if (fragment instanceof AdultVaccineListFragment) {
            currentTab = tabIndexSecond;
            tag = "AdultVaccineListFragment";
        } else if (fragment instanceof AdultVaccineOrderRecordFragment) {
            currentTab = 2;
            tag = "AdultVaccineOrderRecordFragment";
        }
        hideVisibleFragment(transaction);
        if (!fragment.isAdded()) {
            transaction.add(R.id.container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // Lets the switch commit even after the activity state is saved, accepting that this
        // change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides only the first visible fragment, checked in the order registration, vaccine list,
     * order record. It reads all three fields, so it relies on the "AdultDjListFragment" mode
     * having assigned them.
     */
    protected void hideVisibleFragment(FragmentTransaction transaction) {
        if (djListFragment.isVisible()) {
            transaction.hide(djListFragment);
        } else if (vaccineListFragment.isVisible()) {
            transaction.hide(vaccineListFragment);
        } else if (orderRecordFragment.isVisible()) {
            transaction.hide(orderRecordFragment);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // What the right button does depends on sourceTag; the reply to any AdultLogic request
        // arrives later in handleStateMessage.
        if (v.getId() == R.id.title_right_btn) {
            if ("AdultListFragment".equals(sourceTag)) {
                String codes = listFragment.getSelectedCodes();
                // With nothing selected, it shows a toast and stops before any progress dialog
                // appears.
                if (TextUtils.isEmpty(codes)) {
                    showToast("请先选择预订受种者");
                    return;
                }
                showProgress("正在检查用户状态");
                adultLogic.queryChildBactRecord(codes, getIntent().getStringExtra("bact_id"));
            } else if ("AdultDjListFragment".equals(sourceTag)) {
                // An editable form is submitted by the fragment; otherwise a status check is sent
                // with the "child_code" extra, and its reply drives editState.
                if (canViewEnabled) {
                    djListFragment.submitForm();
                } else {
                    showProgress("正在检查用户状态");
                    adultLogic.queryChildBactRequest(getIntent().getStringExtra("child_code"), null, "1001");

                }
            }

        }
    }

    /**
     * The ID number passed its check, so the form can be saved.
     */
    public void onValidIdCardEntered() {
        // Guarded because the button comes from the base activity.
        if (rightButton != null) {
            rightButton.setEnabled(true);
        }
    }

    /**
     * Back pressed while editing leaves edit mode: it restores the edit icon and locks the form.
     * Otherwise it closes the activity.
     */
    public void handleBack() {
        if (editState == 1) {
            editState = 0;
            rightButton.setBackgroundResource(R.drawable.btn_adult_edit_info);
            djListFragment.setFormEnabled(false);
        } else {
            finish();
        }

    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        // Routes each result code to the fragment that made the request. Most cases assume that
        // fragment exists in the current mode; 2229 and 2228 null-check because either
        // listFragment or djListFragment may be the target.
        switch (msg.what) {
            case 2246:
            case 2248:
            case 2250:
                listFragment.handleMessage(msg);
                break;
            case 2249:
                listFragment.handleQueryResult(msg);
                break;
            case 2247:
            case 2251:
                listFragment.onLoadFail(msg);
                break;
            case 2252:
                // 2252 and 2224 both end in onEditSuccess and differ only in the second argument,
                // "1" or null.
                djListFragment.onEditSuccess(msg, "1");
                break;
            case 2267:
                djListFragment.showMessage(msg);
                break;
            case 2219:
                vaccineFragment.onLoadFail(msg);
                break;
            case 2224:
                djListFragment.onEditSuccess(msg, null);
                break;
            case 2226:
                djListFragment.onDictLoaded(msg);
                break;
            case 2223:
            case 2225:
            case 2227:
            case 2253:
                djListFragment.onLoadFail(msg);
                break;
            case 2222:
                // The icon chosen follows canViewEnabled before the loaded data is handed to the
                // form.
                if (canViewEnabled) {
                    rightButton.setBackgroundResource(R.drawable.btn_adult_save_info);
                } else {
                    rightButton.setBackgroundResource(R.drawable.btn_adult_edit_info);
                }
                djListFragment.onLoadSuccess(msg);
                break;
            case 2229:
                if (listFragment != null) {
                    listFragment.onLoadFail(msg);
                }
                if (djListFragment != null) {
                    djListFragment.onLoadError(msg);
                }
                break;
            case 2228:
                // An empty result code forwards the message to whichever of the list and
                // registration fragments exists. A non-empty code carries an
                // AdultModelObjectBaseInfo whose data is a HasBespeakInfo.
                LogicResult result_r = ((LogicResult) msg.obj);
                if (TextUtils.isEmpty(result_r.getCode())) {
                    if (listFragment != null) {
                        listFragment.handleMessage(msg);
                    }
                    if (djListFragment != null) {
                        djListFragment.onDeleteCheck(msg);
                    }

                } else {
                    // Identity info may only be edited when no unfinished order or shortage registration exists
                    AdultModelObjectBaseInfo baseModel = (AdultModelObjectBaseInfo) result_r.getData();
                    HasBespeakInfo info = (HasBespeakInfo) baseModel.getData();
                    // is_has_vaccine "1" or "2" blocks editing with a toast naming the "adultName"
                    // extra. Any other value, or no info, advances editState: from 0 it unlocks
                    // every field except the ID card and shows the save icon; from 1 it submits.
                    // For example, a null info with editState 0 sets editState to 1.
                    if (info != null && "1".equals(info.getIs_has_vaccine())) {
                        showToast(getIntent().getStringExtra("adultName") + "有未完成的预订单，当前身份信息不能修改");
                    } else if (info != null && "2".equals(info.getIs_has_vaccine())) {
                        showToast(getIntent().getStringExtra("adultName") + "有未完成的缺苗登记单，当前身份信息不能修改");
                    } else {
                        if (editState == 0) {
                            editState = 1;
                            rightButton.setBackgroundResource(R.drawable.btn_adult_save_info);
                            djListFragment.setFormEnabled(true);
                            djListFragment.setIdCardEnabled(false);
                        } else if (editState == 1) {
                            djListFragment.submitForm();
                        }
                    }
                }

                break;
            // Codes 2296/2297 go to the vaccine-list tab and 2504/2505 to the order-record tab.
            case 2296:
                vaccineListFragment.onLoadSuccess(msg);
                break;
            case 2297:
                vaccineListFragment.onLoadFail(msg);
                break;
            case 2504:
                orderRecordFragment.onLoadSuccess(msg);
                break;
            case 2505:
                orderRecordFragment.onLoadFail(msg);
                break;
        }
    }
}
