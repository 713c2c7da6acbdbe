/*
 * Shows the details of one vaccination unit identified by the stationCode intent extra. initView
 * binds InoculationPointLogic to this activity's handler and lifecycle. initData requests the
 * station details, and the reply comes back through dispatchMessage as message 2044 with the
 * details or 2045 with an error. A successful reply fills the name, phone and address fields and
 * closes the loading view; tapping the loading view repeats the request.
 */
package com.veldanix.jmb.ui.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicCommonActivity;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointDetailInfo;

/**
 * 查看接种单位详情
 */
public class ServiceUnitActivity extends BasicCommonActivity {
    private TextView stationName3;
    private TextView consultationMode;
    private TextView unitAddress;

    private InoculationPointLogic inoculationLogic;

    private String stationCode;

    @Override
    protected void initView() {
        super.initView();
        inoculationLogic = new InoculationPointLogic();
        inoculationLogic.bind(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_unit_view);
        bindViews();
        initData();
        initListeners();
    }

    private void bindViews() {
        // Holds the station name; it is bound to the layout's manage-unit view.
        stationName3 = findViewById(R.id.tv_current_manage_vaccination_unit);
        consultationMode = findViewById(R.id.tv_consultation_mode);
        unitAddress = findViewById(R.id.tv_unit_address);

    }

    private void initData() {
        setTitleBar(true, getString(R.string.electronic_jzz_station_info), false);
        // Null if the caller did not supply the extra; it is passed to the request unchanged.
        stationCode = getIntent().getStringExtra("stationCode");
        loadData();
    }

    private void initListeners() {

    }

    private void loadData() {
        inoculationLogic.fetchStationDetail(stationCode);
    }

    @Override
    public void onClickEffective(View v) {
        super.onClickEffective(v);
        switch (v.getId()) {
            // Tapping the loading or error view re-requests the same station.
            case R.id.loading_view:
                loadData();
                break;
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // Detail reply. A null payload shows the empty tip and returns before
            // closeLoadingView, so the loading view stays up.
            case 2044:
                InoculationPointDetailInfo info = (InoculationPointDetailInfo) msg.obj;
                if (info == null) {
                    showErrorTip(getString(R.string.common_empty_tip));
                    return;
                }
                stationName3.setText(info.getStation_name());
                // The consultation field shows the station's phone number.
                consultationMode.setText(info.getStation_phone());
                unitAddress.setText(info.getStation_address());
                closeLoadingView();
                break;
            case 2045:
                // Shows the error text from the failure payload; the detail fields keep any
                // earlier values.
                showErrorTip(getErrorMessage(msg.obj));
                break;
        }
    }
}
