/*
 * BaseQuickAdapter that shows one line of text per item, using the name of a
 * BottomListPopup.SelectableItem and toString for anything else.
 */
package com.veldanix.jmb.ui.bind.view;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veldanix.jmb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选择列表的文字列表：SelectableItem 显示其名称，其他项显示 toString()。
 */
public class ShowTextListAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    @SuppressWarnings("unchecked")
    public ShowTextListAdapter(List<?> items) {
        // A null list becomes an empty one, and the cast lets a list of any element type be passed
        // in.
        super(R.layout.item_show_text_list, items == null ? new ArrayList<>() : (List<Object>) items);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        String text;
        if (item instanceof BottomListPopup.SelectableItem) {
            text = ((BottomListPopup.SelectableItem) item).getItemName();
        } else {
            // String.valueOf turns a null item into the text "null".
            text = String.valueOf(item);
        }
        holder.setText(R.id.tv_item_text, text);
    }
}
