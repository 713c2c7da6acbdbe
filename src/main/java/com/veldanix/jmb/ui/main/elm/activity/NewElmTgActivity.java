/*
 * Shows the detail of one non-programme vaccine for a child. A tab header sits over a ViewPager
 * that holds a single web fragment, and a bottom bar's buttons depend on the child's booking
 * state. Each onResume requests the detail through VaccineLogic. The 2282 reply is stored in
 * vaccineInfo, decides which bottom view, title-bar back button and learn-more button appear, and
 * is then forwarded to the web fragment; 2283 replies go straight to that fragment. Button taps
 * read vaccineInfo to open the order, order-detail or knowledge screens, or to cancel a booking,
 * whose result either closes the screen or shows a toast. The hardware back key is swallowed until
 * the detail reply sets backEnabled.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.elm.fragment.VaccineWebFragment;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.mine.view.MessageFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：二类疫苗Tab包含界面
 * 重要功能：详情及问答
 */
public class NewElmTgActivity extends BasicActivity implements ViewPager.OnPageChangeListener {

    private final String TAG = "NewElmTgActivity";
    public String childCode;
    public String vaccineCode;

    private final int TAB_PROPAGANDA = 0;//宣传Tab Index
    private final int TAB_QA = 1;//问答Tab Index
    /**
     * Index of the selected header tab. Header taps and onPageSelected both keep it in step with
     * the pager.
     */
    private int currentTab = 0;//Tab Index
    private MessageFragmentAdapter pagerAdapter;
    /**
     * Created along with the activity and used as the only entry in fragments. handleMessage
     * passes detail and URL replies straight to it.
     */
    public VaccineWebFragment webFragment = new VaccineWebFragment();
    private List<Fragment> fragments = new ArrayList<>();

    private LinearLayout propagandaTab;
    private LinearLayout qaTab;
    private TextView propagandaText;
    private TextView qaText;
    private ImageButton learnMoreButton;//了解更多按钮
    private LinearLayout bottomBar;
    private LinearLayout noOrderView;//无订单视图
    private Button wantOrderButton;//无订单视图--立即预定
    private Button temporaryOrderButton;//临时订单
    private LinearLayout hasOrderView;//有订单视图
    private Button toDetailButton;//查看详情
    private Button backButton;//返回

    private ViewPager orderPager;
    public VaccineLogic vaccineLogic;
    /**
     * Null until the first 2282 reply. The ordering, detail, learn-more and cancel click handlers
     * all read it.
     */
    private ElmVaccineInfo vaccineInfo;
    /**
     * Set to true only by a detail reply that has no booking id and whose reservation flag is not
     * "1". Nothing sets it back to false. It decides both whether the title bar gets a back button
     * and whether dispatchKeyEvent lets the back key through.
     */
    private boolean backEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elm_propaganda_layout);
        // initViews must run first, because initData and initListeners use the views it looks up.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @JavascriptInterface
    public void initViews() {
        propagandaTab = findViewById(R.id.lv_propaganda_tab);
        qaTab = findViewById(R.id.lv_qa_tab);
        propagandaText = findViewById(R.id.tv_propaganda_view);
        qaText = findViewById(R.id.tv_qa_view);
        orderPager = findViewById(R.id.view_order_pager);
        noOrderView = findViewById(R.id.ll_has_no_order);
        wantOrderButton = findViewById(R.id.want_order_btn);
        temporaryOrderButton = findViewById(R.id.btn_temporary_order);
        hasOrderView = findViewById(R.id.ll_has_order);
        backButton = findViewById(R.id.btn_back);
        toDetailButton = findViewById(R.id.btn_to_detail);
        learnMoreButton = findViewById(R.id.btn_learn_more);
        bottomBar = findViewById(R.id.ll_bottom_btn);
    }

    public void initData() {
        childCode = getIntent().getStringExtra("child_code");
        vaccineCode = getIntent().getStringExtra("vaccine_code");
        fragments.add(webFragment);
        pagerAdapter = new MessageFragmentAdapter(getSupportFragmentManager(), fragments);
        orderPager.setAdapter(pagerAdapter);
        // The off-screen limit equals the page count, so every page stays attached instead of
        // being recreated when the user swipes away from it.
        orderPager.setOffscreenPageLimit(fragments.size());
        orderPager.setCurrentItem(currentTab, true);
    }

    public void initListeners() {
        propagandaTab.setOnClickListener(this);
        qaTab.setOnClickListener(this);
        orderPager.addOnPageChangeListener(this);
        temporaryOrderButton.setOnClickListener(this);
        wantOrderButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        toDetailButton.setOnClickListener(this);
        learnMoreButton.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // No dialog is shown for the first request, because vaccineInfo is still null at that
        // point; later resumes, which refresh data already on screen, do show one.
        if (vaccineInfo != null) {
            showLoadingDialog("数据请求中");
        }
        // The arguments go child code first, then vaccine code; cancelReservation takes them in
        // the reverse order.
        vaccineLogic.getElmVaccineDetail(childCode, vaccineCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every branch falls through to the setCurrentItem call below, so the pager is
        // resynchronised with currentTab after any click, not only after tab clicks.
        switch (v.getId()) {
            case R.id.lv_propaganda_tab:
                currentTab = TAB_PROPAGANDA;
                updateTabs();
                break;
            case R.id.lv_qa_tab:
                currentTab = TAB_QA;
                updateTabs();
                break;
            // Both the bottom back button and the title-bar back button close the screen, and they
            // keep working while the hardware back key is blocked.
            case R.id.btn_back:
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.btn_to_detail:
                Intent detailIntent = new Intent(NewElmTgActivity.this, ElmOrderDetailActivity.class);
                // The booking id from the detail reply is sent as "yy_id". This button sits in the
                // has-booking view, which is shown only when that id is non-empty.
                detailIntent.putExtra("yy_id", vaccineInfo.getEryy_id());
                detailIntent.putExtra("child_code", childCode);
                startActivity(detailIntent);
                break;
            case R.id.btn_learn_more:
                Intent intent = new Intent(NewElmTgActivity.this, KnowledgeActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("intent_url", vaccineInfo.getContentInfoUrl());
                startActivity(intent);
                break;
            // A non-empty cancel message means the user must first confirm in a dialog that
            // displays it; otherwise the booking is cancelled at once. Either way the reply
            // returns as 2294 or 2295.
            case R.id.btn_temporary_order:
                if (!TextUtils.isEmpty(vaccineInfo.getCancel_msg())) {
                    showCancelDialog(vaccineInfo.getCancel_msg());
                } else {
                    showLoadingDialog("请求中...");
                    vaccineLogic.cancelReservation(vaccineCode, childCode);
                }
                break;
            case R.id.want_order_btn:

                // The flag "0" refuses the booking, shows the detail's msg and opens nothing. Any
                // other value, including null, goes on to the order screen.
                if (TextUtils.equals("0", vaccineInfo.getIs_allow_reservation())) {
                    showToast(vaccineInfo.getMsg());
                    break;
                }

                // The order screen gets both codes plus the child, station and vaccine fields
                // copied from the detail reply.
                Intent bactIntent = new Intent(NewElmTgActivity.this, ElmOrderActivity.class);
                bactIntent.putExtra("child_code", childCode);
                bactIntent.putExtra("vaccine_code", vaccineCode);
                bactIntent.putExtra("child_name", vaccineInfo.getChild_name());
                bactIntent.putExtra("station_name", vaccineInfo.getStation_name());
                bactIntent.putExtra("station_desc", vaccineInfo.getStation_desc());
                bactIntent.putExtra("vaccine_name", vaccineInfo.getVaccine_name());
                startActivity(bactIntent);
                break;
            default:
                break;

        }
        orderPager.setCurrentItem(currentTab, true);
    }

    /*****
     * 说明：更新Tab选择
     */
    private void updateTabs() {
        // The selected tab is drawn bold with select_tab_icon on its left, and the other tab is
        // drawn normal with blank_order_icon. setBounds is required because setCompoundDrawables
        // draws each drawable at its own bounds, and a freshly loaded drawable's bounds are all
        // zero.
        if (currentTab == TAB_PROPAGANDA) {
            propagandaText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            Drawable selectTab = ContextCompat.getDrawable(this, R.drawable.select_tab_icon);
            selectTab.setBounds(0, 0, selectTab.getMinimumWidth(), selectTab.getMinimumHeight());
            propagandaText.setCompoundDrawables(selectTab, null, null, null);
            qaText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            Drawable tabIcon = ContextCompat.getDrawable(this, R.drawable.blank_order_icon);
            tabIcon.setBounds(0, 0, tabIcon.getMinimumWidth(), tabIcon.getMinimumHeight());
            qaText.setCompoundDrawables(tabIcon, null, null, null);
        } else if (currentTab == TAB_QA) {
            propagandaText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            Drawable tabIcon = ContextCompat.getDrawable(this, R.drawable.blank_order_icon);
            tabIcon.setBounds(0, 0, tabIcon.getMinimumWidth(), tabIcon.getMinimumHeight());
            propagandaText.setCompoundDrawables(tabIcon, null, null, null);
            qaText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            Drawable tabIcon1 = ContextCompat.getDrawable(this, R.drawable.select_tab_icon);
            tabIcon1.setBounds(0, 0, tabIcon1.getMinimumWidth(), tabIcon1.getMinimumHeight());
            qaText.setCompoundDrawables(tabIcon1, null, null, null);
        }
        // The padding is in pixels, which is the unit setCompoundDrawablePadding takes.
        propagandaText.setCompoundDrawablePadding(5);
        qaText.setCompoundDrawablePadding(5);
    }

    @Override
    protected void initLogic() {
        vaccineLogic = new VaccineLogic();
        vaccineLogic.register(getLogicHandler(), getLifecycle());
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // A successful cancellation closes the screen, and this works even while the back key
            // is blocked.
            case 2294://取消预约成功
                finish();
                break;
            case 2295:
                String msgText = "数据请求失败";
                if (msg.obj != null) {
                    msgText = msg.obj.toString();
                }
                showToast(msgText);
                break;
            case 2282://疫苗详情
                // The booking state is picked in this order. A non-empty booking id shows the
                // has-booking view. Otherwise the reservation flag "1" shows the order buttons.
                // Otherwise back is enabled and the bottom bar shows only if a content URL exists.
                // For example, an empty id with flag "0" and no URL hides the bar and unlocks
                // back.
                if (msg.obj != null) {
                    vaccineInfo = (ElmVaccineInfo) msg.obj;
                    if (!TextUtils.isEmpty(vaccineInfo.getEryy_id())) {
                        bottomBar.setVisibility(View.VISIBLE);
                        noOrderView.setVisibility(View.GONE);
                        hasOrderView.setVisibility(View.VISIBLE);
                    } else {
                        if (TextUtils.equals("1", vaccineInfo.getIs_allow_reservation())) {
                            bottomBar.setVisibility(View.VISIBLE);
                            hasOrderView.setVisibility(View.GONE);
                            noOrderView.setVisibility(View.VISIBLE);
                        } else {
                            backEnabled = true;
                            if (!TextUtils.isEmpty(vaccineInfo.getContentInfoUrl())) {
                                bottomBar.setVisibility(View.VISIBLE);
                            } else {
                                bottomBar.setVisibility(View.GONE);
                            }

                        }
                    }
                    // The title is set here rather than in initData because both the vaccine name
                    // and the back-button flag come from this reply. It is set again on every
                    // reload.
                    initTitleBar(backEnabled, vaccineInfo.getVaccine_name(), false);
                    if (!TextUtils.isEmpty(vaccineInfo.getContentInfoUrl())) {
                        learnMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        learnMoreButton.setVisibility(View.GONE);
                    }

                    // The label changes only when a cancel message exists, and nothing in this
                    // screen sets it back.
                    if (!TextUtils.isEmpty(vaccineInfo.getCancel_msg())) {
                        temporaryOrderButton.setText("放弃预订");
                    }

                }
                // The fragment receives the message even when msg.obj is null, so it has to cope
                // with that case itself.
                webFragment.onSuccess(msg);

                break;
            case 2283:
                webFragment.onUrlSuccess(msg);
                break;
            default:
                break;

        }
    }

    /*****
     * 说明：接种取消规则弹窗
     */
    private void showCancelDialog(String cancel_msg) {
        // Reuses a generic two-button dialog layout, replacing its title with the cancel rule and
        // relabelling and recolouring both buttons.
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView tv_sure = (TextView) dialog.findViewById(R.id.tv_relogin);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        //定义点击事件 触发操作
        tv_title.setText(cancel_msg);
        tv_sure.setText("确定");
        tv_sure.setTextColor(Color.parseColor("#3478F6"));
        tv_cancel.setText("取消");
        tv_cancel.setTextColor(Color.parseColor("#3478F6"));
        // Confirming closes this dialog, shows the loading dialog, and sends the same cancel
        // request as the path with no cancel message.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoadingDialog("请求中...");
                vaccineLogic.cancelReservation(vaccineCode, childCode);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 说明：Viewpager滑动监听
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps currentTab in step when the user swipes the pager instead of tapping a header.
        currentTab = i;
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /****
     * 说明：重写返回键监听
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back-key events, both down and up, are consumed while backEnabled is false. The screen
        // is then left through its own back buttons or a successful cancellation.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (backEnabled) {
                return super.dispatchKeyEvent(event);
            } else {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
