/*
 * Renders each entry of a mixed tag list (TagInfo, KdTypeInfo or any other object) as a padded,
 * centred TextView for the flow layout. getView always builds the unselected look. onSelected and
 * unSelected switch the same view between white text on the selected background and grey #666666
 * on the normal one, so a deselected tag looks the same as a freshly built one.
 */
package com.veldanix.jmb.ui.growthrecord.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.growthrecord.model.TagInfo;
import com.veldanix.jmb.logic.message.model.KdTypeInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * 标签适配器（成长记录标签 TagInfo、反馈类型 KdTypeInfo），选中的标签高亮
 */
public class TagFlowAdapter extends TagAdapter<Object> {

    private final Context context;

    @SuppressWarnings("unchecked")
    public TagFlowAdapter(Context context, List<?> tags) {
        // The unchecked cast lets one adapter take a list of either element type; the list is only
        // ever read as Object, so no element is cast here.
        super((List<Object>) tags);
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object tag) {
        TextView tagView = new TextView(context);
        // 8dp converted to pixels; at density 2.0 this gives 16 px top and bottom and, doubled, 32
        // px left and right.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        tagView.setPadding(padding * 2, padding, padding * 2, padding);
        tagView.setGravity(Gravity.CENTER);
        tagView.setText(getTagText(tag));
        tagView.setTextColor(Color.parseColor("#666666"));
        tagView.setBackgroundResource(R.drawable.bg_growth_tag_normal);
        return tagView;
    }

    /**
     * The view is the TextView built by getView, which is why the cast to TextView holds.
     */
    @Override
    public void onSelected(int position, View view) {
        ((TextView) view).setTextColor(Color.WHITE);
        view.setBackgroundResource(R.drawable.bg_growth_tag_selected);
    }

    @Override
    public void unSelected(int position, View view) {
        ((TextView) view).setTextColor(Color.parseColor("#666666"));
        view.setBackgroundResource(R.drawable.bg_growth_tag_normal);
    }

    private String getTagText(Object tag) {
        if (tag instanceof TagInfo) {
            return ((TagInfo) tag).getTag_name();
        } else if (tag instanceof KdTypeInfo) {
            return ((KdTypeInfo) tag).getTypeName();
        }
        // Any other type shows its toString(); a null tag shows the text "null".
        return String.valueOf(tag);
    }
}
