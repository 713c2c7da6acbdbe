/*
 * Binds each TypeContentInfo row into a recycled row view through BaseListAdapter's convert hook.
 * It fills in the title, read count and time, and loads the image when a URL is present. The row's
 * view type, from 0 to 3, picks how the image is handled: types 0 and 1 leave it as laid out, type
 * 2 shows a one-line title and sizes the image to the screen width, and type 3 hides the image.
 * Because views are reused, each bind first restores the shared defaults and then applies the
 * type-specific changes.
 */
package com.veldanix.jmb.ui.jzkt.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.BaseListAdapter;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.ui.base.glide.ImageLoader2;
import com.veldanix.jmb.logic.jzkt.model.TypeContentInfo;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

/**
 * @describe: 才能巩固页面的知识库列表
 */

public class TypeContentAdapter extends BaseListAdapter {

    public TypeContentAdapter(Context context, List list, AdapterItemListener adapterItemListener) {
        super(context, list, adapterItemListener);
    }

    @Override
    public int getViewTypeCount() {
        // image_css 的取值为 0～3
        return 4;
    }

    @Override
    protected void convert(CommonViewHolder holder, int position) {
        int type = getItemViewType(position);
        // A negative view type leaves the row view unbound, so it keeps whatever it showed before.
        if(type < 0){
            return;
        }
        ImageView imgPic = (ImageView) holder.getView(R.id.img_pic);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvReadNum = (TextView) holder.getView(R.id.tv_read_num);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);

        // This is restored on each bind because a recycled view may come from a type 3 row, which
        // set the image GONE.
        imgPic.setVisibility(View.VISIBLE);

        TypeContentInfo typeContentInfo = (TypeContentInfo) getItem(position);
        String imgUrl = typeContentInfo.getImage_url();
        String title = typeContentInfo.getTitle();
        String readNum = typeContentInfo.getRead_num();
        String createTime = typeContentInfo.getCreate_time();
        if(!TextUtils.isEmpty(imgUrl)){
            ImageLoader2.getInstance().loadImage(context, imgPic, imgUrl,0);
        }
        tvTitle.setText(title);
        tvReadNum.setText(readNum);
        tvTime.setText(createTime);
        // Two lines is the default for every type, and type 2 then overrides it to one. This reset
        // keeps a recycled type 2 view from staying at one line.
        tvTitle.setLines(2);
        switch (type){
            case 0:
                break;
            case 1:
                // 不设置图片高度
                break;
            case 2:
                tvTitle.setLines(1);
                // pic 按比例适配屏幕
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgPic.getLayoutParams();
                // Height is 52% of (displayWidth minus 40dp). For example, (1080 - 120) * 52 /
                // 100 = 499px. Integer math truncates.
                params.height = (AppDroid.getInstance().displayWidth - AppUtils.dpToPx(context,40)) * 52 / 100;
                imgPic.setLayoutParams(params);
                break;
            case 3:
                // 不显示 pic
                imgPic.setVisibility(View.GONE);
                break;
        }
    }
}
