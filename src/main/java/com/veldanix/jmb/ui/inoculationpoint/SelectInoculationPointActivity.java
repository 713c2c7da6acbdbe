/*
 * Lists the clinics of one area. The area comes in the "InoculationPointAreaInfo" extra and the
 * list is fetched through InoculationPointLogic (messages 2040 and 2041). The loaded list is kept
 * in stations, so a tapped position maps to the clinic on screen. from_where picks the mode: from
 * SelectDistrictActivity a tap returns the clinic as the activity result and finishes. From any
 * other caller a tap opens InoculationPointDetialActivity with the clinic's station_code.
 */
package com.veldanix.jmb.ui.inoculationpoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;
import com.veldanix.jmb.ui.inoculationpoint.view.InoculationPointSelectAdapter;

import java.util.List;

/**
 * 一个接种区域内的门诊列表。从“按区域”浏览时点击门诊打开门诊详情；
 * 从选择接种单位（SelectDistrictActivity）进入时，点击门诊把它以 "InoculationPointInfo" 返回。
 */
public class SelectInoculationPointActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    private ListView pointList;
    private InoculationPointSelectAdapter adapter;
    private InoculationPointLogic inoculationLogic;
    private InoculationPointAreaInfo areaInfo;
    /**
     * Null until message 2040 arrives. It is the same list handed to the adapter, so click
     * positions index it directly.
     */
    private List<InoculationPointInfo> stations;
    /**
     * Compared with the literal "SelectDistrictActivity" in isSelectMode.
     */
    private String fromWhere;
    private String vaccineCode;

    @Override
    protected void initLogic() {
        inoculationLogic = new InoculationPointLogic();
        inoculationLogic.bindHandler(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the district screen's layout, which provides point_list and the loading view.
        setContentView(R.layout.activity_select_district_layout);
        areaInfo = (InoculationPointAreaInfo) getIntent().getSerializableExtra("InoculationPointAreaInfo");
        fromWhere = getIntent().getStringExtra("from_where");
        vaccineCode = getIntent().getStringExtra("vaccine_code");
        if (titleText != null) {
            // Falls back to the generic title when no area or no area name was passed.
            titleText.setText(areaInfo != null && !TextUtils.isEmpty(areaInfo.getAreaName()) ? areaInfo.getAreaName() : "选择接种门诊");
        }
        pointList = (ListView) findViewById(R.id.point_list);
        adapter = new InoculationPointSelectAdapter(this, null);
        adapter.setShowArrow(true);
        pointList.setAdapter(adapter);
        pointList.setOnItemClickListener(this);
        loadStations();
    }

    private void loadStations() {
        // Without an area the request is still sent, with a null area code.
        String areaCode = areaInfo != null ? areaInfo.getAreaCode() : null;
        // 选疫苗时只列出可接种的门诊（类型 "1"）；按区域浏览时列出该区域所有类型的门诊
        inoculationLogic.fetchStationsByArea(areaCode, 0, vaccineCode, vaccineCode != null ? "1" : "");
    }

    /**
     * Only the exact caller string enables select mode; a missing or different from_where means
     * browse mode.
     */
    private boolean isSelectMode() {
        return "SelectDistrictActivity".equals(fromWhere);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before any data arrived, or past the end of the list, are ignored.
        if (stations == null || position >= stations.size()) {
            return;
        }
        InoculationPointInfo station = stations.get(position);
        if (isSelectMode()) {
            Intent data = new Intent();
            // SelectDistrictActivity reads this result intent and forwards it to its own caller.
            data.putExtra("InoculationPointInfo", station);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            Intent intent = new Intent(this, InoculationPointDetialActivity.class);
            intent.putExtra("station_code", station.getStation_code());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.loading_view) {
            loadStations();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 2040:
                LogicResult result = (LogicResult) msg.obj;
                // A null result is treated as an empty list. Otherwise the payload is cast
                // unchecked to a clinic list.
                stations = result != null ? (List<InoculationPointInfo>) result.getData() : null;
                if (stations == null || stations.isEmpty()) {
                    showErrorTip(getString(R.string.common_empty_tip));
                } else {
                    adapter.setStations(stations);
                    closeLoadingView();
                }
                break;
            case 2041:
                // The error text from the message is used when present, otherwise the generic
                // request error.
                showErrorTip(msg.obj != null ? msg.obj.toString() : getString(R.string.common_request_data_error));
                break;
            default:
                break;
        }
    }
}
