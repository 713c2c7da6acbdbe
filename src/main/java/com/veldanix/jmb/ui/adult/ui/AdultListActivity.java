/*
 * Shows a list of adult records and turns a tap into either a result for the caller or a new
 * detail screen. If the intent carries a non-empty list, each resume shows it directly. Otherwise
 * each resume asks AdultLogic for records, and handleStateMessage fills the adapter from message
 * 2246 or shows an error view for 2247. The same emptiness check on the passed list decides, in
 * onItemClick, whether the activity returns a child_code to its caller or opens another activity
 * for the tapped row.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultListAdapter2;

import java.util.List;

public class AdultListActivity extends AdultBaseActivity implements AdapterView.OnItemClickListener {
    private LinearLayout listContainer;
    private ListView listView;
    private LinearLayout emptyView;
    private TextView emptyText;
    private AdultListAdapter2 adapter;
    private List<AdultInfo> adultInfoList;

    /**
     * Set up in initLogic with the UI handler and lifecycle; loadData and the loading-view retry
     * depend on it being non-null.
     */
    public AdultLogic adultLogic;

    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        adultLogic.init(getUiHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adult_list_layout);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        listContainer = (LinearLayout) findViewById(R.id.ll_list_view);
        listView = (ListView) findViewById(R.id.lv_adult_vaccine_list);

        emptyView = findViewById(R.id.ll_empty_view);
        emptyText = findViewById(R.id.empty_tv);
    }

    private void initData() {

        initTitleBar(true,"成人信息",false);

        // Null when the caller passes no list. The cast is unchecked, so a list of another element
        // type would only fail when its items are read.
        adultInfoList = (List<AdultInfo>) getIntent().getSerializableExtra("chlidrenInfoList");

        adapter = new AdultListAdapter2(this);
        emptyView.setBackgroundColor(getResources().getColor(R.color.white));
        // Registering emptyView makes the ListView show it whenever the adapter has no items,
        // including before any data arrives.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listContainer.setBackgroundDrawable(null);
        listContainer.setBackgroundColor(Color.parseColor("#F9FAFC"));

    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        adultLogic.queryChildWithoutDate("0", null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. A passed list is handed to the adapter again; without one, the
        // records are fetched anew, so coming back from a detail screen reloads them.
        if(adultInfoList != null && adultInfoList.size() > 0){
            showContentView();

            adapter.setData(adultInfoList);
        } else {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:

                loadData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Picker mode: position indexes adultInfoList directly, which only matches the visible row
        // because onResume gave the adapter this same list.
        if(adultInfoList != null && adultInfoList.size() > 0){
            Intent i = new Intent();
            i.putExtra("child_code",adultInfoList.get(position).getChild_code());
            setResult(RESULT_OK,i);
            finish();
        }else {
            // Browse mode reads the row from the adapter, which holds the fetched records.
            AdultInfo info = adapter.getAdultInfo(position);

            Intent intent = null;
            // child_type picks the target: "1002" opens AdultVaccineListActivity and "1001" opens
            // AdultVaccineInfoListActivity. Any other type leaves intent null, so the tap does
            // nothing.
            if (TextUtils.equals("1002", info.getChild_type())) {
                intent = new Intent(this, AdultVaccineListActivity.class);
                intent.putExtra("TAG", "AdultDjFragment");
                intent.putExtra("title", "成人信息");
            } else if (TextUtils.equals("1001", info.getChild_type())) {
                intent = new Intent(this, AdultVaccineInfoListActivity.class);
                intent.putExtra("TAG", "AdultDjListFragment");
                intent.putExtra("title", "成人明细");
                intent.putExtra("isCovid", false);
            }
            if (intent == null) return;
            // Both targets receive the same child extras; the type goes out twice, under adultType
            // and child_type.
            intent.putExtra("can_view_enabled", false);  //不可查看
            intent.putExtra("child_code", info.getChild_code());  //成人code
            intent.putExtra("adultType", info.getChild_type());  //成人类型
            intent.putExtra("adultName", info.getChild_name());  //成人姓名
            intent.putExtra("child_type", info.getChild_type());  //成人类型

            startActivity(intent);
        }

    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 2246:
                showContentView();
                // Expects msg.obj to be a LogicResult whose data is an AdultModelBaseInfo; its
                // list replaces the adapter contents.
                LogicResult logicResult = (LogicResult) msg.obj;
                AdultModelBaseInfo vlInfo = (AdultModelBaseInfo) logicResult.getData();
                List<AdultInfo> vaccineInfos = vlInfo.getData();
                adapter.setData(vaccineInfos);

                break;

            case 2247:
                // Uses a fixed message when the failure carries no object.
                String errMsg = msg.obj != null ? msg.obj.toString() : "获取数据失败";
                showErrorView(errMsg);
                break;
        }
    }
}
