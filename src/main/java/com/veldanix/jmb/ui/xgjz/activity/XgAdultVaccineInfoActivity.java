/*
 * Shows one adult's record as a segmented tab bar over one container, with up to three fragments
 * chosen by the showNextShot flag of the PersonalInfo passed in the Intent. onCreate inflates the
 * layout, reads the Intent and builds the fragments in initData and initFragments, and only then
 * attaches the tab listener. switchFragment hides whichever fragment is visible and adds or shows
 * the target, then updates currentTab and the title button. Results from both logic objects arrive
 * in handleMessage and are passed to the record or next-shot fragment, and a successful edit
 * reloads the first fragment.
 */
package com.veldanix.jmb.ui.xgjz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.logic.adult.model.PersonalInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.xgjz.EditCOVIDPatientInfoActivity;
import com.veldanix.jmb.ui.xgjz.fragment.XgDjFragment;
import com.veldanix.jmb.ui.xgjz.fragment.XgJzRecordFragment;
import com.veldanix.jmb.ui.xgjz.fragment.XgNextDjFragment;

import java.util.List;

public class XgAdultVaccineInfoActivity extends AdultBaseActivity  {

    /**
     * Both logic objects are registered with the activity handler in initLogic, so their results
     * can reach handleMessage as Messages.
     */
    public AdultLogic adultLogic;
    public VaccineLogic vaccineLogic;

    /**
     * Copied from personalInfo.getInfoUrl() in initData; stays null when the Intent carried no
     * PersonalInfo.
     */
    public String infoUrl;

    /**
     * All three stay null until initFragments; djFragment is always built there, the other two
     * only for flags that include their tab.
     */
    private XgDjFragment djFragment = null;
    private XgJzRecordFragment recordFragment = null;
    private XgNextDjFragment nextDjFragment = null;

    /**
     * Set from the fragment's type, not the tab index: with flag "2", tab 1 shows the next-shot
     * fragment and currentTab becomes 2. It is only read to decide whether the title button shows.
     */
    private int currentTab = 0;

    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        adultLogic.register(getHandler(), getLifecycle());

        vaccineLogic = new VaccineLogic();
        vaccineLogic.register(getHandler(), getLifecycle());
    }

    private SegmentTabLayout tabLayout;
    private TextView titleRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_vaccine_info_list_layout);
        // Views must be looked up before initData, because initFragments writes to titleRightBtn
        // and tabLayout.
        initViews();
        initData(savedInstanceState);
        initTabListener();
    }

    private void initViews(){
        tabLayout = findViewById(R.id.segmentTabLayout);
        titleRightBtn = findViewById(R.id.title_right_btn);
    }

    private void initTabListener() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int index) {
                // Tab indexes depend on the flag: with "2" there are only two tabs and the second
                // is the next-shot fragment, while index 2 exists only with flag "3".
                if (index == 0) {
                    switchFragment(djFragment);
                } else if (index == 1) {
                    if (TextUtils.equals("2", nextShotFlag)) {
                        switchFragment(nextDjFragment);
                    } else {
                        switchFragment(recordFragment);
                    }
                } else if (index == 2) {
                    switchFragment(nextDjFragment);
                }
            }

            @Override
            public void onTabReselect(int index) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the title button is handled here; other ids go to the base class handler.
        switch (v.getId()) {
            case R.id.title_right_btn:
                String editUrl = personalInfo.getEditUrl();
                // The activity's own Intent is retargeted and extended in place, so its existing
                // extras, such as checkUserHasXGInfo and title, go to the edit screen as well.
                Intent intent = getIntent();
                intent.setClass(this, EditCOVIDPatientInfoActivity.class);
                intent.putExtra("isEdit", true);
                intent.putExtra("addUrl", editUrl);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
        }
    }

    /**
     * Matched in onActivityResult to reload the first fragment after an edit.
     */
    public static final int REQUEST_CODE_EDIT = 1006;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of any request are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_EDIT) {
            // djFragment is null when the Intent had no PersonalInfo, because initFragments never
            // ran.
            if (null != djFragment) {
                djFragment.reloadPage();
            }
        }
    }

    /**
     * Any value other than the three handled ones leaves the tab titles empty and creates only the
     * first fragment.
     */
    private String nextShotFlag;
    private PersonalInfo personalInfo;

    private void initFragments(){
        // The edit button is shown only when an edit URL exists; otherwise it keeps the visibility
        // set by the layout.
        if (!TextUtils.isEmpty(personalInfo.getEditUrl())) {
            titleRightBtn.setVisibility(View.VISIBLE);
            titleRightBtn.setText("编辑");
            titleRightBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_xg_edit),null,null,null);
            titleRightBtn.setCompoundDrawablePadding(DensityUtil2.dp2px(this, 5.0F));
        }
        String[] tabTitles = {};
        djFragment = new XgDjFragment();
        Bundle djBundle = new Bundle();
        // The first fragment receives only the child code under the key child_code.
        djBundle.putString("child_code", personalInfo.getChildCode());
        djFragment.setArguments(djBundle);
        if (TextUtils.equals("1", nextShotFlag)) {
            tabTitles = new String[]{"档案信息", "接种信息"};
            recordFragment = new XgJzRecordFragment();
            Bundle recordBundle = new Bundle();
            // The record fragment gets the whole PersonalInfo object under the same key the Intent
            // used.
            recordBundle.putSerializable("checkUserHasXGInfo", personalInfo);
            recordFragment.setArguments(recordBundle);
        } else if (TextUtils.equals("2", nextShotFlag)) {
            tabTitles = new String[]{"档案信息", "下次接种"};
            nextDjFragment = new XgNextDjFragment();
            Bundle nextBundle = new Bundle();
            nextBundle.putString("child_code", personalInfo.getChildCode());
            nextDjFragment.setArguments(djBundle);
        } else if (TextUtils.equals("3", nextShotFlag)) {
            tabTitles = new String[]{"档案信息", "接种信息", "下次接种"};
            recordFragment = new XgJzRecordFragment();
            Bundle recordBundle = new Bundle();
            recordBundle.putSerializable("checkUserHasXGInfo", personalInfo);
            recordFragment.setArguments(recordBundle);
            nextDjFragment = new XgNextDjFragment();
            Bundle nextBundle = new Bundle();
            nextBundle.putString("child_code", personalInfo.getChildCode());
            nextDjFragment.setArguments(djBundle);
        }
        tabLayout.setTabData(tabTitles);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // After recreation, the fragment manager may bring back fragments under these tags. Fresh
        // instances are built above, so the old ones are removed in the same transaction to keep
        // them from stacking in the container.
        for (String restoredTag : new String[]{"XgDjFragment", "XgJzRecordFragment", "XgNextDjFragment"}) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(restoredTag);
            if (null != restored) {
                ft.remove(restored);
            }
        }
        // Only the first fragment is attached now; the others are added on their first
        // switchFragment call.
        if (null != djFragment) {
            // commitAllowingStateLoss lets the commit go ahead even if state has already been
            // saved.
            ft.add(R.id.container, djFragment, "XgDjFragment").commitAllowingStateLoss();
        }
    }


    private void initData(Bundle savedInstanceState) {
        personalInfo = (PersonalInfo) getIntent().getSerializableExtra("checkUserHasXGInfo");
        // With no PersonalInfo, the failure view is shown, and the title, the flag and the
        // fragments are never set up.
        if (null == personalInfo) {
            showLoadFailed("数据错误");
            return;
        }
        hideLoadingView();
        infoUrl = personalInfo.getInfoUrl();
        //showNextShot == 1仅显示接种, 2仅显示下次， 3两者均显示
        nextShotFlag = personalInfo.getShowNextShot();

        // A non-empty title extra overrides the default title.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            initTitle(true, getIntent().getStringExtra("title"), false);
        } else {
            initTitle(true, "接种信息", false);
        }

        initFragments();
    }

    protected void switchFragment(Fragment targetFragment){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String tag = null;
        // These tags match the ones removed in initFragments, so fragments added here are cleared
        // on recreation too.
        if (targetFragment instanceof XgDjFragment) {
            tag = "XgDjFragment";
            currentTab = 0;
        } else if (targetFragment instanceof XgJzRecordFragment) {
            tag = "XgJzRecordFragment";
            currentTab = 1;
        } else if (targetFragment instanceof XgNextDjFragment) {
            tag = "XgNextDjFragment";
            currentTab = 2;
        }
        // The edit button shows only on the first fragment and only when an edit URL exists.
        // INVISIBLE keeps its space in the title bar.
        if (currentTab == 0 && !TextUtils.isEmpty(personalInfo.getEditUrl())) {
            titleRightBtn.setVisibility(View.VISIBLE);
        } else {
            titleRightBtn.setVisibility(View.INVISIBLE);
        }

        // The hide and the add or show share one transaction, so both happen in a single commit.
        hideCurrentFragment(ft);
        // The first visit adds the fragment with its tag; later visits show the hidden instance,
        // which keeps its state.
        if (!targetFragment.isAdded()) {
            ft.add(R.id.container,targetFragment, tag);
        } else {
            ft.show(targetFragment);
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Checks the fragments in tab order and hides only the first visible one, so it relies on at
     * most one fragment being visible at a time.
     */
    protected void hideCurrentFragment(FragmentTransaction ft){
        if (djFragment != null && djFragment.isVisible()) {
            ft.hide(djFragment);
        } else if (recordFragment != null && recordFragment.isVisible()) {
            ft.hide(recordFragment);
        } else if (nextDjFragment != null && nextDjFragment.isVisible()) {
            ft.hide(nextDjFragment);
        }
    }

    @Override
    protected void handleMessage(Message message) {
        super.handleMessage(message);
        // The success codes pass data to a fragment; the failure codes show the failure view with
        // the message string.
        switch (message.what){
            case 2296:
                recordFragment.onRecordListLoaded(message);
                break;
            case 2297:
                recordFragment.onRecordListFailed(message);
                break;
            case 2540:
                AdultModelBaseInfo products = (AdultModelBaseInfo)message.obj;
                List productList = products.getData();
                // The third argument tells the popup which list it holds: "2" for this one and "1"
                // for the case below.
                nextDjFragment.showProductPopup("请选生产厂家", productList, "2");
                break;
            case 2541:
                showLoadFailed((String) message.obj);
                break;
            case 2528:
                AdultModelBaseInfo items = (AdultModelBaseInfo)message.obj;
                List itemList = items.getData();
                nextDjFragment.showProductPopup("请选择疫苗制品", itemList, "1");
                break;
            case 2529:
                showLoadFailed((String) message.obj);
                break;
            case 2526:
                AdultModelObjectBaseInfo checkInfo = (AdultModelObjectBaseInfo)message.obj;
                CheckUserHasXGInfo resultInfo = (CheckUserHasXGInfo)checkInfo.getData();
                // The check result is delivered only when the next-shot fragment exists and is
                // attached.
                if (null != nextDjFragment && nextDjFragment.isAdded()) {
                    nextDjFragment.showCheckResult(resultInfo);
                }
                break;
            case 2527:
                showLoadFailed((String) message.obj);
                break;
        }
    }

}
