/*
 * Paged history list of one child's health-care bookings. onResume clears the list and requests
 * page 0 from AppointMentLogic. When LoadMoreListView calls onLoadMore, the next page is
 * requested. handleStateMessage appends each page on 2208 and rolls the page number back when a
 * later page is empty or fails (2209). Tapping an item opens EbyyDetailActivity for that booking.
 */
package com.veldanix.jmb.ui.main.ebyy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.ui.appointment.view.AppointMentRecordAdapter;
import com.veldanix.jmb.ui.appointment.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class EbyyRecordListActivity extends BasicActivity implements AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener2 {

    private LinearLayout llTipView;

    private LoadMoreListView recordListView;

    private AppointMentRecordAdapter adapter;

    private AppointMentLogic appointLogic;
    private String childCode;
    /**
     * Shared with the adapter and with onItemClick, so a tapped position indexes straight into
     * this list.
     */
    private List<AppointMentInfo> records = new ArrayList<>();

    /**
     * Zero-based page of the last request. It is stepped back whenever a later page yields nothing
     * or fails, so the next load-more asks for that same page again.
     */
    private int pageIndex = 0;

    @Override
    protected void initLogic() {
        appointLogic = new AppointMentLogic();
        appointLogic.init(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_record_layout);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        llTipView = (LinearLayout) findViewById(R.id.ll_tip_view);

        recordListView = (LoadMoreListView) findViewById(R.id.appointment_listview);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, so the reply handlers must undo the step when
        // that page brings no data.
        pageIndex++;
        loadRecords();
    }

    private void initData() {

        initTitle(true, "历史儿保预约", false);
        childCode = getIntent().getStringExtra("child_code");

        llTipView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(childCode)) {
            // With no code in the intent, the current child is used.
            childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
        }
        adapter = new AppointMentRecordAdapter(this, records);
        recordListView.setAdapter(adapter);

    }

    private void bindListeners() {
        recordListView.setInterface(this);
        recordListView.setOnItemClickListener(this);
    }


    private void loadRecords() {
        appointLogic.queryRecordList(childCode, pageIndex);
    }

    /**
     * The list is cleared and reloaded on every resume, and pageIndex is reset so the reload
     * starts from page zero.
     */
    @Override
    protected void onResume() {
        super.onResume();
        records.clear();
        pageIndex = 0;
        loadRecords();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                loadRecords();
                break;
        }

    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 2208: {
                LogicResult logicResult = (LogicResult) msg.obj;
                List<AppointMentInfo> list = (List<AppointMentInfo>) logicResult.getData();
                if (list == null || list.size() == 0) {
                    // An empty later page means there is nothing more to load
                    if (pageIndex > 0) {
                        pageIndex--;
                        recordListView.loadComplete();
                        showToast("已经没有数据了");
                        return;
                    }
                }

                // An empty first page or a null list falls through to here. Nothing is added, and
                // the error view appears if records is still empty.
                if (list != null) {
                    records.addAll(list);
                }
                if (records != null && records.size() > 0) {
                    showContentView();
                    // The paid flag comes from the local children record for this child. It is
                    // true only when ispay is "1", and false when no record exists.
                    ChildrenDBInfo info = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserInfo(), childCode);
                    adapter.setPaid(info != null && "1".equals(info.getIspay()));
                    adapter.setData(records);

                } else {
                    showErrorView("该儿童无儿保预约历史！");
                }
                // loadComplete ends the loading footer on every path that reaches this point.
                recordListView.loadComplete();
                break;
            }
            case 2209: {
                String error = msg.obj != null ? msg.obj.toString() : "获取数据失败";
                // A failed later page keeps the rows already shown and only toasts. A failed first
                // page replaces the screen with the error view.
                if (pageIndex > 0) {
                    pageIndex--;
                    showToast(error);
                    recordListView.loadComplete();
                } else showErrorView(error);
                break;
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppointMentInfo info = records.get(position);
        // No from_where is added, so back from the detail screen returns here normally.
        Intent intent = new Intent(this, EbyyDetailActivity.class);
        intent.putExtra("title", info.getTitle());
        intent.putExtra("reservation_code", info.getReservationCode());
        startActivity(intent);
    }
}
