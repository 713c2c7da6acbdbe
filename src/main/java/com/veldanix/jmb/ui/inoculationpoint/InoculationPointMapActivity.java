/*
 * Plots one marker per clinic passed in the intent and keeps a marker-to-clinic map, so a marker
 * tap can find its clinic. addMarkers runs once in onCreate, after the map is zoomed, and only
 * pans the camera. The marker click listener then reads the same map in showPointWindow. A tap on
 * the name view opens InoculationPointDetialActivity for that clinic's station_code. The MapView
 * lifecycle is forwarded from the activity's resume, pause and destroy.
 */
package com.veldanix.jmb.ui.inoculationpoint;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在地图上标出门诊："InoculationPointInfoList" 中的每个门诊一个标记，"station_lng"/"station_lat"
 * 给出时地图以该点为中心。点击标记显示门诊名称，再点名称打开门诊详情。
 */
public class InoculationPointMapActivity extends BasicActivity {

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Filled only in addMarkers and read only in showPointWindow; a marker that is not a key here
     * opens no window.
     */
    private final Map<Marker, InoculationPointInfo> markerPoints = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before setContentView because the layout inflates the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_inoculation_point_map_layout);
        String stationName = getIntent().getStringExtra("station_name");
        if (titleText != null) {
            // An empty or missing station_name falls back to the generic map title.
            titleText.setText(TextUtils.isEmpty(stationName) ? "门诊地图" : stationName);
        }
        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Zoom 15 is set first; addMarkers afterwards only moves the centre, so this zoom level is
        // kept.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
        addMarkers();
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showPointWindow(marker);
                // Returning true consumes the tap, so only the info window below reacts to it.
                return true;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void addMarkers() {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark);
        // The extra may be absent, in which case no markers are added and only the explicit
        // coordinates below can set the centre.
        List<InoculationPointInfo> points = (List<InoculationPointInfo>) getIntent().getSerializableExtra("InoculationPointInfoList");
        LatLng center = null;
        if (points != null) {
            for (InoculationPointInfo point : points) {
                // A clinic with an empty latitude or longitude string gets no marker, so it cannot
                // be reached from the map.
                if (TextUtils.isEmpty(point.getStation_lat()) || TextUtils.isEmpty(point.getStation_lng())) {
                    continue;
                }
                // LatLng takes latitude first, then longitude; both come from the clinic's string
                // fields.
                LatLng position = new LatLng(StringUtils.parseDouble(point.getStation_lat()), StringUtils.parseDouble(point.getStation_lng()));
                Marker marker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(position).icon(icon));
                markerPoints.put(marker, point);
                // The first clinic that gets a marker becomes the default centre.
                if (center == null) {
                    center = position;
                }
            }
        }
        // Both station_lat and station_lng must be present, and they are read as doubles, not
        // strings. When both are present they replace the first-marker centre, even when no
        // markers were added.
        if (getIntent().hasExtra("station_lat") && getIntent().hasExtra("station_lng")) {
            center = new LatLng(getIntent().getDoubleExtra("station_lat", 0), getIntent().getDoubleExtra("station_lng", 0));
        }
        // With no markers and no explicit coordinates the map keeps its default position.
        if (center != null) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(center));
        }
    }

    private void showPointWindow(Marker marker) {
        final InoculationPointInfo point = markerPoints.get(marker);
        if (point == null) {
            return;
        }
        TextView nameView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_map_point_window, null);
        nameView.setText(point.getStation_name());
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InoculationPointMapActivity.this, InoculationPointDetialActivity.class);
                intent.putExtra("station_code", point.getStation_code());
                startActivity(intent);
            }
        });
        // The name view is anchored at the marker's position with a y offset of -70; showing
        // another window replaces this one.
        baiduMap.showInfoWindow(new InfoWindow(nameView, marker.getPosition(), -70));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView must receive the activity's lifecycle calls itself.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown runs.
        mapView.onDestroy();
        super.onDestroy();
    }
}
