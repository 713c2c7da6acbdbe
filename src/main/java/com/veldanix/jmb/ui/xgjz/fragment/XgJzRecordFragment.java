/*
 * Lists a person's vaccination records in a ListView backed by VaccineHistoryAdapter. The record
 * query goes through the host XgAdultVaccineInfoActivity's adultLogic whenever the fragment
 * resumes or becomes visible again. Results reach the two public callbacks, which either fill the
 * list or show a message in the loading view; tapping that view retries the query.
 */
package com.veldanix.jmb.ui.xgjz.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;
import com.veldanix.jmb.logic.adult.model.PersonalInfo;
import com.veldanix.jmb.ui.adult.ui.view.VaccineHistoryAdapter;
import com.veldanix.jmb.ui.xgjz.activity.XgAdultVaccineInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class XgJzRecordFragment extends BasicFragment {
    public static final String TAG = "XgJzRecordFragment";

    //接种记录
    private ListView listView;
    /**
     * Starts empty so the adapter has a list before any result arrives. A successful load replaces
     * this reference and hands the new list to the adapter.
     */
    private List<AdultVaccineInfo> vaccineList = new ArrayList<>();
    private VaccineHistoryAdapter recordAdapter;
    private PersonalInfo personalInfo;
    private String childCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_bacteria_history_all, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initAdapter();
        initEmptyState();
    }

    /**
     * 初始化ViewId
     */
    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.history_list);
    }

    private void initAdapter(){
        activity = getActivity();
        // A 5 dp divider, converted to pixels for the current screen density.
        listView.setDividerHeight(DensityUtils.dip2px(activity, 5.0F));//设置分割线高度 px
        recordAdapter = new VaccineHistoryAdapter(activity, vaccineList);
        listView.setAdapter(recordAdapter);
        if(getArguments()!=null){
            // The person's record comes from the "checkUserHasXGInfo" argument. Without arguments,
            // personalInfo and childCode stay null, and the record query is then sent with a null
            // code.
            personalInfo = (PersonalInfo) getArguments().getSerializable("checkUserHasXGInfo");
            childCode = personalInfo.getJmFchildno();
        }
    }

    //刷新接种记录
    public void refreshRecords(){
        ((XgAdultVaccineInfoActivity) activity).adultLogic.queryChildStatus(childCode);
    }

    private void initEmptyState() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // loading_view is what the empty and failure states make visible, so a tap on it
            // re-sends the record query.
            case R.id.loading_view://点击重新加载
                refreshRecords();
                break;
            default:
                break;
        }
    }

    /**
     * 接种记录结果（由宿主页面转来）
     */
    public void onRecordListLoaded(Message msg) {
        LogicResult task = (LogicResult) msg.obj;
        if (msg.obj != null) {
            AdultModelBaseInfo<AdultVaccineInfo> vaccineBaseInfo = (AdultModelBaseInfo<AdultVaccineInfo>)task.getResult();
            List<AdultVaccineInfo> recordInfo = vaccineBaseInfo.getData();
            // Only a non-empty list replaces the displayed records. Null or empty data shows the
            // empty text in the loading view instead.
            if(recordInfo != null && recordInfo.size() != 0){
                showContentView();
                vaccineList = recordInfo;
                recordAdapter.setData(vaccineList);
                recordAdapter.notifyDataSetChanged();
            } else {
                loadingView.setVisibility(View.VISIBLE);
                showEmptyText("暂无接种记录信息");
            }
        }
    }

    /**
     * 接种记录获取失败（由宿主页面转来）
     */
    public void onRecordListFailed(Message msg) {
        // Falls back to a fixed message when the failure carries no object.
        showEmptyMessage(msg.obj != null ? msg.obj.toString() : "获取数据失败");
    }

    public void showEmptyMessage(String msg) {
        loadingView.setVisibility(View.VISIBLE);
        showEmptyText(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries on every resume. activity is already set by then because onActivityCreated runs
        // before onResume, and the cast in refreshRecords requires the host to be
        // XgAdultVaccineInfoActivity.
        refreshRecords();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again through hide and show gets no onResume, so this callback reloads
        // the records as well.
        if(!hidden){//显示状态刷新
            refreshRecords();
        }
    }
}
