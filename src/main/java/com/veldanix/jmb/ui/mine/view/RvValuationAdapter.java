/*
 * Lists health-evaluation requests from HealthEvaInfo items, each row showing a status icon and
 * the apply date. A tap hands the item to the hosting ValuationActivity through
 * switchContent(true, item).
 */
package com.veldanix.jmb.ui.mine.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.person.model.HealthEvaInfo;
import com.veldanix.jmb.ui.mine.valuation.ValuationActivity;

import java.util.List;

public class RvValuationAdapter extends CommonRecycleViewAdapter {

    /**
     * Must be a ValuationActivity, because the click handler casts it to one.
     */
    private Context mContext;

    public RvValuationAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        this.mContext = context;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public void setData(List<HealthEvaInfo> list) {
        // Typed entry point that replaces the inherited items with the given list.
        setItems(list);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        final HealthEvaInfo healthEvaInfo = (HealthEvaInfo) getItem(position);

        ImageView labelView = (ImageView) holder.getView(R.id.ic_valuation_status);
        // Status "0" shows the not-evaluated icon and "1" the evaluated icon. Any other value sets
        // a null background, which also clears the icon a recycled holder showed before.
        labelView.setBackground(TextUtils.equals("0", healthEvaInfo.getEvalStatus()) ?
                ContextCompat.getDrawable(mContext, R.drawable.icon_un_valuaed) : TextUtils.equals("1", healthEvaInfo.getEvalStatus()) ?
                ContextCompat.getDrawable(mContext, R.drawable.icon_has_valuaed) : null);

        setText2(holder, R.id.tv_valuation_time, healthEvaInfo.getApplyDate());

        setTagAndClickListener(holder, position, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ValuationActivity)mContext).switchContent(true, healthEvaInfo);
            }
        });
    }
}
