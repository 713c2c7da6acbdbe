/*
 * Displays the health evaluation list inside ValuationActivity. init finds the recycler view and
 * attaches a spaced adapter. The host pushes data through showList, and a tap on the loading view
 * asks the host to request the list again.
 */
package com.veldanix.jmb.ui.mine.valuation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.logic.person.model.HealthEvaInfo;
import com.veldanix.jmb.ui.mine.view.RvValuationAdapter;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

public class ValuationListFragment extends NetHandlerFragment {

    private RecyclerViewSupportEmpty recyclerView;
    private RvValuationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, container, R.layout.activity_valuation_list_layout, this);
    }

    @Override
    protected void createLogics() {
        super.createLogics();
    }

    @Override
    public void onInitData() {

    }

    public static ValuationListFragment newInstance() {
        // The arguments bundle is empty; the fragment takes no parameters.
        Bundle args = new Bundle();

        ValuationListFragment fragment = new ValuationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void init() {
        initViews();
        initAdapter();
        initListeners();
    }


    private void initViews() {
        recyclerView = (RecyclerViewSupportEmpty) rootView.findViewById(R.id.rv_valuation);
    }

    private void initAdapter() {
        adapter = new RvValuationAdapter(getActivity(), R.layout.item_valuation_list_layout);
        // 10 dp, converted to pixels for the current screen, is passed as the second spacing
        // argument.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, AppUtils.dpToPx(getActivity(), 10.0F)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.loading_view:
                ((ValuationActivity) getActivity()).loadHealthEvalList();
                break;

        }
    }

    public void showList(List<HealthEvaInfo> evaInfoList) {
        // On null or empty input, only the empty tip is shown, and the adapter keeps whatever it
        // held before.
        if (evaInfoList == null || evaInfoList.size() == 0) {
            showErrorTip(getString(R.string.has_no_valuation_list));
            return;
        } else {
            // Data is present, so the loading or empty view is hidden before the rows are bound.
            hideLoadingView();
        }
        adapter.setData(evaInfoList);
        adapter.notifyDataSetChanged();

    }

    private void initListeners() {

    }
}
