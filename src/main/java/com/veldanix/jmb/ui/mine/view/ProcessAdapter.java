/*
 * Draws a vertical step timeline from HealthEvaInfo.EvalProcessInfo items. Each row hides the
 * connector above the first step and below the last, and picks its icon and text style from the
 * step's flag. onBindViewHolder sends every bind straight to bindItemView. getItemId returns the
 * position as the id.
 */
package com.veldanix.jmb.ui.mine.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.person.model.HealthEvaInfo;

public class ProcessAdapter extends CommonRecycleViewAdapter {

    private Context mContext;

    public ProcessAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes every holder is a CommonViewHolder, so the base adapter must create that type.
        bindItemView((CommonViewHolder)holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void bindItemView(CommonViewHolder viewHolder, int positition) {
        // The top and bottom connector lines join each step's marker to its neighbours.
        View topLine = viewHolder.getView(R.id.view_sub_item_line_top);
        View bottomLine = viewHolder.getView(R.id.view_sub_item_line_bottom);
        ImageView flagImage = (ImageView) viewHolder.getView(R.id.img_sub_item_left_flag);
        // The normal icon is the default. Any flag other than "0", "1" or "2" keeps it.
        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.icon_valuation_status_narmal, null);

        final HealthEvaInfo.EvalProcessInfo info = (HealthEvaInfo.EvalProcessInfo) getItem(positition);
        // Position 0 is tested first. For a three-step list, step 0 shows only its bottom line,
        // step 2 only its top line, and step 1 both lines.
        if (positition == 0) {
            topLine.setVisibility(View.INVISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        } else if (positition == getItems().size() - 1) {
            topLine.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.INVISIBLE);
        } else {
            topLine.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        }

        // Starts from bold dark text so that flags "1" and "2" keep this look. Only flag "0"
        // switches below to regular grey.
        setText2(viewHolder, R.id.tv_valuation_status, info.getProcessName());
        setTypeface2(viewHolder, R.id.tv_valuation_status, Typeface.DEFAULT_BOLD);
        setTextColor2(viewHolder, R.id.tv_valuation_status, R.color.color_282828);

        if (TextUtils.equals("0", info.getFlag())) {
            setTypeface2(viewHolder, R.id.tv_valuation_status, Typeface.DEFAULT);
            setTextColor2(viewHolder, R.id.tv_valuation_status, R.color.grey_666666);
            drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.icon_valuation_status_narmal, null);
        } else if (TextUtils.equals("1", info.getFlag())) {
            drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.icon_valuation_status_current, null);
        } else if (TextUtils.equals("2", info.getFlag())) {
            drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.icon_valuation_status_refund, null);
        }

        flagImage.setBackground(drawable);
        // An empty or null time hides the row. The text is still set, so a later non-empty time
        // simply becomes visible.
        setVisibility2(viewHolder, R.id.tv_register_time, TextUtils.isEmpty(info.getTime()) ? View.GONE : View.VISIBLE);
        setText2(viewHolder, R.id.tv_register_time, "时间："+info.getTime());
    }
}
