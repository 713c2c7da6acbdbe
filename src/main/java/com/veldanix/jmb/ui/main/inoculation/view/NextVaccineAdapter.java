/*
 * Builds one ListView row per upcoming dose, and each row lists that dose's interchangeable
 * vaccines with an optional checkbox. getView fills a recycled row, then inflates a fresh sub-view
 * for every alternative and gives its checkbox area a click handler. That handler calls
 * clearConflictingSelections to uncheck clashing vaccines in any row, toggles the clicked box,
 * leaves at most that child checked in its row, and then redraws the list. Checked state lives in
 * checkedStates, keyed by row and then by child index, and every redraw rebuilds the boxes from
 * it.
 */
package com.veldanix.jmb.ui.main.inoculation.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.person.model.PersonNextVaccineBean;

import java.util.List;

/**
 * description: 下次接种adapter
 */
public class NextVaccineAdapter extends BaseAdapter {
    private Context context;

    public void setItems(List<PersonNextVaccineBean.ItemBean> items) {
        this.items = items;
    }

    private List<PersonNextVaccineBean.ItemBean> items;

    /**
     * Maps a row index to a map from child index to checked flag. After a click that checks a box,
     * that row keeps only the clicked child true.
     */
    public SparseArray<SparseBooleanArray> checkedStates = new SparseArray<>();
    public SparseArray<SparseBooleanArray>  secondaryCheckedStates = new SparseArray<>();

    private ReplaceViewHolder holder;
    private VaccineActionListener listener;
    private String[] doseLabels = {"疫苗一", "疫苗二", "疫苗三", "疫苗四", "疫苗五",
            "疫苗六", "疫苗七", "疫苗八", "疫苗九", "疫苗十", "疫苗十一", "疫苗十二",
            "疫苗十三", "疫苗十四", "疫苗十五", "疫苗十六", "疫苗十七", "疫苗十八",
            "疫苗十九", "疫苗二十", "疫苗二十一", "疫苗二十二", "疫苗二十三", "疫苗二十四",
            "疫苗二十五", "疫苗二十六", "疫苗二十七", "疫苗二十八", "疫苗二十九", "疫苗三十"};

    /**
     * When false, getView hides every checkbox area, so nothing can be selected.
     */
    private boolean selectable;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public NextVaccineAdapter(Context context, List<PersonNextVaccineBean.ItemBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public PersonNextVaccineBean.ItemBean getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new ReplaceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_xiacijiehzong_item_layout, null);
            holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_vaccine_name);
            holder.tipContainer = (LinearLayout) convertView.findViewById(R.id.ll_tip_view);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_dxy);
            holder.replaceContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);

            convertView.setTag(holder);

        } else {
            holder = (ReplaceViewHolder) convertView.getTag();

        }

        PersonNextVaccineBean.ItemBean bean = items.get(position);
        // Only the first doseLabels.length (30) rows get a label. Later rows leave positionView as
        // inflated, or with the text it last showed when recycled.
        if (position < doseLabels.length) {
            holder.positionView.setText(doseLabels[position]);
        }

        // Appends the dose number in full-width parentheses after the vaccine name.
        holder.nameView.setText(bean.getVaccineName() + "（第" + bean.getVaccineCount() + "剂次）");
        List<PersonNextVaccineBean.ReplaceVaccineItemBean> replaceVaccineItemBeans = bean.getReplaceVaccineList();
        // The selection hint shows only when the dose has more than one alternative. The count
        // text below is still set either way.
        if (replaceVaccineItemBeans.size() <= 1) {
            holder.tipContainer.setVisibility(View.GONE);
        } else {
            holder.tipContainer.setVisibility(View.VISIBLE);
        }

        // For example, three alternatives give "3选1".
        String strDxy = replaceVaccineItemBeans.size() + "选1";
        holder.countView.setText(strDxy);
        //自定义布局填充
        holder.replaceContainer.removeAllViews();
        // The container was emptied just above because a recycled row still holds the sub-views of
        // the row it showed before. Without that, alternatives would pile up on every redraw.
        for (int i = 0; i < replaceVaccineItemBeans.size(); i++) {
            final int position1 = i;
            final PersonNextVaccineBean.ReplaceVaccineItemBean replaceVaccineItemBean = replaceVaccineItemBeans.get(position1);

            View replaceItemView = LayoutInflater.from(context).inflate(R.layout.fragment_bacteria_jiezhong_next_sub_item, null);
            final TextView vaccineNameView = (TextView) replaceItemView.findViewById(R.id.tv_vaccine_product_name);
            ImageView vaccineTypeView = (ImageView) replaceItemView.findViewById(R.id.img_replace_vaccine_view);
            final RelativeLayout rightCheckLayout = (RelativeLayout) replaceItemView.findViewById(R.id.rl_right_cb_view);
            final CheckBox checkBoxView = (CheckBox) replaceItemView.findViewById(R.id.cb_select);
            // The checkbox area is shown only in selectable mode.
            rightCheckLayout.setVisibility(selectable ? View.VISIBLE : View.GONE);
            String productName = replaceVaccineItemBean.getReplaceProductName();
            vaccineNameView.setTag(replaceVaccineItemBean.getReplaceVaccineCode());
            // A main vaccine gets dark text and its product name, falling back to the vaccine name
            // when the product name is empty. Any other alternative gets the blue text and always
            // shows the vaccine name. In both branches the price icon shows only when
            // replaceHasPrice is exactly "1". The literal-first equals makes a null value count as
            // no price.
            if (replaceVaccineItemBean.isMainVaccine()) {
                vaccineNameView.setTextColor(Color.parseColor("#2E2D2D"));

                vaccineNameView.setText(TextUtils.isEmpty(productName) ? replaceVaccineItemBean.getReplaceVaccineName() : productName);
                if ("1".equals(replaceVaccineItemBean.getReplaceHasPrice())) {
                    vaccineTypeView.setVisibility(View.VISIBLE);
                } else {
                    vaccineTypeView.setVisibility(View.GONE);
                }
            } else {
                vaccineNameView.setTextColor(Color.parseColor("#2A5D80"));
                vaccineNameView.setText(replaceVaccineItemBean.getReplaceVaccineName());
                if ("1".equals(replaceVaccineItemBean.getReplaceHasPrice())) {
                    vaccineTypeView.setVisibility(View.VISIBLE);
                } else {
                    vaccineTypeView.setVisibility(View.GONE);
                }
            }

            // Restores the box from the saved state. If the row has no saved state, the freshly
            // inflated box keeps its layout default.
            if (checkedStates.get(position) != null) {
                checkBoxView.setChecked(checkedStates.get(position).get(position1));
            }

            // The tag stores "row/child", for example "2/1". The handler parses it back into both
            // indices.
            rightCheckLayout.setTag(position + "/" + position1);
            rightCheckLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    String[] split = tag.split("/");
                    int selectGroupIndex = Integer.parseInt(split[0]);//获取之前预存的点击的下标
                    int selectChildIndex = Integer.parseInt(split[1]);

                    // Conflicts are cleared before the toggle. For example, with a "58" item
                    // checked in row 0 and a "28" item clicked in row 1, row 0 is unchecked first,
                    // and then the clicked box is toggled.
                    if (items.size() > 0) {
                        clearConflictingSelections(items.get(selectGroupIndex).getReplaceVaccineList().get(selectChildIndex));
                    }
                    checkBoxView.toggle();

                    if (checkBoxView.isChecked()) {
                        // This branch is the first check in a row. The row's map is created on
                        // demand and stored back with put further down.
                        SparseBooleanArray array = checkedStates.get(selectGroupIndex);
                        if (array == null) {
                            array = new SparseBooleanArray();
                        }
                        array.put(selectChildIndex, true);

                        // Each put adds a key and grows size(), so the loop walks every index from
                        // 0 up to the highest key. It writes false everywhere except the clicked
                        // child. That leaves a single true in the row.
                        if (array.size() > 0) {
                            for (int i = 0; i < array.size(); i++) {
                                if (i == selectChildIndex) {
                                    continue;
                                }
                                array.put(i, false);
                            }
                        }
                        checkedStates.put(selectGroupIndex, array);
                    } else {
                        // Reached only when the toggle unchecked the box. Only that child's flag
                        // is cleared.
                        checkedStates.get(selectGroupIndex).put(selectChildIndex, false);
                    }
                    // The full redraw is what makes any boxes cleared in other rows show their new
                    // state.
                    NextVaccineAdapter.this.notifyDataSetChanged();
                }
            });
            holder.replaceContainer.addView(replaceItemView);
        }


        holder.replaceContainer.setTag(true);

        return convertView;
    }

    /**
     * Holds the row-level views, attached to the row through setTag so a recycled row skips the
     * findViewById calls.
     */
    class ReplaceViewHolder {
        private TextView positionView;
        //医苗名
        private TextView nameView;
        //选择逻辑
        private LinearLayout tipContainer;
        //选择个数dxy
        private TextView countView;
        private LinearLayout replaceContainer;
    }

    /**
     * 清除关联关系需互斥的疫苗
     */
    private void clearConflictingSelections(PersonNextVaccineBean.ReplaceVaccineItemBean bean) {
        // For each row that has a checked child, takes the last checked child and compares its
        // replaceBactId with the clicked one using a fixed table. "59" clears 58, 59, 28, 3, 4 and
        // 60. "58" clears 58, 59, 28 and 4. "4" clears 58, 59 and 4. "3" clears 59. "28" clears 58
        // and 59. "60" clears 59. Any other id clears nothing. The clicked row itself is included,
        // so its own checked child can be cleared. A null id matches no entry.
        String thisReplaceId = bean.getReplaceBactId();

        SparseArray<SparseBooleanArray> checkedStates = this.checkedStates;

        for (int i = 0; i < items.size(); i++) {
            PersonNextVaccineBean.ReplaceVaccineItemBean endBean = null;
            int endBeanIndex = -1;

            SparseBooleanArray array = checkedStates.get(i);
            if (array != null) {
                // The scan reads keys 0 through size-1 and keeps the last child found true. After
                // a click there is at most one true per row.
                for (int j = 0; j < array.size(); j++) {
                    if (array.get(j)) {

                        endBean = items.get(i).getReplaceVaccineList().get(j);
                        endBeanIndex = j;
                    }
                }

                if (endBean != null && endBeanIndex >= 0) {
                    String endReplaceId = endBean.getReplaceBactId();

                    if ("59".equals(thisReplaceId)) { // 58,59,28,3,4,60,
                        if ("58".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        } else if ("59".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        } else if ("28".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        } else if ("3".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        } else if ("4".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        } else if ("60".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        }

                    } else if ("58".equals(thisReplaceId)) {

                        if ("58".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        } else if ("59".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        } else if ("28".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        } else if ("4".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        }

                    } else if ("4".equals(thisReplaceId)) {

                        if ("58".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        } else if ("59".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        } else if ("4".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        }
                    } else if ("3".equals(thisReplaceId)) {

                        if ("59".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        }
                    } else if ("28".equals(thisReplaceId)) {

                        if ("58".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        } else if ("59".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        }
                    } else if ("60".equals(thisReplaceId)) {

                        if ("59".equals(endReplaceId)) {
                            checkedStates.get(i).put(endBeanIndex, false);
                        }
                    }
                }

            }
        }

    }

}
