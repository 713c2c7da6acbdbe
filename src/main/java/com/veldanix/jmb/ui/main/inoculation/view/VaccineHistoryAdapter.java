/*
 * Renders vaccination history as one ListView row per vaccine, and each row holds an inner list of
 * dose records rebuilt on every getView. getView binds the vaccine name and a spacer that shows
 * only on the first row. fillSubItems then inflates one sub-view per dose record, draws the
 * timeline lines between them, and wires two click targets to the listener given to setListener.
 * The button reports onBatchClick only for records that have a batch number. The row area reports
 * onItemClick through a throttled listener.
 */
package com.veldanix.jmb.ui.main.inoculation.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;
import com.veldanix.jmb.utils.ClickUtils;

import java.util.List;

/**
 * description: 接种历史adapter
 */
public class VaccineHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Outer list with one entry per vaccine. Each entry carries its own dose records, read through
     * getVaccineHistoryInfoList.
     */
    private List<VaccineHistoryInfo> vaccineList;
    private HistoryViewHolder holder;
    /**
     * Stays null until setListener is called. The row-area handler skips the call when it is null.
     */
    private VaccineActionListener listener;

    /**
     * Only swaps the reference. Rows change once the caller calls notifyDataSetChanged.
     */
    public void setVaccineList(List<VaccineHistoryInfo> vaccineList) {
        this.vaccineList = vaccineList;
    }

    public void setListener(VaccineActionListener listener) {
        this.listener = listener;
    }

    public VaccineHistoryAdapter(Context context, List<VaccineHistoryInfo> vaccineList) {
        this.context = context;
        this.vaccineList = vaccineList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so nothing is drawn.
        return vaccineList != null ? vaccineList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getVaccineAt(position);
    }

    public VaccineHistoryInfo getVaccineAt(int position) {
        return vaccineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_bacteria_history_item, null);
            holder.vaccineNameView = (TextView) convertView.findViewById(R.id.tv_vaccine_name);
            holder.covidFlagView = (TextView) convertView.findViewById(R.id.tv_covid_flag);
            holder.topView = (View) convertView.findViewById(R.id.top_view);
            holder.subItemContainer = (LinearLayout) convertView.findViewById(R.id.lv_subview);

            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        VaccineHistoryInfo historyInfo = getVaccineAt(position);
        // The spacer above the row shows only on the first row of the list.
        if (position == 0) {
            holder.topView.setVisibility(View.VISIBLE);

        } else {
            holder.topView.setVisibility(View.GONE);
        }
        holder.vaccineNameView.setText(historyInfo.getVaccine_name());
        fillSubItems(historyInfo.getVaccineHistoryInfoList(), holder.subItemContainer);
        return convertView;
    }

    private void fillSubItems(List<VaccineHistoryInfo> list, LinearLayout lv) {
        // A recycled row still holds the previous row's dose views, so they are removed before
        // rebuilding.
        lv.removeAllViews();
        for (int index = 0; index < list.size(); index++) {

            View historyItem = LayoutInflater.from(context).inflate(R.layout.fragment_bacteria_history_sub_item, null);
            View topLine = (View) historyItem.findViewById(R.id.view_sub_item_line_top);
            View bottomLine = (View) historyItem.findViewById(R.id.view_sub_item_line_bottom);
            TextView vaccineDescView = (TextView) historyItem.findViewById(R.id.tv_vaccine_sub_name);
            ImageView imgLeftFlag = (ImageView) historyItem.findViewById(R.id.img_sub_item_left_flag);
            TextView vaccineCountView = (TextView) historyItem.findViewById(R.id.tv_vaccine_count);
            TextView vaccineDateView = (TextView) historyItem.findViewById(R.id.tv_vaccine_time_type_date);
            RelativeLayout jcLayout = (RelativeLayout) historyItem.findViewById(R.id.rl_jc_layout);
            ImageView vaccineBtnView = (ImageView) historyItem.findViewById(R.id.vaccine_btn);
            final VaccineHistoryInfo vaccineInfo = list.get(index);
            // The button drawable shows whether the record has a batch number. The click handler
            // below checks the same condition.
            if (!TextUtils.isEmpty(vaccineInfo.getBatch_number())) {
                vaccineBtnView.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_vaccine_click));
            } else {
                vaccineBtnView.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_vaccine_empty));
            }
            // The lines join consecutive records into a timeline. With three records, the first
            // hides its top line, the last hides its bottom line, and the middle shows both. A
            // single record hides both lines. INVISIBLE keeps the space, so the layout does not
            // shift.
            if (list.size() == 1) {
                topLine.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(View.INVISIBLE);

            } else {
                if (index == 0) {
                    topLine.setVisibility(View.INVISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);

                } else if (index == list.size() - 1) {
                    topLine.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    topLine.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }
            // An empty product number hides the text but keeps its space.
            if (TextUtils.isEmpty(list.get(index).getVaccine_productno())) {
                vaccineDescView.setVisibility(View.INVISIBLE);
            } else {
                vaccineDescView.setText(list.get(index).getVaccine_productno());
                vaccineDescView.setVisibility(View.VISIBLE);
            }

            imgLeftFlag.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.sub_item_child_left_flag, null));
            // Builds the dose text as the order string, then the count, then the dose string.
            vaccineCountView.setText(context.getResources().getString(R.string.str_order) + list.get(index).getVaccine_count() + context.getResources().getString(R.string.str_dose));
            vaccineDateView.setText(list.get(index).getVaccine_time());
            vaccineDateView.setTag(list.get(index));
            // The handler reads the record back from this tag rather than from the loop variable.
            vaccineBtnView.setTag(vaccineInfo);
            vaccineBtnView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    VaccineHistoryInfo info = (VaccineHistoryInfo) v.getTag();
                    // Only a record with a non-empty batch number reaches onBatchClick.
                    if (info != null && !TextUtils.isEmpty(info.getBatch_number())) {
                        listener.onBatchClick(info);
                    }
                }
            });
            // click handler guarded by a 500 ms interval
            ClickUtils.INSTANCE.setOnThrottledClickListener(jcLayout, 500L, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // vaccineInfo is captured for each sub-item, so each row area reports its own
                    // record.
                    if (listener != null) {
                        listener.onItemClick(vaccineInfo);
                    }

                }
            });
            lv.addView(historyItem);

        }
    }

    /**
     * Holds the row-level views, attached to the row through setTag for reuse.
     */
    class HistoryViewHolder {
        //医苗名
        private TextView vaccineNameView;
        private TextView covidFlagView;

        private View topView;
        private LinearLayout subItemContainer;
    }
}
