/*
 * Shows the current child's follow-up vaccine history in a ListView. onActivityCreated finds the
 * list, binds a VaccineHistoryAdapter over historyInfos and registers the fragment as the
 * adapter's action listener. loadData asks the host InoculationInfoActivity's vaccineLogic for
 * history only while the list is empty, and the answer returns through showHistory or showMessage.
 * Tapping the loading view fetches again, and showVaccineDetail opens a record through the same
 * logic. Each call that reaches the host casts it to InoculationInfoActivity.
 */
package com.veldanix.jmb.ui.main.inoculation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;
import com.veldanix.jmb.ui.main.inoculation.InoculationInfoActivity;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineHistoryAdapter;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 后续疫苗信息Fragment
 */

public class FollowInoculationFragment extends BasicFragment implements VaccineActionListener {


    /**
     * Starts as an empty, non-null list so the adapter has data to bind before any fetch, and so
     * loadData's emptiness check allows the first request.
     */
    private List<VaccineHistoryInfo> historyInfos = new ArrayList<>();

    private ListView listView;
    private VaccineHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_bacteria_history_follow, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The three steps must run in this order: setAdapter needs listView, and registerListener
        // calls setListener on the adapter that initAdapter creates.
        super.onActivityCreated(savedInstanceState);
        initListView();
        initAdapter();
        registerListener();
    }

    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.child_no_bacter_info_list);
    }

    private void initAdapter() {
        adapter = new VaccineHistoryAdapter(activity, historyInfos);
        listView.setAdapter(adapter);
    }


    /**
     * 加载数据
     */
    public void loadData() {

        /**
         * 避免重新加载数据
         */
        if (historyInfos == null || historyInfos.size() == 0) {
            ((InoculationInfoActivity) activity).vaccineLogic.fetchVaccineHistory(AppDroid.getInstance().getUserInfo().getUserId(),
                    AppDroid.getInstance().getCurrentChild().getChild_code());
        }
    }

    private void registerListener() {
        adapter.setListener(this);
    }


    /**
     * 显示历史记录
     *
     * @param historyList
     */
    public void showHistory(List<VaccineHistoryInfo> historyList) {

        if (historyList != null && historyList.size() != 0) {
            dismissLoading();
            // The field now points at the received list, so a later loadData finds it non-empty
            // and skips refetching. The adapter was built with the old list, so it is handed the
            // new one explicitly.
            historyInfos = historyList;
            adapter.setVaccineList(historyInfos);
            adapter.notifyDataSetChanged();


        } else {
            // A null or empty result leaves historyInfos unchanged and empty, so the next loadData
            // fetches again.
            showLoadFailed("未查到后续疫苗信息");
        }
    }


    public void showMessage(String message) {
        showLoadFailed(message);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Retrying from the failure view calls fetchVaccineHistory directly, without
            // loadData's emptiness check.
            case R.id.loading_view:
                ((InoculationInfoActivity) activity).vaccineLogic.fetchVaccineHistory(AppDroid.getInstance().getUserInfo().getUserId(),
                        AppDroid.getInstance().getCurrentChild().getChild_code());
                break;
        }
    }



    @Override
    public void onVaccineSelected(VaccineHistoryInfo selectedVaccine) {

    }

    @Override
    public void showVaccineDetail(VaccineHistoryInfo vaccineHistoryInfo) {
        ((InoculationInfoActivity) activity).vaccineLogic.openVaccineDetail(vaccineHistoryInfo.getChild_vaccine_code(), getActivity());
    }
}
