/*
 * Renders one row per SearchAllTypeInfo category: the category name above a nested RecyclerView
 * that lays out that category's TypeInfo options in wrapping rows. Each nested list gets a
 * JzStationFilterSortAdapter. Its click handler flips the tapped option's view and writes the same
 * flag into the TypeInfo, so the model objects hold the selection that the owning popup reads
 * later. When the outer list recycles a row, the row keeps its nested layout manager and adapter
 * and only takes in the new category's items.
 */
package com.veldanix.jmb.ui.inoculationpoint.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.framework.ui.base.recycleview.OnItemClickListener;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.inoculationpoint.model.SearchAllTypeInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.StationSearchParamsInfo.TypeInfo;

import java.util.List;

public class JzStationFilterAllTypeAdapter extends CommonRecycleViewAdapter {


    public JzStationFilterAllTypeAdapter(Context context, List<SearchAllTypeInfo> dataList) {
        super(context, dataList, R.layout.item_jzdw_filter_all_type_layout);
    }

    /**
     * Runs for each bound row, and the nested list is filled again every time, so a recycled row
     * does not keep showing the previous category's options.
     */
    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        SearchAllTypeInfo info = (SearchAllTypeInfo) getItem(position);

        TextView textTypeName = holder.getView(R.id.text_type_name);
        RecyclerViewSupportEmpty recyclerView = holder.getView(R.id.recycler_type);

        textTypeName.setText(info.getTypeName());
        setupTypeList(recyclerView, info.getTypeList());
    }

    private void setupTypeList(RecyclerViewSupportEmpty typeRecycler, List<TypeInfo> typeList) {
        // The nested list is capped at two thirds of AppDroid's displayHeight; integer division runs
        // first, so a value of 1000 gives 1000 / 3 * 2 = 666.
        typeRecycler.setMaxHeight(AppDroid.getInstance().displayHeight / 3 * 2);
        // A recycled row already carries a FlexboxLayoutManager from an earlier bind, so a new one
        // is built only when the nested list has none. FlexDirection.ROW with FLEX_START packs
        // options left to right and wraps them onto new lines.
        FlexboxLayoutManager layoutManager = (FlexboxLayoutManager) typeRecycler.getLayoutManager();
        if (layoutManager == null) {
            layoutManager = new FlexboxLayoutManager(context, FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.FLEX_START);
            layoutManager.setAlignItems(AlignItems.CENTER);
        }

        typeRecycler.setLayoutManager(layoutManager);
        // The first bind of a row installs the adapter and its click handler. Later binds only
        // replace the items and keep that one handler.
        if (typeRecycler.getAdapter() == null) {
            JzStationFilterSortAdapter sortAdapter = new JzStationFilterSortAdapter(context, typeList);
            sortAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The item is looked up through the adapter at click time, not taken from the
                    // typeList captured at the first bind.
                    TypeInfo info = (TypeInfo) sortAdapter.getItem(position);

                    //触发事件的选中
                    TextView itemText = (TextView) view;
                    itemText.setSelected(!itemText.isSelected());
                    // The view's new selected state is the source for the model flag, so the two
                    // stay equal after each tap.
                    info.setSelected(itemText.isSelected());
                }
            });
            typeRecycler.setAdapter(sortAdapter);
        } else {
            JzStationFilterSortAdapter sortAdapter = (JzStationFilterSortAdapter) typeRecycler.getAdapter();
            sortAdapter.setItems(typeList);
            sortAdapter.notifyDataSetChanged();
        }
    }
}
