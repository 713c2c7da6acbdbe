/*
 * Shows the latest vaccination that can be rated and sends a star rating with text for it. Once
 * the activity exists it takes the person code from the intent or the selected binder and asks the
 * host's appointMentLogic for the record. The host passes the answer back through onListResult or
 * onListError, which either fill the record views or show the empty text. Submitting checks the
 * rating and text, disables the button and sends through the same logic, and onSubmitSuccess or
 * onSubmitError re-enables it. evaluateInfo is the shared state: submit sends nothing until a
 * record has arrived.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.appointment.model.EvaluateInfo;

/**
 * 接种评价：显示最近一次接种，给接种点打分并填写评价后提交.
 * Requests go through the host FeedBackActivity2's AppointMentLogic; the host hands the answers
 * (2130/2131 list, 2132/2133 submit) back to this fragment.
 */
public class EvaluateFragment extends BasicFragment {

    private TextView nameText;
    private TextView ageText;
    private TextView dateText;
    private TextView vaccineText;
    private TextView emptyText;
    private LinearLayout contentLayout;
    private RatingBar ratingBar;
    private EditText contentEdit;
    private Button submitButton;

    /**
     * Person whose record is queried and rated; it stays null if neither the intent nor a selected
     * binder gives one, and loadEvaluate then shows the empty text.
     */
    private String childCode;
    /**
     * Last record accepted by onListResult; while it is null, submit returns without sending.
     */
    private EvaluateInfo evaluateInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, R.layout.fragment_evaluate_layout, this);
        nameText = view.findViewById(R.id.tv_evaluate_child_name);
        ageText = view.findViewById(R.id.tv_evaluate_age);
        dateText = view.findViewById(R.id.tv_evaluate_jz_date);
        vaccineText = view.findViewById(R.id.tv_evaluate_vaccine);
        emptyText = view.findViewById(R.id.tv_evaluate_empty);
        contentLayout = view.findViewById(R.id.ll_evaluate_content);
        ratingBar = view.findViewById(R.id.rb_station_evaluate);
        contentEdit = view.findViewById(R.id.ed_evaluate_content);
        submitButton = view.findViewById(R.id.btn_submit_evaluate);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty child_code extra wins over the selected binder; an empty or missing extra
        // falls through to the binder.
        if (getActivity() != null && getActivity().getIntent() != null
                && !TextUtils.isEmpty(getActivity().getIntent().getStringExtra("child_code"))) {
            childCode = getActivity().getIntent().getStringExtra("child_code");
        } else if (AppDroid.getInstance().loadSelectedBinder() != null) {
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }
        // Runs after childCode is chosen, because the query needs it.
        loadEvaluate();
    }

    /**
     * The cast throws ClassCastException if another activity hosts this fragment; it returns null
     * once the fragment is detached.
     */
    private FeedBackActivity2 host() {
        return (FeedBackActivity2) getActivity();
    }

    /**
     * child_type "1" asks for the adult's last vaccination, "0" for the child's.
     */
    private String childType() {
        return host() != null && host().adultFeedBackView ? "1" : "0";
    }

    private void loadEvaluate() {
        // With no host or no person code there is nothing to query, so the empty text is shown at
        // once.
        if (host() == null || TextUtils.isEmpty(childCode)) {
            showNoRecord("暂无可评价的接种记录");
            return;
        }
        host().appointMentLogic.queryChildType(childType(), childCode);
    }

    public void onListResult(Message msg) {
        // Any obj that is not an EvaluateInfo, null included, is treated as no record.
        evaluateInfo = msg.obj instanceof EvaluateInfo ? (EvaluateInfo) msg.obj : null;
        // A record without a vaccination date counts as none, since submit sends that date with
        // the rating.
        if (evaluateInfo == null || TextUtils.isEmpty(evaluateInfo.getJz_date())) {
            showNoRecord("暂无可评价的接种记录");
            return;
        }
        emptyText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        nameText.setText(evaluateInfo.getChild_name());
        ageText.setText(evaluateInfo.getAge());
        dateText.setText("接种日期：" + evaluateInfo.getJz_date());
        vaccineText.setText("接种疫苗：" + evaluateInfo.getJz_vaccine());
    }

    public void onListError(Message msg) {
        // Uses the message object's text when it is non-empty, otherwise a fixed failure message.
        String text = msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()) ? msg.obj.toString() : "获取接种信息失败";
        showNoRecord(text);
    }

    public void onSubmitSuccess() {
        // Re-enables the button that submit disabled and clears the text; the rating bar keeps its
        // value.
        submitButton.setEnabled(true);
        contentEdit.setText("");
        toast("评价成功，感谢您的反馈");
    }

    public void onSubmitError(Message msg) {
        // Re-enables the button but keeps the typed text and rating.
        submitButton.setEnabled(true);
        toast(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()) ? msg.obj.toString() : "提交失败");
    }

    private void submit() {
        // Does nothing before a record has loaded.
        if (evaluateInfo == null) {
            return;
        }
        // Rounds the bar's float rating to whole stars: 3.5 becomes 4, while 0.4 becomes 0 and is
        // then rejected as no rating.
        int stars = Math.round(ratingBar.getRating());
        if (stars <= 0) {
            toast("请为接种点打分");
            return;
        }
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("请填写评价内容");
            return;
        }
        // Stays disabled until the host reports success or error, which blocks a second submit
        // while one is pending.
        submitButton.setEnabled(false);
        host().appointMentLogic.submitFeedback(childType(), evaluateInfo.getJz_date(), content,
                String.valueOf(stars), childCode);
    }

    /**
     * Hides the record block and shows the message in its place; serves both the no-record case
     * and load failures.
     */
    private void showNoRecord(String text) {
        contentLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(text);
    }

    private void toast(String text) {
        // Skipped when the fragment is detached, since there is then no context to show it in.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
