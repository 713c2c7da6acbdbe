/*
 * Shows one question of an inquiry as a page inside InquiryActivity's pager and records the user's
 * choices for it. newInstance puts the page position and the question into the arguments, onCreate
 * reads them back, and onActivityCreated binds the views, fills them and attaches listeners, in
 * that order. buildAnswerViews inflates a radio row per answer for answer type "0" and a checkbox
 * row otherwise, each with remark inputs, and keeps the chosen answers in selectedAnswers, which
 * it passes to result. The host reads the finished answer through collectAnswers, and the bottom
 * buttons either move the pager or call submitAnswers on the last page.
 */
package com.veldanix.jmb.ui.inquiry;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.lnquiry.model.LnquiryInfo;
import com.veldanix.jmb.ui.inquiry.view.ContainsEmojiEditText;
import com.veldanix.jmb.ui.inquiry.view.XRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问诊中问题的fragment
 */
public class InquiryFragment extends BasicFragment {
    public static final String TAG = "InquiryFragment";
    /**
     * True only when the host's inquiry info has can_update equal to "1". It is set in updateViews
     * before any answer row is built, because buildAnswerViews uses it to disable inputs and to
     * skip attaching listeners.
     */
    private boolean editable;
    /**
     * Host activity, cast from the inherited activity field in onCreate. Its inquiryInfo,
     * fragmentAdapter, viewPager and submitAnswers supply the editable flag, the last-page test
     * and navigation.
     */
    private InquiryActivity inquiryActivity;


    /**
     * 当前文件的参数关键字
     */
    private static final String TIMELINE_TYPE_ARG_KEY = "ARG_TIMELINE_TYPE";
    /**
     * Key for the serialized question. newInstance writes it and onCreate reads it, so both must
     * use this same constant.
     */
    private static final String CONTENT_ARG_KEY = "LnquiryContent";

    /**
     * UIs,scrollView当前布局整个布局
     */
    private ScrollView scrollView;
    /**
     * 题号
     */
    private TextView numberText;
    /**
     * 题目
     */
    private TextView titleText;
    /**
     * 单选radioGroups
     */
    private XRadioGroup radioGroup;
    /**
     * 多选checkboxContainer
     */
    private LinearLayout checkboxContainer;
    /**
     * 输入框
     */
    private EditText remarksEdit;
    /**
     * 上一题，下一题button
     */
    private Button lastButton, nextButton;

    /**
     * 每个fragment都有自己的position,指的是换题目
     */
    private int position = 0;

    /**
     * 获取当前问题的对象
     */
    private LnquiryInfo.Content content;
    /**
     * Answer sent back for this question: buildAnswerViews sets its q_id and answer list, and
     * collectAnswers fills in the remarks before returning it. Content is an inner class, so a new
     * LnquiryInfo is created only to serve as its enclosing instance.
     */
    private LnquiryInfo.Content result = new LnquiryInfo().new Content();

    /**
     * Answers currently chosen, in the order they were picked. Every change is followed by
     * setAnswers on result, so result reflects the latest selection; contains and remove depend on
     * how Answer defines equality.
     */
    private List<LnquiryInfo.Content.Answer> selectedAnswers = new ArrayList<>();
    /**
     * Remark inputs per answer, keyed by a_id. Each EditText carries its Remark as its tag, so
     * restoreRemarks can reset the text and collectAnswers can write typed text back. A later
     * answer with the same a_id replaces the earlier entry.
     */
    private Map<String, List<EditText>> remarkViews = new HashMap<>();
    /**
     * Builds a page for a zero-based position and a question. Both values travel in the arguments
     * Bundle, so they are available again in onCreate when the fragment is recreated.
     */
    public static InquiryFragment newInstance(int position, LnquiryInfo.Content content) {
        Bundle b = new Bundle();

        // add the arguments to the Bundle
        // so it can be used when creating the Fragment.
        b.putInt(TIMELINE_TYPE_ARG_KEY, position);
        b.putSerializable(CONTENT_ARG_KEY, content);


        InquiryFragment fragment = new InquiryFragment();
        fragment.setArguments(b);

        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited activity field is cast here, so the host must be an InquiryActivity; any
        // other host throws ClassCastException.
        inquiryActivity = (InquiryActivity) activity;

        //判断有无携带参数
        Bundle b = getArguments();
        // Without arguments, position stays 0 and content stays null.
        if (b != null) {
            position = b.getInt(TIMELINE_TYPE_ARG_KEY, 0);
            content = (LnquiryInfo.Content) b.getSerializable(CONTENT_ARG_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_inquiry_layout,
                this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: updateViews reads the fields that bindViews assigns, and listeners are
        // attached only after the views are filled.
        bindViews();
        updateViews();
        bindListeners();
    }

    /**
     * 绑定各种控件
     */
    private void bindViews() {
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        numberText = (TextView) rootView.findViewById(R.id.tv_number);
        titleText = (TextView) rootView.findViewById(R.id.tv_ask_title);
        radioGroup = (XRadioGroup) rootView.findViewById(R.id.rg_container);
        checkboxContainer = (LinearLayout) rootView.findViewById(R.id.ll_checkbox_container);
        remarksEdit = (EditText) rootView.findViewById(R.id.ed_remarks);
        lastButton = (Button) rootView.findViewById(R.id.btn_last);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
    }

    /**
     * 更新显示的字眼
     */
    private void updateViews() {
        // TextUtils.equals tolerates null, so a missing can_update counts as not editable.
        editable = TextUtils.equals("1", inquiryActivity.inquiryInfo.getCan_update());
        titleText.setText(content.getContentname());
        // The displayed number is one-based, so position 0 shows "1".
        numberText.setText(String.valueOf(position + 1));

        // The first page has no previous question, so the back button is disabled there.
        if (position == 0) {
            lastButton.setEnabled(false);
        } else {
            lastButton.setEnabled(true);
        }

        // On the last page the next button becomes the submit button, and it is disabled for
        // read-only inquiries. For example, with an adapter count of 5, position 4 takes this
        // branch.
        if (position == inquiryActivity.fragmentAdapter.getCount() - 1) {
            nextButton.setText("提交");
            if (!editable) {
                nextButton.setEnabled(false);
            }
        } else {
            nextButton.setText("下一题");
        }
        buildAnswerViews();
    }

    /**
     * 绑定各种点击事件
     */
    private void bindListeners() {
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // On press, the ScrollView asks its ancestors not to intercept the gesture; any other
        // action releases that request. Returning false lets the ScrollView still handle the event
        // itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 按下时禁止父布局拦截触摸事件
                    scrollView.requestDisallowInterceptTouchEvent(true);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    /**
     * 创建回答内容
     */
    private void buildAnswerViews() {
        // Without a question, no rows are built and result gets no q_id.
        if (content == null) {
            return;
        }

        result.setQ_id(content.getQ_id());
        // Answer type "0" means single choice; every other value, including null, takes the
        // checkbox branch.
        if (TextUtils.equals("0", content.getAnswertype())) { //单选
            radioGroup.setVisibility(View.VISIBLE);
            checkboxContainer.setVisibility(View.GONE);
            List<LnquiryInfo.Content.Answer> answerList = content.getAnswers();
            if (answerList == null)
                return;

            for (int i = 0; i < answerList.size(); i++) {
                LnquiryInfo.Content.Answer answer = answerList.get(i);
                View view = LayoutInflater.from(activity).inflate(R.layout.fragment_inquiry_answer_item_radiobutton_layout, null);
                RadioButton radioButton = (RadioButton) view.findViewById(R.id.rb_answer);
                LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent_view);
                LinearLayout editContainer = (LinearLayout) view.findViewById(R.id.ll_edit_container);
                // The button id is set to its row index. The change callback below uses that id
                // both to find the button and as the child index of its row in radioGroup, which
                // holds because rows are added in the same order.
                radioButton.setId(i);
                // A preselected answer (is_check "1") is checked, recorded in selectedAnswers and
                // has its remark area shown.
                if (TextUtils.equals("1", answer.getIs_check())) {
                    radioButton.setChecked(true);
                    if (!selectedAnswers.contains(answer)) {
                        selectedAnswers.add(answer);
                        result.setAnswers(selectedAnswers);
                        editContainer.setVisibility(View.VISIBLE);
                    }
                }

                if (!editable) {
                    radioButton.setEnabled(false);
                }

                List<LnquiryInfo.Content.Answer.Remark> remarks = answer.getRemarks();
                if (remarks != null && remarks.size() > 0) {
                    List<EditText> editTextList = new ArrayList<>();
                    for (int j = 0; j < remarks.size(); j++) {
                        LnquiryInfo.Content.Answer.Remark remark = remarks.get(j);
                        // Read-only inquiries show only remarks that already have text. Empty ones
                        // get no input and are missing from remarkViews.
                        if (!editable && TextUtils.isEmpty(remark.getRemarkname())) {
                            continue;
                        }
                        View editView = LayoutInflater.from(activity).inflate(R.layout.fragment_inquiry_answer_item_edittext_layout, null);
                        // Each remark input takes its hint from optionvalue and keeps its Remark
                        // as its tag, which restoreRemarks and collectAnswers read back.
                        EditText editText = (ContainsEmojiEditText) editView.findViewById(R.id.ed_remarks);
                        editText.setHint(remark.getOptionvalue());
                        editText.setTag(remark);
                        editTextList.add(editText);
                        editContainer.addView(editView);

                        if (!TextUtils.isEmpty(remark.getRemarkname())) {
                            editText.setText(remark.getRemarkname());
                        }

                        // Read-only inputs are disabled, made non-focusable and drawn in a fixed
                        // color.
                        if (!editable) {
                            editText.setEnabled(false);
                            editText.setFocusable(false);
                            editText.setTextColor(Color.parseColor("#BDBDBD"));
                        }
                    }
                    remarkViews.put(answer.getA_id(), editTextList);
                }
                // Animates the remark area as it appears or disappears when the answer is toggled.
                parentLayout.setLayoutTransition(new LayoutTransition());
                radioButton.setText(answer.getAnswername());
                radioButton.setTag(answer);
                LinearLayout.LayoutParams radioParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                radioGroup.addView(view, radioParam);
            }
            // The listener is attached only when editable, so on read-only pages selectedAnswers
            // never changes after the preselection above.
            if (editable) {
                radioGroup.setOnCheckedChangeListener(new XRadioGroup.CheckedChangeCallback() {
                    @Override
                    public void onCheckedChanged(XRadioGroup group, int checkId) {
                        // checkId equals the row index set earlier, so it locates both the button
                        // and its row.
                        RadioButton currentButton = (RadioButton) group.findViewById(checkId);
                        LnquiryInfo.Content.Answer answer = (LnquiryInfo.Content.Answer) currentButton.getTag();
                        LinearLayout container = (LinearLayout) group.getChildAt(checkId);
                        int childCount = container.getChildCount();
                        // Only the first LinearLayout child of the row is toggled, and the loop
                        // breaks after it. Checking shows that area and adds the answer;
                        // unchecking hides it, resets its remarks and removes the answer.
                        for (int i = 0; i < childCount; i++) {
                            if (!(container.getChildAt(i) instanceof LinearLayout)) {
                                continue;
                            }
                            LinearLayout layout = (LinearLayout) container.getChildAt(i);
                            if (currentButton.isChecked()) {
                                layout.setVisibility(View.VISIBLE);
                                if (!selectedAnswers.contains(answer)) {
                                    selectedAnswers.add(answer);
                                }
                            } else {
                                layout.setVisibility(View.GONE);
                                restoreRemarks(answer.getA_id());
                                if (selectedAnswers.contains(answer)) {
                                    selectedAnswers.remove(answer);
                                }
                            }
                            break;
                        }

                        // result is updated after every change, so onClick sees the current number
                        // of chosen answers.
                        result.setAnswers(selectedAnswers);
                    }
                });
            }
        } else { //多选
            // Checkbox branch: rows go into checkboxContainer, and result receives the answer list
            // once, after all rows are built, including any preselected answers.
            radioGroup.setVisibility(View.GONE);
            checkboxContainer.setVisibility(View.VISIBLE);
            List<LnquiryInfo.Content.Answer> answerList = content.getAnswers();
            if (answerList == null)
                return;
            for (int i = 0; i < answerList.size(); i++) {
                LnquiryInfo.Content.Answer answer = answerList.get(i);
                View view = LayoutInflater.from(activity).inflate(R.layout.fragment_inquiry_answer_item_checkbox_layout, null);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_answer);
                LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.ll_view);
                LinearLayout editContainer = (LinearLayout) view.findViewById(R.id.ll_edit_container);
                // Preselected answers start checked with their remark area visible. setChecked
                // runs before the listener is attached, so it does not trigger CheckBoxListener.
                if (TextUtils.equals("1", answer.getIs_check())) {
                    checkBox.setChecked(true);
                    editContainer.setVisibility(View.VISIBLE);
                    if (!selectedAnswers.contains(answer)) {
                        selectedAnswers.add(answer);
                    }
                }

                if (!editable) {
                    checkBox.setEnabled(false);
                }

                List<LnquiryInfo.Content.Answer.Remark> remarks = answer.getRemarks();
                if (remarks != null && remarks.size() > 0) {
                    List<EditText> editTextList = new ArrayList<>();
                    for (int j = 0; j < remarks.size(); j++) {
                        LnquiryInfo.Content.Answer.Remark remark = remarks.get(j);
                        if (!editable && TextUtils.isEmpty(remark.getRemarkname())) {
                            continue;
                        }
                        View editView = LayoutInflater.from(activity).inflate(R.layout.fragment_inquiry_answer_item_edittext_layout, null);
                        EditText editText = (ContainsEmojiEditText) editView.findViewById(R.id.ed_remarks);
                        editText.setHint(remark.getOptionvalue());
                        editText.setTag(remark);
                        editTextList.add(editText);
                        editContainer.addView(editView);

                        if (!TextUtils.isEmpty(remark.getRemarkname())) {
                            editText.setText(remark.getRemarkname());
                        }

                        if (!editable) {
                            editText.setEnabled(false);
                            editText.setFocusable(false);
                            editText.setTextColor(Color.parseColor("#BDBDBD"));
                        }
                    }
                    remarkViews.put(answer.getA_id(), editTextList);
                }
                parentLayout.setLayoutTransition(new LayoutTransition());
                checkBox.setText(answer.getAnswername());
                checkBox.setTag(answer);

                // Each checkbox gets its own listener holding its own remark area, so toggling
                // shows or hides the right inputs.
                if (editable) {
                    checkBox.setOnCheckedChangeListener(new CheckBoxListener(editContainer));
                }

                checkboxContainer.addView(view);
            }

            result.setAnswers(selectedAnswers);
        }
    }


    /**
     * 复选框的变化
     */
    private class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Remark area of the row this listener belongs to.
         */
        private LinearLayout layout;

        public CheckBoxListener(LinearLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The Answer comes from the checkbox tag set in buildAnswerViews.
            LnquiryInfo.Content.Answer answer = (LnquiryInfo.Content.Answer) buttonView.getTag();
            if (isChecked) {
                layout.setVisibility(View.VISIBLE);
                if (!selectedAnswers.contains(answer)) {
                    selectedAnswers.add(answer);
                }

                // Handles exclusive answers. Checking an ordinary answer unchecks the first answer
                // marked is_unique "1"; checking a unique answer unchecks every other box. For
                // example, with A, B and unique C, checking C clears A and B, and then checking A
                // clears C. Each setChecked(false) on a checked box re-enters this listener, which
                // hides that row's remarks and drops its answer.
                if (!TextUtils.equals("1", answer.getIs_unique())) {
                    int childCount = checkboxContainer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        // Expects each row root to be a LinearLayout whose first child is the
                        // CheckBox.
                        LinearLayout container = (LinearLayout) checkboxContainer.getChildAt(i);
                        CheckBox checkBox = (CheckBox) container.getChildAt(0);
                        LnquiryInfo.Content.Answer selectedData = (LnquiryInfo.Content.Answer) checkBox.getTag();
                        if (TextUtils.equals("1", selectedData.getIs_unique())) {
                            checkBox.setChecked(false);
                            break;
                        }
                    }
                } else {
                    int childCount = checkboxContainer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        LinearLayout container = (LinearLayout) checkboxContainer.getChildAt(i);
                        CheckBox checkBox = (CheckBox) container.getChildAt(0);
                        LnquiryInfo.Content.Answer selectedData = (LnquiryInfo.Content.Answer) checkBox.getTag();
                        if (!TextUtils.equals(answer.getA_id(), selectedData.getA_id())) {
                            checkBox.setChecked(false);
                        }
                    }
                }
            } else {
                // Unchecking hides the remarks, resets their text to the stored remark names and
                // removes the answer from the selection.
                layout.setVisibility(View.GONE);
                restoreRemarks(answer.getA_id());
                if (selectedAnswers.contains(answer)) {
                    selectedAnswers.remove(answer);
                }
            }

            result.setAnswers(selectedAnswers);
        }
    }

    /**
     * Sets each remark input of the answer back to its Remark's remarkname, discarding any text
     * typed since. After collectAnswers has run, that is the last collected text. Answers without
     * remark inputs are ignored.
     */
    private void restoreRemarks(String aid) {
        List<EditText> texts = remarkViews.get(aid);
        if (texts != null) {
            List<LnquiryInfo.Content.Answer.Remark> remarks = new ArrayList<>();
            for (EditText editText : texts) {
                LnquiryInfo.Content.Answer.Remark remark = (LnquiryInfo.Content.Answer.Remark) editText.getTag();
                editText.setText(remark.getRemarkname());
            }
        }
    }

    /**
     * Called by the host to get this page's answer. For each selected answer that has remark
     * inputs, it writes the trimmed text into each tagged Remark and sets those Remarks as the
     * answer's remark list, then returns result. Remarks that got no input because they were empty
     * on a read-only page are not in that list.
     */
    public LnquiryInfo.Content collectAnswers() {
        List<LnquiryInfo.Content.Answer> answers = result.getAnswers();
        for (LnquiryInfo.Content.Answer answer : answers) {
            String aid = answer.getA_id();
            List<EditText> texts = remarkViews.get(aid);
            if (texts != null) {
                List<LnquiryInfo.Content.Answer.Remark> remarks = new ArrayList<>();
                for (EditText editText : texts) {
                    LnquiryInfo.Content.Answer.Remark remark = (LnquiryInfo.Content.Answer.Remark) editText.getTag();
                    remark.setRemarkname(editText.getText().toString().trim());
                    remarks.add(remark);
                }
                answer.setRemarks(remarks);
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks are ignored if the host was not captured in onCreate.
        if (inquiryActivity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_last: { // 上一题
                // Goes to the previous page without scroll animation. The button is disabled on
                // page 0, so position - 1 is not negative here.
                inquiryActivity.viewPager.setCurrentItem(position - 1, false);
                break;
            }
            case R.id.btn_next: {// 下一题
                // Moving on or submitting needs at least one chosen answer; otherwise a toast asks
                // the user to finish this question.
                if (result.getAnswers() == null || result.getAnswers().size() == 0) {
                    showToast("请完成当前问诊");
                    return;
                }

                // On the last page the host submits all answers; on any other page the pager jumps
                // to the next page without animation.
                if (position == inquiryActivity.fragmentAdapter.getCount() - 1) {
                    inquiryActivity.submitAnswers();
                } else {
                    inquiryActivity.viewPager.setCurrentItem(position + 1, false);
                }
                break;
            }
        }
    }
}
