/*
 * Entry screen for vaccination appointments. Each time it resumes, it asks AppointMentLogic
 * whether the person already has an appointment. The reply picks which fragment fills frameLayout:
 * a bespeakId shows the appointment detail fragment without the common title, and no bespeakId
 * shows the new-appointment fragment with the title. Fragments are found again by class-name tag
 * and toggled with hide/show rather than recreated.
 */
package com.veldanix.jmb.ui.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.CheckHasInfo;
import com.veldanix.jmb.ui.appointment.fragment.AppointmentNewFragment;
import com.veldanix.jmb.ui.mine.fragment.AppointMentDetailFragment;
import com.veldanix.jmb.utils.inject.TrackEvent;

/**
 * 接种预约
 */
@TrackEvent
public class AppointmentNewActivity extends BasicActivity {

    private AppointmentNewFragment newFragment;

    private AppointMentDetailFragment detailFragment;
    private AppointMentLogic appointMentLogic;

    private String personCode;
    private View titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_new);
        initData();
        initListeners();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen re-checks and may switch the
        // fragment shown.
        appointMentLogic.checkHasAppointment(personCode);
    }

    private void initData() {
        personCode = getIntent().getStringExtra("personCode");
        // With no "personCode" extra, the currently selected binder's person code is used if a
        // binder is selected. Otherwise personCode stays empty.
        if (TextUtils.isEmpty(personCode) && AppDroid.getInstance().loadSelectedBinder() != null) {
            personCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }
        titleView = findViewById(R.id.ll_common_title_view);
    }

    private void initListeners() {
    }

    private void initViews() {
    }

    @Override
    protected void initView() {
        appointMentLogic = new AppointMentLogic();
        appointMentLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what){
            case 2064:
                CheckHasInfo checkHasInfo = (CheckHasInfo) msg.obj;
                // The fragment is switched before the move-out dialog, which appears only when the
                // reply names a station.
                showFragmentFor(checkHasInfo.getBespeakId());
                closeLoadingView();
                if (!TextUtils.isEmpty(checkHasInfo.getOutStationName())){
                    showBinderMoveOutDialog(this,checkHasInfo.getOutStationName());
                }
                break;
            case 2065:
                // A non-null msg.obj becomes the error text through toString, and a null one falls
                // back to the generic data-error string.
                String contentMessage = getString(R.string.common_request_data_error);
                if (msg.obj != null){
                    contentMessage = msg.obj.toString();
                }
                showErrorTip(contentMessage);
                break;
        }
    }

    private void showFragmentFor(String bespeakId) {
        // A fragment transaction is not started on an activity that is finishing or already
        // destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // When the fields are null, for example after the activity was recreated, this looks for
        // fragments the FragmentManager already holds under their class-name tags.
        if (detailFragment == null) {
            detailFragment = (AppointMentDetailFragment) getSupportFragmentManager()
                    .findFragmentByTag(AppointMentDetailFragment.class.getName());
        }
        if (newFragment == null) {
            newFragment = (AppointmentNewFragment) getSupportFragmentManager()
                    .findFragmentByTag(AppointmentNewFragment.class.getName());
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The visible fragment is hidden first, so only the one shown or added below remains
        // visible.
        hideCurrentFragment(transaction);
        if (!TextUtils.isEmpty(bespeakId)) {
            Intent intent = new Intent();
            intent.putExtra("bespeakId", bespeakId);
            intent.putExtra("personCode", personCode);
            // Replaces the activity's intent, so later getIntent() calls see only these two
            // extras. The detail fragment is created by newInstance() with no arguments.
            setIntent(intent);

            titleView.setVisibility(View.GONE);
            if (detailFragment != null && detailFragment.isAdded()) {
                transaction.show(detailFragment);
            } else {
                detailFragment = AppointMentDetailFragment.newInstance();
                transaction.add(R.id.frameLayout, detailFragment, AppointMentDetailFragment.class.getName());
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            setTitleBar(true, getString(R.string.title_jjyy), false);

            if (newFragment != null && newFragment.isAdded()) {
                transaction.show(newFragment);
            } else {
                newFragment = AppointmentNewFragment.newInstance(personCode, true, null);
                transaction.add(R.id.frameLayout, newFragment, AppointmentNewFragment.class.getName());
            }
        }
        // Allows the commit even after the activity's state has been saved, accepting that this
        // change can be lost if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    protected void hideCurrentFragment(FragmentTransaction transaction) {
        // Only one fragment is hidden: a visible detail fragment takes precedence over the
        // new-appointment one.
        if (detailFragment != null && detailFragment.isVisible()) {
            transaction.hide(detailFragment);
        } else if (newFragment != null && newFragment.isVisible()) {
            transaction.hide(newFragment);
        }
    }
}
