/*
 * Shows one service evaluation passed in as the "HistoryFeedBackInfo" extra: vaccine, date, star
 * rating, feedback text and any reply. onCreate finds the views, then bindData copies the record's
 * fields into them once. Nothing is fetched and no listeners are set.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.feedback.model.HistoryFeedBackInfo;
import com.veldanix.jmb.ui.inquiry.view.JustifyTextView;

public class HostoryInoculationEvaluationDetailActivity extends BasicActivity {

    private final String TAG = HostoryInoculationEvaluationDetailActivity.class.getSimpleName();

    private TextView vaccineNameView;
    private TextView vaccineTimeView;

    private YStarView starView;
    private JustifyTextView evaluationView;

    private LinearLayout replyContainer;
    private TextView replyDateView;
    private RelativeLayout doctorReplyLayout;
    private TextView doctorReplyView;
    private RelativeLayout doctorReplyRow;
    private RelativeLayout userReplyLayout;

    /**
     * Stays null when the extra is absent. In that case bindData leaves every view untouched and
     * the loading view open.
     */
    private HistoryFeedBackInfo feedbackInfo;

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hostory_inocu_evaluationdetail_layout);
        // 初始化视图
        initViews();
        // 初始化数据
        initData();
        // 设置监听
        initListeners();
    }

    private void initViews() {
        vaccineNameView = (TextView) findViewById(R.id.tv_vaccine_name);
        vaccineTimeView = (TextView) findViewById(R.id.tv_vaccine_time);

        starView = (YStarView) findViewById(R.id.rb_star);
        evaluationView = (JustifyTextView) findViewById(R.id.tv_evaluation);

        replyContainer = (LinearLayout) findViewById(R.id.ll_doctor_reply_view);
        replyDateView = (TextView) findViewById(R.id.fb_reply_date);
        doctorReplyLayout = (RelativeLayout) findViewById(R.id.doctor_reply_lay);
        doctorReplyRow = (RelativeLayout) findViewById(R.id.rl_reply_doctor);
        doctorReplyView = (TextView) findViewById(R.id.fb_reply_content_doctor);
        userReplyLayout = (RelativeLayout) findViewById(R.id.user_reply_lay);
    }

    private void initListeners() {

    }

    private void initData() {
        setTitleBar(true, "服务评价详情", false);

        if (getIntent()  != null) {
            feedbackInfo = (HistoryFeedBackInfo) getIntent().getSerializableExtra("HistoryFeedBackInfo");
        }

        bindData();
    }

    private void bindData() {
        if (feedbackInfo != null) {
            vaccineNameView.setText(feedbackInfo.getJz_vaccine());
            // Posted so it runs after layout, when getLineCount reflects the wrapped text. Called
            // right after setText, it could still report the old count.
            vaccineNameView.post(this::adjustTitleGravity);
            vaccineTimeView.setText(feedbackInfo.getJz_date());

            // The rating string must parse as an integer. It is used as both maximum and rating,
            // as in the list rows.
            starView.setStarMaxNumber(Integer.valueOf(feedbackInfo.getStation_evaluate()));
            starView.setStarRating(Integer.valueOf(feedbackInfo.getStation_evaluate()));

            evaluationView.setNeedLeft(false);
            evaluationView.setText(feedbackInfo.getFeedback_content());

            // Of the reply layouts, only the doctor reply block is shown. The doctor row and the
            // user reply block are always hidden here.
            doctorReplyLayout.setVisibility(View.VISIBLE);
            doctorReplyRow.setVisibility(View.GONE);
            userReplyLayout.setVisibility(View.GONE);

            // The reply section appears only for a non-empty reply. The date and text are set even
            // when it is hidden.
            replyContainer.setVisibility(
                    TextUtils.isEmpty(feedbackInfo.getReply_content()) ? View.GONE : View.VISIBLE
            );
            replyDateView.setText(feedbackInfo.getReply_time());
            doctorReplyView.setText(feedbackInfo.getReply_content());
            closeLoadingView();
        }
    }

    private void adjustTitleGravity() {
        // A vaccine name that wraps onto several lines is left-aligned; a single-line name is
        // right-aligned.
        if (vaccineNameView.getLineCount() > 1) {
            vaccineNameView.setGravity(Gravity.LEFT);
        } else {
            vaccineNameView.setGravity(Gravity.RIGHT);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

        }
    }
}
