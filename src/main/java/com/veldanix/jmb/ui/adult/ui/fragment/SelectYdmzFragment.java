/*
 * Lists the vaccination stations or clinic areas for one vaccine and routes the user's choice
 * onward, with one of two modes picked by the vaccine type. For type "1", the host's location
 * triggers an address-page query, and tapping a row opens QxMzActivity. For any other type, the
 * location is converted to Baidu coordinates and submitted, and a station tap starts a children
 * check whose result comes back through openVaccineList, which opens SelectVaccineListActivity.
 * The host SelectYdMzActivity holds the shared state and logic, and forwards results into
 * handleVaccineResult and handleStationMessage. stationAreaMap and selectedPosition tie each
 * selection to its later check result by a "row,column" key.
 */
package com.veldanix.jmb.ui.adult.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;
import com.veldanix.jmb.logic.adult.model.StationAreaInfo;
import com.veldanix.jmb.logic.location.LocationInfo;
import com.veldanix.jmb.ui.adult.ui.QxMzActivity;
import com.veldanix.jmb.ui.adult.ui.SelectVaccineListActivity;
import com.veldanix.jmb.ui.adult.ui.SelectYdMzActivity;
import com.veldanix.jmb.ui.adult.ui.view.StationAreaAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectYdmzFragment extends NetHandlerFragment implements AdapterView.OnItemClickListener, StationAreaAdapter.OnStationSelectListener {
    public static final String TAG = "SelectYdmzFragment";

    /**
     * Bundle key under which newInstance stores the vaccine info that onCreate reads back.
     */
    private static final String ARG_TIMELINE_TYPE_KEY = "ARG_TIMELINE_TYPE";

    /**
     * Stays null unless arguments were set by newInstance, yet setupListView, setupListener and
     * onLocationReceived all call getType on it.
     */
    private AdultVaccineInfo vaccineInfo = null;

    private SelectYdMzActivity activity;
    private ListView listView;
    private LinearLayout emptyView;
    private StationAreaAdapter adapter;
    private TextView emptyText;
    private ImageView addImage;

    /**
     * Keys are "row,column" strings built in onStationSelected; the same key travels through
     * queryStationChildren so openVaccineList can find the chosen station again.
     */
    private Map<String, StationAreaInfo> stationAreaMap = new HashMap<>();

    /**
     * Column of the latest station selection; openVaccineList ignores keys from any other column.
     */
    private int selectedPosition;

    public static SelectYdmzFragment newInstance(AdultVaccineInfo type) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TIMELINE_TYPE_KEY, type);
        SelectYdmzFragment fragment = new SelectYdmzFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a SelectYdMzActivity, or this cast throws ClassCastException.
        activity = (SelectYdMzActivity) hostActivity;

        Bundle arguments = getArguments();
        if (arguments != null) {

            vaccineInfo = (AdultVaccineInfo) arguments.getSerializable(ARG_TIMELINE_TYPE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflateRootView(inflater, container,
                R.layout.fragment_adult_ydmz_list_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void initViewsAndData() {

        // Views must be found before the list is set up, and the adapter must exist before
        // setupListener may register on it.
        findViews();
        setupListView();
        setupListener();

    }

    @Override
    public void onRetry() {
        // Retries with the host's last known location; a null location falls through to
        // startLoad(true) in onLocationReceived.
        onLocationReceived(activity.locationInfo);
    }

    private void findViews() {
        listView = rootView.findViewById(R.id.lv_adult_vaccine_list);
        addImage = rootView.findViewById(R.id.img_new_add);
        emptyText = rootView.findViewById(R.id.empty_tv);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
    }

    private void setupListView() {
        addImage.setVisibility(View.GONE);

        // Type "1" gets a light divider, a dialog-style background and 5dp side padding; both
        // branches build the same adapter from the host's xgType.
        if (TextUtils.equals("1",vaccineInfo.getType())){
            listView.setDivider(new ColorDrawable(Color.parseColor("#f1f1f2")));
            listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
            listView.setBackground(getResources().getDrawable(R.drawable.bg_common_dialog));
            listView.setPadding(DensityUtil2.dp2px(activity,5),0,DensityUtil2.dp2px(activity,5),0);
            adapter = new StationAreaAdapter(hostActivity,((SelectYdMzActivity)hostActivity).xgType);
        } else {
            adapter = new StationAreaAdapter(hostActivity,((SelectYdMzActivity)hostActivity).xgType);
        }


        // The list shows emptyView whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
    }

    private void setupListener() {

        // Type "1" rows are clickable as whole items; other types rely on the adapter's callback,
        // which reports a row and a column.
        if (TextUtils.equals("1",vaccineInfo.getType())){
            listView.setOnItemClickListener(this);
        } else {
            adapter.setOnStationSelectListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                startLoad(true);

                break;
        }
    }

    private void onLocationReceived(LocationInfo l) {
        if (l != null) {

            // The location is serialized to JSON and sent as the extra argument on every query
            // below.
            String extra = new Gson().toJson(l);
            if (TextUtils.equals("1",vaccineInfo.getType())){
                activity.adultLogic.queryAddressPage(activity.bactId, 0, vaccineInfo.getType(), activity.childCode, activity.productNo, activity.factoryNo, extra);
            } else {

                // Converts the GPS reading into Baidu's coordinate system before submitting it;
                // note that submitUserLocation takes longitude before latitude.
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(new LatLng(l.getLatitude(),l.getLongitude()));

                LatLng desLatLng = converter.convert();
                activity.adultLogic.submitUserLocation(vaccineInfo.getType(),activity.bactId,desLatLng.longitude,
                        desLatLng.latitude,activity.childCode,extra,activity.productNo,activity.factoryNo);
            }

            // The host's stationsShown flag limits queryStationBactRecords to one call per host;
            // when fromWhere is "fromXg" the call is skipped and the flag stays false, so a later
            // location may try again.
            if (!activity.stationsShown){
                if (TextUtils.equals("fromXg",activity.fromWhere)){
                    return;
                }
                activity.stationsShown = true;
                activity.adultLogic.queryStationBactRecords(activity.bactId,activity.childCode,extra);
            }

        } else {

            startLoad(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StationAreaInfo item = adapter.getStationArea(position);

        // Reuses the host's own intent, so its existing extras travel along with the ones added
        // here.
        Intent intent = activity.getIntent();
        intent.setClass(activity, QxMzActivity.class);
        intent.putExtra("vaccine_code", activity.vaccineCode);
        intent.putExtra("station_area_code", item.getStation_area_code());
        intent.putExtra("child_code", activity.childCode);
        intent.putExtra("title", item.getStation_area_name());
        intent.putExtra("priceId", item.getPriceId());
        intent.putExtra("xgType", ((SelectYdMzActivity)hostActivity).xgType);

        startActivity(intent);
    }

    // 從 ViewPager 切換回這個 Fragment，通過此方法加載或刷新資料
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // When the tab becomes visible again, a showing empty view is swapped for the loading
            // view before the reload; both checks cover calls made before the views exist.
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
                if (loadingView != null) {
                    showLoading();
                }
            }

            startLoad(true);

        }
    }

    /**
     * The clinic list or clinic check failed (forwarded by the host): shown on the loading layout
     * while there are no clinics yet, otherwise as a toast.
     */
    public void handleStationMessage(Message msg) {
        // The text comes from a non-empty LogicResult message, else from obj.toString(), else a
        // default. With no rows it replaces the page as a load error; otherwise a toast keeps the
        // current list visible.
        dismissDialog();
        String message = "获取数据失败";
        if (msg.obj instanceof LogicResult) {
            if (!TextUtils.isEmpty(((LogicResult) msg.obj).getMessage())) {
                message = ((LogicResult) msg.obj).getMessage();
            }
        } else if (msg.obj != null) {
            message = msg.obj.toString();
        }
        if (adapter == null || adapter.getCount() == 0) {
            showLoadError(message);
        } else {
            showToast(message);
        }
    }

    public void onReset() {

    }
    /**
     * Fills the adapter of the fragment passed in, while the empty check and the type match use
     * this instance's state. The result's extra holds a type code, and data is applied only when
     * it equals this tab's type, so results meant for another type are ignored. Integer.valueOf
     * throws if the type is not numeric.
     */
    public void handleVaccineResult(Message msg, SelectYdmzFragment fragment) {
        super.onMessageReceived(msg);
        hideLoading();

        if (msg.obj != null) {
            LogicResult result = (LogicResult) msg.obj;
            String branchCode = result.getExtra();

            AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) result.getData();

            List list = baseInfo.getData();

            boolean empty = list == null || list.size() == 0;

            // An empty result shows the load error and returns without touching the adapter, so
            // any earlier rows stay in it.
            if (empty) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    showLoadError("暂无数据");
                }
                return;
            }

            if (TextUtils.equals(branchCode,vaccineInfo.getType())){
                fragment.adapter.setData(list,Integer.valueOf(vaccineInfo.getType()));
            }
        }
    }

    public void openVaccineList(final String key) {

        // The key must be "row,column" with both parts integers, or parseInt throws. For example,
        // "2,1" is accepted only while selectedPosition is 1.
        Integer.parseInt(key.split(",")[0]);
        int column = Integer.parseInt(key.split(",")[1]);

        if (selectedPosition != column) return;


        Intent intent = activity.getIntent();
        intent.setClass(activity, SelectVaccineListActivity.class);
        // The key must have been stored by onStationSelected; an unknown key makes get return
        // null.
        intent.putExtra("station_code", stationAreaMap.get(key).getStation_code());
        intent.putExtra("child_code", activity.getIntent().getStringExtra("child_code"));

        activity.startActivity(intent);
    }

    @Override
    public void onStationSelected(StationAreaInfo stationAreaInfo, int row, int column) {

        // Stores the price and station on the host for the following screens.
        activity.priceId = stationAreaInfo.getPriceId();
        activity.stationCode = stationAreaInfo.getStation_code();

        showProgress("正在检查信息");

        // The entry is stored before the query is sent, so the key is already mapped when the
        // result arrives; row 2, column 1 gives "2,1" and selectedPosition 1.
        stationAreaMap.put(row + "," + column, stationAreaInfo);

        selectedPosition = column;

        activity.adultLogic.queryStationChildren(activity.getIntent().getStringExtra("child_code"), stationAreaInfo.getStation_code(), row + "," + column);
    }
}
