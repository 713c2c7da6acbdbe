/*
 * Hosts the appointment detail fragment in fl_detail_view. The start helpers launch it with
 * personCode and bespeakId extras. When the screen is recreated, the fragment already in the
 * container is reused. A back press resets the shared PayCountdown before the default back
 * handling runs.
 */
package com.veldanix.jmb.ui.mine.vaccineorder.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.mine.fragment.AppointMentDetailFragment;
import com.veldanix.jmb.ui.mine.vaccineorder.PayCountdown;

public class MineAppointMentDetailActivity extends BasicActivity {
    @Override
    protected void initView() {
    }

    private AppointMentDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_detail_layout);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {

    }

    private void initData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the container may already hold the restored fragment; reusing it avoids
        // stacking a second copy.
        if (fragmentManager.findFragmentById(R.id.fl_detail_view) instanceof AppointMentDetailFragment) {
            detailFragment = (AppointMentDetailFragment) fragmentManager.findFragmentById(R.id.fl_detail_view);
            return;
        }
        detailFragment = AppointMentDetailFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(detailFragment != null) {
            // commitAllowingStateLoss lets the add proceed even after state was saved, but then
            // the add is not part of that saved state.
            transaction.add(R.id.fl_detail_view, detailFragment)
                    .commitAllowingStateLoss();
        }

    }

    private void initListeners() {

    }

    public static void start(Activity activity, String personCode, String bespeakId) {
        // Same as the four-argument form with flag false, so no intent flags are added.
        start(activity, personCode, bespeakId,false);
    }

    public static void start(Activity activity, String personCode, String bespeakId, boolean flag) {
        Intent intent = new Intent(activity, MineAppointMentDetailActivity.class);
        intent.putExtra("personCode", personCode);
        intent.putExtra("bespeakId", bespeakId);
        if (flag) {
            // With CLEAR_TOP, an existing instance in the task has the activities above it cleared
            // instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The countdown is reset on every back press before the default handling closes the
        // screen.
        PayCountdown.getInstance().reset();
        super.onBackPressed();
    }
}
