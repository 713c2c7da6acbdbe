/*
 * Hosts a health questionnaire for one dependant, identified by the "child_code" intent extra. On
 * create it sets up the pager and asks the inquiry logic to load the questions, and results come
 * back as handler messages. A successful load fills the pager with one page per content item, and
 * a failed one shows an error tip. submitAnswers collects each inquiry fragment's answers into a
 * JSON array and submits it with the loaded data version; a success message then opens the result
 * screen. Leaving is immediate unless the loaded questionnaire is editable, in which case an
 * abandon dialog asks first.
 */
package com.veldanix.jmb.ui.inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.google.gson.Gson;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.lnquiry.logic.LnquiryLogic;
import com.veldanix.jmb.logic.lnquiry.model.LnquiryInfo;
import com.veldanix.jmb.ui.inquiry.view.InquiryFragmentAdapter;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class InquiryActivity extends BasicActivity implements ViewPager.OnPageChangeListener {

    public static final String TAG = "InquiryActivity";
    public CustomViewPager viewPager;

    public InquiryFragmentAdapter fragmentAdapter;
    private LnquiryLogic lnquiryLogic;
    private String childCode;//问诊对应的被监护人

    @Override
    protected void initView() {
        lnquiryLogic = new LnquiryLogic();
        lnquiryLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found before initData because setupViewPager uses viewPager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_layout);
        findViews();
        initData();
        setListeners();
    }

    private void findViews() {
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
    }

    private void initData() {
        childCode = getIntent().getStringExtra("child_code");
        setTitleBar(true, "健康调查", false);
        setupViewPager();
        loadData();
    }

    private void setListeners() {
        viewPager.addOnPageChangeListener(this);
    }

    private void setupViewPager() {
        viewPager.setScroll(false);
        fragmentAdapter = new InquiryFragmentAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setCurrentItem(0, true);
        viewPager.setPageMargin(20);
    }

    private void loadData() {
        lnquiryLogic.loadLnquiry(childCode);
    }


    public LnquiryInfo inquiryInfo;

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // 问诊数据加载成功
            case 2278:
                closeLoadingView();
                // The payload is unwrapped twice: the LogicResult data is a base-info wrapper, and
                // that wrapper's own data is the questionnaire.
                AdultModelObjectBaseInfo baseInfo = (AdultModelObjectBaseInfo) ((LogicResult) msg.obj).getData();
                inquiryInfo = (LnquiryInfo) baseInfo.getData();
                if (inquiryInfo != null) {
                    List<LnquiryInfo.Content> contents = inquiryInfo.getContents();
                    fragmentAdapter.setContents(contents);
                    // The limit equals the page count, for example 5 contents keep all 5 pages.
                    // This keeps every page's fragment attached, and submitAnswers reads answers
                    // from all attached fragments.
                    viewPager.setOffscreenPageLimit(contents.size());
                }
                break;

            // 问诊数据加载失败
            case 2279: {
                String errorMessage = null;
                LogicResult result = (LogicResult) msg.obj;
                // A null result or an empty message falls back to the default failure text.
                if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    errorMessage = result.getMessage();
                } else {
                    errorMessage = "获取数据失败！";
                }
                showErrorTip(errorMessage);
                break;
            }

            case 2280: {
                //提交成功，进入填写结果页
                Intent intent = new Intent(this, InquirySuccessActivity.class);
                startActivity(intent);
                break;
            }
            // 提交失败
            case 2281:
                // Here msg.obj is shown through toString, unlike the load failure, which reads
                // LogicResult.getMessage.
                Object obj = msg.obj;
                String errorMessage = "保存数据失败";
                if (obj != null) {
                    errorMessage = obj.toString();
                }
                // The failure text is shown as an error tip.
                showErrorTip(errorMessage);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                // With nothing loaded, or with a can_update that is not "1", the screen finishes
                // at once. An editable questionnaire opens the abandon dialog and returns early,
                // which skips super.onClick.
                if (inquiryInfo != null) {
                    if (!TextUtils.equals("1", inquiryInfo.getCan_update())) {
                        finish();
                    } else {
                        showAbandonDialog();
                    }
                    return;
                } else {
                    finish();
                }
                break;
            case R.id.loading_view:
                loadData();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the title back button; the default back handling runs only when nothing has been
        // loaded.
        if (inquiryInfo != null) {
            if (!TextUtils.equals("1", inquiryInfo.getCan_update())) {
                finish();
            } else {
                showAbandonDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showAbandonDialog() {
        // The cancel button is relabelled to abandon and finishes the screen; the relogin button
        // is relabelled to continue and only dismisses the dialog.
        CommonDialog dialog = new CommonDialog(this, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_tips_layout);
        final TextView tipContentView = (TextView) dialog.findViewById(R.id.tv_tip_content);
        final TextView cancelView = (TextView) dialog.findViewById(R.id.tv_cancel);
        final TextView reloginView = (TextView) dialog.findViewById(R.id.tv_relogin);
        tipContentView.setText("是否放弃当前问诊内容？");
        cancelView.setText("放弃问诊");
        reloginView.setText("继续填写");
        reloginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }


    public void submitAnswers() {

        // Collects from every fragment the manager holds and skips Glide's request-manager
        // fragment. Any other fragment that is not an InquiryFragment fails the cast. The answer
        // order follows the manager's fragment order.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        List list = new ArrayList<>();
        for (Fragment tf : fragments) {
            if (tf instanceof SupportRequestManagerFragment) {
                continue;
            }
            list.add(((InquiryFragment) tf).collectAnswers());
        }

        showProgress("正在提交数据，请稍等");

        Gson gson = new Gson();
        String json = gson.toJson(list);
        // Reads inquiryInfo from an earlier load, so a successful load must come first.
        lnquiryLogic.submitLnquiry(childCode, inquiryInfo.getDataversion(), json);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
