/*
 * Lists a child's optional-vaccine bookings and opens ElmOrderDetailActivity for the one tapped.
 * Each onResume requests the list again, so returning from the detail screen shows the current
 * state. A 2288 reply replaces the list held by this screen and the adapter. A 2289 reply shows an
 * error, and tapping the loading view retries.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.main.elm.view.ElmOrderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 非免疫接种预约列表
 */
public class ElmOrderListActivity extends AdultBaseActivity {

    private ListView listView;

    private VaccineLogic vaccineLogic;

    private String childCode;

    /**
     * The adapter starts with this instance. Each 2288 reply replaces both the field and the
     * adapter's list, so click positions index the same data the adapter shows.
     */
    private List<ElmVaccineInfo> vaccineList = new ArrayList<>();

    private ElmOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elm_order_list_layout);
        bindViews();
        initAdapter();
        setListener();
    }

    private void bindViews(){
        listView = (ListView) findViewById(R.id.lv_order_list);
    }

    private void initAdapter(){
        setTitleBar(true,"非免疫规划疫苗预订",false);
        adapter = new ElmOrderAdapter(this,vaccineList);
        listView.setAdapter(adapter);
    }

    private void setListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ElmOrderListActivity.this,ElmOrderDetailActivity.class);
                // Position i indexes the list from the latest reply, which the adapter also shows.
                intent.putExtra("yy_id",vaccineList.get(i).getYy_id());
                intent.putExtra("child_code",childCode);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.loading_view:
                loadData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLogic() {
        vaccineLogic = new VaccineLogic();
        vaccineLogic.attach(getHandler(),getLifecycle());
    }

    private void loadData(){
        vaccineLogic.requestElmOrderList(childCode);
    }
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 2288:
                // A null or empty reply still goes to the adapter but is shown as the no-bookings
                // message in the loading view.
                vaccineList  = (List<ElmVaccineInfo>) msg.obj;
                adapter.setOrderList(vaccineList);
                adapter.notifyDataSetChanged();
                if(vaccineList == null || vaccineList.size() == 0){
                    showLoadingError("暂无非免疫规划疫苗预订信息");
                }else{
                    hideLoadingView();
                }
                break;
            case 2289:
                // A null payload falls back to a generic text. Tapping the loading view calls
                // loadData again.
                showLoadingError(msg.obj == null?"获取数据失败" :msg.obj.toString());
                break;
            default:
                break;
        }
    }
}
