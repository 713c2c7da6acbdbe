/*
 * Shows a person's vaccination records, identified by the child_code extra of the host's intent.
 * It reloads them each time the fragment resumes or is unhidden. The request goes through the host
 * AdultVaccineInfoListActivity's adultLogic.queryChildStatus, and only for the one child type code
 * checked in loadRecords or when the host's covid flag is set; any other person gets a fixed
 * message instead. The host forwards the reply to onLoadSuccess or onLoadFail, which switch
 * between the list and the error view.
 */
package com.veldanix.jmb.ui.adult.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;
import com.veldanix.jmb.ui.adult.ui.AdultVaccineInfoListActivity;
import com.veldanix.jmb.ui.adult.ui.view.VaccineHistoryAdapter;
import com.veldanix.jmb.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AdultVaccineListFragment extends BasicFragment {

    public static final String TAG = "AdultVaccineListFragment";

    private VaccineHistoryAdapter adapter;

    private ListView historyList;

    private String childCode;

    /**
     * This starts as an empty list, so the adapter has something to show before the first reply; a
     * successful load replaces it.
     */
    private List<AdultVaccineInfo> vaccineList = new ArrayList<>();

    public AdultVaccineListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, R.layout.fragment_bacteria_history_all, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initAdapter();
        initEmpty();
    }

    private void initViews() {
        historyList = (ListView) rootView.findViewById(R.id.history_list);
    }

    private void initAdapter() {
        historyList.setDividerHeight(DensityUtils.dp2px(hostActivity, 5.0F));
        adapter = new VaccineHistoryAdapter(hostActivity, vaccineList);
        historyList.setAdapter(adapter);
        // The child code is read once, when the activity is created, and every later request
        // reuses it.
        childCode = hostActivity.getIntent().getStringExtra("child_code");
    }

    private void initEmpty() {
    }

    public void loadRecords() {
        // The query runs only for the fixed child type code or when the host's covid flag is true;
        // every other case goes straight to the empty message without a request.
        if (TextUtils.equals("1001", ((AdultVaccineInfoListActivity) hostActivity).childType) || ((AdultVaccineInfoListActivity) hostActivity).covid) {
            ((AdultVaccineInfoListActivity) hostActivity).adultLogic.queryChildStatus(childCode);
        } else {
            showEmptyMessage("自助登记的受种者，暂无接种信息");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.loading_view) {
            loadRecords();
        }
    }

    /**
     * The vaccination record result (forwarded by the host): the LogicResult's data is an
     * AdultModelBaseInfo.
     */
    @Override
    public void onLoadSuccess(Message msg) {
        // Here msg.obj is a LogicResult wrapping the AdultModelBaseInfo, unlike the sibling
        // fragments, which receive the model directly.
        LogicResult netWrapperModel = (LogicResult) msg.obj;
        if (netWrapperModel != null) {
            AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) netWrapperModel.getData();
            List<AdultVaccineInfo> list = (List<AdultVaccineInfo>) baseInfo.getData();
            // An empty or null record list shows the error view with a no-records message and
            // leaves the adapter's previous rows in place.
            if (list == null || list.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
                showError("暂无接种记录信息");
            } else {
                showContent();
                // The field and the adapter get the same new list, and notifyDataSetChanged then
                // redraws it.
                vaccineList = list;
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The vaccination record failed to load (forwarded by the host).
     */
    public void onLoadFail(Message msg) {
        showEmptyMessage(msg.obj != null ? msg.obj.toString() : "获取数据失败");
    }

    /**
     * The loading view is made visible before showError, so the message appears in that view even
     * after showContent has hidden it.
     */
    public void showEmptyMessage(String message) {
        loadingView.setVisibility(View.VISIBLE);
        showError(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The records are requested on every resume, so returning to this screen always fetches
        // them again.
        loadRecords();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again through a fragment transaction triggers the same reload as
        // onResume.
        if (!hidden) {
            loadRecords();
        }
    }

}
