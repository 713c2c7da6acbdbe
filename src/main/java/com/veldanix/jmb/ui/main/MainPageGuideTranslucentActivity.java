/*
 * Shows a four-step translucent guide over the main page, putting one step layout at a time inside
 * floatViewContainer. onCreate binds the container views. initGuideViews then inflates all four
 * step layouts at once and wires each step's next button to swap in the following step. After each
 * swap it sets the step's top margin to the status-bar height. The container consumes touches that
 * reach it, so the guide's own buttons are what the user interacts with. The fourth step's button
 * or allLearnBtn hides the guide, records through SharedPrefsDbUtil that the float view was shown,
 * and finishes the activity.
 */
package com.veldanix.jmb.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

/**
 * 主页指示引导
 */
public class MainPageGuideTranslucentActivity extends BasicActivity {
    public static final String TAG = "MainPageGuideTranslucentActivity";
    /** 自定义引导浮层视图的容器的 */
    private FrameLayout floatViewContainer;
    /**
     * Root of the guide overlay; it is made visible when the guide starts and hidden just before
     * the activity finishes.
     */
    private RelativeLayout guideLayout;
    /** 自定义引导浮层视图的第一张图 */
    private View firstGuideView;
    /** 自定义引导浮层视图的第二张图 */
    private View secondGuideView;
    /** 自定义引导浮层视图的第三张图 */
    private View thirdGuideView;
    /** 自定义引导浮层视图的第四张图 */
    private View fourthGuideView;
    /**
     * Next buttons, one per step layout; each is looked up inside its own inflated step view, not
     * in the activity layout.
     */
    private ImageButton firstNextBtn;
    private ImageButton secondNextBtn;
    private ImageButton thirdNextBtn;
    private ImageButton fourthNextBtn;
    /** 引导页中预约区域的布局 */
    private FrameLayout appointmentLayout;
    /** 直接学习 */
    private ImageButton allLearnBtn;
    /**
     * Lives in the fourth step layout; the GIF is loaded into it only when that step is shown.
     */
    private ImageView childGifView;


    /**
     * Left empty; all view setup in this activity happens from onCreate instead.
     */
    @Override
    protected void initView() {

    }

    private String guideCode;

    /**
     * Order matters here: views must be bound by initViews before initGuideViews inflates the steps and
     * reads guideLayout, floatViewContainer and allLearnBtn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page_guide_translucent_layout);
        initViews();
        initData();
        initListeners();
    }

    /**
     * Binds only the views from the activity layout; the per-step views come from separate layouts
     * inflated in initGuideViews.
     */
    private void initViews() {
        floatViewContainer = findViewById(R.id.fl_float_view);
        guideLayout = findViewById(R.id.rl_guide_view);
        allLearnBtn = findViewById(R.id.guide_all_learn_btn);

    }

    private void initData() {
        initGuideViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inflates with a null root, so each step view has no layout params until it is added to
     * floatViewContainer. Buttons are bound right after inflating, while the step views are still
     * detached.
     */
    public void initGuideViews() {
        // 引导图拆分成多张简单的图片
        firstGuideView = LayoutInflater.from(this).inflate(
                R.layout.guide_fir_layout, null, false);
        secondGuideView = LayoutInflater.from(this).inflate(
                R.layout.guide_sec_layout, null, false);
        thirdGuideView = LayoutInflater.from(this).inflate(
                R.layout.guide_thr_layout, null, false);
        fourthGuideView = LayoutInflater.from(this).inflate(
                R.layout.guide_four_layout, null, false);

        firstNextBtn = firstGuideView.findViewById(R.id.guide_next_btn1);
        secondNextBtn = secondGuideView.findViewById(R.id.guide_next_btn2);
        // The appointment area is looked up in the second step's layout; its margin is adjusted
        // when that step is shown.
        appointmentLayout = secondGuideView.findViewById(R.id.fl_guide_appointment);
        thirdNextBtn = thirdGuideView.findViewById(R.id.guide_next_btn3);

        fourthNextBtn = fourthGuideView.findViewById(R.id.guide_next_btn4);
        childGifView = fourthGuideView.findViewById(R.id.guide_child_gif);

        guideLayout.setVisibility(View.VISIBLE);
        // Clears whatever step was showing, so the container holds exactly one step view at a
        // time.
        floatViewContainer.removeAllViews();
        floatViewContainer.addView(firstGuideView);
        // Must come after addView: the container assigns the default FrameLayout params on add,
        // and without them getLayoutParams would return null here.
        adjustTopMargin(firstGuideView);

        // 拦截浮层上的触摸事件
        floatViewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event that reaches the container.
                return true;
            }
        });

        firstNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatViewContainer.removeAllViews();
                floatViewContainer.addView(secondGuideView);
                adjustTopMargin(secondGuideView);
                // The cast requires the appointment area's parent in the second step layout to be
                // a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) appointmentLayout.getLayoutParams();
                // With a selected binder loaded, the appointment area's top margin becomes 175 dp
                // converted to pixels; without one it becomes 155 dp, which places it 20 dp
                // higher.
                if (AppDroid.getInstance().loadSelectedBinder() != null) {
                    layoutParams.topMargin = AppUtils.dpToPx(MainPageGuideTranslucentActivity.this, 175.0f);
                } else {
                    layoutParams.topMargin = AppUtils.dpToPx(MainPageGuideTranslucentActivity.this, 155.0f);
                }

                appointmentLayout.setLayoutParams(layoutParams);
            }
        });

        secondNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatViewContainer.removeAllViews();
                floatViewContainer.addView(thirdGuideView);
                adjustTopMargin(thirdGuideView);
            }
        });
        thirdNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatViewContainer.removeAllViews();
                floatViewContainer.addView(fourthGuideView);
                adjustTopMargin(fourthGuideView);
                // The GIF is loaded only when step four appears, not when the step views are
                // inflated.
                new GlideImageService().loadGifResource(MainPageGuideTranslucentActivity.this, childGifView, R.drawable.guide_appointment_toggle_icon);
                // The learn-directly shortcut is hidden on the last step, so only the fourth next
                // button can close the guide from here.
                allLearnBtn.setVisibility(View.GONE);
            }
        });
        fourthNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
                //保存showFloatView状态值
                SharedPrefsDbUtil.getInstance().markFloatViewShown();
                // The shown flag is saved before finishing, so the guide is marked as seen
                // whichever of the two exit buttons is pressed.
                finish();
            }
        });
        allLearnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
                //保存showFloatView状态值
                SharedPrefsDbUtil.getInstance().markFloatViewShown();
                finish();
            }
        });
    }

    /**
     * Puts the given step view below the status bar by setting its top margin to the status-bar
     * height. The view must already be inside floatViewContainer, because the cast expects
     * FrameLayout params.
     */
    private void adjustTopMargin(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = AppUtils.getStatusBarHeight(this);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initListeners() {
    }



}
