/*
 * Shows relation names as tappable chips and tracks one selected relation by its code. No relation
 * is selected until a chip is tapped or setSelectedCode is called, so getSelectedCode returns null
 * until then. Rows whose code equals selectedCode are drawn selected when bound, and selectView
 * clears the previously highlighted chip.
 */
package com.veldanix.jmb.ui.bind.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.person.model.BaseDataTypeBean;

import java.util.List;

public class RelationAdapter extends CommonRecycleViewAdapter {
    private TextView selectedView;
    private String selectedCode;

    public RelationAdapter(Context context) {
        super(context, R.layout.item_relation);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemView((CommonViewHolder) holder, i);
    }

    /**
     * setData and setRelations both just replace the items through setItems.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<BaseDataTypeBean> relations) {
        setItems(relations);
    }

    @SuppressWarnings("unchecked")
    public void setRelations(List<BaseDataTypeBean> relations) {
        setItems(relations);
    }

    /**
     * Does not redraw; the highlight changes on the next bind.
     */
    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    public String getSelectedName() {
        // Returns null if no relation matches the selected code.
        for (Object item : items) {
            BaseDataTypeBean relation = (BaseDataTypeBean) item;
            if (TextUtils.equals(relation.getCode(), selectedCode)) {
                return relation.getName();
            }
        }
        return null;
    }

    public String getSelectedCode() {
        return selectedCode;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int pos) {
        final BaseDataTypeBean relation = (BaseDataTypeBean) items.get(pos);
        final TextView textTab = (TextView) holder.getView(R.id.text_relation);
        textTab.setText(relation.getName());
        if (TextUtils.equals(relation.getCode(), selectedCode)) {
            selectView(textTab);
        } else {
            textTab.setSelected(false);
        }

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCode = relation.getCode();
                selectView(textTab);
            }
        });
    }

    /**
     * Keeps a single chip in the selected state.
     */
    private void selectView(TextView textTab) {
        if (selectedView != null)
            selectedView.setSelected(false);
        selectedView = textTab;
        selectedView.setSelected(true);
    }
}
