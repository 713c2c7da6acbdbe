/*
 * Shows nearby vaccination points for the current location, filtered by a station type chosen from
 * radio tabs. loadTypeTabs builds the tabs from a JSON list stored in AppConfig, settles the
 * selected type and calls loadPoints, which converts the device's GPS fix and asks the host
 * activity's logic object for points. The host hands results back through setPointResult or
 * onDataLoaded, which replace pointList and refresh the adapter. When there is no fix yet, the
 * fragment starts location instead, and onLocationSuccess repeats the request through
 * showLocation3. The chosen type lives in userTypeValue and guestTypeValue, which the requests and
 * the detail screen read.
 */
package com.veldanix.jmb.ui.inoculationpoint.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.children.model.MzTypeInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.inoculationpoint.OutpatientServiceDescriptionActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.elm.activity.SelectJzmzActivity;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * onClick below overrides the base fragment's handler, which receives clicks on the
 * outpatient-service text and on the loading view.
 */
public class NewDistanceFragment extends BasicFragment implements
        AdapterView.OnItemClickListener {
    public static final String TAG = "NewDistanceFragment";

    private ListView listView;

    private View footerView;

    private TextView digitalOutpatientView;

    /**
     * Backing list the adapter reads directly. Each result replaces it rather than copying into
     * it, and it can become null when a result carries null data; getCount treats that as zero
     * rows.
     */
    public List<InoculationPointInfo> pointList = new ArrayList<>();

    private InoculationPointAdapter adapter;

    private RadioGroup typeRadioGroup;

    /**
     * Both type values are always assigned together, from the first tab or a clicked tab. Which
     * one a request uses depends on login state and whether user info is present.
     */
    private String userTypeValue;
    private String guestTypeValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflateContentView(inflater, container, R.layout.fragment_distance_layout,this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must be found before setupList touches listView. setupList ends in
        // loadTypeTabs, which can already start a request, so the listeners are attached last.
        initViews();
        setupList();
		bindListeners();
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.distance_list);
        digitalOutpatientView = rootView.findViewById(R.id.tv_digital_outpatient_service);
        typeRadioGroup = rootView.findViewById(R.id.rg_type_container);
    }

    private void setupList() {
        adapter = new InoculationPointAdapter();
        // The footer is inflated without a parent and made invisible, so it only adds blank space
        // below the last row. It is added as non-selectable, so item clicks never land on it. It
        // is added before setAdapter, which older platform versions require.
        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_common_title, null);
        footerView.setVisibility(View.INVISIBLE);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        loadTypeTabs();
    }

	private void bindListeners(){
        listView.setOnItemClickListener(this);
        digitalOutpatientView.setOnClickListener(this);
	}

    public void loadTypeTabs() {
        // A missing or empty config entry shows the empty-data message and sends no request, so
        // the list stays empty until the tabs are rebuilt.
        String stationTypeListStr = AppConfig.getInstance().getString("stationTypeList", null);
        if (TextUtils.isEmpty(stationTypeListStr)) {
            showEmptyView("暂无数据");
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<MzTypeInfo>>() {
            }.getType();
            // This method runs again every time the fragment is shown. Without clearing the group
            // first, the tabs would be added again.
            typeRadioGroup.removeAllViews();
            List<MzTypeInfo> typeInfos = gson.fromJson(stationTypeListStr, type);
            for (int i = 0; i < typeInfos.size(); i++) {
                MzTypeInfo typeInfo = typeInfos.get(i);
                String tabName = typeInfo.getTypeName();
                String tabValue = typeInfo.getTypeValue();
                RadioButton radioButton = new RadioButton(getContext());
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT
                );
                radioButton.setBackgroundResource(R.drawable.bg_department_type_selector);
                radioButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_department_type_color));
                radioButton.setTextSize(14);
                radioButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
                // 取消文字左侧按钮图片

                radioButton.setId(i);
                radioButton.setLayoutParams(params);
                // Type values "1", "2" and "3" each get their own left icon; any other value gets
                // the default icon.
                if (TextUtils.equals("1", tabValue)) {
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dog_type_selector, 0, 0, 0);
                } else if (TextUtils.equals("2", tabValue)) {
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_department_children_type_selector, 0, 0, 0);
                } else if (TextUtils.equals("3", tabValue)) {
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_department_adult_type_selector, 0, 0, 0);
                } else {
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_default_type_selector, 0, 0, 0);
                }
                // Selection rule. On the first build, guestTypeValue is empty, so tab 0 is checked
                // and both values take its value. On later rebuilds, the tab whose value equals
                // the remembered one is checked; for example, after the user picks value "2", the
                // "2" tab is checked again. If no tab matches, none is checked and the remembered
                // value is kept.
                if (TextUtils.isEmpty(guestTypeValue)) {
                    if (i == 0) {
                        radioButton.setChecked(true);
                        // The color is set by hand because the checked-change listener is attached
                        // only after this loop, so these setChecked calls never reach it.
                        radioButton.setTextColor(Color.parseColor("#40ABDB"));
                        guestTypeValue = tabValue;
                        userTypeValue = tabValue;
                    }
                } else {
                    if (TextUtils.equals(guestTypeValue, tabValue)) {
                        radioButton.setChecked(true);
                        radioButton.setTextColor(Color.parseColor("#40ABDB"));
                    }
                }
                radioButton.setText(tabName);
                radioButton.setTag(typeInfo);
                // The tag holds the tab's MzTypeInfo. A null tag only shows a toast. Otherwise
                // both type values switch to the clicked type and the list is requested again.
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MzTypeInfo typeInfo = (MzTypeInfo) v.getTag();
                        if (typeInfo == null) {
                            showToast("数据有误，请返回重试！");
                        } else {
                            guestTypeValue = typeInfo.getTypeValue();
                            userTypeValue = typeInfo.getTypeValue();
                            loadPoints();
                        }
                    }
                });
                typeRadioGroup.addView(radioButton);
            }
            // Recolors every tab on each check change. It matches checkedId against the
            // index-based ids set above: the checked tab gets the highlight color and the others
            // the muted one.
            typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int count = group.getChildCount();
                    for (int i = 0; i < count; i++) {
                        RadioButton radioButton = (RadioButton) group.getChildAt(i);
                        if (radioButton.getId() == checkedId) {
                            radioButton.setTextColor(Color.parseColor("#40ABDB"));
                        } else {
                            radioButton.setTextColor(Color.parseColor("#96A7AD"));
                        }
                    }
                }
            });
            // The request runs only after the tabs exist, so it uses the type settled in the loop.
            loadPoints();
        }
    }

    public void loadPoints() {
        // The loading view is shown even when no fix exists yet. It stays until a result or
        // failure callback replaces it.
        showLoading();

        // Without a fix, no request is sent here. startLocation is called instead, and a later
        // onLocationSuccess sends the request through showLocation3.
        if (AppDroid.getInstance().location != null) {
            // Converts the raw GPS fix into the map SDK's coordinate system before it is sent as
            // longitude and latitude.
            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            LatLng desLatLng = new LatLng(AppDroid.getInstance().location.getLatitude(),AppDroid.getInstance().location.getLongitude());
            converter.coord(desLatLng);
            LatLng latLng = converter.convert();

            // From SelectJzmzActivity the type argument is always "1", and the host's vaccineCode
            // is also passed as the vaccine code. The tab choice is not used on this path.
            if (hostActivity instanceof SelectJzmzActivity) {
                ((SelectJzmzActivity) hostActivity).inoculationLogic.requestNearbyPoints(latLng.longitude,
                        latLng.latitude, ((SelectJzmzActivity) hostActivity).vaccineCode,"1");
            } else if (hostActivity instanceof MainPageUIActivity) {
                // A logged-in user with user info gets userTypeValue; everyone else gets
                // guestTypeValue.
                if (AppDroid.getInstance().isLoggedIn()) {
                    if (!AppDroid.getInstance().isLoggedIn() || AppDroid.getInstance().getUserInfo() != null) {
                        ((MainPageUIActivity) hostActivity).pointLogic.requestNearbyPoints(latLng.longitude, latLng.latitude,userTypeValue);
                    } else {
                        ((MainPageUIActivity) hostActivity).pointLogic.requestNearbyPoints(latLng.longitude, latLng.latitude,guestTypeValue);
                    }
                } else {
                    ((MainPageUIActivity) hostActivity).pointLogic.requestNearbyPoints(latLng.longitude, latLng.latitude,guestTypeValue);
                }
            }
        } else {
            AppDroid.getInstance().startLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the tabs are rebuilt, which also issues a fresh
        // point request.
        if (!hidden){
            loadTypeTabs();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position indexes pointList directly; the non-selectable footer never reaches this
        // callback.
        InoculationPointInfo point = adapter.getPoint(position);
        Intent detialIntent = new Intent(getActivity(),
                InoculationPointDetialActivity.class);
        detialIntent.putExtra("station_code", point.getStationCode());
        // currentStatus follows the same login rule as the requests, and is_from_home is true on
        // every branch.
        if (AppDroid.getInstance().isLoggedIn()) {
            if (!AppDroid.getInstance().isLoggedIn() || AppDroid.getInstance().getUserInfo() != null) {
                detialIntent.putExtra("currentStatus", userTypeValue);
                detialIntent.putExtra("is_from_home", true);
            } else {
                detialIntent.putExtra("currentStatus", guestTypeValue);
                detialIntent.putExtra("is_from_home", true);
            }
        } else {
            detialIntent.putExtra("currentStatus", guestTypeValue);
            detialIntent.putExtra("is_from_home", true);
        }
        startActivity(detialIntent);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first. A click on the loading view retries the point request.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.loading_view:
            loadPoints();
            break;
        case R.id.tv_digital_outpatient_service:
            startActivity(new Intent(hostActivity, OutpatientServiceDescriptionActivity.class));
            break;
        }
    }

    /**
     * Requests points after a location fix arrives. It reads AppDroid's location without a null
     * check, so a fix must already exist. Unlike loadPoints, the SelectJzmzActivity path here
     * passes the selected type value instead of "1".
     */
    public void showLocation3() {

        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng sourceLatLng = new LatLng(AppDroid.getInstance().location.getLatitude(),AppDroid.getInstance().location.getLongitude());
        converter.coord(sourceLatLng);
        LatLng latLng = converter.convert();

        Logger.debug(TAG, "showLocation() >>> " + AppDroid.getInstance().location.toString());
        if (hostActivity instanceof SelectJzmzActivity) {
            if (AppDroid.getInstance().isLoggedIn()) {
                if (!AppDroid.getInstance().isLoggedIn() || AppDroid.getInstance().getUserInfo() != null) {
                    ((SelectJzmzActivity) hostActivity).inoculationLogic
                            .requestNearbyPoints(latLng.longitude, latLng.latitude, ((SelectJzmzActivity) hostActivity).vaccineCode, userTypeValue);
                } else {
                    ((SelectJzmzActivity) hostActivity).inoculationLogic
                            .requestNearbyPoints(latLng.longitude, latLng.latitude, ((SelectJzmzActivity) hostActivity).vaccineCode, guestTypeValue);
                }
            } else {
                ((SelectJzmzActivity) hostActivity).inoculationLogic
                        .requestNearbyPoints(latLng.longitude, latLng.latitude, ((SelectJzmzActivity) hostActivity).vaccineCode, guestTypeValue);
            }
        } else if (hostActivity instanceof MainPageUIActivity) {
            // Loading is shown again only if the loading view is already visible, so a list on
            // screen is not covered while it refreshes.
            if(loadingView != null && loadingView.getVisibility() == View.VISIBLE){
                showLoading();
            }
            if (AppDroid.getInstance().isLoggedIn()) {
                if (!AppDroid.getInstance().isLoggedIn() || AppDroid.getInstance().getUserInfo() != null) {
                    ((MainPageUIActivity) hostActivity).pointLogic
                            .requestNearbyPoints(latLng.longitude, latLng.latitude, userTypeValue);
                } else {
                    ((MainPageUIActivity) hostActivity).pointLogic
                            .requestNearbyPoints(latLng.longitude, latLng.latitude, guestTypeValue);
                }
            } else {
                ((MainPageUIActivity) hostActivity).pointLogic.requestNearbyPoints(
                        latLng.longitude, latLng.latitude, guestTypeValue);
            }
        }
    }

    /**
     * The failure message replaces only a visible loading view; a list already on screen stays.
     */
    public void onLocationFailed() {
        Logger.debug(TAG, "showLocation() >>> 定位失败");
        if(loadingView != null && loadingView.getVisibility() == View.VISIBLE){
            showEmptyView("定位失败");
        }
    }

    /**
     * The old list is cleared first, and then the result's data is adopted. For
     * MainPageUIActivity, only result types "1", "2" and "3" are adopted. For example, a result of
     * type "4" leaves the cleared, now empty list in place, so the empty-data message appears.
     */
    public void onDataLoaded(LogicResult result) {
        if (pointList != null) {
            pointList.clear();
        }
        if (hostActivity instanceof SelectJzmzActivity) {
            pointList = (List<InoculationPointInfo>) result.getData();
        } else if (hostActivity instanceof MainPageUIActivity) {
            if (TextUtils.equals("1", result.getType())) {
                pointList = (List<InoculationPointInfo>) result.getData();
            } else if (TextUtils.equals("2", result.getType())) {
                pointList = (List<InoculationPointInfo>) result.getData();
            } else if (TextUtils.equals("3", result.getType())) {
                pointList = (List<InoculationPointInfo>) result.getData();
            }
        }
        if (pointList == null || pointList.size() == 0) {
            // The loading view is made visible before showEmptyView, so the empty message has a
            // visible container.
            if(loadingView != null){
                loadingView.setVisibility(View.VISIBLE);
            }
            showEmptyView("暂无数据");
        } else {
            // The adapter is null before setupList runs; in that case the content view is not
            // shown.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                showContent();
            }
        }
    }

    public void setPointResult(LogicResult result) {
        onDataLoaded(result);
    }

    public void onLocationSuccess() {
        showLocation3();
    }

    public void hideLoading() {
        hideLoadingView();
    }

    /**
     * Like onLocationFailed, this shows the message only over a visible loading view.
     */
    public void onDataLoadFailed() {
        if(loadingView != null && loadingView.getVisibility() == View.VISIBLE){
            showEmptyView("获取数据失败！");
        }
    }

    /**
     * Forwards the message to the host's logic object; any other host ignores it.
     */
    public void showTip(String msg) {
        if (hostActivity instanceof SelectJzmzActivity) {
            ((SelectJzmzActivity) hostActivity).inoculationLogic.showTip(msg);
        } else if (hostActivity instanceof MainPageUIActivity) {
            ((MainPageUIActivity) hostActivity).pointLogic.showTip(msg);
        }
    }

    /**
     * Reads the outer pointList on every call, so a reassigned list is picked up after
     * notifyDataSetChanged.
     */
    private class InoculationPointAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getPoint(position);
        }

        @Override
        public int getCount() {
            if (pointList == null) {
                return 0;
            }
            return pointList.size();
        }

        public InoculationPointInfo getPoint(int position) {
            // Has no null or range check; only call it with a position below getCount.
            return pointList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder pattern: child views are looked up once per inflated row and reused
            // through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(hostActivity).inflate(
                        R.layout.fragment_distance_list_item, null);
                holder.xunZhangIcon = convertView
                        .findViewById(R.id.img_xun_zhang);
                holder.mapMarkIcon = convertView
                        .findViewById(R.id.img_map_mark);
                holder.addressName = convertView
                        .findViewById(R.id.tv_address_name);
                holder.workTimeView = convertView
                        .findViewById(R.id.tv_work_time);
                holder.distanceView = convertView
                        .findViewById(R.id.tv_distance);
                holder.departmentAddressLayout = convertView
                        .findViewById(R.id.lv_department_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.addressName.setText(pointList.get(position).getName());
            // Medal flag "1" adds a medal icon on the right of the name, and "0" keeps only the
            // left icon. Other values leave the row's drawables untouched.
            if ("1".equals(pointList.get(position).getMedalFlag())) {
                holder.addressName.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.icon_mz),
                        null,
                        getResources().getDrawable(R.drawable.ic_xun_zhang),
                        null
                );
            } else if ("0".equals(pointList.get(position).getMedalFlag())) {
                holder.addressName.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.icon_mz),
                        null,
                        null,
                        null
                );
            }
            holder.workTimeView.setText(pointList.get(position).getWorkTime());
            // The distance is treated as meters. Above 1000 it shows as km rounded half-up to two
            // places, so 1534.7 becomes "1.53km". Otherwise the fraction is dropped, so 850.9
            // shows "850m" and exactly 1000 shows "1000m".
            double distance = StringUtils.parseDouble(pointList.get(position).getDistance());
            if (distance > 1000) {
                // Built from the double quotient, so the rounding acts on that double's exact
                // binary value.
                BigDecimal bigDecimal = new BigDecimal(distance / 1000);
                double d = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
                holder.distanceView.setText("距你" + d + "km");
            } else {
                int distance2 = (int) distance;
                holder.distanceView.setText("距你" + distance2 + "m");
            }

            return convertView;
        }

        class ViewHolder {
            ImageView xunZhangIcon;
            ImageView mapMarkIcon;
            TextView addressName;
            TextView workTimeView;
            TextView distanceView;
            LinearLayout departmentAddressLayout;
        }
    }
}
