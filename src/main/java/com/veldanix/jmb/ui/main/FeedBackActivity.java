/*
 * Collects feedback about the current child's vaccination. On start, FeedBackLogic is asked for a
 * reservation that can be rated and for a questionnaire, and the replies arrive in onLogicMessage.
 * A 2084 reply stores the reservation id and enables submit. Submit requires that id, non-empty
 * text and a non-zero rating before sending; a 2086 reply clears the form and closes the screen.
 * The quiz button opens KnowledgeActivity with the questionnaire's URL, and its container is shown
 * only after a 2088 reply carries a questionnaire.
 */
package com.veldanix.jmb.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.feedback.model.QuestionnaireInfo;
import com.veldanix.jmb.logic.feedback.logic.FeedBackLogic;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;

public class FeedBackActivity extends BasicActivity {

	private EditText feedbackInput;
	private Button submitButton;
	private RatingBar ratingBar;
	private ImageButton quizButton;
	private LinearLayout quizContainer;

	private FeedBackLogic feedBackLogic;
	private String reservationId;
	private QuestionnaireInfo quizConfig;

	@Override
	protected void initLogic() {

		feedBackLogic = new FeedBackLogic();
		feedBackLogic.register(this.getHandler(), getLifecycle());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feed_back_layout);

		findViews();
		initViews();
		setListeners();

	}

	private void findViews() {

		feedbackInput = this.findViewById(R.id.ed_feedback_content);
		submitButton = this.findViewById(R.id.btn_submit);
		ratingBar = this.findViewById(R.id.rb_view);
		quizButton = (ImageButton) findViewById(R.id.img_prize_quiz);
		quizContainer = (LinearLayout) findViewById(R.id.ll_prize_quiz_view);

	}

	private void initViews() {

		initTitleBar(true, "意见反馈", false);
		showProgressDialog("正在获取预约信息，请稍等！", false);

		// Both requests go out together; their replies arrive as 2084 or 2085 and as 2088.
		feedBackLogic.getBespeak(AppDroid.getInstance().getCurrentChild().getChild_code());
		feedBackLogic.getQuestionnaire(AppDroid.getInstance().getCurrentChild().getChild_code());

	}

	private void setListeners() {

		quizButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {

		super.onClick(view);

		switch (view.getId()) {

			case R.id.btn_submit:

				// The reply to this request is asynchronous, so the check below uses the
				// reservationId from an earlier 2084 reply.
				feedBackLogic.getBespeak(AppDroid.getInstance().getCurrentChild().getChild_code());

				String feedContent = feedbackInput.getText().toString().trim();
				String rating = String.valueOf(ratingBar.getRating());

				if (!StringUtils.isEmpty(reservationId)) {

					// An unrated bar gives 0.0f, which String.valueOf turns into "0.0", so that
					// string means no rating.
					if (StringUtils.isEmpty(feedContent) || "0.0".equals(rating)) {
						showToast("必须输入意见反馈和评价！");
					} else {
						showProgressDialog("正在提交反馈信息，请稍等！", true);
						feedBackLogic.submitFeedback(AppDroid.getInstance().getCurrentChild().getChild_code(), reservationId, feedContent, rating);
					}

				} else {

					showToast("无可评价预约！");

				}

				break;

			case R.id.img_prize_quiz: // 跳转奖励问答页面

				Intent intent = new Intent(this, KnowledgeActivity.class);
				// quizConfig is set by a 2088 reply, and the container holding this button is
				// hidden when that reply is null.
				intent.putExtra("intent_url", quizConfig.getUrl());
				this.startActivity(intent);

				break;

		}

	}

	@Override
	protected void onLogicMessage(Message msg) {

		super.onLogicMessage(msg);

		switch (msg.what) {

			case 2084: // 获取可评价预约成功

				if (msg.obj != null) {

					// The id used by submitFeedback; a null reply disables submit instead.
					reservationId = msg.obj.toString();
					submitButton.setEnabled(true);

				} else {
					submitButton.setEnabled(false);
					showToast("无可评价的接种或已经做过评价");
				}

				break;

			case 2085: // 获取可评价预约失败

				showToast(msg.obj != null ? msg.obj.toString() : "获取信息失败，请重试！");

				break;

			case 2086: // 提交反馈成功

				submitButton.setEnabled(false);
				feedbackInput.setText("");
				ratingBar.setRating(0);
				showToast("意见反馈成功！");

				// The screen closes after a successful submission, so the form cannot be sent
				// twice.
				this.finish();

				break;

			case 2087: // 提交反馈失败

				showToast(msg.obj != null ? msg.obj.toString() : "提交反馈信息失败!");

				break;

			case 2088: // 获取有奖问答信息

				quizConfig = (QuestionnaireInfo) msg.obj;

				if (quizConfig == null) {
					quizContainer.setVisibility(View.GONE);
				} else {
					quizContainer.setVisibility(View.VISIBLE);
				}

				break;

		}

	}

}
