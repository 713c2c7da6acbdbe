/*
 * Shows one of three adult screens in R.id.container, chosen by the "TAG" extra: a vaccine view
 * when the tag is empty, a recipient picker for "AdultListFragment", or a registration form for
 * "AdultDjFragment". setupContent creates or recovers that fragment and sets the title bar.
 * onClick then turns the right button into a selection check, a form submit or a status request
 * through AdultLogic. Replies are routed by message code in handleStateMessage, and the status
 * reply moves editState between read-only and editing, which handleBack undoes.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.HasBespeakInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.fragment.AdultDjFragment;
import com.veldanix.jmb.ui.adult.ui.fragment.AdultListFragment;
import com.veldanix.jmb.ui.adult.ui.fragment.AdultVaccineFragment;

public class AdultVaccineListActivity extends AdultBaseActivity {
    private AdultDjFragment djFragment;
    private AdultListFragment listFragment;
    private AdultVaccineFragment vaccineFragment;

    /**
     * The "TAG" extra; it picks the fragment in setupContent and the action in onClick.
     */
    private String tag;
    public AdultLogic adultLogic;
    /**
     * When true, the right button submits the form; when false, it requests a status check first.
     */
    public boolean canViewEnabled = true;

    public String adultType;
    private final int tabIndexFirst = 0;
    private final int tabIndexSecond = 1;

    /**
     * 0 means read-only and 1 means editing; message 2228 advances it and handleBack resets it.
     */
    public int editState = 0;
    public boolean fromMainPager = false;

    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        adultLogic.init(getHandler(), getLifecycle());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_vaccine_list_layout);
        initViews();
        setupContent();
    }

    private void initViews() {

    }

    public TextView getRightButton() {
        return rightButton;
    }


    private void setupContent() {
        tag = getIntent().getStringExtra("TAG");
        // Passed as the third argument of setTitleBar; only registration mode with canViewEnabled
        // sets it to true.
        boolean btnEnabled = false;
        fromMainPager = getIntent().getBooleanExtra("isFromMainPager", false);
        BasicFragment fragment = null;
        String title = "成人预订疫苗";
        // After recreation this returns the fragment the manager kept, and null on a fresh start.
        // Each branch reuses it only when its type matches the mode.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
        if (TextUtils.isEmpty(tag)) {
            vaccineFragment = restored instanceof AdultVaccineFragment ? (AdultVaccineFragment) restored : new AdultVaccineFragment();
            fragment = vaccineFragment;
        } else if ("AdultListFragment".equals(tag)) {
            listFragment = restored instanceof AdultListFragment ? (AdultListFragment) restored : new AdultListFragment();
            fragment = listFragment;
            // The title is the vaccine default unless a branch replaces it; only registration mode
            // honours a non-empty "title" extra.
            title = "选择登记预订受种者";
        } else if ("AdultDjFragment".equals(tag)) {
            canViewEnabled = getIntent().getBooleanExtra("can_view_enabled", true);
            adultType = getIntent().getStringExtra("adultType");
            title = "登记成人信息";
            if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                title = getIntent().getStringExtra("title");
            }
            if (canViewEnabled) {
                rightButton.setBackgroundResource(R.drawable.btn_adult_save_info);
                btnEnabled = true;
            }
            djFragment = restored instanceof AdultDjFragment ? (AdultDjFragment) restored : new AdultDjFragment();
            fragment = djFragment;
        }
        setTitleBar(true, title, btnEnabled);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An unknown tag adds no fragment. A fragment restored after recreation is reused
        // instead of being added again.
        if (fragment != null && fragment != restored) {
            transaction.add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The reply to any AdultLogic request sent here arrives later in handleStateMessage.
        if (v.getId() == R.id.title_right_btn) {
            if ("AdultListFragment".equals(tag)) {
                String codes = listFragment.getSelectedCodes();
                // With nothing selected, it shows a toast and returns before any progress dialog
                // appears.
                if (TextUtils.isEmpty(codes)) {
                    showToast("请先选择预订受种者");
                    return;
                }
                showProgress("正在检查用户状态");
                adultLogic.queryChildBactRecord(codes, getIntent().getStringExtra("bact_id"));
            } else if ("AdultDjFragment".equals(tag)) {
                // An editable form submits itself; otherwise the status check uses the
                // "child_code" extra and its reply drives editState.
                if (canViewEnabled) {
                    djFragment.submit();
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
    public void onIdCardChecked() {
        // Guarded because the button comes from the base activity.
        if (rightButton != null) {
            rightButton.setEnabled(true);
        }
    }

    /**
     * Hides the soft keyboard once the search box is closed.
     */
    public void onDialogDismissed() {
        hideKeyboard();
    }

    /**
     * Back pressed while editing leaves edit mode and locks the fields; otherwise it closes the
     * activity.
     */
    public void handleBack() {
        if (editState == 1) {
            editState = 0;
            rightButton.setBackgroundResource(R.drawable.btn_adult_edit_info);
            djFragment.setFieldsEnabled(false);
        } else {
            finish();
        }

    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        // Registration codes go to djFragment, list codes to listFragment and vaccine codes to
        // vaccineFragment; only 2229 and 2228 null-check, because either list or registration may
        // be active.
        switch (msg.what) {
            // Rebuilds the title bar once data loads. The third argument is true unless adultType
            // is "1001": adultType "1001" with canViewEnabled false shows the edit icon and passes
            // false.
            case 2222:
                String title = "登记成人信息";
                boolean btnEnabled = false;
                if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                    title = getIntent().getStringExtra("title");
                }
                if (!"1001".equals(adultType)) {
                    btnEnabled = true;
                }
                if (canViewEnabled) {
                    rightButton.setBackgroundResource(R.drawable.btn_adult_save_info);
                } else {
                    rightButton.setBackgroundResource(R.drawable.btn_adult_edit_info);
                }
                setTitleBar(true, title, btnEnabled);
                djFragment.onLoadSuccess(msg);
                break;
            case 2224:
                // 2224 and 2252 both end in onSaveResult and differ only in the second argument,
                // null or "1".
                djFragment.onSaveResult(msg, null);
                break;
            case 2229:
                if (listFragment != null) {
                    listFragment.onLoadFail(msg);
                }
                if (djFragment != null) {
                    djFragment.handleLoadError(msg);
                }
                break;
            case 2267:
                djFragment.showMessage(msg);
                break;
            // Codes 2218, 2219 and 2254 belong to the vaccine view.
            case 2218:
                vaccineFragment.onLoadSuccess(msg);
                break;
            case 2219:
                vaccineFragment.onLoadFail(msg);
                break;
            case 2254:
                vaccineFragment.handleResult(msg);
                break;
            case 2226:
                djFragment.handleOptionsResult(msg);
                break;
            case 2223:
            case 2225:
            case 2227:
            case 2253:
                djFragment.onLoadFail(msg);
                break;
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
            case 2228:
                // An empty code forwards the message to whichever fragment exists. Otherwise the
                // data is an AdultModelObjectBaseInfo wrapping a HasBespeakInfo.
                LogicResult result_r = ((LogicResult) msg.obj);
                if (TextUtils.isEmpty(result_r.getCode())) {
                    if (listFragment != null) {
                        listFragment.handleMessage(msg);
                    }
                    if (djFragment != null) {
                        djFragment.handleBespeakCheck(msg);
                    }

                } else {
                    // Identity info may only be edited when no unfinished order or shortage registration exists
                    AdultModelObjectBaseInfo baseModel = (AdultModelObjectBaseInfo) result_r.getData();
                    HasBespeakInfo info = (HasBespeakInfo) baseModel.getData();
                    // is_has_vaccine "1" or "2" blocks editing with a toast naming the "adultName"
                    // extra.
                    if (info != null && "1".equals(info.getIs_has_vaccine())) {
                        showToast(getIntent().getStringExtra("adultName") + "有未完成的预订单，当前身份信息不能修改");
                    } else if (info != null && "2".equals(info.getIs_has_vaccine())) {
                        showToast(getIntent().getStringExtra("adultName") + "有未完成的缺苗登记单，当前身份信息不能修改");
                    } else {
                        // Any other value, or no info, advances editState: from 0 it unlocks every
                        // field except the ID card; from 1 it submits.
                        if (editState == 0) {
                            editState = 1;
                            rightButton.setBackgroundResource(R.drawable.btn_adult_save_info);
                            djFragment.setFieldsEnabled(true);
                            djFragment.setIdCardEnabled(false);
                        } else if (editState == 1) {
                            djFragment.submit();
                        }
                    }
                }
                break;
            case 2252:
                djFragment.onSaveResult(msg, "1");
                break;
        }
    }
}
