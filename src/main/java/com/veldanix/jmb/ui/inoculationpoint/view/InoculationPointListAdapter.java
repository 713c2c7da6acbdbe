/*
 * Binds station records to list rows. Each row shows a rounded image loaded from the station's
 * URL, an operation-type badge, the name, an outpatient-type button that opens a description
 * screen, the distance and address, and optional clinic days. Rows are recycled through a
 * ListViewHolder kept in the view tag. The holder field is reassigned on every getView call and
 * only points at the row being bound.
 */
package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;
import com.veldanix.jmb.ui.inoculationpoint.OutpatientServiceDescriptionActivity;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

public class InoculationPointListAdapter extends BaseAdapter {
    private Context context;
    private List<InoculationPointInfo> stations;
    /**
     * Overwritten at the start of each getView; nothing in it carries over from one bind to the
     * next.
     */
    private ListViewHolder holder;

    public InoculationPointListAdapter(Context context, List<InoculationPointInfo> areas) {
        this.context = context;
        this.stations = areas;
    }

    /**
     * Only swaps the list reference; it does not call notifyDataSetChanged, so visible rows keep
     * their old data until the list is refreshed.
     */
    public void setStations(List<InoculationPointInfo> areas) {
        this.stations = areas;
    }

    @Override
    public int getCount() {
        if (null == stations) {
            return 0;
        }
        return stations.size();
    }

    public InoculationPointInfo getStation(int index) {
        return stations.get(index);
    }

    @Override
    public Object getItem(int index) {
        return getStation(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public android.view.View getView(final int position, android.view.View view, ViewGroup parent) {

        if (view == null) {
            holder = new ListViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.fragment_jzdw_list_item_layout, null);
            holder.stationImage = (ImageView) view.findViewById(R.id.image_station_url);
            holder.operateTypeIcon = (ImageView) view.findViewById(R.id.image_station_operate_type);
            holder.stationName = (TextView) view.findViewById(R.id.tv_station_name);
            holder.mzTypeButton = (ImageButton) view.findViewById(R.id.img_btn_mz_type);
            holder.distanceAddress = (TextView) view.findViewById(R.id.tv_distance_address);
            holder.workTime = (TextView) view.findViewById(R.id.tv_work_time);
            holder.seatView = view.findViewById(R.id.view_seat);
            view.setTag(holder);
        } else {
            holder = (ListViewHolder) view.getTag();
        }
        //设置分隔
        if(position == stations.size()-1){
            holder.seatView.setVisibility(View.VISIBLE);
        }else {
            holder.seatView.setVisibility(View.GONE);
        }
        final InoculationPointInfo info = getStation(position);
        //设置图片
        GlideImageService glideImageService = new GlideImageService();
        // A new image service is created on each bind. It loads the URL with 5 dp corners
        // converted to pixels and passes the default station icon for both of the last two
        // drawable arguments.
        glideImageService.loadUrlWithOptions(context, holder.stationImage,
                info.getStationImgUrl(), AppUtils.dpToPx(context, 5.0F),
                R.drawable.icon_station_default, R.drawable.icon_station_default);
        //设置图标
        holder.operateTypeIcon.setVisibility(View.VISIBLE);
        // Operate type "1" and "2" pick different badge backgrounds, and any other value, null
        // included, hides the badge. The badge is made visible first so that a hide left on a
        // recycled row is undone.
        if (TextUtils.equals("1", info.getOperateType())) {
            holder.operateTypeIcon.setBackgroundResource(R.drawable.operate_type_gl);
        } else if (TextUtils.equals("2", info.getOperateType())) {
            holder.operateTypeIcon.setBackgroundResource(R.drawable.operate_type_sl);
        } else {
            holder.operateTypeIcon.setVisibility(View.GONE);
        }
        holder.stationName.setText(info.getStation_name());
        //设置智慧门诊标识
        if (TextUtils.equals("1", info.getIs_smart())) {
            holder.mzTypeButton.setVisibility(View.VISIBLE);
            holder.mzTypeButton.setImageResource(R.drawable.icon_zh);
        } else if ("1".equals(info.getIs_number())) {
            holder.mzTypeButton.setVisibility(View.VISIBLE);
            holder.mzTypeButton.setImageResource(R.drawable.ic_xun_zhang);
        } else if ("0".equals(info.getIs_number()))
        {
            holder.mzTypeButton.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so the click uses this position's info. The
        // description screen receives is_smart under the "Is_Smart" extra.
        holder.mzTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, OutpatientServiceDescriptionActivity.class);
                i.putExtra("Is_Smart", info.getIs_smart());
                context.startActivity(i);
            }
        });
        // The format string receives the distance first and the address second.
        holder.distanceAddress.setText(String.format(context.getResources().getString(R.string.jzdw__search_list_item_address), info.getDistance(), info.getStation_address()));
        // A null or empty station day hides the work-time line; otherwise the day is formatted
        // into the clinic-day string.
        if (TextUtils.isEmpty(info.getStationDay())) {
            holder.workTime.setVisibility(View.GONE);
        } else {
            holder.workTime.setVisibility(View.VISIBLE);
            holder.workTime.setText(String.format(context.getResources().getString(R.string.jzdw_search_list_item_mzr),
                    info.getStationDay()));
        }
        return view;
    }

    public class ListViewHolder {
        ImageView stationImage;
        ImageView operateTypeIcon;
        TextView stationName;
        ImageButton mzTypeButton;
        TextView distanceAddress;
        TextView workTime;
        View seatView;
    }
}
