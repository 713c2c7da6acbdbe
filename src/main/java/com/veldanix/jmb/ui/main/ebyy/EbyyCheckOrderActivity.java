/*
 * Confirmation screen for a child health-care booking. initData reads the child code, station
 * code, serialized DateInfo slot and a "time" date string from the launching intent. When
 * is_check_appointment is set, it fills the summary through showOrderInfo(null) and shows only the
 * submit button. Submitting passes those same intent values to AppointMentLogic.submitAppointment.
 * handleStateMessage answers message 2212 by opening a success dialog whose button moves on to
 * EbyyDetailActivity, and answers 2213 with a toast; while that dialog exists the back key is
 * ignored.
 */
package com.veldanix.jmb.ui.main.ebyy;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.image.ImageLoaderBuilder;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentDateInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentDetailInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.utils.StringUtils;

public class EbyyCheckOrderActivity extends BasicActivity {
    private final String TAG = EbyyCheckOrderActivity.class.getSimpleName();

    private AppointMentLogic appointLogic;
    private TextView tvChildName;
    private TextView tvChildCode;
    private TextView tvRemark;
    private TextView tvTime;
    private TextView tvStationName;

    /**
     * Both codes come from the intent. When the intent gives no child code, showOrderInfo replaces
     * childCode with the current child's code, and that resolved value is what submit sends.
     */
    private String childCode;
    private String stationCode;

    private LinearLayout layoutHint;
    private RelativeLayout bottomView;
    private Button submitButton;
    private Button cancelButton;
    private TextView tvDepartmentDetails;

    /**
     * The chosen time slot. Its begin and end times form both the displayed range and the submit
     * arguments, so it must be present whenever the summary is built or submit is tapped.
     */
    private AppointMentDateInfo.DateInfo dateInfo;

    @Override
    protected void initLogic() {
        appointLogic = new AppointMentLogic();
        // The logic object is tied to this activity's handler and lifecycle before any submit call
        // is made on it.
        appointLogic.init(getHandler(), getLifecycle());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebyy_check_order_layout);

        initViews();
        initData();
        bindListeners();
    }

    public void initViews() {
        tvChildName = (TextView) findViewById(R.id.tv_child_name);
        tvChildCode = (TextView) findViewById(R.id.tv_child_code);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvTime = (TextView) findViewById(R.id.tv_appointment_time);
        tvStationName = (TextView) findViewById(R.id.tv_station_name);

        layoutHint = (LinearLayout) findViewById(R.id.ll_rule_hint_layout);
        bottomView = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        submitButton = (Button) findViewById(R.id.btn_submit);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        tvDepartmentDetails = (TextView) findViewById(R.id.tv_department_details);
    }



    /**
     * Set only from the intent. When it is false, the summary is not filled and the bottom bar
     * keeps the visibility given by the layout.
     */
    private boolean isCheckAppointment = false;

    @SuppressLint("NewApi")
    public void initData() {
        boolean isShowHistory = getIntent().getBooleanExtra("is_show_history", false);
        String title = getIntent().getStringExtra("title");

        initTitle(true, title, isShowHistory);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_ebyy_history);
        // titleRightButton belongs to BasicActivity, and the history icon is applied to it right
        // after initTitle.
        titleRightButton.setBackground(drawable);

        childCode = getIntent().getStringExtra("child_code");
        stationCode = getIntent().getStringExtra("station_code");
        dateInfo = (AppointMentDateInfo.DateInfo) getIntent().getSerializableExtra("DateInfo");
        isCheckAppointment = getIntent().getBooleanExtra("is_check_appointment", false);

        if (isCheckAppointment) {
            // Passing null makes showOrderInfo build the summary from the intent and local data
            // rather than from a server detail object.
            showOrderInfo(null);
            bottomView.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            // Only submit is offered here, since cancel applies to a booking that already exists.
            cancelButton.setVisibility(View.GONE);
        }
        tvDepartmentDetails.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * With an info object, every field comes from it. With null, each value falls back in turn:
     * the child code from the intent, else the current child; the name and station from the local
     * children database record for that code, else the current child. The time line joins the
     * intent's "time" extra with the dateInfo range, so time T with begin 08:00 and end 11:30
     * shows "T 08:00-11:30".
     */
    private void showOrderInfo(AppointMentDetailInfo info) {
        String child_name = null;
        String station_name = null;
        String time = null;
        if (info != null) {
            childCode = info.getChildCode(); //预约的儿童编码
            child_name = info.getChildName(); //预约的儿童姓名
            station_name = info.getStationName(); //预约的接种点名称
            time = info.getDate() + " " + info.getStartTime() + "-" + info.getEndTime(); //时间 日期+ 上下午
        } else {
            if (StringUtils.isEmpty(childCode)) {
                childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
            }
            // The lookup is keyed by the logged-in user and the child code resolved just above. A
            // null record leaves name and station null, so the current-child fallbacks below
            // apply.
            ChildrenDBInfo childrenDBInfo = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserInfo(), childCode);
            if (childrenDBInfo != null) {
                child_name = childrenDBInfo.getChild_name();
                station_name = childrenDBInfo.getStation_name();
            }
            if (StringUtils.isEmpty(child_name)) {
                child_name = AppDroid.getInstance().getCurrentChild().getChild_name();
            }
            time = getIntent().getStringExtra("time") + " " + dateInfo.getBeginTime() + "-" + dateInfo.getEndTime();

            if (StringUtils.isEmpty(station_name)) {
                station_name = AppDroid.getInstance().getCurrentChild().getStation_name();
            }
        }
        // The rule hint is always hidden on this screen, whichever branch filled the summary.
        layoutHint.setVisibility(View.GONE);

        tvChildCode.setText(childCode);
        tvChildName.setText(child_name);
        tvTime.setText(time);
        tvStationName.setText(station_name);


    }

    public void bindListeners() {
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_submit: {
                //预约
                showLoadingDialog("正在提交预约");
                // The date and slot times are read again from the intent and dateInfo, so the
                // request matches exactly what the summary displayed.
                appointLogic.submitAppointment(childCode, stationCode, getIntent().getStringExtra("time"), dateInfo.getBeginTime(), dateInfo.getEndTime());
                break;

            }
            case R.id.title_right_btn: {
                // The flag is reread from the intent rather than stored. Without it, the right
                // title button does nothing.
                boolean isShowHistory = getIntent().getBooleanExtra("is_show_history", false);

                if (isShowHistory) {
                    Intent intent = new Intent(EbyyCheckOrderActivity.this, EbyyRecordListActivity.class);
                    intent.putExtra("child_code", childCode);
                    startActivity(intent);
                }


                break;
            }
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            // Success is judged by a non-empty reservation code on the returned AppointMentInfo,
            // not just by the message arriving. A null result or an empty code produces the
            // data-error toast instead.
            case 2212: {
                LogicResult logicResult = (LogicResult) msg.obj;
                AppointMentInfo info = (AppointMentInfo) logicResult.getData();
                if (info != null && !TextUtils.isEmpty(info.getReservationCode())) {
                    //预约成功 弹出成功对话框
                    showSuccessDialog(info);

                } else {
                    showToast("数据有误");
                }

                break;
            }

            case 2213: {
                // The message object's text is preferred; the fixed save-failure text is used only
                // when it is null.
                String error = msg.obj != null ? msg.obj.toString() : "保存数据失败";
                showToast(error);
                break;
            }
        }
    }


    /**
     * Non-null exactly while the success dialog is open. onBackPressed relies on this to block the
     * back key.
     */
    private AdultDialog successDialog = null;
    private void showSuccessDialog(final AppointMentInfo info) {
        successDialog = new AdultDialog(this, R.style.adult_dialog);
        successDialog.setContentLayout(R.layout.dialog_adult_appointment_success_layout);
        Button button = (Button) successDialog.findViewById(R.id.btn_agree_tixing);

        ImageView iconImage = (ImageView) successDialog.findViewById(R.id.image_icon);
        ImageLoaderBuilder loaderBuilder = new ImageLoaderBuilder();
        loaderBuilder.loadImage(this, iconImage, R.drawable.order_info_icon);

        // Opens the detail screen for the new reservation code and tags it with from_where. That
        // tag makes the detail screen's back action go to the main page instead of returning here.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EbyyCheckOrderActivity.this, EbyyDetailActivity.class);
                intent.putExtra("reservation_code", info.getReservationCode());
                intent.putExtra("from_where", "EbyyCheckOrderActivity");
                startActivity(intent);
                successDialog.dismiss();

            }
        });

        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field here re-enables the back key once the dialog goes away,
                // whether by its button or otherwise.
                successDialog = null;
            }
        });

        // Neither back nor an outside tap may close it, so the user has to take the button path to
        // the detail screen.
        successDialog.setCancelable(false);
        successDialog.setCanceledOnTouchOutside(false);
        successDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The success dialog cannot be closed with the back key
        if (successDialog != null) return;
        super.onBackPressed();
    }
}
