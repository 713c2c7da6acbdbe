/*
 * Binds each area's name into the item's name TextView, which also serves as the row holder. A
 * single flag decides for all rows whether an arrow drawable is shown at the row's end.
 */
package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;

import java.util.List;

/**
 * 按区域查找门诊时的区域列表；区域模式下每行末尾显示箭头。
 */
public class AreaListAdapter extends HolderListAdapter<InoculationPointAreaInfo, TextView> {
    /**
     * Off by default, so rows show no arrow until setAreaMode(true).
     */
    private boolean areaMode = false;

    public AreaListAdapter(Context context, List<InoculationPointAreaInfo> areas) {
        super(context, areas, R.layout.activity_select_inoculation_point_item);
    }

    public void setAreaMode(boolean areaMode) {
        this.areaMode = areaMode;
        // Rebinds the visible rows so the arrow change shows at once.
        notifyDataSetChanged();
    }

    /**
     * The area behind a list position, as needed by a click handler.
     */
    public InoculationPointAreaInfo getItemInfo(int position) {
        return getItem(position);
    }

    @Override
    protected TextView createHolder(View view) {
        return view.findViewById(R.id.tv_point_name);
    }

    @Override
    protected void bind(TextView nameView, InoculationPointAreaInfo info, int position) {
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setText(info.getStation_area_name());
        if (areaMode) {
            Drawable arrow = context.getResources().getDrawable(R.drawable.list_arrow);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        } else {
            // Rows are reused, so the arrow must be cleared explicitly; otherwise a row bound in
            // area mode would keep it.
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
