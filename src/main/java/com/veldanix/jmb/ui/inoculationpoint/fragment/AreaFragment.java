/*
 * Shows vaccination areas as a list and opens the point-selection screen for the tapped area. The
 * host activity's inoculationLogic fetches the list, and the result comes back through
 * setAreaInfos; failures come back through showLoadFailed. That fetch runs each time the fragment
 * is un-hidden and when the loading view is tapped. The ListView and adapter exist only after
 * onActivityCreated. Data that arrives earlier is only kept in infoList.
 */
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
 * <br/>=======================================================<br/>
 * <br/>  ProjectName：JMB<br/>
 * <br/>  ClassName：AreaFragment<br/>
 * <br/>  Description：按区域<br/>
 * <br/> =======================================================<br/>
 */
public class AreaFragment extends BasicFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "AreaFragment";

    // listview
    private ListView listView;

    // listview的adpater
    private AreaListAdapter adapter;

    // 区域的信息List
    private List<InoculationPointAreaInfo> infoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing this as the listener is what lets onClick below receive the tap on the loading
        // view.
        return inflateContentView(inflater, container, R.layout.fragment_area_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: listView must be found before initAdapter attaches the adapter and
        // initListener attaches the click listener, or both would dereference null.
        initListView();
        initAdapter();
        initListener();
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.area_list);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // infoList is whatever setAreaInfos stored before this point, or null if nothing has
        // arrived yet; later data reaches the adapter through setData instead.
        adapter = new AreaListAdapter(activity, infoList);// 并没有设置数据源
        listView.setAdapter(adapter);
        adapter.setAreaMode(true);
    }

    private void initListener() {
        listView.setOnItemClickListener(this);
    }

    /**
     * 远程接口请求门诊按照区域
     */
    public void loadStations() {
        // The loading state stays until setAreaInfos or showLoadFailed replaces it. A
        // SelectJzmzActivity host filters by its vaccineCode, a MainPageUIActivity host passes
        // null, and any other host sends no request.
        showLoading();
        if (activity instanceof SelectJzmzActivity) {
            ((SelectJzmzActivity) activity).inoculationLogic.requestAreaList(0, ((SelectJzmzActivity) activity).vaccineCode);
        } else if (activity instanceof MainPageUIActivity) {
            ((MainPageUIActivity) activity).inoculationLogic.requestAreaList(0, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    //listview的item的点击监听事件，跳转到SelectInoculationPointActivity
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InoculationPointAreaInfo info = adapter.getItemInfo(position);
        Intent intent = new Intent(activity, SelectInoculationPointActivity.class);
        intent.putExtra("InoculationPointAreaInfo", info);
        // This value is overwritten below when the host is SelectJzmzActivity, because putExtra
        // with the same key replaces it.
        intent.putExtra("from_where", "AreaFragment");
        intent.putExtra("station_code", info.getStationCode());
        intent.putExtra("station_name", info.getStationName());
        if (activity instanceof SelectJzmzActivity) {
            intent.putExtra("vaccine_code",((SelectJzmzActivity) activity).vaccineCode);
            intent.putExtra("vaccine_name",((SelectJzmzActivity) activity).vaccineName);
            intent.putExtra("child_code",((SelectJzmzActivity) activity).childCode);
            intent.putExtra("is_showRightBtn", true);//显示右边的按钮
            intent.putExtra("from_where", "SelectJzmzActivity");
        }
        startActivity(intent);
    }

    /**
     * 设置区域数据，没有数据时显示提示
     */
    public void setAreaInfos(List<InoculationPointAreaInfo> infos) {
        // The list is stored even when null or empty, so a later initAdapter picks up whatever was
        // last delivered.
        infoList = infos;//区域的信息List
        // A null list and an empty list both show the same no-data hint instead of the list.
        if (null == infos || infos.size() == 0){
            showHint("\u6682\u65e0\u6570\u636e");
        } else {
            // If the adapter does not exist yet, the data is only kept in infoList and the content
            // view is not shown here.
            if (null != adapter) {
                adapter.setData(infos);//给适配器的数据list进行赋值
                showContent();
            }
        }
    }

    /**
     * 回调，数据获取失败
     */
    public void showLoadFailed() {
        // The hint replaces the loading view; tapping that view goes through onClick, which
        // re-sends the area request.
        showHint("\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u70b9\u51fb\u91cd\u8bd5\uff01");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The retry sends the same request as loadStations, but without calling showLoading first.
        if (id == R.id.loading_view) {
            if (activity instanceof SelectJzmzActivity) {
                ((SelectJzmzActivity) activity).inoculationLogic.requestAreaList(0, ((SelectJzmzActivity) activity).vaccineCode);
            } else if (activity instanceof MainPageUIActivity) {
                ((MainPageUIActivity) activity).inoculationLogic.requestAreaList(0, null);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The list is refetched every time the fragment becomes visible; hiding it triggers
        // nothing.
        if (!hidden) {
            loadStations();
        }
    }
}
