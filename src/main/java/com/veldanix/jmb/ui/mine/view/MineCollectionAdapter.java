/*
 * Shows the user's saved content items as swipeable rows, each bound from a CollectionInfo in the
 * inherited items list. A tap on the row opens KnowledgeActivity with the item's content and cover
 * URLs. The swipe-revealed delete area passes the clicked view, tagged with that row's
 * CollectionInfo, to the CancelCollectionListener given at construction. The adapter then rebinds
 * every row.
 */
package com.veldanix.jmb.ui.mine.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.framework.ui.widget.SwipeMenuLayout;
import com.veldanix.jmb.logic.collection.model.CollectionInfo;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;

public class MineCollectionAdapter extends CommonRecycleViewAdapter {

    private final Context mContext;
    /**
     * Receives delete clicks. It is called without a null check, so callers must pass a listener.
     */
    private CancelCollectionListener listener;

    public MineCollectionAdapter(Context context, int layoutRes, CancelCollectionListener listener) {
        super(context, layoutRes);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public void bindItemView(CommonViewHolder commHolder, int position) {
        // Items must be CollectionInfo instances, or this cast throws.
        final CollectionInfo info = (CollectionInfo) getItem(position);
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) commHolder.itemView.findViewById(R.id.view_slide_delete);
        swipeMenuLayout.setSwipeEnable(true);
        // Runs on every bind because holders are reused across positions. Without it, a recycled
        // row could keep the swipe state of the row it last showed.
        swipeMenuLayout.restoreView(); // 恢复视图
        loadImageWithSize2(commHolder, R.id.imgPic, info.getCoverUrl(), 0,
                R.drawable.ic_feedback_default, R.drawable.ic_feedback_default);
        setText2(commHolder, R.id.tv_title, info.getTitle());
        setTypeface2(commHolder, R.id.tv_title, Typeface.defaultFromStyle(Typeface.BOLD));
        setText2(commHolder, R.id.tv_kd_type, info.getTypeName());
        // INVISIBLE rather than GONE hides the count but keeps its space in the layout.
        setVisibility2(commHolder, R.id.tv_count, View.INVISIBLE);
        // Only an isRecommend value of exactly "1" shows the corner badge. Null, empty or any
        // other value removes it with GONE.
        setVisibility2(commHolder, R.id.img_top_right,
                TextUtils.equals("1", info.getIsRecommend()) ? View.VISIBLE : View.GONE);
        setText2(commHolder, R.id.tv_time, info.getCreateTime() + " 收藏");
        setOnClickListener2(commHolder, R.id.fl_home_jrkd_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, KnowledgeActivity.class);
                // The extras carry this item's content URL, cover URL, aspect id and title, plus
                // fixed flags and titles that configure the detail screen.
                intent.putExtra("intent_url", info.getContentUrl());
                intent.putExtra("image_url", info.getCoverUrl());

                intent.putExtra("isNeedShare", true);
                intent.putExtra("from_jrkd_model", true);
                intent.putExtra("title", "内容详情");
                intent.putExtra("share_title", "精选看点");

                intent.putExtra("is_NeedFull", true);
                intent.putExtra("aspectId", info.getAspectId());
                intent.putExtra("content", info.getTitle());

                intent.putExtra("bg_diff", true);
                mContext.startActivity(intent);
            }
        });

        LinearLayout llDelete = (LinearLayout) commHolder.itemView.findViewById(R.id.ll_delete);
        // The tag is how the listener learns which item to cancel, since it receives only the
        // view.
        llDelete.setTag(getItem(position));
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.cancelCollection(view);
                // Runs after the listener returns, so any change it made to the items list is
                // redrawn at once.
                notifyDataSetChanged();
            }
        });
    }

    public interface CancelCollectionListener {
        void cancelCollection(View v);
    }
}
