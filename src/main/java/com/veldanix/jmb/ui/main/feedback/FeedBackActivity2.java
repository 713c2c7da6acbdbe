/*
 * Hosts a vaccination feedback screen with two tabs, an evaluation fragment and an
 * abnormal-reaction feedback fragment, which are swapped inside one container, plus a survey icon
 * that opens a questionnaire page. Both logic objects report back through this activity's handler.
 * handleMessage routes each message code either to the matching fragment or to the survey state.
 * The evaluation fragment is added when the screen is created, while the feedback fragment is
 * added the first time its tab is chosen; after that, both are only shown or hidden. An intent
 * extra can hide the tab bar and the survey icon, which leaves only the evaluation view.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.feedback.model.QuestionnaireInfo;
import com.veldanix.jmb.logic.feedback.logic.FeedBackLogic;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;

public class FeedBackActivity2 extends BasicActivity implements View.OnClickListener {

    private final String logTag = "FeedBackActivity2";
    private SegmentTabLayout tabLayout;
    private FragmentManager fragmentManager;
    private ImageView surveyImage; //问卷调查图标

    private EvaluateFragment evaluateFragment = new EvaluateFragment(); //接种评价
    private FeedBackFragment feedBackFragment = new FeedBackFragment(); //接种反馈

    /**
     * The previous and current tab indexes are compared in switchFragment to decide which way the
     * slide animation runs.
     */
    private int lastTabIndex = 0;
    private int selectedTabIndex = 0;
    private String[] tabTitles = {"接种评价", "接种异常反馈"};

    public AppointMentLogic appointMentLogic;
    public FeedBackLogic feedBackLogic;
    public boolean adultFeedBackView = false;
    /**
     * Set by the feedback fragment when a photo pick or camera shot returns to this screen.
     */
    public boolean returnedFromResult = false;
    /**
     * Filled in by message 2088. While it is null, taps on the survey icon or the title button do
     * nothing.
     */
    private QuestionnaireInfo surveyInfo;


    /**
     * Both logic objects get this activity's handler and lifecycle, so their results come back as
     * messages to handleMessage below.
     */
    @Override
    protected void initLogics() {
        appointMentLogic = new AppointMentLogic();
        appointMentLogic.init(getHandler(), getLifecycle());

        feedBackLogic = new FeedBackLogic();
        feedBackLogic.init(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_layout2);
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager already holds the fragments under their tags.
        // Reusing them keeps handleMessage talking to the live instances, and it keeps initData
        // from adding a second evaluation fragment.
        if (savedInstanceState != null) {
            Fragment restored = fragmentManager.findFragmentByTag("EvaluateFragment");
            if (restored instanceof EvaluateFragment) {
                evaluateFragment = (EvaluateFragment) restored;
            }
            restored = fragmentManager.findFragmentByTag("FeedBackFragment");
            if (restored instanceof FeedBackFragment) {
                feedBackFragment = (FeedBackFragment) restored;
            }
        }

        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        tabLayout = (SegmentTabLayout) findViewById(R.id.feedback_segmentTabLayout);
        surveyImage = (ImageView) findViewById(R.id.img_survey_questionnaire);
    }

    private void initData() {
        initTitle(true, "接种反馈", false);

        // When the extra is true, the tab bar is hidden, so the user can never switch away from
        // the evaluation fragment.
        adultFeedBackView = getIntent().getBooleanExtra("isAdultFeedBackView", false);
        if (adultFeedBackView) {
            tabLayout.setVisibility(View.GONE);
            surveyImage.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            surveyImage.setVisibility(View.VISIBLE);
            tabLayout.setTabData(tabTitles);
            // The evaluation tab is shown first, so tab 0 gets its icon here.
            updateTabIcons(FeedBackActivity2.this, tabLayout, 0);
        }
        // This is already true after a restore, and the check stops the fragment from being added
        // twice.
        if (!evaluateFragment.isAdded()) {
            addEvaluateFragment();
        }
    }

    protected void addEvaluateFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The tag must match the lookup in onCreate, or the fragment will not be found after
        // recreation.
        ft.add(R.id.fg_root, evaluateFragment, "EvaluateFragment");
        ft.commit();
    }

    /**
     * @Description: 绑定点击事件
     */
    private void bindListeners() {
        surveyImage.setOnClickListener(this);
        //tabLayout监听
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (position == 0) {
                    switchFragment(evaluateFragment);
                } else if (1 == position) {
                    // The soft keyboard is hidden before the feedback tab is shown.
                    hideSoftInput();
                    switchFragment(feedBackFragment);
                }
                updateTabIcons(FeedBackActivity2.this, tabLayout, position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    public static void updateTabIcons(Context context, SegmentTabLayout tabLayout, int position) {
        if (tabLayout != null && tabLayout.getTabCount() >= 0) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                Drawable drawableLeft = null;
                // Only the selected tab gets a left icon: the evaluation icon for index 0 and the
                // feedback icon for index 1. The icons on every other tab are cleared.
                if (position == i) {
                    if (position == 0) {
                        drawableLeft = context.getResources().getDrawable(R.drawable.icon_comment_jiezhong);
                    } else if (position == 1) {
                        drawableLeft = context.getResources().getDrawable(R.drawable.icon_unusualfeedback);
                    }
                    TextView v = tabLayout.getTitleView(position);
                    v.setGravity(Gravity.CENTER_VERTICAL);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so the
                    // bounds are set here from the drawable's minimum size.
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    v.setCompoundDrawables(drawableLeft, null, null, null);
                } else {
                    TextView v = tabLayout.getTitleView(i);
                    v.setGravity(Gravity.CENTER_VERTICAL);
                    v.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }

    /**
     * For example, going from tab 0 to tab 1 gives last 0 < selected 1, so the new fragment slides
     * in from the right and the old one leaves to the left. Going from 1 to 0 reverses this. When
     * both indexes are equal, no animation is set.
     */
    protected void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = null;
        if (fragment instanceof EvaluateFragment) {
            selectedTabIndex = 0;
            tag = "EvaluateFragment";
        } else if (fragment instanceof FeedBackFragment) {
            selectedTabIndex = 1;
            tag = "FeedBackFragment";
        }
        if (lastTabIndex > selectedTabIndex) {
            transaction.setCustomAnimations(R.anim.anim_in_from_left, R.anim.anim_out_from_right, R.anim.anim_in_from_right, R.anim.anim_out_from_left);
        } else if (lastTabIndex < selectedTabIndex) {
            transaction.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_from_left, R.anim.anim_in_from_left, R.anim.anim_out_from_right);
        }
        // The current fragment is hidden in the same transaction, so only one fragment is left
        // visible once it commits.
        hideCurrentFragment(transaction);

        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // On its first visit the fragment is added under its tag, so onCreate can find it
            // again after recreation.
            transaction.add(R.id.fg_root, fragment, tag);
        }
        lastTabIndex = selectedTabIndex;
        transaction.commit();
        onTabChanged(selectedTabIndex);
    }

    /**
     * isVisible is true only for a fragment that is added, not hidden, and has a view attached. At
     * most one fragment is hidden here, with the evaluation fragment checked first.
     */
    protected void hideCurrentFragment(FragmentTransaction transaction) {
        if (evaluateFragment.isVisible()) {
            transaction.hide(evaluateFragment);
        } else if (feedBackFragment.isVisible()) {
            transaction.hide(feedBackFragment);
        }
    }


    // Called after the visible tab has changed
    public void onTabChanged(int index) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The survey icon and the title's right button both open the questionnaire URL in
            // KnowledgeActivity through the intent_url extra.
            case R.id.img_survey_questionnaire:
            case R.id.title_right_btn:
                if (surveyInfo == null) {
                    break;
                }
                Intent intent = new Intent(FeedBackActivity2.this, KnowledgeActivity.class);
                intent.putExtra("intent_url", surveyInfo.getUrl());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Each message code stands for one result from the logic objects. The evaluation list
        // results are passed on only once that fragment is added, while the submit and feedback
        // results are passed on without that check.
        switch (msg.what) {
            case 2147: //接种异常反馈
                feedBackFragment.onEvaluateFailed(msg);
                break;
            case 2146: //接种异常反馈
                feedBackFragment.onEvaluateLoaded(msg);
                break;

            case 2130: //接种评价
                if (evaluateFragment.isAdded()) {
                    evaluateFragment.onListResult(msg);
                }
                break;
            case 2131: //接种评价
                if (evaluateFragment.isAdded()) {
                    evaluateFragment.onListError(msg);
                }
                break;
            case 2132: //接种评价
                evaluateFragment.onSubmitSuccess();
                break;
            case 2133: //接种评价
                evaluateFragment.onSubmitError(msg);
                break;

            //问卷调查
            case 2088:
                // A null payload hides the survey icon. A non-null one shows it, even when the
                // intent extra hid it, and bringToFront raises it above its sibling views in the
                // parent.
                surveyInfo = (QuestionnaireInfo) msg.obj;
                if (surveyInfo != null) {
                    surveyImage.setVisibility(View.VISIBLE);
                    surveyImage.bringToFront();
                } else {
                    surveyImage.setVisibility(View.GONE);
                }
                break;
        }
    }

}
