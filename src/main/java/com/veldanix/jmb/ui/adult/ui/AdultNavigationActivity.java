/*
 * Shows one station on a map and, once location permission is granted, offers a bottom sheet that
 * passes the station to an external navigation app. The StationAreaInfo extra supplies the name,
 * the address and latitude/longitude strings. These strings are parsed as doubles twice: for the
 * marker in initMap and for fitting the camera in the map-loaded callback. The activity lifecycle
 * is forwarded to the MapView, and onStop stops the shared LocationManager2. The sheet is a
 * PopupWindow held in navigationPopup, which is reset to null when the sheet is dismissed.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.logic.adult.model.StationAreaInfo;
import com.veldanix.jmb.logic.inoculationpoint.logic.LocationManager2;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AdultNavigationActivity extends AdultBaseActivity implements PermissionHelper.PermissionCallback {
    private MapView mapView = null;
    private TextView backBtn;
    private StationAreaInfo stationArea;
    private TextView hospitalNameView;
    private TextView addressView;
    private TextView navigationBtn;
    private BaiduMap baiduMap;
    /**
     * Non-null from when a sheet is created until it is dismissed; the dismiss listener clears it,
     * which lets showNavigationSheet build a new one.
     */
    private PopupWindow navigationPopup;

    private Button baiduBtn;
    private Button gaodeBtn;
    private Button tencentBtn;
    private Button cancelBtn;

    private PermissionHelper permissionHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because the layout inflates a MapView that needs the map
        // SDK initialised.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_adult_area_hospital_map);

        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void initLogic() {

    }

    private void initViews() {

          mapView = (MapView) findViewById(R.id.bmapView);
        hospitalNameView = (TextView) findViewById(R.id.adult_hospital_name);
        addressView = (TextView) findViewById(R.id.adult_hospital_address);
        navigationBtn = (TextView) findViewById(R.id.navigation_btn);
        backBtn = (TextView) findViewById(R.id.btn_adult_back);

    }

    private void initData() {

        permissionHelper = new PermissionHelper(this);
        // Required extra: it is dereferenced at once here, and again in initMap and in the
        // map-loaded callback.
        stationArea = (StationAreaInfo) getIntent().getSerializableExtra("StationAreaInfo");
        hospitalNameView.setText(stationArea.getStation_name());
        addressView.setText(stationArea.getStation_address());

        // initMap runs before bindListeners, which needs baiduMap to register the loaded callback.
        initMap();
    }

    private void bindListeners() {

        backBtn.setOnClickListener(this);
        navigationBtn.setOnClickListener(this);

        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                // Bounds are built from the single station point, so they cover just that
                // location.
                List<LatLng> points = new ArrayList();
                points.add(new LatLng(Double.parseDouble(stationArea.getStation_lat()), Double.parseDouble(stationArea.getStation_lng())));

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (LatLng latLng : points) {

                    builder = builder.include(latLng);
                }
                // Uses the map view's measured width and height, which are known by the time the
                // map reports it has loaded.
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), mapView.getWidth(), mapView.getHeight());
                baiduMap.setMapStatus(mapStatusUpdate);
            }
        });

    }

    /**
     * 初始化地图
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        mapView.removeViewAt(2);
        //普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);


        // The latitude and longitude strings must parse as doubles; parseDouble throws on null or
        // non-numeric text.
        LatLng latLng = new LatLng(Double.parseDouble(stationArea.getStation_lat()),Double.parseDouble(stationArea.getStation_lng()));
        BitmapDescriptor text = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark);
        OverlayOptions options = new MarkerOptions()
                .position(latLng)
                .icon(text);

        // Animates three zoom levels in from the map's current zoom; for example, 12 becomes 15.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().
                        zoom(baiduMap.getMapStatus().zoom + 3).build()));
        baiduMap.addOverlay(options);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs these lifecycle calls forwarded so it can resume and pause its
        // rendering.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the shared LocationManager2 singleton whenever this activity leaves the
        // foreground.
        LocationManager2.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭定位功能
        baiduMap.setMyLocationEnabled(false);
        //activity 销毁时同时销毁地图控件
        mapView.onDestroy();

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_adult_back:
                finish();
                break;


            case R.id.navigation_btn:  //导航
                // The sheet is not opened here; it appears from onGranted once the helper reports
                // the permission.
                this.requestLocationPermission();
                break;
            default:
                break;
        }
    }

    private void showNavigationSheet(){

        // Prevents building a second sheet while one exists.
        if (navigationPopup != null) return;
        // The height adds the navigation bar to the stored screen height, so that, with clipping
        // disabled below, the sheet can reach over the bar area.
        navigationPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, AppDroid.getInstance().screenHeight + DensityUtil2.getNavigationBarHeight(this));
        View sheetView = LayoutInflater.from(this).inflate(R.layout.map_navagation_sheet, null);
        cancelBtn = (Button) sheetView.findViewById(R.id.cancel_btn);

        baiduBtn = (Button) sheetView.findViewById(R.id.baidu_btn);
        gaodeBtn = (Button) sheetView.findViewById(R.id.gaode_btn);
        tencentBtn = (Button) sheetView.findViewById(R.id.tencent_btn);

        RelativeLayout contentView = (RelativeLayout) sheetView.findViewById(R.id.rl_popup_view);
        // A touch on the outer layout dismisses a showing sheet, so that area acts as the
        // tap-outside zone.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (navigationPopup != null && navigationPopup.isShowing()) {
                    navigationPopup.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {   //取消
            @Override
            public void onClick(View v) {
                navigationPopup.dismiss();
            }
        });

        baiduBtn.setOnClickListener(new View.OnClickListener() {   //百度地图
            @Override
            public void onClick(View v) {

                // Each button passes the station's name and coordinates as strings, but the
                // argument order differs: this call takes latitude, longitude, name, while the
                // other two take the name first.
                DensityUtil2.openBaiduNavigation(AdultNavigationActivity.this, stationArea.getStation_lat(), stationArea.getStation_lng(), stationArea.getStation_name());

                navigationPopup.dismiss();
            }
        });

        gaodeBtn.setOnClickListener(new View.OnClickListener() {   //高德地图
            @Override
            public void onClick(View v) {

                DensityUtil2.openGaodeNavigation(AdultNavigationActivity.this, stationArea.getStation_name(), stationArea.getStation_lat(), stationArea.getStation_lng(),"0","2");


                navigationPopup.dismiss();
            }
        });

        tencentBtn.setOnClickListener(new View.OnClickListener() {   //腾讯地图
            @Override
            public void onClick(View v) {

                DensityUtil2.openTencentNavigation(AdultNavigationActivity.this, stationArea.getStation_name(), stationArea.getStation_lat(), stationArea.getStation_lng());
                navigationPopup.dismiss();
            }
        });

        navigationPopup.setContentView(sheetView);
        navigationPopup.setAnimationStyle(R.style.pop_animation);//设置动画
        // A transparent background together with outside-touchable and focusable lets outside taps
        // and the back key dismiss the popup.
        navigationPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        navigationPopup.setOutsideTouchable(true);
        navigationPopup.setFocusable(true);
        navigationPopup.setClippingEnabled(false);
        // Anchored to the bottom of the decor view and raised by DensityUtil2.getBottomOffset.
        navigationPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, DensityUtil2.getBottomOffset(this));
        navigationPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing the sheet ends here: cancel, an app button, the outer-area
                // touch, an outside tap or back. Clearing the field is what allows the next sheet.
                navigationPopup = null;
            }
        });

    }

    /**
     *请求定位相关权限
     */
    private void requestLocationPermission(){
        // The location permission group is requested; the sheet opens only if the helper reports
        // it granted.
        permissionHelper.request(PermissionHelper.REQUEST_CODE_LOCATION, this);
    }

    @Override
    public void onGranted() {

        // A grant while a sheet is already open is ignored by the null guard in
        // showNavigationSheet.
        showNavigationSheet();

    }

    @Override
    public void onDenied() {

        showToast("您已经拒绝了权限请求,无法正常操作");
    }
}
