/*
 * Shows the grid of optional vaccines for one child and opens the booking screen for the one
 * tapped. The child code comes from the intent, or else from the current child that AppDroid
 * holds. Each onResume sends a list request through VaccineLogic, and the reply comes back on the
 * handler as message 2328 (data) or 2329 (failure). Tapping an item opens NewElmTgActivity unless
 * the item carries a click error message, which is shown as a toast instead.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.ElmBactInfo;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.GridViewForScrollView;
import com.veldanix.jmb.ui.main.elm.view.ElmVaccineAdapter;

import java.util.List;

public class ElmListActivity extends BasicActivity implements AdapterView.OnItemClickListener{
    private final String tag = "ElmListActivity";

    private String childCode;

    private GridViewForScrollView vaccineGrid;   //二类苗列表

    private LinearLayout remindLayout;

    private TextView remindText;

    private LinearLayout emptyLayout;

    private ElmVaccineAdapter adapter;

    private VaccineLogic vaccineLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elmtg_layout);
        initViews();
        initData();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @JavascriptInterface
    public void initViews() {
        vaccineGrid= (GridViewForScrollView) findViewById(R.id.gv_elm_vaccine_list);
        remindLayout = (LinearLayout) findViewById(R.id.ll_tx_view);
        remindText = (TextView) findViewById(R.id.tv_ts_content);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_view);
    }


    public void initData() {
        setTitleBar(true, "二类苗列表", false);

        // An empty or missing extra falls back to AppDroid's current child. If neither source has
        // a child, childCode stays empty or null and is still sent with the request.
        childCode = getIntent().getStringExtra("child_code");
        if(TextUtils.isEmpty(childCode)){
            if(AppDroid.getInstance().getCurrentChild() != null){
                childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
            }
        }
        adapter = new ElmVaccineAdapter(this);

        vaccineGrid.setAdapter(adapter);
    }

    public void setListener() {
        vaccineGrid.setOnItemClickListener(this);
    }

    private void requestVaccineList(){
        // The progress dialog is shown only while the inherited loading view is gone, so a retry
        // started from the visible loading view does not also open a dialog.
        if(loadingView.getVisibility() == View.GONE){
            showProgressDialog("数据请求中");
        }
        // vaccineLogic is created in initLogic and must exist by this point. The reply is handled
        // in handleMessage.
        vaccineLogic.requestElmVaccineList(childCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the list each time the screen comes to the front, including after returning from
        // the screen an item tap opened.
        requestVaccineList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the adapter's current list. A non-empty click error message blocks
        // navigation for that item.
        ElmVaccineInfo info = ((ElmVaccineAdapter)adapterView.getAdapter()).getVaccineInfo(i);
        if(TextUtils.isEmpty(info.getClickErrorMsg())){
            Intent intent = new Intent(this,NewElmTgActivity.class);
            intent.putExtra("child_code",childCode);
            intent.putExtra("vaccine_code",info.getVaccine_code());
            startActivity(intent);
        }else{
            showToast(info.getClickErrorMsg());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id){
            // The loading view acts as a retry after the failure state set by case 2329.
            case R.id.loading_view:
                requestVaccineList();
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

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            // On success the remind row is shown only for a non-empty remind message. A null or
            // empty list shows the empty layout and leaves the adapter untouched.
            case 2328:
                hideLoadingView();
                ElmBactInfo info = (ElmBactInfo) msg.obj;
                List<ElmVaccineInfo> vaccineList = info.getVaccList();
                if(vaccineList == null || vaccineList.size() == 0){
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(info.getRemindMsg())){
                        remindLayout.setVisibility(View.VISIBLE);
                        remindText.setText(info.getRemindMsg());
                    }else{
                        remindLayout.setVisibility(View.GONE);
                    }
                    adapter.setVaccineList(vaccineList);
                }
                break;
            case 2329:
                // A null payload falls back to a generic failure text.
                showLoadingFailure(msg.obj == null? "获取数据失败" : msg.obj.toString(), true);
                break;
            default:
                break;
        }
    }
}
