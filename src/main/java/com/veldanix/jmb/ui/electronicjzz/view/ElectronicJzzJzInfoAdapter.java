/*
 * Binds each vaccination entry to a row showing its name, count text and, on tab 1 only, its date.
 * A row whose count reads as a number above zero gets blue text and, when tapped, opens the
 * vaccination detail screen with the name, id, person code and tab index. Rows whose count is
 * empty or not above zero get dark text and ignore taps.
 */
package com.veldanix.jmb.ui.electronicjzz.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzJzInfo;
import com.veldanix.jmb.ui.main.VaccinationInformationActivity;
import com.veldanix.jmb.utils.StringUtils;

public class ElectronicJzzJzInfoAdapter extends CommonRecycleViewAdapter {

    /**
     * Fixed at construction, so switching tabs needs a new adapter.
     */
    private final int tabIndex;
    private final String personCode;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommonViewHolder viewHolder = (CommonViewHolder) holder;
        bindItemView(viewHolder, position);
    }

    public ElectronicJzzJzInfoAdapter(Context context, int tabIndex, String personCode) {
        super(context, R.layout.item_electronic_jzz_jz_info_layout);
        this.tabIndex = tabIndex;
        this.personCode = personCode;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        final ElectronicJzzJzInfo info = (ElectronicJzzJzInfo) items.get(position);

        TextView vaccineNameTv = (TextView) holder.getView(R.id.text_vaccine_name);
        TextView jcTextView = (TextView) holder.getView(R.id.text_jc);
        TextView dateTv = (TextView) holder.getView(R.id.text_jz_date);
        View view = holder.getView(R.id.view_divider);

        vaccineNameTv.setText(info.getBactName());
        jcTextView.setText(info.getJzCount());
        dateTv.setText(info.getJzDate());
        dateTv.setVisibility(tabIndex == 1 ? View.VISIBLE : View.GONE);
        // Only the last row hides its divider: with 3 items, position 2 hides it and positions 0
        // and 1 show it.
        view.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

        // The colour here and the tap check below both test for a count above zero, so the blue
        // rows are the ones that open details.
        if (StringUtils.toInt(info.getJzCount()) > 0) {
            vaccineNameTv.setTextColor(ContextCompat.getColor(context, R.color.blue_3982FF));
        } else {
            vaccineNameTv.setTextColor(ContextCompat.getColor(context, R.color.black_323232));
        }

        setOnClickListener3(holder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(info.getJzCount()) && Integer.parseInt(info.getJzCount()) > 0) {
                    // The tab index is passed as text, for example "1" for the dated tab.
                    VaccinationInformationActivity.start(context, info.getBactName(), info.getBactid(), personCode, String.valueOf(tabIndex));
                }
            }
        });
    }
}
