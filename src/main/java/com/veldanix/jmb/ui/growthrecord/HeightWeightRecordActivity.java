/*
 * Hosts two tabs for a child's height and weight records, a record list fragment and a trend
 * fragment, switched with a segmented tab bar. GrowthLogic replies arrive in dispatchMessage and
 * go to the fragment that shows them: list data, list errors and delete results to the data
 * fragment, chart data and chart errors to the graphics fragment, and the overview is kept for the
 * help button. Fragments are looked up by tag so restored instances are reused, and the trend
 * fragment is only added the first time its tab is chosen.
 */
package com.veldanix.jmb.ui.growthrecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.growthrecord.logic.GrowthLogic;
import com.veldanix.jmb.logic.growthrecord.model.GrowthInfo;
import com.veldanix.jmb.logic.growthrecord.model.HWInfo;
import com.veldanix.jmb.ui.growthrecord.fragment.RecordDataFragment;
import com.veldanix.jmb.ui.growthrecord.fragment.RecordGraphicsFragment;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;

import java.util.List;

public class HeightWeightRecordActivity extends BasicActivity {
    public GrowthLogic logic;

    /**
     * Created up front, but initFragments swaps in any instance the FragmentManager restored under
     * the same tag, so dispatchMessage reaches the instance on screen after a restore.
     */
    private RecordDataFragment dataFragment=new RecordDataFragment();
    private RecordGraphicsFragment graphicsFragment=new RecordGraphicsFragment();
    private FragmentManager fragmentManager;
    /**
     * Tab indices, 0 for the record list and 1 for the trend chart; switchFragment compares the
     * two to pick the slide direction.
     */
    private int previousTab = 0;
    private int currentTab = 0;
    public String childCode;

    private String[] tabTitles = new String[]{"记录查看", "趋势分析"};


    private ImageButton backButton;
    private SegmentTabLayout tabLayout;
    private TextView helpButton;
    private ImageView growthRecordButton;
    private int position;

    private GrowthInfo growthInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height_weight_record_layout);

        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.title_left_btn);
        tabLayout = (SegmentTabLayout) findViewById(R.id.segmentTabLayout);
        helpButton = (TextView) findViewById(R.id.title_right_btn);
        growthRecordButton=(ImageView)findViewById(R.id.img_growth_record);
    }

    private void initData() {
        childCode = getIntent().getStringExtra("child_code");
        // Without a child_code extra, the selected binder's person code is used; if there is no
        // selected binder either, childCode stays empty and is still sent in the overview request.
        if (TextUtils.isEmpty(childCode)) {
            if (AppDroid.getInstance().loadSelectedBinder() != null) {
                childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
            }
        }
        fragmentManager=getSupportFragmentManager();

        tabLayout.setTabData(tabTitles);
        // Tab 0 starts selected, so its icon is set before any tab is clicked.
        updateTabIcons(this, tabLayout, 0);

        initFragments();
        // Needs logic, which only initView assigns, so initView must have run before this.
        logic.getGrowthOverview(childCode);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        growthRecordButton.setOnClickListener(this);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int item) {
                if (0 == item) {
                    /**
                     * 记录查看 导航栏
                     */
                    switchFragment(dataFragment);
                } else if (1 == item) {
                    /**
                     * 趋势分析 导航栏
                     */
                    switchFragment(graphicsFragment);
                }
                updateTabIcons(HeightWeightRecordActivity.this, tabLayout, item);
            }

            @Override
            public void onTabReselect(int item) {

            }
        });


    }

    protected void initFragments() {
        // After a restore the FragmentManager already holds these fragments under the tags used
        // when they were added, so the restored instances replace the ones created with the
        // fields.
        Fragment restoredData = fragmentManager.findFragmentByTag("RecordDataFragment");
        Fragment restoredGraphics = fragmentManager.findFragmentByTag("RecordGraphicsFragment");
        if (restoredGraphics instanceof RecordGraphicsFragment) {
            this.graphicsFragment = (RecordGraphicsFragment) restoredGraphics;
        }
        if (restoredData instanceof RecordDataFragment) {
            this.dataFragment = (RecordDataFragment) restoredData;
            // A restored data fragment is already attached, so adding it again is skipped; the
            // graphics fragment is never added here and waits until its tab is chosen.
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fg_root,this.dataFragment,"RecordDataFragment");
        transaction.commit();
    }
    protected void switchFragment(Fragment foward) {
        String tagReward = null;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (foward instanceof RecordDataFragment) {
            growthRecordButton.setVisibility(View.VISIBLE);
            currentTab = 0;
            tagReward = "RecordDataFragment";
        } else if (foward instanceof RecordGraphicsFragment) {
            growthRecordButton.setVisibility(View.GONE);
            currentTab = 1;
            tagReward = "RecordGraphicsFragment";
        }
        // Moving to a higher index, 0 to 1, slides the new fragment in from the right, moving back
        // slides it in from the left, and choosing the same index uses no custom animation.
        if (previousTab > currentTab) {
            ft.setCustomAnimations(R.anim.anim_in_from_left, R.anim.anim_out_from_right, R.anim.anim_in_from_right, R.anim.anim_out_from_left);
        } else if (previousTab < currentTab) {
            ft.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_from_left, R.anim.anim_in_from_left, R.anim.anim_out_from_right);
        }
        // Hides whichever fragment is visible, checking the data fragment first, before the target
        // is shown or added.
        hideCurrentFragment(ft);
        // The first visit to a tab adds its fragment under its tag so initFragments can find it
        // after a restore; later visits only show it.
        if (foward.isAdded()) {
            ft.show(foward);
        } else {
            ft.add(R.id.fg_root, foward,tagReward);
        }
        previousTab = currentTab;
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, and the switch is then lost if the activity is recreated.
        ft.commitAllowingStateLoss();

    }

    protected void hideCurrentFragment(FragmentTransaction ft) {
        if (this.dataFragment.isVisible()) {
            ft.hide(this.dataFragment);
        } else if (graphicsFragment.isVisible()) {
            ft.hide(graphicsFragment);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        logic = new GrowthLogic();
        logic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 2314: {
                // List reply: the payload is cast to a list of HWInfo and handed to the data
                // fragment.
                List<HWInfo> records = (List<HWInfo>) ((AdultModelBaseInfo) msg.obj).getData();
                closeLoadingView();
                dataFragment.showRecords(records);
            }
            break;
            case 2315: {
                dataFragment.showError(msg.obj.toString());
            }
            break;
            case 2316: {
                if (msg.obj != null) {
                    showLongMessageDialog(((LogicResult) msg.obj).getMessage());
                }
                // position is the index stored by deleteRecord for the delete that produced
                // this reply.
                dataFragment.removeItem(position);

            }
            break;
            case 2317: {
                String errMsg = "";
                if (msg.obj != null) {
                    errMsg = msg.obj.toString();
                } else {
                    errMsg = "删除数据失败";
                }
                showLongMessageDialog(errMsg);

            }
            break;
            case 2318: {
                // Chart reply: the HWInfo is unwrapped from LogicResult and then
                // AdultModelObjectBaseInfo before it goes to the graphics fragment.
                HWInfo hwInfo=(HWInfo)((AdultModelObjectBaseInfo)((LogicResult) msg.obj).getData()).getData();
                graphicsFragment.showGraphics(hwInfo);
            }
            break;
            case 2319: {
                String errMsg = "";
                if (msg.obj != null) {
                    errMsg = msg.obj.toString();
                } else {
                    errMsg = "获取数据失败";
                }
                graphicsFragment.showError(errMsg);
            }
            break;
            case 2326: {
                // Stored for the help button, which does nothing until this reply has arrived.
                growthInfo = (GrowthInfo) ((AdultModelObjectBaseInfo) msg.obj).getData();
            }
            break;
            case 2327: {
                String errMsg = "";
                if (msg.obj != null) {
                    errMsg = msg.obj.toString();
                } else {
                    errMsg = "获取数据失败";
                }
                showLongMessageDialog(errMsg);
            }
            break;
        }


    }

    /**
     * 工具方法
     * 修改选中标签图标
     */
    public static void updateTabIcons(Context context, SegmentTabLayout tabLayout, int position) {
        // Walks every tab: the selected one gets its icon on the left, sized to the drawable's
        // minimum width and height, and every other tab has its icon cleared. For example,
        // position 1 with two tabs clears tab 0 and puts the trend icon on tab 1.
        if (tabLayout != null && tabLayout.getTabCount() >= 0) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                if (position == i) {
                    Drawable drawable = null;
                    if (position == 0) {
                        drawable = context.getResources().getDrawable(R.drawable.icon_growth_data);
                    } else if (position == 1) {
                        drawable = context.getResources().getDrawable(R.drawable.icon_growth_graphics);
                    }
                    TextView titleView = tabLayout.getTitleView(position);
                    titleView.setGravity(Gravity.CENTER_VERTICAL);

                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    titleView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    TextView titleView = tabLayout.getTitleView(i);
                    titleView.setGravity(Gravity.CENTER_VERTICAL);
                    titleView.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_btn: {
                finish();
            }
            break;
            case R.id.title_right_btn: {
                if (growthInfo != null) {
                    Intent intent = new Intent(this, KnowledgeActivity.class);
                    intent.putExtra("title", "说明");
                    intent.putExtra("load_data", growthInfo.getContent());
                    startActivity(intent);
                }
            }
            break;
            case R.id.img_growth_record: {
                Intent intent = getIntent();
                // Forwards this activity's own intent with its extras; a childCode taken from the
                // selected binder is not added to it.
                intent.setClass(this, AddHeightWeightActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Deletes the record; pos is kept for removing it from the list when the reply arrives.
     */
    public void deleteRecord(HWInfo item, int pos) {
        // A second delete before the first reply overwrites the index, and the 2316 reply then
        // removes the row of the latest call.
        this.position = pos;
        logic.deleteHeightWeight(childCode,item.getGrowth_id());
    }


}
