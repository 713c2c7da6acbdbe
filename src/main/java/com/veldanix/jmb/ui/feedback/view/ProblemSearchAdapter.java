/*
 * Shows problem search results as rows of title and type. Tapping a row opens that problem's
 * content URL in KnowledgeActivity, titled "问题详情", with the right button and full flags set to
 * true. The constructor's Context is kept to start that activity.
 */
package com.veldanix.jmb.ui.feedback.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.feedback.model.ProblemInfo;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;

public class ProblemSearchAdapter extends CommonRecycleViewAdapter<ProblemInfo> {
    private final Context activityContext;

    public ProblemSearchAdapter(Context context, int layoutId) {
        super(context, layoutId);
        activityContext = context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        ProblemInfo problemInfo = getItem(position);
        setText2(holder, R.id.tv_title, problemInfo.getTitle());
        setText2(holder, R.id.tv_type, problemInfo.getType());
        // The lambda captures the ProblemInfo bound here, so a tap opens the item this row showed
        // at bind time.
        setTagAndClickListener(holder, position, view -> openProblemDetail(problemInfo, view));
    }

    private void openProblemDetail(ProblemInfo problemInfo, View v) {
        Intent intent = new Intent(activityContext, KnowledgeActivity.class);
        intent.putExtra("intent_url", problemInfo.getContentUrl());
        intent.putExtra("title", "问题详情");
        intent.putExtra("isNeedRightBtn", true);
        intent.putExtra("is_NeedFull", true);
        activityContext.startActivity(intent);
    }
}
