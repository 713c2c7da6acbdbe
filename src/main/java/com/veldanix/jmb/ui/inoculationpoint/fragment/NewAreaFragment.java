package com.veldanix.jmb.ui.inoculationpoint.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.ui.inoculationpoint.SelectInoculationPointActivity;
import com.veldanix.jmb.ui.inoculationpoint.view.AreaListAdapter;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.elm.activity.SelectJzmzActivity;

import java.util.List;

/**
 * 门诊页的“按区域”：列出接种区域，点击区域进入该区域的门诊列表。
 * 区域数据由宿主页面的 pointLogic 请求，结果经宿主交给 setAreaInfos / showLoadFailed。
 */
public class NewAreaFragment extends BasicFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "NewAreaFragment";

    private ListView listView;

    private AreaListAdapter adapter;

    private List<InoculationPointAreaInfo> infoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, R.layout.fragment_area_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.area_list);
        adapter = new AreaListAdapter(activity, infoList);
        adapter.setAreaMode(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadStations();
    }

    /**
     * 请求接种区域列表
     */
    public void loadStations() {
        if (rootView == null) {
            return;
        }
        showLoading();
        requestAreas();
    }

    private void requestAreas() {
        if (activity instanceof SelectJzmzActivity) {
            ((SelectJzmzActivity) activity).inoculationLogic.requestAreaList(0, ((SelectJzmzActivity) activity).vaccineCode);
        } else if (activity instanceof MainPageUIActivity) {
            ((MainPageUIActivity) activity).inoculationLogic.requestAreaList(0, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InoculationPointAreaInfo info = adapter.getItemInfo(position);
        Intent intent = new Intent(activity, SelectInoculationPointActivity.class);
        intent.putExtra("InoculationPointAreaInfo", info);
        intent.putExtra("from_where", "AreaFragment");
        intent.putExtra("station_code", info.getStationCode());
        intent.putExtra("station_name", info.getStationName());
        if (activity instanceof SelectJzmzActivity) {
            intent.putExtra("vaccine_code", ((SelectJzmzActivity) activity).vaccineCode);
            intent.putExtra("vaccine_name", ((SelectJzmzActivity) activity).vaccineName);
            intent.putExtra("child_code", ((SelectJzmzActivity) activity).childCode);
            intent.putExtra("is_showRightBtn", true);
            intent.putExtra("from_where", "SelectJzmzActivity");
        }
        startActivity(intent);
    }

    /**
     * 设置区域数据，没有数据时显示提示
     */
    public void setAreaInfos(List<InoculationPointAreaInfo> infos) {
        infoList = infos;
        if (null == infos || infos.size() == 0) {
            showEmpty("暂无数据");
        } else if (null != adapter) {
            adapter.setData(infos);
            hideLoadingView();
        }
    }

    /**
     * 数据获取失败
     */
    public void showLoadFailed() {
        showEmpty("数据获取失败，请点击重试！");
    }

    /**
     * 宿主页面收到区域列表（同 setAreaInfos）
     */
    public void setPointList(List<InoculationPointAreaInfo> infos) {
        setAreaInfos(infos);
    }

    public void onLoadFailed() {
        showLoadFailed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.loading_view) {
            requestAreas();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadStations();
        }
    }
}
