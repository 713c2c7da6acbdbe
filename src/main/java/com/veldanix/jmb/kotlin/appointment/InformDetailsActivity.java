/*
 * Drives the notice pages from a single list. onCreate builds the request parameters, loadInforms
 * asks VaccineLogic for the notices, and dispatchMessage fills informs from the reply and installs
 * a pager over it. Each page is a fragment that receives paramsInfo, its index and its notice.
 * canCheckAppointment and switchToPage are the public points for deciding what follows once a page
 * has been handled.
 */
package com.veldanix.jmb.kotlin.appointment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.InformInfo;
import com.veldanix.jmb.ui.appointment.fragment.InformDetailFragment;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 疫苗知情告知：加载所选疫苗的电子知情告知书，一页一份，逐页阅读、签署后进入下一页。
 * 从预约流程进入（带 paramsInfo）时，每一页都处理完即进入确认预约信息；否则读完最后一页后关闭。
 */
public class InformDetailsActivity extends BasicActivity {

    private VaccineLogic vaccineLogic;
    private CustomViewPager viewPager;
    private ParamsInfo paramsInfo;
    private boolean fromAppointment;
    private final List<InformInfo> informs = new ArrayList<>();

    @Override
    protected void initView() {
        // Created here, and it must exist before onCreate calls loadInforms; replies come back as
        // messages on the activity's handler.
        vaccineLogic = new VaccineLogic();
        vaccineLogic.bindHandler(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform_details_layout);
        setTitleBar(true, getString(R.string.inform_details_title), false);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setScroll(false);

        paramsInfo = (ParamsInfo) getIntent().getSerializableExtra("paramsInfo");
        // Whether the paramsInfo extra is present is the only thing that marks the booking flow.
        fromAppointment = paramsInfo != null;
        if (paramsInfo == null) {
            paramsInfo = new ParamsInfo();
            paramsInfo.setPersonCode(getIntent().getStringExtra("child_code"));
            paramsInfo.setStationCode(getIntent().getStringExtra("station_code"));
            // Only one trailing comma is cut: "a,b," becomes "a,b", while "a,," keeps one comma.
            String codes = getIntent().getStringExtra("vaccine_code");
            if (codes != null && codes.endsWith(",")) {
                codes = codes.substring(0, codes.length() - 1);
            }
            paramsInfo.setVaccineCode(codes);
        }
        loadInforms();
    }

    private void loadInforms() {
        showLoading(getString(R.string.common_request_data_loading));
        vaccineLogic.loadVaccineInform(paramsInfo.getPersonCode(), paramsInfo.getStationCode(),
                paramsInfo.getVaccineCode(), paramsInfo.getProductNo());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the loading view sends the same request again.
        if (v.getId() == R.id.loading_view) {
            loadInforms();
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        if (msg.what == 2298) {
            // The list is cleared first, so a repeated load replaces it instead of appending to
            // it, and items that are not InformInfo are skipped.
            informs.clear();
            if (msg.obj instanceof List) {
                for (Object item : (List<?>) msg.obj) {
                    if (item instanceof InformInfo) {
                        informs.add((InformInfo) item);
                    }
                }
            }
            // When no usable notice arrives, an error tip is shown and no adapter is installed.
            if (informs.isEmpty()) {
                showErrorTip(getString(R.string.common_request_data_error));
                return;
            }
            closeLoadingView();
            // A new adapter is created on every load that yields notices.
            viewPager.setAdapter(new InformPagerAdapter(getSupportFragmentManager()));
        } else if (msg.what == 2299) {
            showErrorTip(getErrorMessage(msg.obj));
        }
    }

    /**
     * True in a booking flow once every notice has been dealt with (accepted, signed where asked, or
     * left to reconsider): the next step goes on to confirm the appointment.
     */
    public boolean canCheckAppointment() {
        // With an empty list nothing is unprocessed, so the result is just fromAppointment;
        // outside the booking flow it is always false.
        for (InformInfo inform : informs) {
            if (!inform.isHasProcessed()) {
                return false;
            }
        }
        return fromAppointment;
    }

    /**
     * Shows the given page; an index past the last page ends the reading.
     */
    public void switchToPage(int index) {
        // With three notices, index 2 shows the last page and index 3 finishes the activity.
        if (index < informs.size()) {
            viewPager.setCurrentItem(index);
        } else {
            finish();
        }
    }

    private class InformPagerAdapter extends FragmentStatePagerAdapter {

        InformPagerAdapter(FragmentManager manager) {
            // The pages load their notice when told they are visible (setUserVisibleHint).
            super(manager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the shared paramsInfo, its own index and its own notice. informs is
            // read at the moment of the call, not copied into the adapter.
            return InformDetailFragment.Companion.newInstance(paramsInfo, position, informs.get(position));
        }

        @Override
        public int getCount() {
            return informs.size();
        }
    }

    @Override
    public void onBackPressed() {
        // When a webTitle extra is present, Back always closes the activity; otherwise
        // BasicActivity decides what happens.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("webTitle"))) {
            finish();
            return;
        }
        super.onBackPressed();
    }
}
