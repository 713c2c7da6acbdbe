/*
 * Lists the detail entries for one item, which is identified by the bact_id extra and fetched
 * together with the stationcode extra through InformLogic. The title comes from the title extra,
 * or a fallback text when that extra is empty. initData runs inside onCreate and calls loadData
 * right away, so logic must already have been created by initView at that point. Results arrive in
 * dispatchMessage and replace the adapter's rows.
 */
package com.veldanix.jmb.ui.main.informed;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.inform.logic.InformLogic;
import com.veldanix.jmb.ui.main.informed.view.VaccineInformAdapter;

import java.util.List;

public class InformedConsentDetailActivity extends BasicActivity {
    private ListView listView;
    private TextView emptyView;
    private VaccineInformAdapter adapter;
    private String bactId;
    private InformLogic logic;
    private String stationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informed_detail_layout);
        initViews();
        initData();
        initPlaceholder();
    }

    @Override
    protected void initView() {
        logic = new InformLogic();
        logic.attach(getHandler(), getLifecycle());
    }

    private void initPlaceholder() {

    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_detail_list);
        emptyView = (TextView) findViewById(R.id.empty_tv);
    }

    private void initData() {
        setTitleBar(true, !TextUtils.isEmpty(getIntent().getStringExtra("title")) ? getIntent().getStringExtra("title") : "详情",
                false);

        bactId = getIntent().getStringExtra("bact_id");
        stationCode = getIntent().getStringExtra("stationcode");
        adapter = new VaccineInformAdapter(this);
        // The empty view shows whenever the adapter has no rows, including before the first reply
        // arrives.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the loading view sends the same request again.
        if (v.getId() == R.id.loading_view) {
            loadData();
        }
    }

    private void loadData() {
        logic.getBactInfo(bactId, stationCode);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 2264:
                closeLoadingView();
                // A null payload leaves the previous rows in place; otherwise the list is handed
                // to the adapter exactly as received.
                if (msg.obj != null) {
                    List data = (List) msg.obj;
                    adapter.setData(data);
                }
                break;
            case 2265:
                // Shows the text carried in msg.obj, or a generic failure message when msg.obj is
                // null.
                showErrorTip(msg.obj != null ? msg.obj.toString() : "获取数据失败");
                break;
        }

    }
}
