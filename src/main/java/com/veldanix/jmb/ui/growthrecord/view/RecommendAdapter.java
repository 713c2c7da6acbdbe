/*
 * List adapter for content items showing the title, read count, creation time and an optional
 * image loaded with Glide.
 */
package com.veldanix.jmb.ui.growthrecord.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonAdapter;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.logic.jzkt.model.TypeContentInfo;

/**
 * 成长指导内容列表适配器：标题、阅读数、发布时间和配图
 */
public class RecommendAdapter extends CommonAdapter<TypeContentInfo> {

    public RecommendAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void convert(CommonViewHolder viewHolder, int position) {
        TypeContentInfo info = getItem(position);
        TextView titleView = viewHolder.findView(R.id.tv_title);
        TextView readView = viewHolder.findView(R.id.tv_read_num);
        TextView timeView = viewHolder.findView(R.id.tv_create_time);
        ImageView imageView = viewHolder.findView(R.id.iv_image);
        titleView.setText(info.getTitle());
        // An empty read count leaves the line blank instead of a bare label; for example, "120"
        // shows as "阅读 120".
        readView.setText(TextUtils.isEmpty(info.getRead_num()) ? "" : "阅读 " + info.getRead_num());
        timeView.setText(info.getCreate_time());
        // The image view is hidden when there is no URL and shown again otherwise, so reused rows
        // never keep the previous visibility.
        if (TextUtils.isEmpty(info.getImage_url())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(info.getImage_url()).into(imageView);
        }
    }
}
