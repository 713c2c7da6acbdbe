/*
 * Shows one vaccine application for a child, identified by the person code and application id in
 * the launch intent, and lets the user cancel it while it is still awaiting confirmation. onCreate
 * finds the views, reads the extras and asks RecipientLogic for the detail. RecipientLogic is
 * attached to this activity's handler in initView and answers through dispatchMessage, which fills
 * the views from the returned ErBactInfo and keeps it in applyInfo. The action button checks
 * applyInfo's flag and opens a confirm dialog. A confirmed cancel sends a second request, and its
 * success message closes the screen. The dialog field doubles as a guard, so only one confirm
 * dialog is open at a time.
 */
package com.veldanix.jmb.ui.mine.vaccineorder.apply;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.ErBactInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.utils.StringUtils;

/**
 * 预约详情
 */
public class ApplyForVaccineDetailActivity extends BasicActivity {

    private LinearLayout descSuccessLayout, descLayout;
    private TextView vaccineName, vaccineStatus,infoName, infoCode,descType,desc;
    private LinearLayout infoCodeLayout;
    private TextView outpatientDepartment, infoDate, infoPhone, noElmOrderTip;
    private ImageView descIcon;
    private Button actionButton;

    private RecipientLogic recipientLogic;

    private String personCode, erBactYyId;
    private ErBactInfo applyInfo;
    CommonDialog dialog;

    /**
     * The extra keys here must match the ones read back in initData. Both ids are passed unchanged
     * to the detail request and to the cancel request.
     */
    public static void start(Activity from, String personCode, String erBactYyId) {
        Intent intent = new Intent(from, ApplyForVaccineDetailActivity.class);
        intent.putExtra("personCode", personCode);
        intent.putExtra("erBactYyId", erBactYyId);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData later hides this layout's success block and shows the description block and the
        // status label instead.
        setContentView(R.layout.activity_elm_order_success_layout);
        // Order matters: the views must be found before initData writes to them and before
        // bindListeners attaches the click handler.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        descSuccessLayout = findViewById(R.id.order_info_desc_success);
        descLayout = findViewById(R.id.ll_order_info_desc);
        noElmOrderTip = findViewById(R.id.tv_no_elm_order_tip);
        descType = findViewById(R.id.order_desc_type);
        desc = findViewById(R.id.order_desc);
        vaccineName = findViewById(R.id.order_vaccine_name);
        vaccineStatus = findViewById(R.id.order_vaccine_status);
        infoName = findViewById(R.id.order_info_name);
        infoCode = findViewById(R.id.order_info_code);
        infoCodeLayout = findViewById(R.id.ll_info_code);
        outpatientDepartment = findViewById(R.id.order_info_outpatient_department);
        infoDate = findViewById(R.id.order_info_date);
        infoPhone = findViewById(R.id.order_info_phone);
        descIcon = findViewById(R.id.iv_order_desc_icon);
        actionButton = findViewById(R.id.order_info_brn);
    }

    private void initData() {
        setTitleBar(true, getString(R.string.specific_apply_for_appointment), false);

        // getStringExtra gives null for a missing key, so starting the activity without start()
        // sends null ids with the detail request.
        erBactYyId = getIntent().getStringExtra("erBactYyId");
        personCode = getIntent().getStringExtra("personCode");

        descSuccessLayout.setVisibility(View.GONE);
        descLayout.setVisibility(View.VISIBLE);
        vaccineStatus.setVisibility(View.VISIBLE);

        // loadDetail uses recipientLogic, which is only assigned in initView, so initView must
        // already have run by this point.
        loadDetail();
    }

    private void bindListeners() {
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.order_info_brn://取消申请
                // Cancelling is offered only for flag "0", and any other flag ignores the press.
                // This matches dispatchMessage hiding the button for flags 1, 3 and 5.
                if (TextUtils.equals("0", applyInfo.getFlag())) {
                    showCancelDialog(getString(R.string.patient_cancel_apply));
                }
                break;
            case R.id.loading_view:
                // Sends the detail request again with the same ids kept from the intent.
                loadDetail();
                break;
            case R.id.title_left_btn:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * desc 取消等待确认的申请单弹出Dialog
     */
    private void showCancelDialog(String tip) {
        // A non-null field means a dialog is already open, so repeated taps do not stack dialogs.
        // The dismiss listener below resets the field.
        if (dialog != null) {
            return;
        }
        dialog = new CommonDialog(this, R.style.adult_dialog);
        // The title and both button texts of this layout are overwritten below, so only its view
        // ids tie it to this use.
        dialog.setContentLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView cancelTips = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView confirmBtn = (TextView) dialog.findViewById(R.id.tv_relogin);
        cancelTips.setText(tip);
        cancelBtn.setText(getString(R.string.person_dialog_cancel));
        confirmBtn.setText(getString(R.string.person_dialog_confirm));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first clears the dialog field through the dismiss listener. The
                // loading dialog then covers the wait for the cancel request's reply in
                // dispatchMessage.
                dialog.dismiss();
                showLoadingDialog(getString(R.string.loading_cancel_apply), true);
                cancelApplication();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The field is qualified with the outer class because the parameter named dialog
                // shadows it. Without this reset, showCancelDialog would return early on every
                // call after the first dialog.
                ApplyForVaccineDetailActivity.this.dialog = null;
            }
        });
        dialog.show();
    }

    @Override
    protected void initView() {
        recipientLogic = new RecipientLogic();
        // Attaching to this activity's handler is what routes the detail and cancel replies into
        // dispatchMessage.
        recipientLogic.attach(getHandler(), getLifecycle());
    }

    private void loadDetail() {
        recipientLogic.loadApplicationDetail(personCode,erBactYyId);
    }

    private void cancelApplication() {
        recipientLogic.cancelApplication(personCode,erBactYyId);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        String errorMsg;
        switch (msg.what) {
            case R.id.getApplicationDetailUrl_action_success:
                // A success message with a null payload changes nothing on screen and leaves the
                // loading view as it was.
                if (msg.obj != null) {
                    closeLoadingView();
                    applyInfo = (ErBactInfo) ((AdultModelObjectBaseInfo) msg.obj).getData();

                    // Worked example: with a count and an empty jzStatus, the name-and-count
                    // format is used. With jzStatus "0", the three-part format uses the
                    // no_vaccinated text, and any other non-empty jzStatus gives the vaccinated
                    // text. The three-part format replaces the two-part one even when the count is
                    // empty.
                    String vaccineNames = applyInfo.getProductName();
                    if (!TextUtils.isEmpty(applyInfo.getVaccineCount())) {
                        vaccineNames = String.format(getResources().getString(R.string.tv_order_vaccine_name), applyInfo.getProductName(), applyInfo.getVaccineCount());
                    }

                    if (!TextUtils.isEmpty(applyInfo.getJzStatus())) {
                        String s = getString(R.string.vaccinated);
                        if ("0".equals(applyInfo.getJzStatus())) {
                            s = getString(R.string.no_vaccinated);
                        }
                        vaccineNames = String.format(getResources().getString(R.string.tv_order_vaccine_name_all), applyInfo.getProductName(), applyInfo.getVaccineCount(), s);
                    }
                    vaccineName.setText(vaccineNames);

                    infoName.setText(applyInfo.getPersonName());//儿童姓名
                    StringUtils.setPersonCode(applyInfo.getPersonCode(), infoCodeLayout, infoCode);//档案编号
                    outpatientDepartment.setText(applyInfo.getStationName());//接种门诊
                    infoDate.setText(applyInfo.getCreateDate());//创建时间
                    infoPhone.setText(applyInfo.getMobPhone());//联系方式

                    noElmOrderTip.setVisibility(View.GONE);

                    descType.setText(applyInfo.getRemindMsg());//状态描述
                    vaccineStatus.setText(applyInfo.getFlagName());//疫苗状态
                    if (!TextUtils.isEmpty(applyInfo.getReason())) {
                        desc.setVisibility(View.VISIBLE);
                        desc.setText(applyInfo.getReason());
                    } else {
                        // INVISIBLE rather than GONE keeps the reason's space in the layout when
                        // the application has no reason.
                        desc.setVisibility(View.INVISIBLE);
                    }

                    // A flag other than 0, 1, 3 or 5 changes neither colour, icon nor button, so
                    // those keep what the layout or an earlier load set.
                    if (TextUtils.equals("1", applyInfo.getFlag())) {//已完成
                        actionButton.setVisibility(View.GONE);//隐藏取消
                        vaccineStatus.setTextColor(Color.parseColor("#AFAFB0"));
                        if (TextUtils.equals("0", applyInfo.getJzStatus())) {//未接种
                            descIcon.setBackground(getResources().getDrawable(R.drawable.order_four_icon));
                        } else {
                            descIcon.setBackground(getResources().getDrawable(R.drawable.order_desc_icon));
                        }
                    } else if (TextUtils.equals("0", applyInfo.getFlag())) {//待确认
                        vaccineStatus.setTextColor(Color.parseColor("#FF1B0F"));
                        descIcon.setBackground(getResources().getDrawable(R.drawable.wait_sure_icon));
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(getString(R.string.cancel_order));
                    } else if (TextUtils.equals("3", applyInfo.getFlag())) {//已取消
                        vaccineStatus.setTextColor(Color.parseColor("#AFAFB0"));
                        actionButton.setVisibility(View.GONE);//隐藏取消
                        descIcon.setBackground(getResources().getDrawable(R.drawable.order_desc_cancel_icon));
                    } else if (TextUtils.equals("5", applyInfo.getFlag())) {//拒绝申请
                        vaccineStatus.setTextColor(Color.parseColor("#FF611E"));
                        actionButton.setVisibility(View.GONE);//隐藏取消
                        descIcon.setBackground(getResources().getDrawable(R.drawable.order_refuse_icon));
                    }

                }
                break;
            case R.id.getApplicationDetailUrl_action_failure:
                errorMsg = getString(R.string.common_request_data_error);
                // The message carried in msg.obj is preferred, and the generic request-error text
                // is the fallback.
                showLoadFailure((msg.obj != null) ? msg.obj.toString() : errorMsg);
                break;
            case R.id.cancelApplicationUrl_action_success:
                if (msg.obj != null) {
                    // The toast text comes from the reply, and a null payload skips the toast. The
                    // screen closes either way, returning to the previous screen.
                    showResultToast(msg.obj.toString(), true);
                }
                this.onBackPressed();
                break;
            case R.id.cancelApplicationUrl_action_failure:
                errorMsg = getString(R.string.common_request_data_error);
                showToast((msg.obj != null) ? msg.obj.toString() : errorMsg);
                break;
        }
    }


    private void gotoMainPage() {
        Intent intent = new Intent(this, MainPageUIActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the main page is already in the task, the activities
        // above it are finished before it is shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
