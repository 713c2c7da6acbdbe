/*
 * Shows the process steps of a health evaluation as a vertical list. initWidgets builds the
 * RecyclerView and its ProcessAdapter, and showProcessList swaps in a new list and redraws it.
 * Because the adapter exists only after initWidgets, showProcessList must not be called before it.
 */
package com.veldanix.jmb.ui.mine.valuation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.logic.person.model.HealthEvaInfo;
import com.veldanix.jmb.ui.main.view.WrapContentLinearLayoutManager;
import com.veldanix.jmb.ui.mine.view.ProcessAdapter;

import java.util.List;

public class ValuationProcessFragment extends NetHandlerFragment {
    private RecyclerView recyclerView;
    private ProcessAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflateRootView(inflater, container, R.layout.fragment_valuation_process_detail_layout, this);
        return root;
    }

    @Override
    public void initWidgets() {
        recyclerView = rootView.findViewById(R.id.rv_process);
        // Vertical wrap-content layout manager with smooth scrollbar enabled.
        WrapContentLinearLayoutManager wrapLinearLayoutManager = new WrapContentLinearLayoutManager(activity);
        wrapLinearLayoutManager.setSmoothScrollbarEnabled(true);
        wrapLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(wrapLinearLayoutManager);
        adapter = new ProcessAdapter(activity, R.layout.fragment_valuation_process_item);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void requestData() {
        loadData();
    }

    public void loadData() {

    }

    public void showProcessList(List<HealthEvaInfo.EvalProcessInfo> processInfoList) {
        // Replaces the whole item list; notifyDataSetChanged then rebinds every row, since no
        // per-item change is reported.
        adapter.setItems(processInfoList);
        adapter.notifyDataSetChanged();
    }


}
