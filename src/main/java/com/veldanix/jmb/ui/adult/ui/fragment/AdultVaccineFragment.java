/*
 * A grid of adult vaccines with a vertical scrolling banner of vaccination reminders above it. The
 * fragment starts its only request through the host AdultVaccineListActivity's
 * adultLogic.queryAdultOverview, and the host forwards the results back. Vaccine list results
 * arrive in onLoadSuccess or onLoadFail, and reminder results arrive in handleResult. The banner
 * is started whenever reminders are shown and stopped in onPause. A grid tap opens
 * AdultVaccineDetailActivity with the chosen vaccine's id.
 */
package com.veldanix.jmb.ui.adult.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineTipInfo;
import com.veldanix.jmb.ui.adult.ui.AdultVaccineDetailActivity;
import com.veldanix.jmb.ui.adult.ui.AdultVaccineListActivity;
import com.veldanix.jmb.ui.adult.ui.view.GridViewForScrollView;
import com.veldanix.jmb.ui.adult.ui.view.VerticalBannerView;
import com.veldanix.jmb.ui.adult.ui.view.VaccineGridAdapter;
import com.veldanix.jmb.ui.adult.ui.view.VaccineBannerAdapter;

import java.util.List;

public class AdultVaccineFragment extends BasicFragment implements AdapterView.OnItemClickListener {

    private VaccineGridAdapter adapter;
    private GridViewForScrollView gridView;
    private LinearLayout emptyView;
    private RelativeLayout bannerContainer;//bannerView显示区域
    private LinearLayout txView;
    private VerticalBannerView bannerView;
    private VaccineBannerAdapter bannerAdapter;

    public AdultVaccineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, R.layout.fragment_adult_vaccine_list_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here: views must be found before initAdapter binds the adapter and fires
        // loadData, and the listener needs gridView to be set.
        initViews();
        initAdapter();
        initListener();
    }

    private void initViews() {
        bannerContainer = (RelativeLayout) rootView.findViewById(R.id.rl_banner_view);
        txView = (LinearLayout) rootView.findViewById(R.id.ll_tx_view);
        bannerView = (VerticalBannerView) rootView.findViewById(R.id.verticalBannerView);
        gridView = rootView.findViewById(R.id.gv_adult_vaccine_list);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_empty_view);
        emptyView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void initAdapter() {
        gridView.setVisibility(View.VISIBLE);
        txView.setVisibility(View.VISIBLE);
        // The adapter starts out without data; rows appear only once onLoadSuccess hands it a
        // list.
        adapter = new VaccineGridAdapter(hostActivity);
        gridView.setAdapter(adapter);
        loadData();
    }

    private void initListener() {
        gridView.setOnItemClickListener(this);
    }

    /**
     * The host must be an AdultVaccineListActivity, since this casts to it to reach its
     * adultLogic.
     */
    private void loadData() {
        ((AdultVaccineListActivity) hostActivity).adultLogic.queryAdultOverview();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A tap on the loading view repeats the same overview request.
        if (v.getId() == R.id.loading_view) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is stopped on pause. It restarts only when showBanner runs again with new
        // reminder data.
        bannerView.stop();//停止banner滚动
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VaccineGridAdapter adapter = (VaccineGridAdapter) parent.getAdapter();
        AdultVaccineInfo info = adapter.getVaccineInfo(position);
        // The host's own intent is reused and retargeted, so any extras it already carries reach
        // the detail screen along with bact_id.
        Intent intent = getActivity().getIntent();
        intent.setClass(hostActivity, AdultVaccineDetailActivity.class);
        intent.putExtra("bact_id", info.getBact_id());
        startActivity(intent);
    }

    private void showBanner(List<AdultVaccineTipInfo> infoList) {
        // The banner adapter is created on the first call and refilled on later ones. start runs
        // in both cases, so the banner scrolls again after being stopped in onPause.
        if (bannerAdapter == null) {
            bannerAdapter = new VaccineBannerAdapter(getActivity(), infoList);
            bannerView.setAdapter(bannerAdapter);
        } else {
            bannerAdapter.setData(infoList);
        }
        bannerView.start();
    }

    /**
     * The vaccine list result (forwarded by the host).
     */
    @Override
    public void onLoadSuccess(Message msg) {
        if (msg.obj != null) {
            AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) msg.obj;
            List<AdultVaccineInfo> list = (List<AdultVaccineInfo>) baseInfo.getData();
            // A null or empty list shows the empty view but does not clear the adapter, so rows
            // from an earlier load stay in the grid.
            if (list == null || list.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                adapter.setData(list);
            }
        }
    }

    /**
     * The vaccine list failed to load (forwarded by the host).
     */
    public void onLoadFail(Message msg) {
        // A failure shows the empty view and toasts the logic's message, or a default text when
        // msg.obj is null.
        emptyView.setVisibility(View.VISIBLE);
        showToast(msg.obj != null ? msg.obj.toString() : "获取数据失败");
    }

    /**
     * The vaccination reminder result (forwarded by the host).
     */
    public void handleResult(Message msg) {
        if (msg.obj != null) {
            AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) msg.obj;
            List<AdultVaccineTipInfo> list = (List<AdultVaccineTipInfo>) baseInfo.getData();
            // The banner area is shown only when at least one reminder exists. A null msg.obj
            // leaves the banner as it was.
            if (list != null && list.size() > 0) {
                showBanner(list);
                bannerContainer.setVisibility(View.VISIBLE);
            } else {
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

}
