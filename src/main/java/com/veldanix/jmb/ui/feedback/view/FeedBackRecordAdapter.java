/*
 * Binds FeedBackInfo records into list rows: each row shows the creation date, the type name, the
 * content with a status badge drawn by TagTextView, and the handling date and reply once the
 * record has been dealt with. Tapping a row opens MineFeedbackDetailActivity with that record as
 * the "FeedBackInfo" extra. The constructor's Context is kept only to build and start that intent.
 */
package com.veldanix.jmb.ui.feedback.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.feedback.model.FeedBackInfo;
import com.veldanix.jmb.ui.feedback.MineFeedbackDetailActivity;
import com.veldanix.jmb.ui.growthrecord.view.SmartPopupWindow;

public class FeedBackRecordAdapter extends CommonRecycleViewAdapter<FeedBackInfo> {
    private final Context activityContext;
    private SparseBooleanArray selectedStates = new SparseBooleanArray();
    private SmartPopupWindow popupWindow;

    public FeedBackRecordAdapter(Context context, int layoutId) {
        super(context, layoutId);
        activityContext = context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        FeedBackInfo feedBackInfo = getItem(position);
        TagTextView tvContent = holder.getView(R.id.tv_record_content);
        setText2(holder, R.id.tv_record_date, feedBackInfo.getCreateTime());
        setText2(holder, R.id.tv_feedback_type, feedBackInfo.getTypeName());
        // A deal status of "0" means not yet handled, so the whole handling block is hidden; any
        // other value, null included, shows it.
        setVisibility2(holder, R.id.handle_view, TextUtils.equals("0", feedBackInfo.getDealStatus()) ? View.GONE : View.VISIBLE);
        setText2(holder, R.id.handle_date, feedBackInfo.getDealTime());
        setText2(holder, R.id.handle_reply, feedBackInfo.getDealResult());
        TextView tvReply = holder.getView(R.id.handle_reply);
        // Long replies are cut to three lines that end in an ellipsis.
        tvReply.setMaxLines(3);
        tvReply.setEllipsize(TextUtils.TruncateAt.END);

        // The same deal status picks the badge: "0" gives the pending badge and anything else
        // gives the handled one.
        tvContent.setTaggedText(feedBackInfo.getContent(), feedBackInfo.getDealStatus());

        setTagAndClickListener(holder, position, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, MineFeedbackDetailActivity.class);
                intent.putExtra("FeedBackInfo", getItem(position));
                activityContext.startActivity(intent);
            }
        });
    }
}
