/*
 * Lists one person's random-draw history from a fixed row layout, taking a
 * RegistrationInfo.RandomHistory list at construction. Each row shows the batch and status. A win
 * flag of "1" switches the row to a highlighted background, an orange label and the winning icon.
 * Every other value uses a transparent background, dark text and the not-won icon.
 */
package com.veldanix.jmb.ui.mine.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.recipient.model.RegistrationInfo;

import java.util.List;

public class RandomAdapter extends CommonRecycleViewAdapter {

    private Context mContext;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds directly and assumes every holder is a CommonViewHolder.
        bindItemView((CommonViewHolder)holder, position);
    }

    public RandomAdapter(Context context, List<RegistrationInfo.RandomHistory> list) {
        super(context, list, R.layout.adult_orderyh_progress_layout_item);
        this.mContext = context;
    }

    @Override
    public void bindItemView(CommonViewHolder viewHolder, int positition) {
        RegistrationInfo.RandomHistory randomHistory = (RegistrationInfo.RandomHistory) getItem(positition);
        // Stops here when there is no item at this position, so no views are touched.
        if (randomHistory == null) {
            return;
        }

        TextView tvYhTime = (TextView) viewHolder.getView(R.id.tv_yh_time);
        TextView tvHasYh = (TextView) viewHolder.getView(R.id.tv_has_yh);
        TextView tvYhType = (TextView) viewHolder.getView(R.id.tv_yh_type);

        tvYhTime.setText(randomHistory.getRandomBatch());

        tvHasYh.setText(randomHistory.getRandomStatus());

        Drawable drawable;
        if (TextUtils.equals("1", randomHistory.getWinFlag())) {
            // The win background is applied to both itemView and convertView of the holder.
            viewHolder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_yhzq_dialog));
            tvYhType.setTextColor(Color.parseColor("#ED973C"));
            drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_adult_qmdj_status_zq);
            viewHolder.convertView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_yhzq_dialog));

        } else {
            // The transparent background has to be set explicitly. A recycled holder may still
            // carry the win background from an earlier row.
            viewHolder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.color.transparent));
            drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_adult_qmdj_status_wzq);
            tvYhType.setTextColor(Color.parseColor("#2C2C2C"));
        }

        // setCompoundDrawables uses the drawable's own bounds, which are empty until set. Bounds
        // of its minimum size are needed for the icon to appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvYhType.setCompoundDrawables(drawable, null, null, null);
        // The value is in pixels, not dp.
        tvYhType.setCompoundDrawablePadding(8);
        tvYhType.setText(randomHistory.getWinFlagDesc());
    }
}
