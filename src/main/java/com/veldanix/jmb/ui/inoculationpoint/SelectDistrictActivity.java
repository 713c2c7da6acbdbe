/*
 * Loads the vaccination areas through InoculationPointLogic and lists them; results arrive as
 * messages 2038 (areas) and 2039 (error). Tapping an area starts SelectInoculationPointActivity
 * for a result in select mode, passing on vaccine_code and action_request_code. When that screen
 * returns RESULT_OK with data, the same intent is passed to this activity's caller and this screen
 * finishes. The caller receives the chosen clinic without any other step.
 */
package com.veldanix.jmb.ui.inoculationpoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.ui.inoculationpoint.view.InoculationPointAreaAdapter;

import java.util.List;

/**
 * 选择接种单位第一步：选择接种区域，再进入该区域的门诊列表（SelectInoculationPointActivity）。
 * 选中的门诊以 "InoculationPointInfo" 返回给调用方。
 */
public class SelectDistrictActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    /**
     * Marks results coming from the clinic list so onActivityResult ignores any other request
     * code.
     */
    private static final int REQUEST_SELECT_POINT = 1000;

    private ListView areaList;
    private InoculationPointAreaAdapter adapter;
    private InoculationPointLogic inoculationLogic;
    private String vaccineCode;

    /**
     * Binds the logic to this activity's handler and lifecycle; the request results come back
     * through dispatchMessage.
     */
    @Override
    protected void initLogic() {
        inoculationLogic = new InoculationPointLogic();
        inoculationLogic.bindHandler(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_district_layout);
        if (titleText != null) {
            titleText.setText("选择接种区域");
        }
        vaccineCode = getIntent().getStringExtra("vaccine_code");
        areaList = (ListView) findViewById(R.id.point_list);
        // The adapter starts with no data and is filled only when message 2038 brings a non-empty
        // list.
        adapter = new InoculationPointAreaAdapter(this, null);
        adapter.setShowArrow(true);
        areaList.setAdapter(adapter);
        areaList.setOnItemClickListener(this);
        loadAreas();
    }

    private void loadAreas() {
        // vaccineCode is whatever the caller passed and may be null.
        inoculationLogic.fetchInoculationPoints(0, vaccineCode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InoculationPointAreaInfo area = adapter.getArea(position);
        Intent intent = new Intent(this, SelectInoculationPointActivity.class);
        intent.putExtra("InoculationPointAreaInfo", area);
        // This exact string puts SelectInoculationPointActivity into select mode, where a tap
        // returns the clinic instead of opening its details.
        intent.putExtra("from_where", "SelectDistrictActivity");
        intent.putExtra("vaccine_code", vaccineCode);
        // Relayed unchanged; 0 when the caller did not set it.
        intent.putExtra("action_request_code", getIntent().getIntExtra("action_request_code", 0));
        startActivityForResult(intent, REQUEST_SELECT_POINT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection, or one without data, leaves this list open so another area can be
        // picked.
        if (requestCode == REQUEST_SELECT_POINT && resultCode == Activity.RESULT_OK && data != null) {
            // The intent is passed on as it is, so the caller reads the clinic from its
            // "InoculationPointInfo" extra.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A tap on the loading view repeats the area request.
        if (v.getId() == R.id.loading_view) {
            loadAreas();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 2038:
                List<InoculationPointAreaInfo> areas = (List<InoculationPointAreaInfo>) msg.obj;
                // A null or empty list is shown as the empty tip; the loading view is closed only
                // when areas arrived.
                if (areas == null || areas.isEmpty()) {
                    showErrorTip(getString(R.string.common_empty_tip));
                } else {
                    adapter.setAreas(areas);
                    closeLoadingView();
                }
                break;
            case 2039:
                // The error text from the message is used when present, otherwise the generic
                // request error.
                showErrorTip(msg.obj != null ? msg.obj.toString() : getString(R.string.common_request_data_error));
                break;
            default:
                break;
        }
    }
}
