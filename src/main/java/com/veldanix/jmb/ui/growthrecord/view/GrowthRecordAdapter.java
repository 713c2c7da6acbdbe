/*
 * Binds growth record rows with time, age, content, tags and up to three photo thumbnails, plus a
 * "more" button that reveals a share/delete bar. At most one bar is open at a time, tracked by
 * expandedPosition, and toggling rebinds the affected rows. Share and delete close the bar before
 * passing the item to the hosting GrowthFileActivity or GrowthRecordActivity. Scrolling and item
 * removal also close it.
 */
package com.veldanix.jmb.ui.growthrecord.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.growthrecord.model.GrowthInfo;
import com.veldanix.jmb.ui.growthrecord.GrowthFileActivity;
import com.veldanix.jmb.ui.growthrecord.GrowthRecordActivity;

import java.util.List;

/**
 * 成长记录列表适配器：点击“更多”展开分享、删除操作，由所在页面执行
 */
public class GrowthRecordAdapter extends CommonRecycleViewAdapter<GrowthInfo.RecordInfo> {

    /**
     * 展开操作栏的条目位置，-1 表示没有展开
     */
    private int expandedPosition = -1;

    public GrowthRecordAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, final int position) {
        final GrowthInfo.RecordInfo item = getItem(position);
        ((TextView) holder.findView(R.id.tv_record_time)).setText(item.getRecord_time());
        ((TextView) holder.findView(R.id.tv_record_age)).setText(item.getRecord_age());
        ((TextView) holder.findView(R.id.tv_record_content)).setText(item.getContent());
        TextView tagsView = holder.findView(R.id.tv_record_tags);
        tagsView.setText(item.getTags());
        // The tags view is hidden when the tags are null or empty.
        tagsView.setVisibility(TextUtils.isEmpty(item.getTags()) ? View.GONE : View.VISIBLE);

        int[] photoIds = new int[]{R.id.iv_record_photo1, R.id.iv_record_photo2, R.id.iv_record_photo3};
        List<GrowthInfo.RecordInfo.Photo> photos = item.getImg_list();
        // There are three fixed slots, and slot i shows photo i only if it exists with a non-empty
        // URL. Every other slot is hidden, so reused rows show no stale images; with two photos,
        // the third slot is hidden.
        for (int i = 0; i < photoIds.length; i++) {
            ImageView photoView = holder.findView(photoIds[i]);
            if (photos != null && i < photos.size() && !TextUtils.isEmpty(photos.get(i).getUrl())) {
                photoView.setVisibility(View.VISIBLE);
                Glide.with(context).load(photos.get(i).getUrl()).into(photoView);
            } else {
                photoView.setVisibility(View.GONE);
            }
        }

        final View operateView = holder.findView(R.id.ll_record_operate);
        // Visibility is set on every bind so reused holders match the current expandedPosition.
        operateView.setVisibility(position == expandedPosition ? View.VISIBLE : View.GONE);
        holder.findView(R.id.iv_record_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = expandedPosition;
                // Tapping the open row closes it, and tapping another row moves the bar. For
                // example, with the bar at 2, tapping 5 sets expanded to 5 and rebinds both rows 2
                // and 5.
                expandedPosition = (expandedPosition == position) ? -1 : position;
                // The old row is rebound only when it was open and differs from the tapped row,
                // because the tapped row is always rebound below.
                if (previous >= 0 && previous != position) {
                    notifyItemChanged(previous);
                }
                notifyItemChanged(position);
            }
        });
        holder.findView(R.id.tv_record_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is closed before the host acts, so the row does not stay open during
                // sharing or deletion.
                resetState();
                if (context instanceof GrowthFileActivity) {
                    ((GrowthFileActivity) context).shareRecord(item);
                } else if (context instanceof GrowthRecordActivity) {
                    ((GrowthRecordActivity) context).onRecordShare(item);
                }
            }
        });
        holder.findView(R.id.tv_record_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed to the host is the one captured when this row was bound.
                resetState();
                if (context instanceof GrowthFileActivity) {
                    ((GrowthFileActivity) context).deleteRecord(item, position);
                } else if (context instanceof GrowthRecordActivity) {
                    ((GrowthRecordActivity) context).deleteRecord(item, position);
                }
            }
        });
    }

    /**
     * 收起展开的操作栏
     */
    public void resetState() {
        // Nothing happens when no bar is open.
        if (expandedPosition >= 0) {
            int previous = expandedPosition;
            expandedPosition = -1;
            notifyItemChanged(previous);
        }
    }

    /**
     * 列表滚动时收起操作栏
     */
    public void onListScroll() {
        resetState();
    }

    @Override
    public void removeItem(int position) {
        super.removeItem(position);
        // Indices shift after a removal, so the stored position is cleared and all rows are
        // rebound rather than leaving another record's bar open.
        expandedPosition = -1;
        notifyDataSetChanged();
    }
}
