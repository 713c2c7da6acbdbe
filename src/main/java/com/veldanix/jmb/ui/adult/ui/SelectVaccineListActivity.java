/*
 * Shows the vaccine products one station offers for a given bact, sized for the number of children
 * in the request. initData reads station_code, bact_id and child_code from the intent, sets up the
 * RecyclerView with an empty view and 10dp spacing, and calls loadData. The reply arrives in
 * onHandleMessage, where the adapter's items are replaced. A click on the loading view repeats the
 * same query.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultBactListAdapter;

import java.util.List;

public class SelectVaccineListActivity extends AdultBaseActivity {

    public static final String TAG = "SelectVaccineListActivity";
    private String childCode;
    public String stationCode;
    public String bactId;

    private RecyclerViewSupportEmpty recyclerView;
    private RecyclerHelper recyclerHelper;
    private AdultBactListAdapter adapter;

    private LinearLayout emptyView;

    private int childCount = 0;

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.ll_empty_view);

        initTitleBar(true, "选择疫苗商品", false);
    }

    private void initData() {
        bactId = getIntent().getStringExtra("bact_id");
        stationCode = getIntent().getStringExtra("station_code");
        childCode = getIntent().getStringExtra("child_code");
        // childCount is the number of comma-separated codes in child_code; for example, "a1,b2,c3"
        // gives 3. It is passed once to the adapter's constructor.
        childCount = childCode.split(",").length;
        recyclerHelper = new RecyclerHelper(this, recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, DensityUtil2.dp2px(this, 10.0F), true));
        adapter = new AdultBactListAdapter(this, R.layout.activity_select_bact_price_list_item_layout, childCount);
        recyclerHelper.setAdapter(adapter, false);
        recyclerHelper.setEmptyView(emptyView);

        loadData();
    }

    /**
     * Every load, first or retry, sends the same station and bact pair.
     */
    private void loadData() {
        logic.queryStationBact(stationCode, bactId);
    }

    public AdultLogic logic;

    @Override
    protected void initLogic() {
        logic = new AdultLogic();
        logic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vaccine_list_layout);
        initViews();
        initData();
        initListener();
    }

    private void initListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int viewId = view.getId();
        if (viewId == R.id.loading_view) {
            loadData();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 2507:
                // On failure the load-error view shows the reply's text or a fallback message.
                showLoadError(msg.obj != null ? msg.obj.toString() : "数据获取失败");
                break;
            case 2506:
                hideLoading();
                // A null success reply returns after hiding the loading view and leaves the
                // previous items in place.
                if (msg.obj == null) return;

                AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) msg.obj;
                List infos = baseInfo.getData();

                // The returned list is handed to the adapter unchecked, and the whole list is
                // redrawn.
                adapter.setItems(infos);
                adapter.notifyDataSetChanged();
                break;
        }

    }
}
