/*
 * Binds one row per station or district entry into a holder of five TextViews, which is created
 * once for each row view. The caller passes the list and a column index through setData(data,
 * column). That column is stored and returned unchanged with the row position whenever the row's
 * select button is clicked, so one listener can serve several lists.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.adult.model.StationAreaInfo;

import java.util.List;

/**
 * 接种门诊列表：门诊名称、地址、距离和库存；点击“选择”把门诊连同行号和列号（所在分类）交给监听者。
 */
public class StationAreaAdapter extends HolderListAdapter<StationAreaInfo, TextView[]> {

    /**
     * 选择门诊的回调
     */
    public interface OnStationSelectListener {
        /**
         * @param row    门诊在列表中的位置
         * @param column 列表所属的分类（疫苗类型）
         */
        void onStationSelected(StationAreaInfo info, int row, int column);
    }

    /** 新冠接种类型，非空时为新冠疫苗门诊 */
    private String xgType;
    /**
     * Category index of the current list. Each setData(data, column) call replaces it, and every
     * select click reports it.
     */
    private int column;
    private OnStationSelectListener listener;

    public StationAreaAdapter(Context context, String xgType) {
        super(context, null, R.layout.adult_station_area_item_layout);
        this.xgType = xgType;
    }

    public void setOnStationSelectListener(OnStationSelectListener listener) {
        this.listener = listener;
    }

    /**
     * @param column 列表所属的分类，选择时原样交回
     */
    public void setData(List<StationAreaInfo> data, int column) {
        this.column = column;
        setData(data);
    }

    public StationAreaInfo getStationArea(int position) {
        return getItem(position);
    }

    @Override
    protected TextView[] createHolder(View view) {
        // The holder order is fixed and bind indexes by it: 0 is the name, 1 the address, 2 the
        // distance, 3 the stock or message line, and 4 the select button.
        return new TextView[]{view.findViewById(R.id.tv_station_name), view.findViewById(R.id.tv_station_address),
                view.findViewById(R.id.tv_station_distance), view.findViewById(R.id.tv_station_desc),
                view.findViewById(R.id.tv_select_station)};
    }

    @Override
    protected void bind(TextView[] views, final StationAreaInfo info, final int position) {
        // 区县行（无门诊编码）显示区县名，点行进入该区县的门诊，不显示“选择”
        views[0].setText(TextUtils.isEmpty(info.getStation_code()) ? info.getStation_area_name() : info.getStation_name());
        views[4].setVisibility(TextUtils.isEmpty(info.getStation_code()) ? View.GONE : View.VISIBLE);
        views[1].setText(info.getStation_address());
        // A null or empty distance is shown as empty text.
        views[2].setText(TextUtils.isEmpty(info.getDistance()) ? "" : info.getDistance());
        // showMsg takes priority over stock. With showMsg "x" and stock "5" the line reads x; with
        // only stock "5" it reads 库存数：5. With neither, the line is cleared so no earlier text
        // remains.
        if (!TextUtils.isEmpty(info.getShowMsg())) {
            views[3].setText(info.getShowMsg());
        } else if (!TextUtils.isEmpty(info.getStock_num())) {
            views[3].setText("库存数：" + info.getStock_num());
        } else {
            views[3].setText("");
        }
        // A non-empty xgType labels the button 预约 instead of 选择. The click behaves the same either
        // way.
        views[4].setText(TextUtils.isEmpty(xgType) ? "选择" : "预约");
        views[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info, position and column are read for this bind, so the click reports the entry
                // the row currently shows.
                if (listener != null) {
                    listener.onStationSelected(info, position, column);
                }
            }
        });
    }
}
