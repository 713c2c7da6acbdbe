/*
 * Shows one existing child health-care booking and lets the user cancel it. initData takes the
 * reservation code from the intent, and onResume queries AppointMentLogic for the booking's detail
 * each time the screen comes forward. handleStateMessage paints the detail on 2210 and shows an
 * error view on 2211; it also handles submit replies (2212, 2213) and cancel replies (2214 closes
 * the screen, 2215 toasts). The cancel button appears only for booking status "1", and confirming
 * in showCancelDialog sends the cancel request. Back goes to the main page when the intent carries
 * from_where.
 */
package com.veldanix.jmb.ui.main.ebyy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentDetailInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

public class EbyyDetailActivity extends BasicActivity {

    private AppointMentLogic appointLogic;
    private TextView tvChildName;
    private TextView tvChildCode;
    private TextView tvRemark;
    private TextView tvTime;
    private TextView tvStationName;
    private LinearLayout llRemark;
    private LinearLayout llDisplayCode;
    private TextView tvAppointmentCode;

    /**
     * childCode starts from the intent and is overwritten with the booking's own child code in
     * showDetail. As a result, the history button opens the list for the child on the booking.
     */
    private String childCode;
    private String stationCode;
    private String reservationCode; // 预约编号

    private RelativeLayout bottomView;
    private Button submitButton;
    private Button cancelButton;
    private TextView tvDepartmentDetails;

    /**
     * The last detail received in 2210; it stays null until the first reply.
     */
    private AppointMentDetailInfo detailInfo;


    @Override
    protected void initLogic() {
        appointLogic = new AppointMentLogic();
        appointLogic.init(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebyy_detail_layout);

        initViews();
        initData();
        bindListeners();
    }

    public void initViews() {
        llDisplayCode = (LinearLayout) findViewById(R.id.ll_appointment_display_code_view);
        tvAppointmentCode = (TextView) findViewById(R.id.tv_appointment_code);

        tvChildName = (TextView) findViewById(R.id.tv_child_name);
        tvChildCode = (TextView) findViewById(R.id.tv_child_code);

        tvStationName = (TextView) findViewById(R.id.tv_station_name);
        tvTime = (TextView) findViewById(R.id.tv_appointment_time);

        llRemark = (LinearLayout) findViewById(R.id.ll_rule_hint_layout);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvDepartmentDetails = (TextView) findViewById(R.id.tv_department_details);



        bottomView = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        submitButton = (Button) findViewById(R.id.btn_submit);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }


    @SuppressLint("NewApi")
    public void initData() {
        boolean isShowHistory = getIntent().getBooleanExtra("is_show_history", false);
        String title = getIntent().getStringExtra("title");
        initTitle(true, title, isShowHistory);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_ebyy_history);
        titleRightButton.setBackground(drawable);

        childCode = getIntent().getStringExtra("child_code");
        stationCode = getIntent().getStringExtra("station_code");
        // Without a reservation code, onResume never loads anything, so the screen keeps its
        // initial layout state.
        reservationCode = getIntent().getStringExtra("reservation_code");
        // Department details are always hidden here.
        tvDepartmentDetails.setVisibility(View.GONE);

    }

    private void loadDetail() {
        // Keyed by the logged-in user's id and the reservation code. It is called from onResume
        // and again from the loading-view retry.
        appointLogic.queryDetail(AppDroid.getInstance().getUserInfo().getUserId(), reservationCode);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running this in onResume rather than onCreate reloads the detail whenever the screen
        // comes back into view.
        if (!TextUtils.isEmpty(reservationCode)) {
            loadDetail();
        }
    }

    /**
     * Writes the child code, name, station and a "date start-end" line; for example, date D with
     * start 08:00 and end 11:30 gives "D 08:00-11:30". It is only called from 2210 after a null
     * check. The remark row is shown only when the remark is non-empty.
     */
    private void showDetail(AppointMentDetailInfo detailInfo) {
        String child_name = null;
        String station_name = null;
        String time = null;
        if (detailInfo != null) {
            childCode = detailInfo.getChildCode(); //预约的儿童编码
            child_name = detailInfo.getChildName(); //预约的儿童姓名
            station_name = detailInfo.getStationName(); //预约的接种点名称
            time = detailInfo.getDate() + " " + detailInfo.getStartTime() + "-" + detailInfo.getEndTime(); //时间 日期+ 上下午
        }

        tvChildCode.setText(childCode);
        tvChildName.setText(child_name);
        tvTime.setText(time);
        tvStationName.setText(station_name);

        if (TextUtils.isEmpty(detailInfo.getRemark())) {
            llRemark.setVisibility(View.GONE);
        } else {
            llRemark.setVisibility(View.VISIBLE);
            tvRemark.setText(detailInfo.getRemark());
        }

    }

    public void bindListeners() {
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the loading view retries the detail query.
            case R.id.loading_view:
                loadDetail();
                break;

            case R.id.title_left_btn: {
                // Routing the title back button through onBackPressed keeps the from_where rule
                // below in force for it as well.
                onBackPressed();
                break;
            }

            case R.id.title_right_btn: {
                boolean isShowHistory = getIntent().getBooleanExtra("is_show_history", false);

                if (isShowHistory) {
                    Intent intent = new Intent(this, EbyyRecordListActivity.class);
                    intent.putExtra("child_code", childCode);
                    startActivity(intent);
                }

                break;
            }

            // Tapping cancel only asks for confirmation; the actual request is sent from the
            // dialog's yes button.
            case R.id.btn_cancel: {
                showCancelDialog("是否确定取消儿保预约");
                break;
            }
        }
    }

    /**
     * Reuses the gesture-password dialog layout. tv_error_title holds the question, tv_cancel
     * becomes "no" and only closes the dialog, and tv_relogin becomes "yes".
     */
    private void showCancelDialog(String content) {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView contentView = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView relogin = (TextView) dialog.findViewById(R.id.tv_relogin);
        contentView.setText(content);
        cancel.setText("否");
        relogin.setText("是");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        relogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the loading dialog opens. The cancel request uses the
                // reservationCode taken from the intent.
                dialog.dismiss();
                showLoadingDialog("正在取消儿保预约");
                appointLogic.cancelEbyyAppointment(reservationCode);
            }
        });

        dialog.show();
    }


    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 2210: {
                detailInfo = ((AppointMentDetailInfo) msg.obj);
                if (detailInfo != null) {
                    showDetail(detailInfo);
                    // The display code row appears only for a non-empty code. Otherwise it is set
                    // to hidden, so an earlier value cannot linger after a reload.
                    if (!TextUtils.isEmpty(detailInfo.getDisplayCode())) {
                        llDisplayCode.setVisibility(View.VISIBLE);
                        tvAppointmentCode.setText(detailInfo.getDisplayCode());
                    } else {
                        llDisplayCode.setVisibility(View.GONE);
                    }

                    String status = detailInfo.getStatus();
                    // Only status "1" offers cancel. A null, empty or any other status hides the
                    // whole bottom bar, and the submit button is never made visible on this
                    // screen.
                    if (TextUtils.isEmpty(status) || !("1".equals(status))) {
                        bottomView.setVisibility(View.GONE);
                    } else {
                        bottomView.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                    }

                    // The content view is revealed only after every field and bar has been set.
                    showContentView();
                } else {
                    showErrorView("获取数据失败");

                }
                break;
            }

            case 2211: {

                String error = msg.obj != null ? msg.obj.toString() : "获取数据失败";
                showErrorView(error);
                break;
            }

            // A submit reply carrying a non-empty reservation code opens EbyySuccessActivity for
            // that code; without one, a data-error toast is shown.
            case 2212: {
                LogicResult logicResult = (LogicResult) msg.obj;
                AppointMentInfo info = (AppointMentInfo) logicResult.getData();
                if (info != null && !TextUtils.isEmpty(info.getReservationCode())) {
                    //预约成功 跳转成功页面
                    Intent successIntent = new Intent(this, EbyySuccessActivity.class);
                    successIntent.putExtra("reservation_code", info.getReservationCode());
                    startActivity(successIntent);
                } else {
                    showToast("数据有误");
                }
                break;
            }

            case 2213: {
                String error = msg.obj != null ? msg.obj.toString() : "保存数据失败";
                showToast(error);
                break;
            }

            case 2214: {
                // The message text is toasted, or the default success text when the message object
                // is null, and then the screen closes.
                String error = msg.obj != null ? msg.obj.toString() : "取消成功";
                showToast(error);
                finish();
                break;
            }
            case 2215: {
                String error = msg.obj != null ? msg.obj.toString() : "取消失败";
                // On failure the screen stays open with the booking still shown, so the user can
                // try again.
                showToast(error);

                break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // A non-empty from_where, set by the check-order success dialog, sends back to
        // MainPageUIActivity with FLAG_ACTIVITY_CLEAR_TOP. That flag drops the activities above an
        // existing main page instance in the task, including the order screens. Without
        // from_where, back behaves normally.
        String fromWhere = getIntent().getStringExtra("from_where");
        if (!TextUtils.isEmpty(fromWhere)) {
            Intent intent = new Intent(this, MainPageUIActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }
}
