/*
 * Shows a child's appointment records as a paged list that loads more rows as the user scrolls.
 * Each request goes through AppointMentLogic, and the answer comes back as a handler message: 2048
 * for success and 2049 for failure. onResume always restarts from page 0, and onLoadMore asks for
 * the next page. A page-0 result replaces the rows, and a later page adds to them. A later page
 * that comes back empty or fails steps the page index back so the same page is asked for again.
 * Tapping a row opens one of two detail screens, chosen by appointment type.
 */
package com.veldanix.jmb.ui.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.ui.appointment.view.AppointMentRecordAdapter;
import com.veldanix.jmb.ui.appointment.view.LoadMoreListView;
import com.veldanix.jmb.ui.main.elm.activity.ElmAppointMentDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class AppointMentRecordActivity extends BasicActivity implements AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener2{
    private AppointMentLogic appointmentLogic;

    private LoadMoreListView listView;
    private AppointMentRecordAdapter adapter;
    /**
     * The adapter is given this same list, so it is cleared and filled in place rather than
     * replaced.
     */
    private List<AppointMentInfo> records = new ArrayList<>();
    /**
     * Zero-based page counter. Only onLoadMore moves it forward, and only an empty or failed later
     * page moves it back.
     */
    private int pageIndex = 0;
    private String childCode;

    @Override
    protected void initLogics() {
        appointmentLogic = new AppointMentLogic();
        // Registering with the activity's handler is what routes request results into
        // handleStateMessage.
        appointmentLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_record_layout);
        // getStringExtra gives null when the extra is absent, and that null is passed on to every
        // request unchanged.
        childCode = getIntent().getStringExtra("child_code");
        bindViews();
        initAdapter();
        bindListeners();
    }

    private void bindViews() {
        listView = (LoadMoreListView) findViewById(R.id.appointment_listview);
    }

    @Override
    public void onLoadMore() {
        // The index is raised before the request. handleStateMessage lowers it again on an empty
        // or failed answer, so the next scroll asks for the same page.
        pageIndex++;
        loadRecords();
    }

    private void initAdapter() {

        setTitleBar(true, "我的预约", false);
        adapter = new AppointMentRecordAdapter(this, records);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        listView.setInterface(this);
        listView.setOnItemClickListener(this);
    }

    private void loadRecords() {
        appointmentLogic.getAppointmentRecords(childCode, pageIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, for example back from a detail page, reloads from the first
        // page.
        pageIndex = 0;
        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }

        loadRecords();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.loading_view) {
            // A tap on the loading view retries whichever page is current.
            appointmentLogic.getAppointmentRecords(childCode, pageIndex);
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 2048:
                LogicResult result = (LogicResult) msg.obj;
                // Page 0 replaces everything shown. Later pages only add their rows below the
                // existing ones.
                if (pageIndex == 0) {
                    records.clear();
                }
                List<AppointMentInfo> tmp = (List<AppointMentInfo>) result.getData();
                // Worked trace: at pageIndex 2 an empty answer sets the index back to 1, shows a
                // toast and returns, keeping the current rows. At pageIndex 0 an empty answer
                // falls through and shows the no-history error view.
                if (tmp == null || tmp.size() == 0) {
                    // no further page: step the page index back
                    if (pageIndex > 0) {
                        pageIndex--;
                        listView.loadComplete();
                        showToast("已经没有数据了");
                        return;
                    }
                }

                if (tmp != null) {
                    records.addAll(tmp);
                }
                if (records != null && records.size() > 0) {
                    showContentView();
                    adapter.setData(records);
                } else {
                    showErrorView("儿童无预约历史！");
                }

                // A fresh first page scrolls the list back to the top.
                if (pageIndex == 0) {
                    listView.setSelection(0);
                }
                listView.loadComplete();
                break;
            case 2049:
                String errMsg = "获取数据失败";
                if (msg.obj != null) {
                    errMsg = msg.obj.toString();
                }
                // A failed later page keeps the rows already shown and only shows a toast. A
                // failed first page replaces the content with the error view.
                if (pageIndex > 0) {
                    pageIndex--;
                    showToast(errMsg);
                    listView.loadComplete();
                } else {
                    showErrorView(errMsg);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as an index into records.
        AppointMentInfo info = records.get(position);
        // Appointment type "1" opens the Elm detail screen, and every other type opens the Mine
        // detail screen. Both receive the record as the "AppointMentInfo" extra.
        if ("1".equals(info.getAppointType())) {
            Intent mIntent = new Intent(this, ElmAppointMentDetailActivity.class);
            mIntent.putExtra("AppointMentInfo", info);
            startActivity(mIntent);
        } else {
            Intent mIntent = new Intent(this, MineAppointMentDetailActivity.class);
            mIntent.putExtra("AppointMentInfo", info);
            startActivity(mIntent);
        }
    }
}
