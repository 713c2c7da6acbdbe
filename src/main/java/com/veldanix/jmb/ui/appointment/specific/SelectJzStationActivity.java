/*
 * Lets the user pick a station for a booking. It lists stations, filters them by area, type and
 * factory, and sends the request that matches the tapped station's button type. On create it
 * checks the location permission and asks for a fix. The first fix loads the filter options. That
 * reply sets the default filters and runs the first list search. Each filter change or search tap
 * runs the list search again with the current location, the filters and the search text. Replies
 * from SpecificLogic and VaccineLogic come back through dispatchMessage, which fills the list,
 * shows popups, returns a result to the caller or opens the next screen.
 */
package com.veldanix.jmb.ui.appointment.specific;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.kproduce.roundcorners.RoundTextView;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.OnItemClickListener;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.inoculationpoint.logic.LocationManager2;
import com.veldanix.jmb.logic.location.LocationInfo;
import com.veldanix.jmb.logic.location.LocationResultListener;
import com.veldanix.jmb.logic.specific.SpecificLogic;
import com.veldanix.jmb.logic.specific.model.CommonOptionInfo;
import com.veldanix.jmb.logic.specific.model.CommonSelectOptionInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.logic.specific.model.StationInfo;
import com.veldanix.jmb.logic.specific.model.StationSearchInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.CheckOrderInfo;
import com.veldanix.jmb.ui.appointment.specific.view.JzStationAdapter;
import com.veldanix.jmb.ui.appointment.specific.view.JzStationFilterFactoryPopup;
import com.veldanix.jmb.ui.appointment.specific.view.JzStationFilterParamsPopup;
import com.veldanix.jmb.ui.main.view.WrapContentLinearLayoutManager;
import com.veldanix.jmb.ui.mine.view.ClearableEditText;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.inject.AnalyticsTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import razerdp.widget.QuickPopup;

public class SelectJzStationActivity extends BasicActivity implements PermissionHelper.PermissionCallback, LocationResultListener {
    /**
     * Filter ids shared with the popups. Area and type use the same params popup, and
     * setFilterArrow treats any id other than AREA_FILTER and TYPE_FILTER as the factory filter.
     */
    private static final int AREA_FILTER = 1;
    private static final int TYPE_FILTER = 2;
    private static final int FACTORY_FILTER = 3;

    private ClearableEditText searchEdit;
    private TextView searchText;
    private LinearLayout filterLayout;
    private LinearLayout areaLayout;
    private LinearLayout typeLayout;
    private LinearLayout factoryLayout;
    private TextView areaText;
    private TextView sortTypeText;
    private TextView factoryText;

    private RecyclerViewSupportEmpty recyclerView;
    private LinearLayout emptyView;

    private JzStationFilterParamsPopup filterParamsPopup;
    private JzStationFilterFactoryPopup filterFactoryPopup;
    private JzStationAdapter adapter;

    // 传入的参数
    private ParamsInfo paramsInfo;

    /**
     * Filter options from the server. This is null until the search-conditions reply arrives, and
     * the three filter tabs do nothing while it is null.
     */
    private StationSearchInfo searchInfo;
    /**
     * Starts as the saved city code and is replaced by the first area option once options arrive.
     * It is sent both with the search-conditions request and with every list search.
     */
    private String areaCode;
    private String sortTypeCode;
    private String factoryNo;
    /**
     * Copied from the tapped station. It picks which request the click sends, and later which
     * screen the 2096 reply opens.
     */
    private String buttonType;

    private PermissionHelper permissionHelper;
    /**
     * Null means no fix yet for the current attempt. retryLocation clears it, so the next result
     * triggers a new search-conditions request instead of just updating the stored value.
     */
    public LocationInfo location;
    /**
     * Gson form of the location, refreshed only in search(). A booking therefore sends the
     * location used by the last list search.
     */
    private String locationJson;
    /**
     * Counts calls to retryLocation, not location errors. locationError only shows a tip once this
     * is above 3.
     */
    public int locationFailCount = 0;

    private TextView emptyText;
    /**
     * Taken from the tapped station and passed on to the result intent or the fill-in screen.
     */
    private String needSign;

    /**
     * The selected factories from the factory popup. refreshFactoryText joins its values into
     * factoryNo.
     */
    private Map<String, String> selectedFactories = new HashMap<>();

    private SpecificLogic specificLogic;
    private VaccineLogic vaccineLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_jz_station);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Both logic objects are given the activity handler, and their replies come back as messages
     * to dispatchMessage. They are also tied to this lifecycle.
     */
    @Override
    protected void initView() {
        specificLogic = new SpecificLogic();
        specificLogic.init(getHandler(), getLifecycle());

        vaccineLogic = new VaccineLogic();
        vaccineLogic.init(getHandler(), getLifecycle());
    }

    private void initViews() {
        searchEdit = findViewById(R.id.edit_search_key);
        searchText = findViewById(R.id.text_search);
        filterLayout = findViewById(R.id.ll_filter_layout);
        areaLayout = findViewById(R.id.ll_area_layout);
        typeLayout = findViewById(R.id.ll_type_layout);
        factoryLayout = findViewById(R.id.ll_factory_layout);
        areaText = findViewById(R.id.text_area);
        sortTypeText = findViewById(R.id.text_sort_type);
        factoryText = findViewById(R.id.text_factory);
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.ll_empty_view);
        View lltips = findViewById(R.id.lly_tips);
        emptyText = findViewById(R.id.empty_tv);
        // Only launch() sets this extra, so a screen started by launchForResult reads false and
        // shows both the tips and the factory tab.
        boolean isErBact = getIntent().getBooleanExtra("isErBact", false);
        if (isErBact) {
            lltips.setVisibility(View.GONE);
            // INVISIBLE keeps the factory tab's space, so the area and type tabs stay where they
            // are.
            factoryLayout.setVisibility(View.INVISIBLE);
        } else {
            lltips.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        setTitleBar(true, getString(R.string.specific_select_jz_station), false);

        permissionHelper = new PermissionHelper(this);

        // Must not be null: the item click, search and every request read from it.
        paramsInfo = (ParamsInfo) getIntent().getSerializableExtra("paramsInfo");
        areaCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();

        emptyText.setText(R.string.str_tip_no_station);
        emptyText.setTextColor(ContextCompat.getColor(this, R.color.black_2E4263));
        emptyText.setTextSize(14f);

        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setBackgroundColor(Color.WHITE);
        // The list starts with no items. The empty view is shown until the station list reply sets
        // them.
        adapter = new JzStationAdapter(this, null, R.layout.item_jz_station_layout);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StationInfo info = (StationInfo) adapter.getItem(position);
                if (info == null) {
                    return;
                }

                // The station is stored in paramsInfo because the booking request, the result
                // intent and the next screen all read it from there.
                paramsInfo.setStationCode(info.getStationCode());
                paramsInfo.setStationName(info.getStationName());
                needSign = info.getNeedSign();
                buttonType = info.getButtonType();

                String type = null;
                // 现场签到(3)
                if (TextUtils.equals(buttonType, "3")) {
                    showLoadingDialog(getString(R.string.common_save_data_loading));
                    specificLogic.saveBactNotice(paramsInfo.getPersonCode(), paramsInfo.getProductNo(), paramsInfo.getStationCode());
                } else {
                    // 线上预约(1)或重新预约(4)
                    if (TextUtils.equals(buttonType, "1") || TextUtils.equals(buttonType, "4")) {
                        // Both type 1 and type 4 send "0" when isJzYy is true, otherwise "1".
                        type = paramsInfo.isJzYy() ? "0" : "1";
                        AnalyticsTracker.getInstance().onEvent(SelectJzStationActivity.this, "1_23");

                        // 线下接种(2)
                    } else if (TextUtils.equals(buttonType, "2")) {
                        type = "2";
                        AnalyticsTracker.getInstance().onEvent(SelectJzStationActivity.this, "1_29");
                    }

                    // Any buttonType other than 1 to 4 reaches here with type still null.
                    showLoadingDialog(getString(R.string.common_request_data_loading));
                    vaccineLogic.submitVaccineBooking(paramsInfo.getPersonCode(), type, paramsInfo.getStationCode(),
                            paramsInfo.getVaccineCode(), paramsInfo.getProductNo(),
                            locationJson, paramsInfo.getOldBespeakId());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Starts the chain: permission, then location fix, then search conditions, then the
        // station list.
        checkLocationPermission();
    }

    private void bindListeners() {
        areaLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        factoryLayout.setOnClickListener(this);
        searchText.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates keep running while the screen is visible. onStop stops them.
        if (permissionHelper != null && permissionHelper.hasPermissions(PermissionHelper.PermissionGroups.LOCATION)) {
            LocationManager2.getInstance().setAutoStop(false);
            LocationManager2.getInstance().start();
        }
    }

    private void search() {
        // Without a fix the search is not sent. The permission check is run again, which leads to
        // a new fix and a fresh search-conditions request.
        if (location != null) {
            Gson gson = new Gson();
            locationJson = gson.toJson(location);
            String searchKey = searchEdit.getText().toString().trim();
            Objects.requireNonNull(searchKey);
            specificLogic.getStationList(paramsInfo.getPersonCode(), paramsInfo.getProductNo(), locationJson,
                    sortTypeCode, areaCode, factoryNo, paramsInfo.getOldBespeakId(), searchKey);

        } else {
            checkLocationPermission();
        }
    }

    private void checkLocationPermission() {
        // The error tip is shown when the permission is missing, but the request still goes out.
        // On a grant, onGranted starts a new location attempt.
        if (!permissionHelper.hasPermissions(PermissionHelper.PermissionGroups.LOCATION)) {
            showErrorTip(getString(R.string.common_request_location_permission_failure));
        }

        permissionHelper.request(PermissionHelper.REQUEST_CODE_LOCATION, this);
    }

    private void retryLocation() {
        // Clearing location first makes the next onLocationResult take its first-fix branch and
        // request the search conditions again.
        location = null;
        locationFailCount++;
        LocationManager2.getInstance().requestLocation(false, this, null, false);
    }

    @Override
    public void onClickEffective(View v) {
        super.onClickEffective(v);
        // Closing the keyboard first keeps it from covering the filter popups or the list.
        hideKeyboard();
        switch (v.getId()) {

            // 搜索按钮
            case R.id.text_search:
                search();
                break;

            // 重新加载
            case R.id.loading_view:
                checkLocationPermission();
                break;

            // 区域Tab
            case R.id.ll_area_layout:
                // Tabs are ignored until search conditions exist, since the popups are built from
                // searchInfo's lists.
                if (searchInfo == null) {
                    break;
                }
                // The current tab label is passed in so the popup can mark the option that is
                // selected now.
                showFilterParamsPopup(AREA_FILTER, areaText.getText().toString().trim(), searchInfo.getAreaList());
                break;

            // 类型Tab
            case R.id.ll_type_layout:
                if (searchInfo == null) {
                    break;
                }
                showFilterParamsPopup(TYPE_FILTER, sortTypeText.getText().toString().trim(), searchInfo.getTypeList());
                break;

            // 厂家Tab
            case R.id.ll_factory_layout:
                if (searchInfo == null) {
                    break;
                }
                showFactoryPopup(searchInfo.getFactoryList());
                break;

            default:
                break;
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {

            // 搜索接种点条件成功
            case R.id.getStationSearch_action_success:
                searchInfo = (StationSearchInfo) msg.obj;

                // Returns instead of breaking, so no list search runs when the reply carries no
                // options.
                if(searchInfo == null) {
                    showErrorTip(getErrorMessage(null));
                    return;
                }

                // The first option of each list becomes the default. If a list is empty, the
                // matching code keeps its earlier value, such as the saved city code.
                if (!StringUtils.isEmpty(searchInfo.getAreaList())) {
                    setAreaOption(searchInfo.getAreaList().get(0));
                }

                if (!StringUtils.isEmpty(searchInfo.getTypeList())) {
                    setSortTypeOption(searchInfo.getTypeList().get(0));
                }

                // Rebuilds the factory label and factoryNo from any factories already selected
                // before this search runs.
                if (!StringUtils.isEmpty(searchInfo.getFactoryList())) {
                    refreshFactoryText();
                }

                // The first list search runs only after these defaults are set, so it uses the
                // server's first area and type.
                search();
                break;

            // 加载接种点数据成功
            case R.id.get_station_list_action_success:
                List<StationInfo> stations = (List<StationInfo>) msg.obj;
                // The unchecked cast relies on this message carrying a List of StationInfo. The
                // adapter's item click casts each item back to StationInfo.
                closeLoadingView();
                adapter.setItems(stations);
                adapter.notifyDataSetChanged();

                break;

            // 搜索接种点条件失败
            case R.id.getStationSearch_action_failure:
            // 加载接种点数据失败
            case R.id.get_station_list_action_failure:
                showErrorTip(getErrorMessage(msg.obj));
                break;

            // 根据接种点查找批次  成功
            case 2096:
                CheckOrderInfo checkOrderInfo = (CheckOrderInfo) msg.obj;
                // Button types 1 and 2 continue toward an appointment, 4 opens the application
                // screen, and 3 is not handled here.
                if (TextUtils.equals(buttonType, "1") || TextUtils.equals(buttonType, "2")) {
                    // 是否从我要改期重新预约调过来
                    if (paramsInfo.isFromGqOrReAppointment()) {
                        Intent intent = getIntent();
                        intent.putExtra("stationCode", paramsInfo.getStationCode());
                        intent.putExtra("stationName", paramsInfo.getStationName());
                        intent.putExtra("needSign", needSign);
                        intent.putExtra("factoryNo", factoryNo);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        paramsInfo.setFactoryNo(factoryNo);

                        // The last argument is "1" for button type 1 and "3" for button type 2.
                        FillInAppointmentInfoActivity.start(this, paramsInfo, checkOrderInfo.getNextShotTime(), needSign,
                                TextUtils.equals(buttonType, "1") ? "1" : "3");
                    }

                } else if (TextUtils.equals(buttonType, "4")) {
                    ApplyForAppointmentActivity.start(this, paramsInfo);
                }
                break;

            // 根据接种点查找批次  失败
            case 2097:
                showLongMessageDialog(getErrorMessage(msg.obj));
                break;

            // 现场签到 成功
            case R.id.save_bact_notice_action_success:
                showSaveStatusPopup((CommonOptionInfo) msg.obj);
                break;

            // 现场签到 失败
            case R.id.save_bact_notice_action_failure:
                showLongMessageDialog(getErrorMessage(msg.obj));
                break;

            default:
                break;
        }
    }

    // 设置区域显示
    private void setAreaOption(CommonOptionInfo info) {
        // The option's type field is the code sent to the server, and its name is what the tab
        // shows.
        areaCode = info.getType();
        areaText.setText(info.getName());
    }

    // 设置类型显示
    private void setSortTypeOption(CommonOptionInfo info) {
        sortTypeCode = info.getType();
        sortTypeText.setText(info.getName());
    }

    // 设置厂家的显示
    private void refreshFactoryText() {
        // The label count is the number selected, or the full factory count when none is selected.
        // For example, with 5 factories and none selected the label shows 5; with 2 selected it
        // shows 2.
        factoryText.setText(String.format(getString(R.string.specific_factory_with_no),
                selectedFactories.isEmpty() ? searchInfo.getFactoryList().size() : selectedFactories.size()));

        if (!selectedFactories.isEmpty()) {

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : selectedFactories.entrySet()) {
                if (!TextUtils.isEmpty(sb)) {
                    sb.append(",");
                }

                sb.append(entry.getValue());
            }
            // The values are joined with commas. For example, {a=F1, b=F2} gives "F1,F2"; the
            // order follows HashMap iteration.
            factoryNo = sb.toString();

        } else {
            // With nothing selected, factoryNo is null, and that null is what the next list search
            // sends.
            factoryNo = null;
        }
    }

    // 区域、类型筛选
    private void showFilterParamsPopup(final int filterType, String selectedOptionName, List<CommonOptionInfo> options) {
        // A popup that is still open blocks a second one from stacking on top of it.
        if (filterParamsPopup != null && filterParamsPopup.isShowing()) {
            return;
        }

        setFilterArrow(filterType, true);

        filterParamsPopup = new JzStationFilterParamsPopup(this, filterType, selectedOptionName, options);
        filterParamsPopup.setListener(new JzStationFilterParamsPopup.OptionSelectListener() {
            @Override
            public void onOptionSelected(int filterType, CommonOptionInfo info) {
                // The callback's own filterType decides which field changes, and each selection
                // runs a new search at once.
                if (filterType == AREA_FILTER) {
                    setAreaOption(info);
                } else {
                    setSortTypeOption(info);
                }

                search();
            }

            @Override
            public void onDismiss() {
                // Dismissing the popup, with or without a selection, turns the arrow back to its
                // normal icon.
                setFilterArrow(filterType, false);
            }
        });
        filterParamsPopup.showPopupWindow(filterLayout);
    }

    // 厂家筛选
    private void showFactoryPopup(List<CommonSelectOptionInfo> options) {
        if (filterFactoryPopup != null && filterFactoryPopup.isShowing()) {
            return;
        }

        setFilterArrow(FACTORY_FILTER, true);
        // The popup gets the current map. On confirm, the map it returns replaces
        // selectedFactories as a whole.
        filterFactoryPopup = new JzStationFilterFactoryPopup(this, selectedFactories, options);
        filterFactoryPopup.setCallback(new JzStationFilterFactoryPopup.FilterCallback() {
            @Override
            public void onConfirm(Map<String, String> selectedData, String factoryNos) {
                selectedFactories = selectedData;
                refreshFactoryText();
                search();
            }

            @Override
            public void onDismissed() {
                setFilterArrow(FACTORY_FILTER, false);
            }
        });
        filterFactoryPopup.showPopupWindow(filterLayout);
    }

    // 设置筛选的箭头
    private void setFilterArrow(int type, boolean isExpand) {
        // Only the text view for the given filter gets the icon at its end; the other two keep
        // their current icons.
        Drawable drawable = ContextCompat.getDrawable(this, isExpand ? R.drawable.icon_station_filter_arrow_expand : R.drawable.icon_station_filter_arrow_normal);
        if (type == AREA_FILTER) {
            areaText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        } else if (type == TYPE_FILTER) {
            sortTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        } else {
            factoryText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    public static void launch(Context context, ParamsInfo paramsInfo, boolean isErBact) {
        Intent intent = new Intent(context, SelectJzStationActivity.class);
        intent.putExtra("paramsInfo", paramsInfo);
        intent.putExtra("isErBact", isErBact);
        context.startActivity(intent);
    }

    /**
     * No isErBact extra is set here, so the tips and the factory tab stay visible. The result set
     * in dispatchMessage goes back to this fragment's request.
     */
    public static void launchForResult(Fragment fragment, ParamsInfo paramsInfo, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SelectJzStationActivity.class);
        intent.putExtra("paramsInfo", paramsInfo);
        fragment.startActivityForResult(intent, requestCode);
    }


    private void showSaveStatusPopup(CommonOptionInfo info) {
        final QuickPopup popup = PopupUtils.showPopup(SelectJzStationActivity.this, R.layout.pop_save_status_layout);

        TextView descText = popup.findViewById(R.id.text_desc);
        RoundTextView okText = popup.findViewById(R.id.text_ok);
        ConstraintLayout twoButtonsLayout = popup.findViewById(R.id.cons_two_buttons);

        // The name must hold exactly three parts split by "&". For example, "a&b&c" shows "abc"
        // with "b" colored, spanning from 1 to 2. Any other count leaves the layout's own text in
        // place.
        String[] split = info.getName().split("&");
        if (split.length == 3) {
            ForegroundColorSpan contrastSpan = new ForegroundColorSpan(Color.parseColor("#2438F6"));
            SpannableStringBuilder builder = new SpannableStringBuilder(split[0]);
            builder.append(split[1])
                    .append(split[2]);
            // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end takes the color, and
            // text inserted at its start does not.
            builder.setSpan(contrastSpan, split[0].length(), split[0].length() + split[1].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            descText.setText(builder);
        }

        okText.setVisibility(View.VISIBLE);
        twoButtonsLayout.setVisibility(View.GONE);

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    @Override
    public void onGranted() {
        // Each grant starts a new location attempt and adds one to locationFailCount.
        retryLocation();
    }

    @Override
    public void onDenied() {
        showErrorTip(getString(R.string.common_request_location_permission_failure));
    }

    @Override
    public void onLocationResult(LocationInfo location) {
        // 重新获取定位信息
        if (this.location != null) {
            this.location = location;
        } else {
            this.location = location;

            // 搜索接种点条件
            specificLogic.getStationSearch(paramsInfo.getPersonCode(), areaCode,
                    paramsInfo.getProductNo());
        }
    }

    @Override
    public void locationError(ErrorTypes errorTypes) {
        // Errors are silent until retryLocation has run at least 4 times. This method does not
        // retry by itself.
        if (locationFailCount > 3) {
            showErrorTip(getString(R.string.common_location_failure));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, whatever its codes, starts a new location attempt if the location
        // permission is now granted.
        if (permissionHelper.hasPermissions(PermissionHelper.PermissionGroups.LOCATION)) {
            retryLocation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the updates started in onResume, and the location attempt started through
        // retryLocation, while the screen is hidden.
        LocationManager2.getInstance().stop();
    }
}
