/*
 * Lists a child's appointment records or bills page by page in a load-more list hosted by
 * JzyydActivity. The tab type from newInstance decides which of the host's logic objects is asked
 * for data, using the host's selectedChildCode and the current pageIndex. Responses are handled by
 * onDataLoaded and onDataError, which merge a page into the list or roll the page number back.
 * Tapping a row opens the matching detail screen. initContent must run before any response
 * arrives, because it creates the list, adapter and listeners those callbacks use.
 */
package com.veldanix.jmb.ui.appointment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.StationAreaInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.payment.model.PayMentInfo;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.ui.appointment.JzyydActivity;
import com.veldanix.jmb.ui.appointment.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.appointment.view.AppointMentRecordAdapter;
import com.veldanix.jmb.ui.appointment.view.LoadMoreListView;
import com.veldanix.jmb.ui.main.elm.activity.ElmAppointMentDetailActivity;
import com.veldanix.jmb.ui.payment.PaymentDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class JzyydFragment extends NetHandlerFragment implements AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener2 {

    public final static String TAG = "JzyydFragment";

    private static final String TIMELINE_TYPE_ARG = "ARG_TIMELINE_TYPE";
    private JzyydActivity activity;
    /**
     * 0 selects appointments and 1 selects bills; with any other value requestData sends nothing
     * and onItemClick does nothing.
     */
    private int timelineType = 0;//预约

    private LoadMoreListView listView;

    private AppointMentRecordAdapter adapter;

    /**
     * The adapter is built over this list and setData is handed the same instance, so clearing or
     * appending here is what the list shows.
     */
    private List<AppointMentInfo> appointments = new ArrayList<>();
    /**
     * Zero-based page number: it is advanced before a load-more request and stepped back when that
     * page comes back empty or fails, so it names the last page actually shown.
     */
    private int pageIndex = 0;

    private LinearLayout emptyView;
    private TextView emptyText;

    public static JzyydFragment newInstance(int timelineType) {
        Bundle args = new Bundle();
        args.putInt(TIMELINE_TYPE_ARG, timelineType);
        JzyydFragment fragment = new JzyydFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties the fragment to JzyydActivity; attaching it to any other host throws
        // ClassCastException here.
        this.activity = (JzyydActivity) hostActivity;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, or without the key, the type stays 0 and the tab shows
            // appointments.
            timelineType = arguments.getInt(TIMELINE_TYPE_ARG, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater,container, R.layout.fragment_jzyyd_layout,this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void initContent() {
        initViews();
        initAdapter();
        initListeners();
    }

    public void loadData() {
        requestData();
    }
    private void initViews(){
        listView = (LoadMoreListView)rootView.findViewById(R.id.appointment_listview);
        emptyView = (LinearLayout)rootView.findViewById(R.id.ll_empty_view);
        emptyText = (TextView)rootView.findViewById(R.id.empty_tv);
    }
    private void initAdapter(){
        adapter  =new AppointMentRecordAdapter(activity,appointments);
        // The adapter receives pageIndex once, while it is still 0; later page changes are not
        // passed to it.
        adapter.setPage(pageIndex);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }
    private void initListeners(){
        listView.setInterface(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case  R.id.loading_view:
                retryLoad(true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onLoadMore() {
        // The page is advanced before requesting, so requestData asks for the next page;
        // onDataLoaded or onDataError steps it back if nothing arrives.
        pageIndex ++;
        requestData();
    }
    @Override
    public void requestData(){
        if (timelineType == 1){//缴费
            activity.payLogic.requestPaymentList(activity.selectedChildCode,pageIndex);
        }else if (timelineType == 0){//预约
            // The appointment request also passes the tab type as a string, which in this branch
            // is "0".
            activity.appointLogic.requestAppointmentList(activity.selectedChildCode,pageIndex,timelineType + "");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both tabs read the tapped row from appointments, because bills are stored there as the
        // AppointMentInfo list of the first PayMentInfo.
        AppointMentInfo info = appointments.get(position);
        if (timelineType == 0){
            // A sourceType of "1" opens ElmAppointMentDetailActivity; any other value, null
            // included, opens MineAppointMentDetailActivity with is_from_appointment_list set.
            if ("1".equals(info.getSourceType())){
                Intent intent = new Intent(activity,ElmAppointMentDetailActivity.class);
                intent.putExtra("AppointMentInfo",info);
                startActivity(intent);
            } else {
                Intent intent = new Intent(activity, MineAppointMentDetailActivity.class);
                intent.putExtra("is_from_appointment_list", true);
                intent.putExtra("AppointMentInfo", info);
                startActivity(intent);
            }

        }else if (timelineType == 1){
            Intent intent = new Intent(activity, PaymentDetailActivity.class);
            intent.putExtra("reservation_code", info.getReservationCode());
            startActivity(intent);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void onDataLoaded(Object o, int requestCode) {
        dismissLoading();
        List<AppointMentInfo>appointMentInfos = null;
        // requestCode follows the tab type: 0 carries appointments directly, 1 carries payments of
        // which only the first element's appointments are used, and any other code leaves the
        // result null.
        if (requestCode == 0){
            appointMentInfos = (List<AppointMentInfo>)o;
        }else if (requestCode == 1){
            List<PayMentInfo>paymentInfos = (List<PayMentInfo>)o;
            if (paymentInfos != null && paymentInfos.size() > 0){
                appointMentInfos = paymentInfos.get(0).getAppointments();
            }
        }
        // A first-page response replaces the list, so a refresh does not append duplicate rows.
        if (pageIndex == 0){
            appointments.clear();
        }
        if (appointMentInfos == null || appointMentInfos.size() == 0){
            // An empty later page marks the end: the page is rolled back so the next load-more
            // asks for it again, e.g. after pages 0 and 1, an empty page 2 resets pageIndex to 1
            // and the next scroll requests 2 again.
            if (pageIndex > 0){
                pageIndex -- ;
                listView.loadComplete();
                showToast("已经没有数据了");
            }else {
                // An empty first page still pushes the cleared list to the adapter, so the empty
                // view shows with text chosen by tab type.
                adapter.setData(appointments);
                if (timelineType == 0){
                    emptyText.setText("该儿童无预约历史！");
                } else if (timelineType == 1){
                    emptyText.setText("该儿童无账单信息！");
                }

            }
            return;
        }
        appointments.addAll(appointMentInfos);
        adapter.setData(appointments);
        // Only a first page scrolls back to the top; appended pages keep the current scroll
        // position.
        if (pageIndex == 0){
            listView.setSelection(0);
        }
        listView.loadComplete();


    }

    public void onDataError(String message) {
        if (TextUtils.isEmpty(message)){
            message = "获取数据失败";
        }
        // A failed later page rolls back pageIndex and toasts while keeping the rows already
        // shown; a failed first page is replaced by the base class's error view.
        if (pageIndex > 0){
            pageIndex -- ;
            showToast(message);
            listView.loadComplete();
        }else {
            showErrorView(message);
        }
    }

    private void showStationAreas(int type, List<StationAreaInfo>list){
    }


}
