/*
 * Queries clinics by name, area, sort and the site, operate and day type filters plus the user's
 * position, and lists them. A host screen calls loadData. Results return as message 2042 (list) or
 * 2043 (error), which this fragment handles itself; all other messages go to the base class. One
 * stations list is shared by the adapter and the click handler: it is refilled in place, so both
 * always see the same rows.
 */
package com.veldanix.jmb.ui.inoculationpoint.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.inoculationpoint.view.InoculationPointListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页“接种门诊”的门诊列表：按名称、区域、排序和类型条件查询门诊（2042/2043 由本页自己处理），
 * 点击门诊打开门诊详情。
 */
public class HomeInoculationDataListFragment extends BasicFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "HomeInoculationDataListFragment";

    private ListView listView;
    private InoculationPointListAdapter adapter;
    private InoculationPointLogic inoculationLogic;
    /**
     * Created once and never replaced: the adapter gets this same instance, and 2042 clears and
     * refills it.
     */
    private final List<InoculationPointInfo> stations = new ArrayList<>();

    @Override
    protected void initLogic() {
        inoculationLogic = new InoculationPointLogic();
        inoculationLogic.bindHandler(getHandler(), getLifecycle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, R.layout.fragment_home_inoculation_data_list_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLogic is guarded here and in loadData, so the logic is created by whichever runs
        // first and is not created twice.
        if (inoculationLogic == null) {
            initLogic();
        }
        listView = (ListView) rootView.findViewById(R.id.station_list);
        // The adapter wraps the shared list. Results that arrived before this point are therefore
        // shown as soon as the adapter is set.
        adapter = new InoculationPointListAdapter(activity, stations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 按条件查询门诊
     *
     * @param refresh 是否为头刷（头刷时先显示加载中）
     */
    public void loadData(boolean refresh, String stationName, String areaId, String sortId, String siteTypeCodes,
                         String operateTypeCodes, String dayTypeCodes, double userLng, double userLat) {
        // loadData may run before onActivityCreated. The logic is then created here, and any
        // result that arrives before the adapter exists is only stored in stations.
        if (inoculationLogic == null) {
            initLogic();
        }
        // The loading view is shown only for a refresh and only once the content view exists.
        if (refresh && rootView != null) {
            showLoading();
        }
        inoculationLogic.searchStations(stationName, areaId, sortId, siteTypeCodes, operateTypeCodes,
                dayTypeCodes, userLng, userLat);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the loaded list are ignored.
        if (position < 0 || position >= stations.size()) {
            return;
        }
        Intent intent = new Intent(activity, InoculationPointDetialActivity.class);
        intent.putExtra("station_code", stations.get(position).getStation_code());
        startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void dispatchMessage(Message msg) {
        // Only 2042 and 2043 are handled here, and the base class never sees them; every other
        // message goes to super.
        switch (msg.what) {
            case 2042:
                stations.clear();
                // An obj that is not a List leaves the list empty, and the empty state is shown.
                if (msg.obj instanceof List) {
                    stations.addAll((List<InoculationPointInfo>) msg.obj);
                }
                if (adapter != null) {
                    // The adapter receives the same list instance and is told to redraw.
                    adapter.setStations(stations);
                    adapter.notifyDataSetChanged();
                }
                if (stations.isEmpty()) {
                    showEmpty(getString(R.string.common_empty_tip));
                } else {
                    hideLoadingView();
                }
                break;
            case 2043:
                // A failure shows the error text, or the generic request error, in the empty view.
                showEmpty(msg.obj != null ? msg.obj.toString() : getString(R.string.common_request_data_error));
                break;
            default:
                super.dispatchMessage(msg);
                break;
        }
    }
}
