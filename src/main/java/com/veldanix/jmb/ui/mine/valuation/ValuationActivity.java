/*
 * Shows a person's health evaluations: first a list fragment, then one detail fragment whose kind
 * depends on evalType ("1" or "2") from shared preferences. initData installs the list and asks
 * PersonLogic for the evaluations. The reply either fills the list or opens a detail at once, when
 * only one evaluation exists or an EvalId came with the intent. switchContent swaps between list
 * and detail. handleBack serves both the title button and system back, stepping from detail to
 * list before finishing.
 */
package com.veldanix.jmb.ui.mine.valuation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.HealthEvaInfo;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.ArrayList;
import java.util.List;

public class ValuationActivity extends BasicActivity {

    private String personCode;
    private String evalId;
    /**
     * Read once in initData. Values other than "1" and "2" never open a detail fragment.
     */
    private String evalType;
    private PersonLogic personLogic;
    private List<HealthEvaInfo> evaInfoList = new ArrayList<>();
    /**
     * Reassigned before each commit because a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction transaction;
    private ValuationListFragment listFragment;
    private ValuationTabFragment tabFragment;
    private ValuationSdFragment sdFragment;
    private FrameLayout container;
    /**
     * Set only by switchContent, so a detail opened straight from dispatchMessage leaves it false,
     * and back then closes the activity.
     */
    private boolean isDetail;
    private boolean hasMultiple;

    @Override
    protected void initView() {
        personLogic = new PersonLogic();
        personLogic.register(getHandler(), getLifecycle());
    }

    /**
     * A non-empty evalid makes the list reply skip the list and open that evaluation directly.
     */
    public static void start(Activity activity, String personCode, String evalid) {
        Intent intent = new Intent(activity, ValuationActivity.class);
        intent.putExtra("personCode", personCode);
        intent.putExtra("EvalId", evalid);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valuation_detail_layout);
        findViews();
        initData();
        initListeners();
    }


    private void findViews() {
        container = (FrameLayout) findViewById(R.id.fl_valuation);

    }

    private void initData() {
        evalType = SharedPrefsDbUtil.getInstance().getString("healthEvalType", "");
        personCode = getIntent().getStringExtra("personCode");
        evalId = getIntent().getStringExtra("EvalId");
        // Kept in a field so switchContent can put this same fragment back when returning to the
        // list.
        listFragment = ValuationListFragment.newInstance();
        transaction = getSupportFragmentManager().beginTransaction();
        if (listFragment != null) {
            transaction.replace(R.id.fl_valuation, listFragment)
                    .commitAllowingStateLoss();
        }
        loadHealthEvalList();

    }

    public void loadHealthEvalList() {
        personLogic.getHealthEvalList(personCode);
    }

    @Override
    public void onClickEffective(View view) {
        int viewId = view.getId();
        if (viewId == R.id.title_left_btn) {
            handleBack();
        }
    }

    /**
     * isDetail true needs a non-null info, which is read for person code and evaluation id ("1")
     * or passed whole ("2"). false restores the list fragment and requests the list again.
     */
    public void switchContent(boolean isDetail, HealthEvaInfo info) {
        this.isDetail = isDetail;
        setTitleBar(true, getString(isDetail ? R.string.title_valuation_detail : R.string.title_valuation_list), false);

        // Transparent behind the detail, page background behind the list.
        container.setBackgroundColor(ContextCompat.getColor(this, isDetail ? R.color.transparent : R.color.page_background_color));
        transaction = getSupportFragmentManager().beginTransaction();
        if (isDetail) {
            if (TextUtils.equals("1", evalType)) {
                sdFragment = ValuationSdFragment.newInstance(info.getPersonCode(), info.getEvalID());
                transaction.replace(R.id.fl_valuation, sdFragment)
                        .commitAllowingStateLoss();
            } else if (TextUtils.equals("2", evalType)) {
                tabFragment = ValuationTabFragment.newInstance(info);
                transaction.replace(R.id.fl_valuation, tabFragment)
                        .commitAllowingStateLoss();
            }
        } else {
            transaction.replace(R.id.fl_valuation, listFragment)
                    .commitAllowingStateLoss();
            loadHealthEvalList();
        }


    }

    private void handleBack() {

        if (!isDetail) {
            finish();
        } else {
            switchContent(false, null);
            isDetail = false;
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case R.id.getHealthEvalList_action_success:
                evaInfoList = (List<HealthEvaInfo>) msg.obj;
                if (evaInfoList != null && evaInfoList.size() > 0) {
                    // Exactly one evaluation is single; two or more are multiple.
                    hasMultiple = evaInfoList.size() != 1;
                    setTitleBar(true, getString(R.string.title_valuation_list), false);
                    container.setBackgroundColor(ContextCompat.getColor(this, hasMultiple ? R.color.page_background_color : R.color.transparent));

                    // The list appears only for several evaluations and no EvalId; a given EvalId
                    // wins even when many exist.
                    if (hasMultiple && TextUtils.isEmpty(evalId)) {
                        listFragment.showList(evaInfoList);
                    } else {
                        HealthEvaInfo info = new HealthEvaInfo();
                        transaction = getSupportFragmentManager().beginTransaction();
                        // Example: with EvalId "e", the detail gets a new object holding
                        // personCode and "e". With no EvalId and one result, that result is used.
                        if (!TextUtils.isEmpty(evalId)) {
                            info.setPersonCode(personCode);
                            info.setEvalID(evalId);
                        } else {
                            info = evaInfoList.get(0);
                        }
                        if (TextUtils.equals("1", evalType)) {
                            sdFragment = ValuationSdFragment.newInstance(info.getPersonCode(), info.getEvalID());
                            transaction.replace(R.id.fl_valuation, sdFragment)
                                    .commitAllowingStateLoss();
                        } else if (TextUtils.equals("2", evalType)) {
                            tabFragment = ValuationTabFragment.newInstance(info);
                            transaction.replace(R.id.fl_valuation, tabFragment)
                                    .commitAllowingStateLoss();

                        }

                    }
                } else {
                    setTitleBar(true, getString(R.string.title_valuation_list), false);
                    // null makes the list fragment show its no-evaluations tip.
                    listFragment.showList(null);
                }
                break;
            case R.id.getHealthEvalList_action_failure:
                // Failures show a dialog rather than an inline tip.
                CharSequence errorMessage = getErrorMessage(msg.obj);
                showErrorDialog(errorMessage);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void initListeners() {

    }

}
