/*
 * Shows one inoculation point's details, a Baidu map centred on it, a phone-call dialog and a
 * bottom popup for navigation or the full service scope. onActivityCreated binds the views, sets
 * up the map and attaches click handlers. reload asks the host activity's logic object to fetch
 * data, and showDetail or showLoadError then fill the screen or show an error. showDetail keeps
 * the info in detailInfo, which the phone dialog, the map marker, the camera moves and the popup
 * read later. The MapView follows the fragment's resume, pause and destroy, and navigationPopup
 * tracks the single open popup.
 */
package com.veldanix.jmb.ui.main.fragment.detailfragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.Nullable;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.inoculationpoint.logic.LocationManager2;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointDetailInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.inoculationpoint.OutpatientServiceDescriptionActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

/**
 * Clicks go through the base fragment's onClick override: the views below register this fragment
 * itself as their listener, and dispatch happens by view id.
 */
public class InfoFragment1 extends BasicFragment {

    /**
     * The four sheet buttons are reassigned from a freshly inflated layout every time
     * showNavigationSheet builds a popup, so they refer only to the latest sheet.
     */
    private Button cancelButton;
    private Button baiduButton;
    private Button gaodeButton;
    private Button tencentButton;

    public static final String TAG = "InoculationPointFragment";
    private RelativeLayout serviceScopeView;
    private TextView navigationView;
    private TextView hospitalName;
    private ImageButton mapButton;
    private TextView hospitalAddress;
    private TextView hospitalLinkMan;
    private TextView hospitalLinkPhone;
    private TextView serviceScope;
    private TextView hospitalTime;
    private TextView moreView;
    private View viewJg;
    /**
     * Assigned in findViews; onResume and onPause use it without a null check, so they rely on
     * onActivityCreated having run first.
     */
    private MapView mapView = null;
    /**
     * Set only by initMap (or hideMapControls); onDestroy treats null as "map never set up" and
     * skips the map teardown.
     */
    private BaiduMap baiduMap;
    private TextView outpatientView;
    /**
     * Non-null only while a popup is open; showNavigationSheet returns early when it is set, and
     * the dismiss listener clears it again.
     */
    private PopupWindow navigationPopup;
    /**
     * The last value passed to showDetail, possibly null; the click handlers, map code and popup
     * all read it rather than the views.
     */
    private InoculationPointDetailInfo detailInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Baidu SDK has to be initialised before a MapView is created, and the layout inflated
        // next contains one.
        SDKInitializer.initialize(getContext().getApplicationContext());
        return inflateContentView(inflater, container, R.layout.fragment_info_detail_layout1, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews has to come first, because initMap and setListeners both dereference the
        // fields it assigns.
        findViews();
        initMap();
        setListeners();
    }

    private void findViews() {
        hospitalName = (TextView) rootView.findViewById(R.id.tv_hospital_name);
        hospitalTime = (TextView) rootView.findViewById(R.id.tv_hospital_time);
        outpatientView = (TextView) rootView.findViewById(R.id.tv_shuzi_hua);
        hospitalLinkMan = (TextView) rootView.findViewById(R.id.tv_hospital_link_man);
        hospitalLinkPhone = (TextView) rootView.findViewById(R.id.tv_hospital_link_phone);
        hospitalAddress = (TextView) rootView.findViewById(R.id.tv_hospital_address);
        serviceScope = (TextView) rootView.findViewById(R.id.tv_service_scope);
        navigationView = (TextView) rootView.findViewById(R.id.tv_navigation);
        moreView = (TextView) rootView.findViewById(R.id.tv_more);
        serviceScopeView = (RelativeLayout) rootView.findViewById(R.id.rl_service_scope_view);
        mapButton = (ImageButton) rootView.findViewById(R.id.img_btn_map);
        mapView = (MapView) rootView.findViewById(R.id.btextmapView);
        viewJg = rootView.findViewById(R.id.view_jg);
    }

    private void initMap() {
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
        // Zoom 15 is set once here; moveMapToHospital later changes only the centre, so this zoom
        // level is kept.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15);
        baiduMap.setMapStatus(u);

    }

    private void setListeners() {
        outpatientView.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        navigationView.setOnClickListener(this);
        hospitalLinkPhone.setOnClickListener(this);
        // Runs after every layout pass, including the one after showDetail sets new text, so
        // "more" tracks the current scope text and is never unregistered.
        serviceScope.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextPaint paint = serviceScope.getPaint();
                paint.setTextSize(serviceScope.getTextSize());
                // The trimmed text is measured as a single line and compared with the view's
                // width, e.g. 600 px of text in a 400 px wide view shows "more", and 300 px hides
                // it.
                int contentLength = (int) paint.measureText(serviceScope.getText().toString().trim());
                if (contentLength > serviceScope.getWidth()) {
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    moreView.setVisibility(View.GONE);
                }
            }
        });
        moreView.setOnClickListener(this);
    }

    /**
     * The loading state is shown first, then the request depends on the host type. On the main
     * page a request is made only for a logged-in user with user info, using that user's station
     * code. Otherwise nothing is fetched and the loading view stays up.
     */
    public void reload() {
        showLoading();
        if (hostActivity instanceof MainPageUIActivity) {
            if (AppDroid.getInstance().isLogin() && AppDroid.getInstance().getUserInfo() != null) {
                String stationCode = AppDroid.getInstance().getUserInfo().getStation_code();
                ((MainPageUIActivity) hostActivity).inoculationLogic.fetchStationDetail(stationCode);
            }
        } else if (hostActivity instanceof InoculationPointDetialActivity) {
            ((InoculationPointDetialActivity) hostActivity).logic.requestPointDetail(((InoculationPointDetialActivity) hostActivity).stationCode);
        }
    }

    public void showDetail(InoculationPointDetailInfo info) {
        // Results that arrive after the fragment is detached are dropped, because setting views
        // and calling getResources need an attached fragment.
        if (getActivity() == null || !isAdded()) return;
        // Stored before the null check, so a null result also clears the info the click handlers
        // use.
        detailInfo = info;
        if (info != null) {
            hospitalName.setText(info.getName());
            hospitalLinkMan.setText(info.getLinkMan());
            hospitalLinkPhone.setText(info.getLinkPhone());
            hospitalAddress.setText(info.getAddress());
            hospitalTime.setText(info.getWorkTime());
            String str = info.getServiceScope();
            // A null or empty scope hides the whole scope row, not just the text.
            if (TextUtils.isEmpty(str)) {
                serviceScopeView.setVisibility(View.GONE);
            } else {
                serviceScopeView.setVisibility(View.VISIBLE);
            }
            serviceScope.setText(str);
            // "1" shows the badge icon and the outpatient link and hides viewJg, and "0" does the
            // reverse. Any other value, including null, leaves the previous state on screen.
            if ("1".equals(info.getIsDigital())) {
                hospitalName.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.ic_xun_zhang),null);
                outpatientView.setVisibility(View.VISIBLE);
                viewJg.setVisibility(View.GONE);
            }else if ("0".equals(info.getIsDigital())){
                hospitalName.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                outpatientView.setVisibility(View.GONE);
                viewJg.setVisibility(View.VISIBLE);
            }
            // detailInfo is already set, so addMarker can read the coordinates before the content
            // view is revealed.
            addMarker();
            showContent();
        } else {
            showError("暂无该接种点信息");
        }
    }

    public void showLoadError() {
        if (getActivity() == null || !isAdded()) return;
        showError("获取数据失败！");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the loading or error view retries the request.
            case R.id.loading_view:
                reload();
                break;
            case R.id.img_btn_map:
                // Before any data has arrived detailInfo is null, so the parse in
                // moveMapToHospital throws a NullPointerException that is caught, and the tap does
                // nothing.
                moveMapToHospital();
                break;
            case R.id.tv_hospital_link_phone:
                if (detailInfo != null && !TextUtils.isEmpty(detailInfo.getLinkPhone())) {
                    callPhones(detailInfo.getLinkPhone());
                }
                break;
            case R.id.tv_navigation:
                // Assumes the host is a BasicActivity. A non-empty warning message blocks
                // navigation and is shown as a toast instead.
                String navigationText = ((BasicActivity) getActivity()).getWarningMessage();
                if (!TextUtils.isEmpty(navigationText)) {
                    showToast(navigationText);
                } else {
                    showNavigationSheet(true);
                }
                break;
            case R.id.tv_more:
                // The same popup is used in service-scope mode, showing the full scope text that
                // the row truncates.
                showNavigationSheet(false);
                break;
            case R.id.tv_shuzi_hua:
                // 跳转到门诊描述
                Intent intent = new Intent(hostActivity,OutpatientServiceDescriptionActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a dialog listing each number to call. Numbers are split on commas, e.g. "123,456"
     * gives two rows, and each row dials its own number through its tag.
     */
    public void callPhones(final String phones) {
        final AdultDialog dialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_multiple_phone_layout);
        TextView tvPhone = (TextView) dialog.findViewById(R.id.tv_phone);
        LinearLayout phoneListView = (LinearLayout) dialog.findViewById(R.id.phone_list_view);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvCall = (TextView) dialog.findViewById(R.id.tv_call);

        String[] phoneList = phones.split(",");
        if (phoneList != null && phoneList.length > 0) {
            // Clears any rows already in the dialog layout so that only the split numbers are
            // listed.
            phoneListView.removeAllViews();
            for (int i = 0; i < phoneList.length; i++) {
                View view = LayoutInflater.from(hostActivity).inflate(R.layout.activity_select_phone_call_item, null);
                TextView phoneLabel = (TextView) view.findViewById(R.id.tv_phone);
                phoneLabel.setText(phoneList[i]);
                phoneLabel.setTag(phoneList[i]);
                phoneLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials at once without a confirmation screen, so the app
                        // needs the CALL_PHONE permission for this to start.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + v.getTag().toString()));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                phoneListView.addView(view);
            }
            tvPhone.setVisibility(View.GONE);
            phoneListView.setVisibility(View.VISIBLE);
        } else {
            tvPhone.setText(phones);
            tvPhone.setVisibility(View.VISIBLE);
            phoneListView.setVisibility(View.GONE);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path dials the whole phones string as one number.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phones));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 添加地图标识
     */
    private void addMarker() {
        // Latitude and longitude arrive as strings; a null or non-numeric value leaves the map
        // without a marker.
        LatLng point;
        try {
            point = new LatLng(Double.parseDouble(detailInfo.getLatitude()), Double.parseDouble(detailInfo.getLongitude()));
        } catch (NumberFormatException | NullPointerException e) {
            return;
        }
        //定义Maker坐标点
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_map_mark);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        baiduMap.addOverlay(option);

        // The info window is shown as soon as the marker is added, without waiting for a tap. The
        // yOffset of -70 lifts it above the point so it does not cover the marker icon.
        View vi = LayoutInflater.from(hostActivity).inflate(R.layout.baidu_mark_popupwindow, null);
        final TextView tvName = (TextView) vi.findViewById(R.id.tv_name);
        ImageView imgClose = (ImageView) vi.findViewById(R.id.img_close);
        tvName.setText(detailInfo.getName());
        final InfoWindow infoWindow = new InfoWindow(vi, point, -70);
        baiduMap.showInfoWindow(infoWindow);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding removes the window from the map. Tapping the marker again builds a new
                // one through the listener below.
                baiduMap.hideInfoWindow();
            }
        });

        //给地图设置Marker的点击监听
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                View view = LayoutInflater.from(hostActivity).inflate(R.layout.baidu_mark_popupwindow, null);
                final TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                ImageView imgClose = (ImageView) view.findViewById(R.id.img_close);

                tvName.setText(detailInfo.getName());
                final InfoWindow infoWindow = new InfoWindow(view, marker.getPosition(), -70);
                baiduMap.showInfoWindow(infoWindow);

                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baiduMap.hideInfoWindow();
                    }
                });
                return false;
            }
        });
        // Centres the camera on the point that was just marked, keeping the zoom set in initMap.
        moveMapToHospital();

    }

    private void moveMapToHospital() {
        LatLng point;
        try {
            // Same parse as addMarker: a null detailInfo, a null coordinate or a non-numeric
            // coordinate returns without moving the camera.
            point = new LatLng(Double.parseDouble(detailInfo.getLatitude()), Double.parseDouble(detailInfo.getLongitude()));
        } catch (NumberFormatException | NullPointerException e) {
            return;
        }
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(point);
        baiduMap.animateMapStatus(update);
    }

    /**
     * 显示导航或服务范围弹窗
     */
    private void showNavigationSheet(final boolean shouldShowNavigation) {
        // Repeated taps while a popup is open do nothing, so popups never stack.
        if (navigationPopup != null) return;
        // The size given here is overridden by setWidth and setHeight further down, which make the
        // window fill the parent.
        navigationPopup = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, AppDroid.getInstance().screenHeight + DensityUtil2.getStatusBarHeight(getActivity()));
        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.map_navagation_sheet, null);
        //控件初始化
        cancelButton = (Button) sheetView.findViewById(R.id.cancel_btn);
        baiduButton = (Button) sheetView.findViewById(R.id.baidu_btn);
        gaodeButton = (Button) sheetView.findViewById(R.id.gaode_btn);
        tencentButton = (Button) sheetView.findViewById(R.id.tencent_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationPopup.dismiss();
            }
        });

        LinearLayout navigationLayout = (LinearLayout) sheetView.findViewById(R.id.ll_navagation_view);
        LinearLayout serviceScopeViewLayout = (LinearLayout) sheetView.findViewById(R.id.ll_service_scope_view);
        TextView tvClose = (TextView) sheetView.findViewById(R.id.tv_close);
        TextView tvMoreContent = (TextView) sheetView.findViewById(R.id.tv_more_content);
        RelativeLayout rlPopupView = (RelativeLayout) sheetView.findViewById(R.id.rl_popup_view);
        // The sheet covers the full screen, so a touch on its root area outside the buttons
        // dismisses it and consumes the event.
        rlPopupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (navigationPopup != null && navigationPopup.isShowing()) {
                    navigationPopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        // In navigation mode each button passes detailInfo's raw coordinate strings to a
        // DensityUtil2 helper and then closes the sheet. The Baidu helper takes latitude,
        // longitude and name, while the other two take the name first.
        if (shouldShowNavigation) {
            //设置按钮监听
            baiduButton.setOnClickListener(new View.OnClickListener() {
                //监听百度地图跳转
                @Override
                public void onClick(View view) {
                    DensityUtil2.openBaiduNavigation(getActivity(), detailInfo.getLatitude(), detailInfo.getLongitude(), detailInfo.getName());
                    navigationPopup.dismiss();

                }
            });
            gaodeButton.setOnClickListener(new View.OnClickListener() {
                //监听高德地图跳转
                @Override
                public void onClick(View view) {
                    DensityUtil2.openGaodeNavigation(getActivity(), detailInfo.getName(), detailInfo.getLatitude(), detailInfo.getLongitude(), "0", "2");
                    navigationPopup.dismiss();
                }
            });
            tencentButton.setOnClickListener(new View.OnClickListener() {
                //监听腾讯地图跳转
                @Override
                public void onClick(View view) {
                    DensityUtil2.openTencentNavigation(getActivity(), detailInfo.getName(), detailInfo.getLatitude(), detailInfo.getLongitude());
                    navigationPopup.dismiss();
                }
            });
        } else {
            // In scope mode the navigation buttons are hidden and the full scope text is shown in
            // a scrollable view, with tv_close as the way out.
            navigationLayout.setVisibility(View.GONE);
            serviceScopeViewLayout.setVisibility(View.VISIBLE);
            tvMoreContent.setText(detailInfo.getServiceScope());
            tvMoreContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationPopup.dismiss();
                }
            });
        }

        navigationPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        navigationPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        navigationPopup.setContentView(sheetView);
        navigationPopup.setAnimationStyle(R.style.pop_animation);
        // A background drawable is set, here fully transparent, so that with the window
        // outside-touchable and focusable, outside taps and the back key can dismiss it.
        navigationPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        navigationPopup.setOutsideTouchable(true);
        navigationPopup.setFocusable(true);
        // With clipping off, the window may extend past the screen bounds, e.g. under the status
        // bar.
        navigationPopup.setClippingEnabled(false);
        // Anchored at the bottom of the decor view and raised by the navigation bar height so the
        // sheet is not hidden behind the system buttons.
        navigationPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, DensityUtil2.getNavigationBarHeight(getActivity()));
        navigationPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field lets the next tap build a fresh popup with its own mode and
                // listeners.
                navigationPopup = null;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map is paused together with the fragment, matching the resume above.
        mapView.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the shared LocationManager2 singleton whenever this fragment stops, which affects
        // any other user of that instance as well.
        LocationManager2.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        if (baiduMap != null) {
            // The location layer is switched off before the MapView is destroyed. The null check
            // skips both steps if initMap never ran.
            baiduMap.setMyLocationEnabled(false);
            mapView.onDestroy();
        }

        super.onDestroy();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates to the superclass; visibility changes trigger no reload here.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Scans the map's direct children and hides only the first ImageView or ZoomControls it finds,
     * then turns off the scale and zoom controls. It also reassigns baiduMap from the given view.
     */
    private void hideMapControls(final MapView map) {
        baiduMap = map.getMap();
        final int childCount = map.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = map.getChildAt(i);
            if (child instanceof ImageView || child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        if (zoom != null) {
            zoom.setVisibility(View.GONE);
        }
        map.showScaleControl(false);
        map.showZoomControls(false);
    }

}
