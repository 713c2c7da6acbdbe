/*
 * Shows the details of one appointment, either fetched from the server by reservation code or
 * assembled locally from intent extras, the stored child record and the current child. onCreate
 * looks up the views, then initData picks the mode from the intent and either asks
 * AppointMentLogic for the detail or fills the summary at once, and bindListeners then wires the
 * buttons. Server results arrive in handleStateMessage as codes 2210 and 2211, which fill the
 * status, number and summary or show an error. The cancel button, the title right button and Back
 * all return to the main page with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.veldanix.jmb.ui.main.ebyy;

import android.content.Intent;
import android.graphics.Color;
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
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentDateInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentDetailInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

public class EbyySuccessActivity extends BasicActivity {

    private LinearLayout llTopView;
    private RelativeLayout rlNumberView;
    private TextView tvYyhName;
    private TextView tvAppointmentNumber;
    private TextView tvAppointmentStatus;

    private TextView tvChildCode;
    private TextView tvChildName;
    private TextView tvTimeRange;
    private TextView tvHospital;

    private LinearLayout llTxView;
    private RelativeLayout rlBottomView;
    private Button btnSubmit;
    private Button btnCancel;
    private TextView tvDepartmentDetails;

    private AppointMentLogic appointMentLogic;
    /**
     * Time slot from the DateInfo extra; it is read only in local mode, where showSummary takes
     * its begin and end times from it.
     */
    private AppointMentDateInfo.DateInfo dateInfo;
    /**
     * Child code on display; it is taken from the server detail, or in local mode resolved from
     * the current child when still empty.
     */
    private String childCode;
    /**
     * Last detail received with code 2210; null until then.
     */
    private AppointMentDetailInfo summaryInfo;
    /**
     * Read from the reservation_code extra; a non-empty value selects server mode and is sent
     * together with the user id.
     */
    private String reservationCode;

    // 是否查看预约
    private boolean isCheckAppointment = false;

    @Override
    protected void initLogics() {
        // The handler and lifecycle passed here are what the logic reports through;
        // handleStateMessage reads the detail request's outcome as 2210 or 2211.
        appointMentLogic = new AppointMentLogic();
        appointMentLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebyy_detail_layout);

        // Order matters: initData writes to views that initViews looks up, and bindListeners needs
        // the buttons already found.
        initViews();
        initData();
        bindListeners();
    }

    public void initViews() {
        llTopView = findViewById(R.id.ll_ebyy_success_top_view);
        rlNumberView = findViewById(R.id.rl_ebyy_number_view);
        tvYyhName = findViewById(R.id.tv_yyh_name);
        tvAppointmentNumber = findViewById(R.id.appointment_number_text);
        tvAppointmentStatus = findViewById(R.id.tv_appointment_status);

        tvChildCode = findViewById(R.id.tv_child_code);
        tvChildName = findViewById(R.id.tv_child_name);
        tvTimeRange = findViewById(R.id.tv_time_range);
        tvHospital = findViewById(R.id.appointment_registedhospital_text);

        llTxView = findViewById(R.id.ll_ebyy_tx_view);
        rlBottomView = findViewById(R.id.rl_bottom_view);
        btnSubmit = findViewById(R.id.btn_submit);
        btnCancel = findViewById(R.id.btn_cancel);
        tvDepartmentDetails = findViewById(R.id.tv_department_details);

    }

    public void initData() {
        // The cancel button is restyled and relabelled as a plain back button; onClick sends it to
        // the main page.
        btnCancel.setBackgroundResource(R.drawable.bg_cancel_appoint_ment);
        btnCancel.setTextColor(getResources().getColor(R.color.black));
        btnCancel.setText("返回");
        initTitle(true, "预约信息", false);
        tvDepartmentDetails.setVisibility(View.GONE);

        // A non-empty reservation code means the appointment is read from the server: the header,
        // number and ll_ebyy_tx_view blocks are shown and the detail is requested.
        reservationCode = getIntent().getStringExtra("reservation_code");
        if(!TextUtils.isEmpty(reservationCode)) {
            llTopView.setVisibility(View.VISIBLE);
            rlNumberView.setVisibility(View.VISIBLE);
            llTxView.setVisibility(View.VISIBLE);

            loadReservationDetail();
        } else {
            // Local mode: the summary is built only when is_check_appointment is true; otherwise
            // no request is made and the views keep their layout state.
            dateInfo = (AppointMentDateInfo.DateInfo) getIntent().getSerializableExtra("DateInfo");
            isCheckAppointment = getIntent().getBooleanExtra("is_check_appointment", false);
            if(isCheckAppointment) {
                // Passing null makes showSummary build the summary from dateInfo, the time extra
                // and local child data; below it only the submit button is shown.
                showSummary(null);

                rlBottomView.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
            }
        }
    }

    private void loadReservationDetail() {
        // Sends the logged-in user's id with the reservation code; the loading view's click calls
        // this again to retry.
        appointMentLogic.getReservationDetails(AppDroid.getInstance().getUserInfo().getUserId(), reservationCode);
    }

    /**
     * Fills the four summary fields. With server data every value comes from it; with null, the
     * child code, name and station come from the saved child record, falling back to the current
     * child, and the time is the time extra plus dateInfo's range, e.g. extra X with 08:30 and
     * 09:00 gives "X 08:30-09:00".
     */
    private void showSummary(AppointMentDetailInfo appointMentDetailInfo) {
        // These locals shadow the childCode field, which is reached as this.childCode.
        String childCode = null;
        String childName = null;
        String hospital = null;
        String timeInfo = null;
        if(appointMentDetailInfo != null) {
            childCode = appointMentDetailInfo.getChildCode();
            childName = appointMentDetailInfo.getChildName();
            hospital = appointMentDetailInfo.getStationName();
            timeInfo = appointMentDetailInfo.getDate() + " " + appointMentDetailInfo.getStartTime() + "-" + appointMentDetailInfo.getEndTime();

            // Keeps the field in step with the child code now displayed.
            this.childCode = childCode;
        } else {
            if(StringUtils.isEmpty(this.childCode)){
                this.childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
            }
            childCode = this.childCode;

            // The stored record may be missing or have empty fields, so name and station each fall
            // back to the current child on their own.
            ChildrenDBInfo childInfo = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserInfo(),childCode);
            if(childInfo != null) {
                childName = childInfo.getChild_name();
                hospital = childInfo.getStation_name();
            }
            if(StringUtils.isEmpty(childName)){
                childName = AppDroid.getInstance().getCurrentChild().getChild_name();
            }
            // String concatenation turns a missing time extra into the text "null".
            timeInfo = getIntent().getStringExtra("time") + " " + dateInfo.getBeginTime() + "-" + dateInfo.getEndTime();
            if(StringUtils.isEmpty(hospital)){
                hospital = AppDroid.getInstance().getCurrentChild().getStation_name();
            }
        }

        tvChildCode.setText(childCode);
        tvChildName.setText(childName);
        tvTimeRange.setText(timeInfo);
        tvHospital.setText(hospital);
    }

    public void bindListeners() {
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both the title right button and the cancel button go to the main page; the loading view
        // repeats the detail request. The base onClick runs after these branches.
        int i = view.getId();
        if(i == R.id.title_right_btn){
            Intent intent = new Intent(this, MainPageUIActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if(i == R.id.loading_view){
            loadReservationDetail();
        } else if(i == R.id.btn_cancel) {
            Intent intent = new Intent(this, MainPageUIActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onClick(view);
    }

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        String msg;
        switch (message.what) {
            // 预约详情获取成功
            case 2210:
                // The payload is cast without a type check, so a success message has to carry an
                // AppointMentDetailInfo; a null one is treated as a load failure.
                summaryInfo = (AppointMentDetailInfo) message.obj;
                if(summaryInfo != null) {
                    showSummary(summaryInfo);

                    // Only these four status codes change the colour; any other code keeps the
                    // previous colour. The status text is the server's description of the code.
                    if ("1001".equals(summaryInfo.getStatus())){
                        tvAppointmentStatus.setTextColor(Color.parseColor("#666666"));
                    } else if("1002".equals(summaryInfo.getStatus())){
                        tvAppointmentStatus.setTextColor(Color.parseColor("#69BD3F"));
                    } else if("1003".equals(summaryInfo.getStatus())){
                        tvAppointmentStatus.setTextColor(Color.parseColor("#E52424"));
                    }  else if("1004".equals(summaryInfo.getStatus())){
                        tvAppointmentStatus.setTextColor(getResources().getColor(R.color.red));
                    }
                    tvAppointmentStatus.setText(summaryInfo.getReservation_status_desc());
                    tvAppointmentNumber.setText(summaryInfo.getReservationNumber());

                    // Server mode shows only the back button, the reverse of the local check mode
                    // set up in initData.
                    rlBottomView.setVisibility(View.VISIBLE);
                    btnSubmit.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.VISIBLE);

                    showContentView();
                } else {
                    msg = "获取数据失败";
                    showLoadError(msg);
                }

                break;
            // 预约详情获取失败
            case 2211:
                // The failure text is the payload's string form, or the default message when there
                // is no payload.
                msg = message.obj != null ? message.obj.toString() : "获取数据失败";
                showLoadError(msg);

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With FLAG_ACTIVITY_CLEAR_TOP an existing main page in the task has the activities above
        // it cleared; super then finishes this screen as usual.
        Intent intent = new Intent(this, MainPageUIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }
}
