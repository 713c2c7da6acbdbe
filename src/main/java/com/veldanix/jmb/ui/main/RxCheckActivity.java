/*
 * Shows one person's entrance vaccination-check result and opens its PDF report. The person code
 * from the intent is sent to ElectronicJzzLogic, which is bound to this activity's handler and
 * lifecycle. The logic posts its answer back through dispatchMessage as message 2616 for a result
 * or 2617 for an error. showResult then switches the screen between the pass and fail layouts,
 * fills the child details, and stores the report URLs and notice text that the two report buttons
 * use later.
 */
package com.veldanix.jmb.ui.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicCommonActivity;
import com.veldanix.jmb.logic.electronicjzz.ElectronicJzzLogic;
import com.veldanix.jmb.logic.electronicjzz.model.RxrtInfo;
import com.veldanix.jmb.ui.main.view.RxVaccineAdapter;
import com.veldanix.jmb.ui.pdfview.activity.ReadPdfActivity;
import com.veldanix.jmb.ui.user.view.LinkClickableSpan;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;

public class RxCheckActivity extends BasicCommonActivity {
    private RelativeLayout rlTipView;
    private TextView tvChildName;
    private TextView tvChildBirth;
    private TextView tvChildAddress;
    private TextView tvManageUnit;
    private TextView tvEvaluationTime;
    private TextView tvEvaluationResult;
    private TextView tvEvaluationDesc;
    private LinearLayout listVaccine;
    private RecyclerView rvVaccineList;
    private LinearLayout llSuccessPrecautions;
    private TextView tvRemark;
    private LinearLayout btnView;
    private Button btnEnglishReport;
    private RelativeLayout btnChineseReport;
    private RelativeLayout rlBottomTip;
    private TextView tvFailPgTip;

    /**
     * Created and bound to the activity's handler in initView; its replies arrive through
     * dispatchMessage.
     */
    private ElectronicJzzLogic logic;

    private RxVaccineAdapter vaccineAdapter;

    private String personCode;

    /**
     * When this is non-empty, tapping the Chinese report button shows it in a popup instead of
     * opening the report.
     */
    private String nxShowMsg;
    private String enReportUrl;
    private String reportUrl;
    /**
     * Stays false until a result with a non-empty report URL arrives, so tapping the Chinese
     * button before that shows the service-unavailable dialog.
     */
    private boolean hasReport = false;

    @Override
    protected void initView() {
        super.initView();
        logic = new ElectronicJzzLogic();
        logic.bind(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rx_result_view);
        bindViews();
        initData();
        initListeners();
    }

    private void bindViews() {
        rlTipView = findViewById(R.id.rl_tip_view);
        tvChildName = findViewById(R.id.tv_child_name);
        tvChildBirth = findViewById(R.id.tv_child_birth);
        tvChildAddress = findViewById(R.id.tv_child_address);
        tvManageUnit = findViewById(R.id.tv_current_manage_vaccination_unit);
        tvEvaluationTime = findViewById(R.id.tv_evaluation_time);
        tvEvaluationResult = findViewById(R.id.tv_evaluation_result);
        tvEvaluationDesc = findViewById(R.id.tv_evaluation_desc);
        listVaccine = findViewById(R.id.list_vaccine);
        rvVaccineList = findViewById(R.id.rv_vaccine_list);
        llSuccessPrecautions = findViewById(R.id.ll_evaluation_success_precautions);
        tvRemark = findViewById(R.id.tv_remark);

        btnView = findViewById(R.id.btn_view);
        btnEnglishReport = findViewById(R.id.btn_english_report);
        btnChineseReport = findViewById(R.id.btn_chinese_report);
        rlBottomTip = findViewById(R.id.rl_bottom_tip);
        tvFailPgTip = findViewById(R.id.tv_fail_pg_tip);
    }

    /**
     * The query starts before the adapter is created. showResult calls vaccineAdapter, so the
     * adapter must be assigned before any reply is dispatched.
     */
    private void initData() {
        setTitleBar(true, getString(R.string.entrance_examination), false);
        // Null if the caller did not supply the extra; it is passed to the query unchanged.
        personCode = getIntent().getStringExtra("personCode");
        requestData();

        vaccineAdapter = new RxVaccineAdapter(this);
        rvVaccineList.setLayoutManager(new LinearLayoutManager(this));
        rvVaccineList.setAdapter(vaccineAdapter);
    }

    private void initListeners() {
        btnEnglishReport.setOnClickListener(this);
        btnChineseReport.setOnClickListener(this);
    }

    private void requestData() {
        logic.queryRxrt(personCode);
    }

    @Override
    public void onClickEffective(View v) {
        super.onClickEffective(v);
        switch (v.getId()) {
            // Tapping the loading or error view sends the query again for the same personCode.
            case R.id.loading_view:
                requestData();
                break;
            case R.id.btn_english_report:
                openReport(true, enReportUrl);
                break;
            case R.id.btn_chinese_report:
                // The notice check runs before the report check, so a notice blocks the report
                // even when a report URL exists.
                if (!TextUtils.isEmpty(nxShowMsg)) {
                    PopupUtils.showPopup(this, nxShowMsg);
                    return;
                }
                if (!hasReport) {
                    showLongMessageDialog(getString(R.string.service_is_not_available));
                    return;
                }
                openReport(false, reportUrl);
                break;
        }
    }

    private void openReport(boolean isEnglish, String url) {
        Intent intent = new Intent(this, ReadPdfActivity.class);
        // The English flag is sent as the string "1", or as an empty string for the Chinese
        // report.
        intent.putExtra("is_english", isEnglish ? "1" : "");
        intent.putExtra("url", url);
        intent.putExtra("isNeedSetResult", true);
        intent.putExtra("rx_title", "评估报告");
        startActivity(intent);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // Result reply. A null payload shows the empty tip and returns before
            // closeLoadingView, so the loading view stays up for a retry.
            case 2616:
                RxrtInfo info = (RxrtInfo) msg.obj;
                if (info == null) {
                    showErrorTip(getString(R.string.common_empty_tip));
                    return;
                }
                showResult(info);
                closeLoadingView();
                break;
            // Error reply: its message is shown through the error tip, and the report fields keep
            // their previous values.
            case 2617:
                showErrorTip(getErrorMessage(msg.obj));
                break;
        }
    }

    /**
     * Chooses the layout from isPass. For example, isPass "1" with an empty English URL hides the
     * tip and vaccine list, shows the button area, and hides the English button. Any other isPass
     * value, null included, hides the button area and shows the tip and vaccine list.
     */
    private void showResult(RxrtInfo info) {
        boolean isSuccess = TextUtils.equals("1", info.getIsPass());
        rlTipView.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        listVaccine.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        btnView.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        btnEnglishReport.setVisibility(isSuccess && !TextUtils.isEmpty(info.getEnReportUrl()) ? View.VISIBLE : View.GONE);

        nxShowMsg = info.getNxShowMsg();
        // hasReport and the URLs are replaced on every result, so they always match the latest
        // reply.
        hasReport = !TextUtils.isEmpty(info.getReportUrl());
        enReportUrl = info.getEnReportUrl();
        reportUrl = info.getReportUrl();

        tvChildName.setText(StringUtils.maskName(info.getName()));
        Drawable iconSex = null;
        // The icon is chosen by substring: text containing "男" gets icon_rx_man, text containing
        // "女" gets icon_rx_male, and anything else passes null, which clears any earlier icon.
        if (!TextUtils.isEmpty(info.getSex())) {
            if (info.getSex().contains("男")) {
                iconSex = ContextCompat.getDrawable(this, R.drawable.icon_rx_man);
            } else if (info.getSex().contains("女")) {
                iconSex = ContextCompat.getDrawable(this, R.drawable.icon_rx_male);
            }
        }
        tvChildName.setCompoundDrawablesWithIntrinsicBounds(null, null, iconSex, null);
        tvChildName.setCompoundDrawablePadding(AppUtils.dpToPx(this, 5f));
        tvChildBirth.setText(info.getBirth());
        tvChildAddress.setText(info.getDwellAddr());
        tvManageUnit.setText(info.getStationName());
        tvEvaluationTime.setText("评估时间：" + info.getPgTime());
        Drawable iconResult = ContextCompat.getDrawable(this, TextUtils.equals("1", info.getIsPass()) ?
                R.drawable.icon_rx_check_pass : R.drawable.icon_rx_check_unpass);
        tvEvaluationResult.setText(TextUtils.equals("1", info.getIsPass()) ? "评估通过" : "评估未通过");
        tvEvaluationResult.setCompoundDrawablesWithIntrinsicBounds(iconResult, null, null, null);
        tvEvaluationResult.setCompoundDrawablePadding(AppUtils.dpToPx(this, 4f));

        // The description is pgResult followed by the part of the text that is drawn in red.
        setHighlightText(tvEvaluationDesc, info.getPgResult(), info.getPaResultRed());

        vaccineAdapter.setItems(info.getVaccineList());
        vaccineAdapter.notifyDataSetChanged();

        // The remark goes into the precautions block when the check passed and into the bottom tip
        // when it failed. At most one of the two is visible, and neither is shown when the remark
        // is empty.
        llSuccessPrecautions.setVisibility(isSuccess && !TextUtils.isEmpty(info.getRemark()) ? View.VISIBLE : View.GONE);
        tvRemark.setText(info.getRemark());

        rlBottomTip.setVisibility(!isSuccess && !TextUtils.isEmpty(info.getRemark()) ? View.VISIBLE : View.GONE);
        tvFailPgTip.setText(info.getRemark());
    }

    /**
     * Appends paResultRed to pgResult and spans only the appended part. For example, pgResult
     * "abc" and paResultRed "de" give "abcde" with the span over indexes 3 to 5, which is "de".
     * When paResultRed is empty, pgResult is shown unstyled.
     */
    private void setHighlightText(TextView tvEvaluationDesc, String pgResult, String paResultRed) {
        if (!TextUtils.isEmpty(paResultRed)) {
            String content = pgResult + paResultRed;

            int pgResultLength = pgResult.length();
            int contentLength = content.length();

            SpannableString spannableString = new SpannableString(content);
            LinkClickableSpan span = new LinkClickableSpan(this, "#FF5454", Typeface.NORMAL, null);
            spannableString.setSpan(span, pgResultLength, contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvEvaluationDesc.setText(spannableString);
        } else {
            tvEvaluationDesc.setText(pgResult);
        }
    }
}
