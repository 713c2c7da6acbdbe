/*
 * Shows the FAQ list for one vaccine inside AdultVaccineDetailActivity. Once the activity is
 * created it finds the views, builds the adapter and asks the host's adultLogic for data by the
 * bact_id in the host's intent. The reply arrives in onMessageReceived and replaces the adapter's
 * rows, and tapping the loading view repeats the request.
 */
package com.veldanix.jmb.ui.adult.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.ui.adult.ui.AdultVaccineDetailActivity;
import com.veldanix.jmb.ui.adult.ui.view.VaccineFaqAdapter;

import java.util.List;

public class VaccineFQAFragment extends BasicFragment {

    public static final String TAG = "VaccineFQAFragment";

    private AdultVaccineDetailActivity activity;

    private VaccineFaqAdapter adapter;
    private ListView listView;
    private TextView emptyText;
    private ImageView addImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflateRootView(inflater, container,
                R.layout.fragment_adult_vaccine_list_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the views must exist before setupAdapter uses them, and setupAdapter also
        // sends the first request.
        initViews();
        setupAdapter();
        resetState();
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.lv_adult_vaccine_list);
        emptyText = rootView.findViewById(R.id.empty_tv);
        addImage = rootView.findViewById(R.id.img_new_add);
    }

    private void setupAdapter() {
        // The host must be an AdultVaccineDetailActivity; activity is set here because loadData,
        // called below, depends on it.
        activity = (AdultVaccineDetailActivity)hostActivity;

        addImage.setVisibility(View.GONE);
        adapter = new VaccineFaqAdapter(hostActivity);
        // emptyText shows while the adapter has no rows.
        listView.setEmptyView(emptyText);
        listView.setAdapter(adapter);

        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                loadData();
                break;
        }
    }

    private void loadData() {

        // Every request, including retries, reads bact_id again from the host's current intent.
        activity.adultLogic.queryByBactId(activity.getIntent().getStringExtra("bact_id"));
    }

    @Override
    public void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        // Any message with a non-null obj is assumed to carry an AdultModelBaseInfo; a null obj
        // leaves the list unchanged.
        if (msg.obj != null) {
            AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) msg.obj;
            List list = baseInfo.getData();

            adapter.setData(list);
        }
    }

    private void resetState() {

    }
}
