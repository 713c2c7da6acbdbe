/*
 * Shows a person's next vaccination booking: the booking date and the list of vaccines booked for
 * it. It requests them through the host AdultVaccineInfoListActivity's adultLogic.queryChildItems,
 * with the child_code extra of the host's intent. The request runs on every resume and whenever
 * the fragment is unhidden. The host forwards the reply to onLoadSuccess, which formats the date
 * and fills OrderRecordAdapter, or to onLoadFail, which shows the error view.
 */
package com.veldanix.jmb.ui.adult.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultOrderDetailInfo;
import com.veldanix.jmb.ui.adult.ui.AdultVaccineInfoListActivity;
import com.veldanix.jmb.ui.adult.ui.view.OrderRecordAdapter;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.utils.DensityUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdultVaccineOrderRecordFragment extends BasicFragment {

    public static final String TAG = "AdultVaccineOrderRecordFragment";

    private OrderRecordAdapter adapter;

    private MyListView recordList;

    private TextView nextOrderTime;

    private String childCode;

    /**
     * This starts empty so the adapter can be built before any reply; each successful load
     * replaces it with the reply's vaccine list.
     */
    private List<AdultOrderDetailInfo.VaccineListInfo> vaccineList = new ArrayList<>();

    public AdultVaccineOrderRecordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, R.layout.fragment_adult_order_record_list, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initAdapter();
        initEmpty();
    }

    private void initViews() {
        recordList = rootView.findViewById(R.id.adult_order_record_list_view);
        nextOrderTime = rootView.findViewById(R.id.tv_next_order_time);
    }

    private void initAdapter() {
        recordList.setDividerHeight(DensityUtils.dp2px(hostActivity, 5.0F));
        adapter = new OrderRecordAdapter(hostActivity, vaccineList);
        recordList.setAdapter(adapter);
        // The child code is read once from the host's intent, and every later request uses it.
        childCode = hostActivity.getIntent().getStringExtra("child_code");
    }

    private void initEmpty() {
    }

    /**
     * The host must be an AdultVaccineInfoListActivity, since this casts to it to reach its
     * adultLogic.
     */
    public void loadOrderRecord() {
        ((AdultVaccineInfoListActivity) hostActivity).adultLogic.queryChildItems(childCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.loading_view) {
            loadOrderRecord();
        }
    }

    /**
     * 下次预订信息结果（由宿主页面转来）
     */
    @Override
    public void onLoadSuccess(Message msg) {
        if (msg.obj != null) {
            // Here msg.obj is the model object directly, and its data is a single
            // AdultOrderDetailInfo rather than a list.
            AdultModelObjectBaseInfo baseInfo = (AdultModelObjectBaseInfo) msg.obj;
            AdultOrderDetailInfo orderDetailInfo = (AdultOrderDetailInfo) baseInfo.getData();
            // A missing detail, a null vaccine list or an empty vaccine list all count as no data,
            // and the error view is shown.
            if (orderDetailInfo == null ||
                    orderDetailInfo.getVaccineList() == null ||
                    orderDetailInfo.getVaccineList().size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
                showError("暂未获取到数据");
            } else {
                // A null preTime skips the conversion below and leaves the time text empty.
                String time = orderDetailInfo.getPreTime();
                // A date that already contains the Chinese year character is shown as is. Any
                // other non-null date is parsed as yyyy-MM-dd and rewritten in the yyyy年MM月dd日
                // pattern, so both server formats display the same way.
                try {
                    //非中文日期格式时按 yyyy-MM-dd 解析并转换
                    if (time != null && !time.contains("年")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                        time = sdf.format(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(orderDetailInfo.getPreTime()));
                    }
                } catch (ParseException e) {
                    // If parsing fails, time still holds the raw server string, and that raw value
                    // is displayed.
                    e.printStackTrace();
                }
                nextOrderTime.setText(time);
                // The reply's vaccine list replaces the field, and the adapter is refilled and
                // redrawn with it.
                vaccineList = orderDetailInfo.getVaccineList();
                adapter.setData(vaccineList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 下次预订信息获取失败（由宿主页面转来）
     */
    public void onLoadFail(Message msg) {
        // Making the loading view visible lets showError display the failure text, or a default
        // when msg.obj is null.
        loadingView.setVisibility(View.VISIBLE);
        showError(msg.obj != null ? msg.obj.toString() : "获取数据失败");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The booking is requested on every resume, so a change made elsewhere shows up when the
        // user returns.
        loadOrderRecord();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Unhiding the fragment reloads the booking in the same way as onResume.
            loadOrderRecord();
        }
    }

}
