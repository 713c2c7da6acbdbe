/*
 * Lists vaccination points near the device, reached by converting the device's GPS fix to Baidu
 * coordinates. That fix comes from AppDroid, and the host activity's inoculationLogic is asked for
 * nearby points. Results return through setPointList, and failures through showLoadFailed or
 * showLocationError. PointAdapter reads the shared pointList field directly, so replacing the
 * field and notifying the adapter is the whole update path. When no location is known, loadPoints
 * only starts location. showLocation2 then sends the request once a fix exists, unless points are
 * already held or a load is running. Tapping a row opens either the appointment-time screen or the
 * point detail screen, depending on the host activity.
 */
package com.veldanix.jmb.ui.inoculationpoint.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointMapActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.elm.activity.ElmAppointTimeActivity;
import com.veldanix.jmb.ui.main.elm.activity.SelectJzmzActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * <br/>=======================================================<br/>
 * <br/>  ProjectName：JMB<br/>
 * <br/>  ClassName：DistanceFragment<br/>
 * <br/>  Description：按距离<br/>
 * <br/> =======================================================<br/>
 */
public class DistanceFragment extends BasicFragment implements AdapterView.OnItemClickListener {

    /**
     * Log lines from this class are tagged with this string, not with the class name.
     */
    public static final String TAG = "InoculationPointFragment";

    // listview
    private ListView listView;

    // listview的adpater
    private PointAdapter adapter;

    // 距离点的list
    public List<InoculationPointInfo> pointList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, R.layout.fragment_distance_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
        initAdapter();
        initListener();
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.distance_list);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new PointAdapter();
        listView.setAdapter(adapter);
        // The first request is sent here, during onActivityCreated, after the adapter exists so a
        // response can be displayed.
        loadPoints();
    }

    private void initListener() {
        listView.setOnItemClickListener(this);
    }

    /**
     * 加载点信息
     */
    public void loadPoints() {
        // The loading state stays until a response, a location error, or a failure hint replaces
        // it.
        showLoading();
        if (null != AppDroid.getInstance().location) {
            CoordinateConverter converter = new CoordinateConverter();
            // Device coordinates are GPS (WGS-84); convert() returns the Baidu (BD-09) coordinates
            // the request is sent with.
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(new LatLng(AppDroid.getInstance().location.getLatitude(), AppDroid.getInstance().location.getLongitude()));
            LatLng newp = converter.convert();// 转换为百度坐标系
            if (activity instanceof SelectJzmzActivity) {
                ((SelectJzmzActivity) activity).inoculationLogic.requestNearbyPointsByVaccine(newp.longitude, newp.latitude, ((SelectJzmzActivity) activity).vaccineCode, "1");
            } else if (activity instanceof MainPageUIActivity) {
                ((MainPageUIActivity) activity).inoculationLogic.requestNearbyPoints(newp.longitude, newp.latitude, "1");
            }
        } else {
            // No request is sent on this path; once a fix is obtained, showLocation2 sends it.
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
        if (!hidden) {
            // Each return to visibility repeats the whole load, including the conversion or a new
            // location start.
            loadPoints();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InoculationPointInfo info = adapter.getPointAt(position);
        // 选择接种门诊时跳转到预约时间页面，否则显示接种点详情
        if (activity instanceof SelectJzmzActivity) {
            Intent intent = new Intent(activity, ElmAppointTimeActivity.class);
            // The appointment screen is given a one-element list built from the host's vaccine
            // code and name, with type "0" and count "1".
            List<NextVaccineInfo> infos = new ArrayList<>();
            NextVaccineInfo nextVaccineInfo = new NextVaccineInfo();
            nextVaccineInfo.setVaccine_type("0");
            nextVaccineInfo.setVaccine_code(((SelectJzmzActivity) activity).vaccineCode);
            nextVaccineInfo.setVaccine_name(((SelectJzmzActivity) activity).vaccineName);
            nextVaccineInfo.setVaccine_count("1");
            infos.add(nextVaccineInfo);
            intent.putExtra("child_code",((SelectJzmzActivity) activity).childCode);
            intent.putExtra("station_code", info.getStationCode());
            intent.putExtra("station_name", info.getStationName());
            // infos was created as an ArrayList, so this cast succeeds; the extra is read under
            // the key VaccineInfosList.
            intent.putParcelableArrayListExtra("VaccineInfosList", (ArrayList<? extends Parcelable>) infos);
            startActivity(intent);
            // Returning here keeps the detail screen from opening as well.
            return;
        }
        Intent intent1 = new Intent(getActivity(), InoculationPointDetialActivity.class);
        intent1.putExtra("station_code", info.getStationCode());
        startActivity(intent1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Retry goes through loadPoints, so it shows loading again and may restart location
        // instead of requesting.
        if (id == R.id.loading_view) {
            loadPoints();
        }
    }


    /**
     * 显示当前位置
     */
    public void showLocation2() {
        //设置坐标转换
        CoordinateConverter converter = new CoordinateConverter();
        // Same GPS-to-Baidu conversion as loadPoints, but location is read without a null check,
        // so this must only be called after a fix exists.
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(AppDroid.getInstance().location.getLatitude(), AppDroid.getInstance().location.getLongitude()));
        LatLng newp = converter.convert();// 转换为百度坐标系
        Logger.log(TAG, "showLocation() >>> " + AppDroid.getInstance().location.toString());
        // 加载当前点的附近点
        if ((null == pointList || pointList.size() == 0) && !loading) {
            // Reached only when pointList is null or empty and the base-class loading flag is
            // false. Later location updates therefore send nothing while points are shown or a
            // request is pending.
            if (activity instanceof SelectJzmzActivity) {
                ((SelectJzmzActivity) activity).inoculationLogic.requestNearbyPointsByVaccine(newp.longitude, newp.latitude, ((SelectJzmzActivity) activity).vaccineCode, "1");
            } else if (activity instanceof MainPageUIActivity) {
                ((MainPageUIActivity) activity).inoculationLogic.requestNearbyPoints(newp.longitude, newp.latitude, "1");
            }
        }
    }

    /**
     * 定位出错
     */
    public void showLocationError(){
        // The hint replaces the loading view started by loadPoints; tapping it calls loadPoints
        // again.
        Logger.log(TAG, "showLocation() >>> " + "\u5b9a\u4f4d\u5931\u8d25");
        showHint("\u5b9a\u4f4d\u5931\u8d25");
    }

    /**
     * 把信息交给当前页面的接种点逻辑处理
     * @param message 信息
     */
    public void showMessage(String message) {
        // Hosts other than these two activities drop the message.
        if (activity instanceof SelectJzmzActivity) {
            ((SelectJzmzActivity) activity).inoculationLogic.showMessage(message);
        } else if (activity instanceof MainPageUIActivity) {
            ((MainPageUIActivity) activity).inoculationLogic.showMessage(message);
        }
    }

    /**
     * 设置点
     * @param list 接种点列表
     */
    public void setPointList(List<InoculationPointInfo> list) {
        // An empty list is not turned into a hint here, unlike in the area list; it shows content
        // with zero rows. If the adapter is not created yet, the field is still set and is read
        // once the adapter exists.
        pointList = list;
        if (null != adapter) {
            adapter.notifyDataSetChanged();
            showContent();
        }
    }

    /**
     * 回调，数据获取失败
     */
    public void showLoadFailed() {
        showHint("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01");
    }


    /**
     * 用于显示附近接种点信息的listview的adpater
     */
    private class PointAdapter extends BaseAdapter {

        /**
         * One holder field is shared across calls and reassigned on each getView, so it only
         * refers to the row being bound right now.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter can be attached before any data
            // arrives.
            if (null == pointList) {
                return 0;
            } else {
                return pointList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return getPointAt(position);
        }

        public InoculationPointInfo getPointAt(int positon) {
            // Indexes the shared pointList directly, so positions refer to the list most recently
            // passed to setPointList.
            return pointList.get(positon);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Views are looked up once per inflated row and kept in its tag; recycled rows reuse
            // them through getTag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_distance_list_item, null);
                holder.badgeView = (ImageView) convertView.findViewById(R.id.img_xun_zhang);// 勋章
                holder.mapMarkView = (ImageView) convertView.findViewById(R.id.img_map_mark);// 地图上marker
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_address_name);// 接种点名
                holder.workTimeView = (TextView) convertView.findViewById(R.id.tv_work_time);// 工作时间
                holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);// 距离

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置接种点名
            holder.nameView.setText(pointList.get(position).getStationName());
            // 是否显示勋章标志
            if ("1".equals(pointList.get(position).getMedalFlag())) {
                // Flag "1" puts the medal drawable to the right of the name and "0" removes it;
                // any other value leaves whatever a recycled row already had.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_xun_zhang);
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else if ("0".equals(pointList.get(position).getMedalFlag())) {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // 接种点的工作时间
            holder.workTimeView.setText(pointList.get(position).getWorkTime());
            // Values above 1000 are divided by 1000 and rounded half-up to two decimals (2345.6
            // gives 2.3456, shown as 2.35). Other values are truncated to an int, so 856.7 shows
            // 856 and exactly 1000 stays in the second branch.
            double distance = StringUtils.parseDouble(pointList.get(position).getDistance());
            // 距离的显示
            if (distance>1000) {
                double distanceKM = distance/1000;
                BigDecimal bigDecimal = new BigDecimal(distanceKM);
                double df = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.distanceView.setText("\u7ea6"+df+"\u516c\u91cc");
            } else {
                holder.distanceView.setText("\u7ea6"+(int)distance+"\u7c73");
            }
            // 选择接种门诊时不显示地图图标
            if (activity instanceof SelectJzmzActivity) {
                // When choosing a clinic, the map icon is removed from the row; the listener below
                // is still attached.
                holder.mapMarkView.setVisibility(View.GONE);
            }
            // 找到在地图上的标记
            holder.mapMarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, InoculationPointMapActivity.class);
                    List<InoculationPointInfo> list = new ArrayList<>();
                    list.add(pointList.get(position));
                    intent.putExtra("station_name", pointList.get(position).getStationName());
                    // lng and lat must be numeric strings here, since Double.parseDouble throws
                    // NumberFormatException otherwise.
                    intent.putExtra("station_lng", Double.parseDouble(pointList.get(position).getLng()));
                    intent.putExtra("station_lat", Double.parseDouble(pointList.get(position).getLat()));
                    // The list is an ArrayList, which is Serializable, so the cast holds for the
                    // container.
                    intent.putExtra("InoculationPointInfoList", (Serializable) list);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * ListView中的item的控件的缓存类
          */
        class ViewHolder {
            ImageView badgeView;// 勋章
            ImageView mapMarkView;// 地图上marker
            TextView nameView;// 接种点名
            TextView workTimeView;// 工作时间
            TextView distanceView;// 距离
        }
    }

}
