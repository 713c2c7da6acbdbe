/*
 * Shows a filterable list of stations that depends on the user's location, and hosts that list as
 * the only page of a ViewPager. On creation, on being shown and on retry it requests location
 * permission. A grant checks whether the selected city changed, restores the filter labels and
 * starts location. When a location arrives, the search parameters are fetched through the logic
 * layer if they are missing, and the first page of stations is loaded. Filter selections live in
 * shared fields on the host BasicActivity, and each label's tag carries the codes that
 * loadStations reads, so fillParams or a popup confirm must set the tags before any load.
 */
package com.veldanix.jmb.ui.main.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.model.LatLng;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BaseActivity;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.inoculationpoint.model.SearchAllTypeInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.StationSearchParamsInfo;
import com.veldanix.jmb.logic.location.LocationListener;
import com.veldanix.jmb.ui.inoculationpoint.fragment.HomeInoculationDataListFragment;
import com.veldanix.jmb.ui.inoculationpoint.view.JzStationFilterAllTypePopup;
import com.veldanix.jmb.ui.inoculationpoint.view.JzStationFilterCityPopup;
import com.veldanix.jmb.ui.inoculationpoint.view.JzStationFilterSortPopup;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.view.OutpatientFragmentAdapter;
import com.veldanix.jmb.ui.mine.view.ClearableEditText;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 接种点
 */
public class HomeInoculationPointFragment extends BasicFragment implements PermissionHelper.PermissionCallback, LocationListener {
    public static final String TAG = "HomeInoculationPointFragment";
    /**
     * The single page of the ViewPager. loadStations hands every query to it through loadData.
     */
    public HomeInoculationDataListFragment dataListFragment = new HomeInoculationDataListFragment();
    private LinearLayout statusBarLayout;
    private View statusBarView;
    private LinearLayout titleLayout;
    private ViewPager viewPager;
    private OutpatientFragmentAdapter pagerAdapter;
    /**
     * This list outlives view recreation because it is an instance field, so setupViewPager checks
     * for duplicates before adding.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private PermissionHelper permissionHelper;
    /**
     * The host activity cast once in onActivityCreated. Its fields hold the filter state (search
     * params, selected areas, sort type, type groups, keyword), which survives this fragment's
     * view being rebuilt.
     */
    private BasicActivity activity;
    private InoculationPointLogic logic;
    private TextView searchText;
    private ClearableEditText searchKeyEdit;
    private LinearLayout paramsLayout;
    private TextView areaText;
    private TextView sortText;
    private TextView allTypeText;
    /**
     * Selectors for updateFilterArrow. Any value other than FILTER_AREA or FILTER_SORT falls
     * through to the all-type label.
     */
    private static final int FILTER_AREA = 0x01;
    private static final int FILTER_SORT = 0x02;
    private static final int FILTER_ALL_TYPE = 0x03;
    private JzStationFilterCityPopup cityPopup;
    private JzStationFilterSortPopup sortPopup;
    private JzStationFilterAllTypePopup allTypePopup;

    /**
     * Stands in for an empty type group in the all-type tag. Every one of the three slots is then
     * non-empty, and splitting on the separator always yields the three parts that loadStations
     * indexes.
     */
    private final String nullPlaceholder = "null";

    private final String separator = "@@";

    @Override
    protected void initLogic() {
        super.initLogic();
        logic = new InoculationPointLogic();
        logic.init(getHandler(), getLifecycle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflateContentView(inflater, container, R.layout.fragment_home_inoculation_point_layout, this);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The steps run in this order for these reasons: views must be bound before the pager and
        // status bar touch them, and activity must be set before any listener or permission
        // callback reads its filter state.
        super.onActivityCreated(savedInstanceState);
        activity = (BasicActivity) getActivity();
        bindViews();
        setupViewPager();
        setupListeners();
        updateStatusBar();
    }

    private void updateStatusBar() {
        // Inside the main page, the status bar height is forced to zero when a logged-in user
        // acting as themselves has a selected binder. In any other host, the status bar row is
        // simply hidden.
        if (hostActivity instanceof MainPageUIActivity) {
            updateTitleVisibility();
            int statusBarHeight = AppUtils.getStatusBarHeight(hostActivity);

            if (AppDroid.getInstance().isLoggedIn() && AppDroid.getInstance().isSelfPerson()
                    && AppDroid.getInstance().loadSelectedBinder() != null) {
                statusBarHeight = 0;
            }
            ((MainPageUIActivity) hostActivity).setupStatusBar(statusBarLayout, statusBarView, statusBarHeight);
        } else {
            statusBarLayout.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        statusBarLayout = (LinearLayout) rootView.findViewById(R.id.ll_status_bar_view);
        statusBarView = rootView.findViewById(R.id.status_bar);
        titleLayout = rootView.findViewById(R.id.ll_common_title_view);
        viewPager = rootView.findViewById(R.id.view_pager);
        searchText = rootView.findViewById(R.id.text_search);
        searchKeyEdit = rootView.findViewById(R.id.edit_search_key);
        paramsLayout = rootView.findViewById(R.id.ll_params_layout);
        areaText = rootView.findViewById(R.id.text_area);
        sortText = rootView.findViewById(R.id.text_sort_type);
        allTypeText = rootView.findViewById(R.id.text_all_type);
    }

    private void setupViewPager() {
        // The helper is created here, so callers such as setUserVisibleHint and onClick depend on
        // this method having run first.
        permissionHelper = new PermissionHelper(this);
        if (!fragments.contains(dataListFragment)) {
            fragments.add(dataListFragment);
        }
        pagerAdapter = new OutpatientFragmentAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every page stays alive offscreen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0, true);

        // A top-level instance requests location on creation; a nested one requests only when
        // already visible, otherwise it waits for the visibility callbacks.
        if (null == getParentFragment() || getUserVisibleHint()) {
            permissionHelper.request(PermissionHelper.REQUEST_CODE_LOCATION, this, false);
        }
    }

    private void setupListeners() {
        searchText.setOnClickListener(this);
        areaText.setOnClickListener(this);
        sortText.setOnClickListener(this);
        allTypeText.setOnClickListener(this);

        // Copies the keyword into the host activity on every edit. fillParams can then restore it
        // after the view is recreated.
        searchKeyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                activity.stationName = editable.toString();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden before any action, so opening a popup or searching never leaves
        // it covering the list.
        activity.hideKeyboard();
        switch (v.getId()) {
            case R.id.text_search: {
                loadStations(false);
                break;
            }
            // A retry clicked on the loading view re-runs the whole chain: permission, city check,
            // location, then load.
            case R.id.loading_view: {
                //重试
                showLoading();
                permissionHelper.request(PermissionHelper.REQUEST_CODE_LOCATION, this, false);
                break;
            }
            case R.id.text_area: {
                // The area popup opens only once search params with at least one area exist, and
                // it is given the first area entry.
                if (null != activity.stationSearchParams
                        && null != activity.stationSearchParams.getAreaList()
                        && activity.stationSearchParams.getAreaList().size() > 0) {
                    showAreaPopup(activity.stationSearchParams.getAreaList().get(0));
                }
                break;
            }
            case R.id.text_sort_type: {
                if (null != activity.stationSearchParams) {
                    showSortPopup(activity.stationSearchParams.getOrderTypeList());
                }
                break;
            }
            case R.id.text_all_type: {
                if (null != activity.stationSearchParams) {
                    showAllTypePopup();
                }
                break;
            }
            default:
                break;
        }
    }

    private void showAreaPopup(StationSearchParamsInfo.AreaListInfo searchAreaInfo) {
        // Ignores repeat taps while the popup is already open. The arrow flips to expanded on open
        // and back to normal in onDismiss.
        if (null != cityPopup && cityPopup.isShowing()) {
            return;
        }
        updateFilterArrow(FILTER_AREA, true);
        cityPopup = new JzStationFilterCityPopup(getActivity(), activity.requestParams, searchAreaInfo);
        cityPopup.setSelectionListener(new JzStationFilterCityPopup.SelectionListener() {
            @Override
            public void onConfirm(Map<String, String> areaParams, String totalCount) {
                // The confirmed map replaces the shared area selection. The label and tag are
                // rebuilt before the reload so that loadStations reads the new codes.
                activity.requestParams = areaParams;
                updateAreaText();
                loadStations(false);
            }

            @Override
            public void onDismiss() {
                updateFilterArrow(FILTER_AREA, false);
            }
        });
        cityPopup.showBelow(paramsLayout);
    }

    private void updateFilterArrow(int type, boolean expand) {
        int arrowResId = expand ? R.drawable.icon_station_filter_arrow_expand : R.drawable.icon_station_filter_arrow_normal;
        // Throws if the fragment is no longer attached, because requireNonNull rejects a null
        // activity.
        Drawable drawable = ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), arrowResId);
        if (type == FILTER_AREA) {
            areaText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else if (type == FILTER_SORT) {
            sortText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            allTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    private void showSortPopup(List<StationSearchParamsInfo.TypeInfo> typeList) {
        if (null != sortPopup && sortPopup.isShowing()) {
            return;
        }
        updateFilterArrow(FILTER_SORT, true);
        sortPopup = new JzStationFilterSortPopup(getActivity(), activity.typeInfo, typeList);
        sortPopup.setSelectionListener(new JzStationFilterSortPopup.SelectionListener() {
            @Override
            public void onConfirm(StationSearchParamsInfo.TypeInfo typeInfo) {
                // The chosen sort type is stored on the activity and encoded into the label tag,
                // which is where loadStations reads the sort code.
                activity.typeInfo = typeInfo;
                sortText.setText(typeInfo.getName());
                sortText.setTag(typeInfo.getCode());
                loadStations(false);
            }

            @Override
            public void onDismiss() {
                updateFilterArrow(FILTER_SORT, false);
            }
        });
        sortPopup.showBelow(paramsLayout);
    }

    /**
     * Assumes activity.stationSearchParams is non-null; onClick checks this before calling.
     */
    private void showAllTypePopup() {
        if (null != allTypePopup && allTypePopup.isShowing()) {
            return;
        }
        updateFilterArrow(FILTER_ALL_TYPE, true);
        // Builds up to three groups, skipping any that are empty. The group names are the same
        // resource strings that updateTypeText uses as keys into activity.params.
        List<SearchAllTypeInfo> searchAllTypeList = new ArrayList<>();
        if(activity.stationSearchParams.getStationTypeList().size() > 0) {
            SearchAllTypeInfo jzstationType = new SearchAllTypeInfo();
            jzstationType.setTypeName(getString(R.string.jzdw_area_search_yfjzlx));
            jzstationType.setTypeList(activity.stationSearchParams.getStationTypeList());
            searchAllTypeList.add(jzstationType);
        }
        if(activity.stationSearchParams.getOperateTypeList().size() > 0) {
            SearchAllTypeInfo operateType = new SearchAllTypeInfo();
            operateType.setTypeName(getString(R.string.jzdw_area_search_dwxz));
            operateType.setTypeList(activity.stationSearchParams.getOperateTypeList());
            searchAllTypeList.add(operateType);
        }
        if(activity.stationSearchParams.getDayTypeList().size() > 0) {
            SearchAllTypeInfo dayType = new SearchAllTypeInfo();
            dayType.setTypeName(getString(R.string.jzdw_area_search_mzrlx));
            dayType.setTypeList(activity.stationSearchParams.getDayTypeList());
            searchAllTypeList.add(dayType);
        }
        allTypePopup = new JzStationFilterAllTypePopup(getActivity(), activity.params, searchAllTypeList);
        allTypePopup.setSelectionListener(new JzStationFilterAllTypePopup.SelectionListener() {
            @Override
            public void onConfirm(Map<String, String> typeParams, int totalCount) {
                // Replaces the shared type selection before updateTypeText reads it, so the new
                // label and tag reflect this confirm.
                activity.params = typeParams;
                updateTypeText(totalCount);
                loadStations(false);
            }

            @Override
            public void onDismiss() {
                updateFilterArrow(FILTER_ALL_TYPE, false);
            }
        });
        allTypePopup.showBelow(paramsLayout);
    }

    private void updateAreaText() {
        // With no area chosen, the label shows the county count of the first area. Otherwise it
        // shows the number of selected entries.
        areaText.setText(String.format(getString(R.string.jzdw_area_search_area_params),
                                activity.requestParams.isEmpty() ?
                                activity.stationSearchParams.getAreaList().get(0).getCountyList().size() :
                                activity.requestParams.size()));

        String tag;
        // The tag joins the selected values with commas in map iteration order, for example "a"
        // and "b" give "a,b". With no selection it falls back to the city code of the first area.
        if (!activity.requestParams.isEmpty()) {
            StringBuilder keys = new StringBuilder();
            for (Map.Entry<String, String> entry : activity.requestParams.entrySet()) {
                if (!TextUtils.isEmpty(keys)) {
                    keys.append(",");
                }
                keys.append(entry.getValue());
            }
            tag = keys.toString();
        } else {
            tag = activity.stationSearchParams.getAreaList().get(0).getCityCode();
        }

        areaText.setTag(tag);
    }

    /**
     * A zero count shows the first two characters of the format string as a plain grey label with
     * 5dp padding. Any other count shows the formatted count in blue with no padding.
     */
    private void updateTypeText(int totalCount) {
        if (totalCount == 0) {
            String text = getString(R.string.jzdw_area_search_type_params);
            allTypeText.setCompoundDrawablePadding(AppUtils.dip2px(getContext(), 5.0F));
            allTypeText.setText(text.substring(0, 2));
            allTypeText.setTextColor(Color.parseColor("#333333"));
        } else {
            allTypeText.setCompoundDrawablePadding(AppUtils.dip2px(getContext(), 0.0F));
            allTypeText.setText(String.format(getString(R.string.jzdw_area_search_type_params), totalCount));
            allTypeText.setTextColor(getResources().getColor(R.color.blue));
        }

        String tag;
        String keyStation = getString(R.string.jzdw_area_search_yfjzlx);
        // Expects activity.params to be non-null. Both callers, the popup confirm and fillParams,
        // only call this method after params has been set.
        String stationTag = activity.params.get(keyStation);
        if (TextUtils.isEmpty(stationTag)) {
            stationTag = nullPlaceholder;
        }
        String keyOperate = getString(R.string.jzdw_area_search_dwxz);
        String operateTag = activity.params.get(keyOperate);
        if (TextUtils.isEmpty(operateTag)) {
            operateTag = nullPlaceholder;
        }
        String keyDay = getString(R.string.jzdw_area_search_mzrlx);
        String dayTag = activity.params.get(keyDay);
        if (TextUtils.isEmpty(dayTag)) {
            dayTag = nullPlaceholder;
        }
        // For example, a station group "1,2", a missing operate group and a day group "3" give
        // "1,2@@null@@3".
        tag = stationTag + separator +
                operateTag + separator +
                dayTag;

        allTypeText.setTag(tag);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment is shown again, location is re-requested, so a city changed
        // elsewhere is picked up through onGranted and checkCityChanged.
        super.onHiddenChanged(hidden);
        updateStatusBar();
        if (!hidden) {
            permissionHelper.request(PermissionHelper.REQUEST_CODE_LOCATION, this, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The null check covers calls made before setupViewPager has created the helper.
        // setupViewPager handles the case where the fragment is already visible at that point.
        if (isVisibleToUser && null != permissionHelper) {
            updateStatusBar();
            permissionHelper.request(PermissionHelper.REQUEST_CODE_LOCATION, this, false);
        }
    }


    public void updateTitleVisibility() {
        // The common title is hidden whenever a logged-in user has a selected binder, and shown
        // with a fixed title otherwise.
        if (AppDroid.getInstance().isLoggedIn() && AppDroid.getInstance().loadSelectedBinder() != null) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            setTitle(false, "接种单位", false);
        }
    }

    public void showHospitalTitle(boolean isVaccine, boolean isShowMessageView) {
        if (isVaccine) {
            // A separate title mode driven by the caller; it switches the same title view rather
            // than the field bound in bindViews.
            rootView.findViewById(R.id.ll_common_title_view).setVisibility(View.VISIBLE);
            setTitle(isShowMessageView, getResources().getString(R.string.hospital), false);
        } else {
            rootView.findViewById(R.id.ll_common_title_view).setVisibility(View.GONE);
        }
    }

    public void retry() {
        permissionHelper.requestAgain();
    }

    //权限已授予
    @Override
    public void onGranted() {
        // A grant does not load anything directly. Loading waits for the location callback that
        // checkCityChanged triggers.
        checkCityChanged();
    }

    //权限被拒绝
    @Override
    public void onDenied() {
        // Like every message sent through showMessage, this is shown only while the loading view
        // is visible.
        showMessage("未获取位置权限,请点击重试");
    }

    //定位中
    @Override
    public void onLocation() {
        // The progress text is shown only when no earlier location is cached.
        if (null == AppDroid.getInstance().locationInfo) {
            showMessage("正在定位...");
        }
    }

    //定位完成
    @Override
    public void showLocation() {
        if (null == AppDroid.getInstance().locationInfo) {
            showMessage("未获取位置信息,请点击重试");
        } else {
            // Runs only when a location exists, which loadStations needs in order to build its
            // coordinates.
            refreshContent();
        }
    }

    private void refreshContent() {
        // Without search params, the request result comes back through onHandleMessage, which
        // fills the labels and loads. With params present, the labels are already filled and the
        // list loads straight away.
        if (activity.stationSearchParams == null) {
            logic.requestStationSearchParams();
        } else {
            hideLoading();
            loadStations(true);
        }
    }

    //检查城市是否发生改变
    private void checkCityChanged() {
        // The comparison is skipped when no area data exists yet. On a mismatch, all shared filter
        // state is cleared, so fillParams returns false and refreshContent fetches fresh params
        // for the new city.
        if (null != activity.stationSearchParams && null != activity.stationSearchParams.getAreaList()
                && !activity.stationSearchParams.getAreaList().isEmpty()
                && null != activity.stationSearchParams.getAreaList().get(0)) {
            if (!TextUtils.equals(activity.stationSearchParams.getAreaList().get(0).getCityCode(), SharedPrefsDbUtil.getInstance().getSelectedCityCode())) {
                activity.stationSearchParams = null;
                activity.requestParams.clear();
                activity.typeInfo = null;
                activity.params = null;
                searchKeyEdit.setText("");
                showLoading();
            }
        }
        // Runs whether or not the city changed, restoring the labels from the retained state
        // before location is started.
        fillParams();
        requestLocation(this);
    }

    /**
     * 请求定位信息
     *
     * @param listener 定位监听
     */
    public void requestLocation(com.veldanix.jmb.logic.location.LocationListener listener) {
        AppDroid.getInstance().locationStatus = -1;
        ((BaseActivity) hostActivity).startLocation(listener);
    }

    /**
     * Returns true only when the search params have a non-empty area list whose first entry has a
     * county list, and a non-empty sort list. In that case every filter label and tag is written.
     * When it returns false, the labels keep whatever they held before.
     */
    private boolean fillParams() {
        if (activity.stationSearchParams != null) {
            if (!TextUtils.isEmpty(activity.stationName)) {
                searchKeyEdit.setText(activity.stationName);
            }
            List<StationSearchParamsInfo.AreaListInfo> areaInfoList = activity.stationSearchParams.getAreaList();
            List<StationSearchParamsInfo.TypeInfo> sortTypeInfoList = activity.stationSearchParams.getOrderTypeList();
            List<StationSearchParamsInfo.TypeInfo> stationTypeInfoList = activity.stationSearchParams.getStationTypeList();
            List<StationSearchParamsInfo.TypeInfo> operateTypeInfoList = activity.stationSearchParams.getOperateTypeList();
            List<StationSearchParamsInfo.TypeInfo> dayTypeInfoList = activity.stationSearchParams.getDayTypeList();

            if (null != areaInfoList && areaInfoList.size() != 0) {
                if (null != areaInfoList.get(0).getCountyList()) {
                    int size;
                    if (!activity.requestParams.isEmpty()) {
                        updateAreaText();
                    } else {
                        size = areaInfoList.get(0).getCountyList().size();
                        areaText.setText(String.format(getString(R.string.jzdw_area_search_area_params), size));
                        areaText.setTag(areaInfoList.get(0).getCityCode());
                    }

                    if (null != sortTypeInfoList && sortTypeInfoList.size() != 0) {
                        if (activity.typeInfo != null) {
                            sortText.setText(activity.typeInfo.getName());
                            sortText.setTag(activity.typeInfo.getCode());
                        } else {
                            // Without a previous sort choice, the first sort type becomes the
                            // default and is stored back on the activity, so later popups open
                            // with it preselected.
                            activity.typeInfo = sortTypeInfoList.get(0);
                            String name = activity.typeInfo.getName();
                            String code = activity.typeInfo.getCode();

                            sortText.setText(name);
                            sortText.setTag(code);
                        }

                        // Counts selected codes across all groups, e.g. "1,2" and "3" give 3. A
                        // count of zero resets the labels to the default look.
                        if (activity.params != null) {
                            size = 0;
                            for (String key : activity.params.keySet()) {
                                String value = activity.params.get(key);
                                if (!TextUtils.isEmpty(value)) {
                                    String[] temp = value.split(",");
                                    size += temp.length;
                                }
                            }
                            updateTypeText(size);
                        } else {
                            String text = getString(R.string.jzdw_area_search_type_params);
                            allTypeText.setText(text.substring(0, 2));
                            //默认的标识位，用以表示初始状态
                            allTypeText.setTag(nullPlaceholder + separator + nullPlaceholder + separator + nullPlaceholder);
                            allTypeText.setCompoundDrawablePadding(AppUtils.dip2px(getContext(), 5.0F));
                            allTypeText.setTextColor(Color.parseColor("#333333"));
                        }

                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        switch (message.what) {
            case R.id.get_station_search_action_success: {
                // The params are stored before fillParams reads them. If they lack the needed
                // lists, an error is shown and no load is started.
                activity.stationSearchParams = (StationSearchParamsInfo) message.obj;
                if (!fillParams()) {
                    showMessage("获取数据失败！");
                    return;
                }
                hideLoading();
                loadStations(true);
                break;
            }
            case R.id.get_station_search_action_failure: {
                showMessage("获取数据失败！");
                break;
            }
            default:
                break;
        }
    }

    /**
     * 获取列表
     * @param refresh 是否为头刷
     */
    public void loadStations(boolean refresh) {
        // Expects a cached location. The callers reach this point only after showLocation has seen
        // a non-null locationInfo, or from a user action after that.
        LatLng ll = new LatLng(AppDroid.getInstance().locationInfo.getLatitude(), AppDroid.getInstance().locationInfo.getLongitude());

        String stationName = searchKeyEdit.getText().toString().trim();
        String areaId = String.valueOf(areaText.getTag());
        String sortId = String.valueOf(sortText.getTag());

        String typeParams = String.valueOf(allTypeText.getTag());
        // The placeholder guarantees three parts. Each "null" slot becomes an empty string, so
        // "1,2@@null@@3" yields "1,2", "" and "3".
        String[] typeIdArr = typeParams.split(separator);
        String siteTypeCodes = TextUtils.equals(nullPlaceholder, typeIdArr[0]) ? "" : typeIdArr[0];
        String operateTypeCodes= TextUtils.equals(nullPlaceholder, typeIdArr[1]) ? "" : typeIdArr[1];
        String dayTypeCodes = TextUtils.equals(nullPlaceholder, typeIdArr[2]) ? "" : typeIdArr[2];

        dataListFragment.loadData(refresh, stationName, areaId, sortId, siteTypeCodes, operateTypeCodes, dayTypeCodes, ll.longitude, ll.latitude);
    }

    private void showMessage(String msg) {
        // Messages appear only as the loading view's error state. When the loading view is hidden,
        // the message is dropped.
        if (null != loadingView && loadingView.getVisibility() == View.VISIBLE) {
            showLoadError(msg);
        }
    }
}
