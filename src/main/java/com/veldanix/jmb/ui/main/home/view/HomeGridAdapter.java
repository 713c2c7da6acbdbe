/*
 * Fills each cell from a JrkdInfo: title, read count, creation time and type name go into text
 * views, the type block and a top-right marker are shown or hidden, and the cover is loaded by URL
 * through GlideImageService with ad_default passed as both of the last two drawables.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonAdapter;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.logic.message.model.JrkdInfo;

import java.util.List;

/**
 * 今日看点列表：封面、标题、阅读数、时间和分类。
 */
public class HomeGridAdapter extends CommonAdapter<JrkdInfo> {

    public HomeGridAdapter(Context context, List<JrkdInfo> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    protected void convert(CommonViewHolder holder, int position) {
        JrkdInfo info = getItem(position);
        // A null item returns early, so the recycled cell keeps whatever it showed before.
        if (info == null) {
            return;
        }
        ImageView imgPic = holder.findView(R.id.imgPic);
        ImageView imgTopRight = holder.findView(R.id.img_top_right);
        TextView tvTitle = holder.findView(R.id.tv_title);
        TextView tvCount = holder.findView(R.id.tv_count);
        TextView tvTime = holder.findView(R.id.tv_time);
        View typeView = holder.findView(R.id.ll_type_view);
        TextView tvType = holder.findView(R.id.tv_kd_type);

        tvTitle.setText(info.getTitle());
        tvCount.setText(info.getReadNum());
        tvTime.setText(info.getCreateTime());
        tvType.setText(info.getTypeName());
        // The type block is hidden when there is no type name.
        typeView.setVisibility(TextUtils.isEmpty(info.getTypeName()) ? View.GONE : View.VISIBLE);
        // The marker shows only when isRecommend is exactly "1"; null or any other value hides it.
        imgTopRight.setVisibility(TextUtils.equals("1", info.getIsRecommend()) ? View.VISIBLE : View.GONE);
        // With no cover URL the image view is not touched, so a recycled cell keeps the previous
        // item's cover.
        if (!TextUtils.isEmpty(info.getCoverUrl())) {
            new GlideImageService().loadUrlWithOptions(context, imgPic, info.getCoverUrl(), 0,
                    R.drawable.ad_default, R.drawable.ad_default);
        }
    }
}
