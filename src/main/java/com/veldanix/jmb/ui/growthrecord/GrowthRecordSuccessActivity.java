/*
 * Shows the height and weight record that was just saved, passed in as a serialized HWInfo extra,
 * together with its list of growth levels. While the screen is built it also asks GrowthLogic for
 * the growth overview; the 2326 reply stores a GrowthInfo that the title bar's right button needs
 * to open an explanation page, and the 2327 reply shows an error dialog. The record itself is
 * never fetched again, so the screen shows only what the caller put in the intent.
 */
package com.veldanix.jmb.ui.growthrecord;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.growthrecord.logic.GrowthLogic;
import com.veldanix.jmb.logic.growthrecord.model.GrowthInfo;
import com.veldanix.jmb.logic.growthrecord.model.HWInfo;
import com.veldanix.jmb.ui.growthrecord.view.GrowthLevelAdapter2;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.utils.DensityUtils;

public class GrowthRecordSuccessActivity extends BasicActivity {


    /**
     * 保存成功的数据内容
     */
    private HWInfo hwInfo = new HWInfo();
    private GrowthLevelAdapter2 levelAdapter;
    /**
     * Null until the overview reply arrives; until then the help button does nothing.
     */
    private GrowthInfo growthInfo;

    private String childCode;
    private GrowthLogic logic;


    private TextView dateText;
    private TextView ageText;
    private TextView weightText;
    private TextView heightText;
    private TextView levelTipsText;
    private MyListView levelListView;
    private TextView remarkText;

    /**
     * 成长记录成功回显页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_record_success_layout);

        // initViews must run before initData because initData uses the views it finds.
        initViews();
        initData();
        setupListeners();
    }

    private void initViews() {

        dateText = (TextView) findViewById(R.id.tv_child_date);
        ageText = (TextView) findViewById(R.id.tv_child_age);
        weightText = (TextView) findViewById(R.id.tv_child_weight);
        heightText = (TextView) findViewById(R.id.tv_child_height);
        levelTipsText = (TextView) findViewById(R.id.tv_growth_level_tips);
        levelListView = (MyListView) findViewById(R.id.record_level_listView);
        remarkText = (TextView) findViewById(R.id.tv_mark);


    }

    private void initData() {
        setTitleBar(true, "保存成功", true);
        childCode = getIntent().getStringExtra("child_code");
        // Uses logic, which only initView assigns, so initView must already have run; the answer
        // comes back later through dispatchMessage.
        logic.getGrowthOverview(childCode);
        titleRightButton.setBackground(getResources().getDrawable(R.drawable.icon_growth_description));
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) titleRightButton.getLayoutParams();
        // The left, top and bottom margins are 10 dp converted to pixels, while the right margin
        // is 2 raw pixels.
        rightParams.setMargins(DensityUtils.dp2px(this, 10),
                DensityUtils.dp2px(this, 10), 2, DensityUtils.dp2px(this, 10));
        titleRightButton.setLayoutParams(rightParams);
        hwInfo = (HWInfo) getIntent().getSerializableExtra("hwInfo");
        levelAdapter = new GrowthLevelAdapter2(this, R.layout.recycle_growth_level__item);
        levelListView.setAdapter(levelAdapter);


        // Fields are filled only when the caller sent a record; otherwise the views keep what the
        // layout gives them.
        if (hwInfo != null) {
            showHWInfo(hwInfo);
        }


    }


    /**
     * 设置页面值
     */
    private void showHWInfo(HWInfo hwInfo) {

        dateText.setText(hwInfo.getRecord_time());
        ageText.setText(hwInfo.getChild_age());
        weightText.setText(hwInfo.getChild_weight());
        heightText.setText(hwInfo.getChild_height());
        // The tips label is shown only when there is at least one level; INVISIBLE rather than
        // GONE keeps its space, so the views around it do not move.
        if (hwInfo.getGrowth_levels() != null && hwInfo.getGrowth_levels().size()>0) {
            levelTipsText.setVisibility(View.VISIBLE);
        } else {
            levelTipsText.setVisibility(View.INVISIBLE);
        }
        levelAdapter.setData(hwInfo.getGrowth_levels());
        levelAdapter.notifyDataSetChanged();

        remarkText.setText(hwInfo.getRemark());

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
            case 2326: {
                // Overview reply: here the GrowthInfo is unwrapped straight from msg.obj as an
                // AdultModelObjectBaseInfo, with no LogicResult around it.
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

    private void setupListeners() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.title_right_btn:
                // Opens the explanation page with the overview content only once the overview
                // reply has arrived; earlier clicks are ignored.
                if (growthInfo != null) {
                    Intent intent = new Intent(this, KnowledgeActivity.class);
                    intent.putExtra("title", "说明");
                    intent.putExtra("load_data", growthInfo.getContent());
                    startActivity(intent);
                }

                break;

        }
    }


}
