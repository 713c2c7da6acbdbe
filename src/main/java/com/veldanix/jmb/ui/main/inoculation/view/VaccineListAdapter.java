/*
 * Shows one row per group of interchangeable next vaccines and keeps which one of each group is
 * chosen. bind rebuilds a row's sub-items on every call and sets each checkbox from checkedMap, so
 * the map, not the CheckBox, holds the choice. A tap goes through select, which rewrites the whole
 * group entry, then notifyDataSetChanged redraws and the history listener gets the group's new
 * map. setData drops all choices.
 */
package com.veldanix.jmb.ui.main.inoculation.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;

import java.util.List;

/**
 * description: 下次接种疫苗列表，每行一组可互相替代的疫苗，每组只能选一种.
 */
public class VaccineListAdapter extends HolderListAdapter<List<NextVaccineInfo>, VaccineListAdapter.ViewHolder> {

    /**
     * Labels for the first ten groups; past that bind builds the label from the number, e.g.
     * position 10 gives "疫苗11".
     */
    private static final String[] GROUP_LABELS = {"疫苗一", "疫苗二", "疫苗三", "疫苗四", "疫苗五",
            "疫苗六", "疫苗七", "疫苗八", "疫苗九", "疫苗十"};

    private String inoculationType;
    /**
     * Receives detail taps and selection changes; it may be null, and every call checks it.
     */
    private VaccineHistoryListener historyListener;
    private VaccineActionListener actionListener;

    /**
     * Keyed by group position, then by position in the group; every position of a touched group
     * has an entry, and at most one of them is true.
     */
    public SparseArray<SparseBooleanArray> checkedMap = new SparseArray<>();

    public VaccineListAdapter(Context context, List<List<NextVaccineInfo>> groups) {
        super(context, groups, R.layout.fragment_xiacijiehzong_item_layout);
    }

    @Override
    public void setData(List<List<NextVaccineInfo>> groups) {
        this.data = groups;
        // Choices are keyed by position, so they are cleared with each new list; no redraw is
        // requested here, so the caller must notify.
        checkedMap.clear();
    }

    public void setData(List<List<NextVaccineInfo>> groups, String inoculationType) {
        setData(groups);
        this.inoculationType = inoculationType;
    }

    public void setHistoryListener(VaccineHistoryListener listener) {
        this.historyListener = listener;
    }

    public void setActionListener(VaccineActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    protected ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_vaccine_name);
        holder.tipContainer = (LinearLayout) convertView.findViewById(R.id.ll_tip_view);
        holder.countView = (TextView) convertView.findViewById(R.id.tv_dxy);
        holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
        return holder;
    }

    @Override
    protected void bind(ViewHolder holder, final List<NextVaccineInfo> group, final int position) {
        holder.positionView.setText(position < GROUP_LABELS.length ? GROUP_LABELS[position] : "疫苗" + (position + 1));
        // An empty group leaves the name blank, and with size 0 the hint is hidden and no
        // sub-items are added.
        NextVaccineInfo first = group.isEmpty() ? null : group.get(0);
        if (first != null) {
            String name = first.getVaccine_name();
            // The dose number is appended only when present, e.g. a count of 2 gives the name
            // followed by （第2剂次）.
            if (!TextUtils.isEmpty(first.getVaccine_count())) {
                name = name + "（第" + first.getVaccine_count() + "剂次）";
            }
            holder.nameView.setText(name);
        } else {
            holder.nameView.setText("");
        }
        // The "choose one" hint shows only for two or more vaccines, e.g. "3选1".
        holder.tipContainer.setVisibility(group.size() > 1 ? View.VISIBLE : View.GONE);
        holder.countView.setText(group.size() + "选1");

        // Sub-items are rebuilt from scratch each time, since a recycled row may have held a group
        // of another size.
        holder.itemContainer.removeAllViews();
        for (int i = 0; i < group.size(); i++) {
            final int childPosition = i;
            final NextVaccineInfo info = group.get(i);
            View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_bacteria_jiezhong_next_sub_item, null);
            TextView productView = (TextView) itemView.findViewById(R.id.tv_vaccine_product_name);
            ImageView replaceView = (ImageView) itemView.findViewById(R.id.img_replace_vaccine_view);
            RelativeLayout checkLayout = (RelativeLayout) itemView.findViewById(R.id.rl_right_cb_view);
            final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);

            // Falls back to the vaccine name when there is no product name, then adds the price if
            // present, e.g. a price of 98 gives the name, two spaces and ￥98.
            String productName = !TextUtils.isEmpty(info.getProduct_name()) ? info.getProduct_name() : info.getVaccine_name();
            if (!TextUtils.isEmpty(info.getVaccine_price())) {
                productName = productName + "  ￥" + info.getVaccine_price();
            }
            productView.setText(productName);
            // The first vaccine of a group is dark and has no replace icon; the others are blue
            // and show it.
            productView.setTextColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#2E7CF6"));
            replaceView.setVisibility(i == 0 ? View.GONE : View.VISIBLE);

            // Checked state comes from checkedMap only; a group never touched has no entry and
            // shows everything unchecked.
            SparseBooleanArray array = checkedMap.get(position);
            checkBox.setChecked(array != null && array.get(childPosition));

            productView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyListener != null) {
                        // Passes false, so per the listener's contract the detail keeps its sign
                        // button.
                        historyListener.onVaccineDetailClick(info.getVaccine_code(), false);
                    }
                }
            });
            View.OnClickListener checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the choice: tapping the chosen vaccine unchecks the whole group,
                    // tapping another moves the choice to it. For a group of 3 with item 0 chosen,
                    // tapping 2 gives {0:false, 1:false, 2:true}, and tapping 2 again gives all
                    // false.
                    select(position, childPosition, !isChecked(position, childPosition));
                    // The redraw is what sets the CheckBox, because bind overwrites its own click
                    // toggle with the state read from checkedMap.
                    notifyDataSetChanged();
                    if (historyListener != null) {
                        // The tapped vaccine's code and name are sent even when the tap unchecked
                        // it; the map shows whether anything in the group is still chosen.
                        historyListener.onSelectionChanged(info.getVaccine_code(), info.getVaccine_name(),
                                checkedMap.get(position), position);
                    }
                }
            };
            checkLayout.setOnClickListener(checkListener);
            checkBox.setOnClickListener(checkListener);
            holder.itemContainer.addView(itemView);
        }
    }

    /**
     * False for a group never touched, since it has no entry.
     */
    private boolean isChecked(int groupPosition, int childPosition) {
        SparseBooleanArray array = checkedMap.get(groupPosition);
        return array != null && array.get(childPosition);
    }

    /**
     * Marks one vaccine of a group; the others of that group are unmarked.
     */
    public void select(int groupPosition, int childPosition, boolean checked) {
        // A fresh array replaces the old one, so an array handed to the listener earlier is not
        // changed by this class afterwards.
        SparseBooleanArray array = new SparseBooleanArray();
        // Size comes from data, so groupPosition must be a valid index into the current data.
        int size = data.get(groupPosition).size();
        for (int i = 0; i < size; i++) {
            // With checked false every position is written false, leaving an entry with nothing
            // chosen.
            array.put(i, checked && i == childPosition);
        }
        checkedMap.put(groupPosition, array);
    }

    /**
     * Holds a row's fixed views; createHolder fills it once per inflated row and bind reuses it.
     */
    static class ViewHolder {
        TextView positionView;
        TextView nameView;
        LinearLayout tipContainer;
        TextView countView;
        LinearLayout itemContainer;
    }
}
