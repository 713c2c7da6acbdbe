/*
 * Binds recommended-content rows in a multi-type recycler list and opens the detail screen of the
 * tapped item. bindData fills the image, title, read count and time from a TypeContentInfo. It
 * then shapes the row by view type: a two-line title, a one-line title with a width-scaled image,
 * or text only. Clicks go through openContent, which records the click with the host JzktActivity
 * and starts either a file reader or a knowledge page, so the adapter needs a JzktActivity as its
 * context.
 */
package com.veldanix.jmb.ui.jzkt.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.glide.ImageLoader2;
import com.veldanix.jmb.framework.ui.base.recycleview.MultiTypeRecycleViewAdapter;
import com.veldanix.jmb.logic.jzkt.model.TypeContentInfo;
import com.veldanix.jmb.ui.jzkt.JzktActivity;
import com.veldanix.jmb.ui.jzkt.TbsReadFileActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

public class JzktTuijianListAdapter extends MultiTypeRecycleViewAdapter {
    private Context context;

    /**
     * context is kept for image loading, dp conversion and starting activities; openContent casts
     * it to JzktActivity, so any other Context throws ClassCastException on the first click.
     */
    public JzktTuijianListAdapter(Context context, List list, AdapterItemListener adapterItemListener) {
        super(context, list, adapterItemListener);
        this.context = context;
    }

    @Override
    public void bindData(CommonViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        ImageView img_pic = holder.getView(R.id.img_pic);
        TextView tv_title = holder.getView(R.id.tv_title);

        TextView tv_read_num = holder.getView(R.id.tv_read_num);
        TextView tv_time = holder.getView(R.id.tv_time);

        // The image visibility and the two-line title are reset on every bind because a recycled
        // holder may still carry the GONE image or single line that the switch below set for an
        // earlier item.
        img_pic.setVisibility(View.VISIBLE);

        TypeContentInfo contentInfo = (TypeContentInfo) getItem(position);
        String img_url = contentInfo.getImage_url();
        String title = contentInfo.getTitle();
        String read_num = contentInfo.getRead_num();
        String create_time = contentInfo.getCreate_time();

        if (!TextUtils.isEmpty(img_url)) {
            ImageLoader2.getInstance().displayImage(context, img_pic, img_url, 0);
        }
        tv_title.setText(title);
        tv_read_num.setText(read_num);
        tv_time.setText(create_time);

        tv_title.setLines(2);
        // The type comes from the AdapterItemListener given at construction; in
        // TypeContentWithViewPagerFragment that is image_css parsed as an int. Any type other than
        // 2 or 3 keeps the defaults set above.
        switch (itemType) {
            case 1:
                break;
            case 2:
                tv_title.setLines(1);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_pic.getLayoutParams();
                // Height is 52% of the display width less 40dp; at 1080px wide and 3x density,
                // (1080 - 120) * 52 / 100 = 499px. The cast requires the image's parent to be a
                // LinearLayout.
                layoutParams.height = (AppDroid.getInstance().displayWidth - AppUtils.dpToPx(context, 40)) * 52 / 100;
                img_pic.setLayoutParams(layoutParams);
                break;
            case 3://只有文字
                img_pic.setVisibility(View.GONE);
                break;
        }

        setTagAndClickListener(holder, position, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read back from the tag that setTagAndClickListener stores, not the
                // bind-time position, which can be stale after recycling.
                int position = (int) v.getTag();

                TypeContentInfo typeContentInfo = (TypeContentInfo) getItem(position);
                openContent(typeContentInfo);
            }
        });

    }

    /**
     * 开启进入详情内容
     */
    private void openContent(TypeContentInfo typeContentInfo) {
        // Items without an item id do nothing when tapped: no click is recorded and no screen
        // opens.
        if (TextUtils.isEmpty(typeContentInfo.getItem_id())) {
            return;
        }
        ((JzktActivity) context).jzktLogic.recordItemClick(typeContentInfo.getItem_id());
        Intent intent = new Intent();
        // "2".equals is null-safe, so a missing content_type opens KnowledgeActivity.
        if ("2".equals(typeContentInfo.getContent_type())) {
            intent.setClass(context, TbsReadFileActivity.class);
        } else {
            intent.setClass(context, KnowledgeActivity.class);
        }
        intent.putExtra("isNeedShare", true);
        intent.putExtra("intent_url", typeContentInfo.getContent_url());
        intent.putExtra("image_url", typeContentInfo.getImage_url());
        intent.putExtra("title", typeContentInfo.getTitle());
        // The "content" extra is the name of the type selected in the host, so selectedTabPosition
        // must be a valid index into ktClassList.
        intent.putExtra("content", ((JzktActivity) context).ktClassList.get(((JzktActivity) context).selectedTabPosition).getName());
        context.startActivity(intent);
    }
}
