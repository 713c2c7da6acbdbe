/*
 * Shows the detail of a paid reservation and lets the user cancel it. initData takes the
 * reservation code from the AppointMentInfo extra when present, else from the reservation_code
 * extra, and asks PayMentLogic for the detail; handleStateMessage fills the child, station, time,
 * price, reminder, cancel and remark sections from code 2112, and showVaccineList builds one price
 * row per vaccine. The cancel button opens a yes/no dialog whose yes answer calls
 * AppointMentLogic.cancelReservation; its outcome arrives as 2054 or 2055, and success returns to
 * the main page. The title right button leads to the record list or the main page, chosen by the
 * isShowRecod extra.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.appointment.AppointMentRecordActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.util.List;

public class ElmAppointMentDetailActivity extends BasicActivity {
    private TextView tvAppointmentName;
    private TextView tvAppointmentNumber;
    private TextView tvStationName;
    private TextView tvInoculation;
    private TextView tvTimeRange;
    private Button btnCancelAppointment;
    private String stationCode;
    private String vaccineCode;
    /**
     * From the child_code extra; passed to the record list and to accessChildHealth.
     */
    private String childCode;
    /**
     * Key for both the detail request and the cancel request.
     */
    private String reservationCode;
    /**
     * When this extra is present its reservation code replaces the one from reservation_code.
     */
    private AppointMentInfo appointmentInfo;
    /**
     * From the isShowRecod extra; passed to initTitle and used to choose where the title right
     * button leads.
     */
    private boolean isShowRecord = false;

    private LinearLayout llVaccineContainer;
    private TextView tvTotalPrice;
    private AppointMentLogic appointMentLogic;
    private PayMentLogic payMentLogic;
    private TextView tvYyh;
    /**
     * Cancellation details block; visible only for a non-cancelable reservation that has a doctor
     * name.
     */
    private LinearLayout llCancelView;
    private TextView tvDoctorName;
    private TextView tvContact;
    private TextView tvCancelTime;
    private TextView tvCancelReason;

    // 门诊提醒
    private LinearLayout llSuccessView;
    /**
     * Visible only when the status is 1004; its title and text depend on needSign.
     */
    private LinearLayout llRemindView;
    private TextView tvRemindTitle;
    private TextView tvRemindMessage;

    // 是否需要访问儿童健康信息
    private boolean needAccessChildHealth;

    // 备注
    private LinearLayout llBzDesc;
    private TextView tvBzDesc;

    @Override
    protected void initLogics() {
        // Both logics share this activity's handler: the payment logic answers the detail request
        // with 2112 or 2113, the appointment logic the cancel request with 2054 or 2055.
        appointMentLogic = new AppointMentLogic();
        appointMentLogic.register(getHandler(), getLifecycle());

        payMentLogic = new PayMentLogic();
        payMentLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elmappointment_detail_layout);
        // Order matters: initData and bindListeners use views that initViews looks up.
        initViews();
        initData();
        bindListeners();
    }



    private void initViews() {
        tvAppointmentName = findViewById(R.id.appointment_children_text);
        tvAppointmentNumber = findViewById(R.id.tv_child_code);
        tvStationName = findViewById(R.id.appointment_registedhospital_text);
        tvInoculation = findViewById(R.id.appointment_inoculation_text);
        tvTimeRange = findViewById(R.id.tv_time_range);
        btnCancelAppointment = findViewById(R.id.btn_cancel_appoint_ment);

        llVaccineContainer = findViewById(R.id.ll_vaccine_container_view);
        tvTotalPrice = findViewById(R.id.tv_all_price);
        tvYyh = findViewById(R.id.tv_yyh);
        llCancelView = findViewById(R.id.ll_cancel_view);
        tvDoctorName = findViewById(R.id.tv_doctor_name);
        tvContact = findViewById(R.id.tv_lxfs);
        tvCancelTime = findViewById(R.id.tv_cancel_time);
        tvCancelReason = findViewById(R.id.tv_cancel_reason);

        llSuccessView = findViewById(R.id.ll_success_view);
        llRemindView = findViewById(R.id.ll_remind_view);
        tvRemindTitle = findViewById(R.id.tv_info);
        tvRemindMessage = findViewById(R.id.tv_message);
        llBzDesc = findViewById(R.id.ll_bz_desc);
        tvBzDesc = findViewById(R.id.tv_bz_desc);
    }

    @SuppressLint("NewApi")
    private void initData() {
        // Read before initTitle, which receives it.
        isShowRecord = getIntent().getBooleanExtra("isShowRecod", false);
        // titleRightButton is used here before initTitle runs, so the base class must already have
        // created it.
        titleRightButton.setBackgroundResource(R.drawable.ic_appoint_ment);
        initTitle(true, "预订详情", isShowRecord);
        stationCode = getIntent().getStringExtra("station_code");
        vaccineCode = getIntent().getStringExtra("vaccine_code");
        childCode = getIntent().getStringExtra("child_code");
        reservationCode = getIntent().getStringExtra("reservation_code");
        // The AppointMentInfo extra wins over reservation_code when both are given.
        appointmentInfo = (AppointMentInfo) getIntent().getSerializableExtra("AppointMentInfo");
        if(appointmentInfo != null) {
            reservationCode = appointmentInfo.getReservationCode();
        }
        // This flag only takes effect when a detail arrives with 2112.
        needAccessChildHealth = getIntent().getBooleanExtra("isNeedAccessChildHealth", false);
        // The request goes out as soon as the extras are read; the views are filled only when the
        // detail arrives.
        loadDetail();
    }

    private void bindListeners() {
        btnCancelAppointment.setOnClickListener(this);
    }

    private void loadDetail() {
        // Also the retry path, run when the loading view is clicked.
        payMentLogic.getReservationDetailWithPay(reservationCode);
    }


    @Override
    public void onClick(View v) {
        // Here the base onClick runs first, before the branches below.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.btn_cancel_appoint_ment) {
            // Cancelling always goes through the confirmation dialog first.
            showCancelDialog("是否确定取消预订");
        } else if (i == R.id.loading_view) {
            loadDetail();
        } else if (i == R.id.title_right_btn) {
            // The record list is opened for the same child code this screen was started with.
            if (isShowRecord) {
                Intent intent = new Intent(this, AppointMentRecordActivity.class);
                intent.putExtra("child_code", childCode);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }


    /**
     * Reuses a generic two-button dialog layout: its cancel text becomes the no answer and its
     * relogin text the yes answer. No only dismisses; yes dismisses, shows a progress dialog and
     * sends the cancel request for reservationCode, whose reply comes back as 2054 or 2055.
     */
    private void showCancelDialog(String msg) {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        //设置显示的view；
        dialog.setContentLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView tv_error_title = dialog.findViewById(R.id.tv_error_title);
        final TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        final TextView tvRelogin = dialog.findViewById(R.id.tv_relogin);
        tv_error_title.setText(msg);
        tvCancel.setText("否");
        tvRelogin.setText("是");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvRelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showProgressDialog("正在取消预订 ", true);
                appointMentLogic.cancelReservation(reservationCode);
            }
        });
        //显示
        dialog.show();
    }




    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        String msg;
        LogicResult result;
        switch (message.what) {
            // 预订详情获取成功
            case 2112:
                // The payload is cast without a type check; a null one skips all filling but still
                // reaches showContentView.
                ReservationDetailsWithPayInfo reservationDetailsWithPayInfo = (ReservationDetailsWithPayInfo) message.obj;
                if(reservationDetailsWithPayInfo != null) {
                    // This runs on every successful detail, so a retry from the loading view
                    // repeats it.
                    if(needAccessChildHealth) {
                        accessChildHealth(childCode);
                    }
                    // The success block is shown only when a reservation number exists.
                    if(TextUtils.isEmpty(reservationDetailsWithPayInfo.getReservationNo())) {
                        llSuccessView.setVisibility(View.GONE);
                    } else {
                        llSuccessView.setVisibility(View.VISIBLE);
                    }
                    // Only status 1004 shows a reminder; a needSign of 1 picks the sign-in text
                    // from the sign_tip resource, any other value the fixed visit reminder.
                    if("1004".equals(reservationDetailsWithPayInfo.getStatus())) {
                        llRemindView.setVisibility(View.VISIBLE);
                        if("1".equals(reservationDetailsWithPayInfo.getNeedSign())) {
                            // 提醒签到
                            tvRemindTitle.setText("签到提醒：");
                            tvRemindMessage.setText(getString(R.string.sign_tip));
                        } else {
                            tvRemindTitle.setText("预订提醒：");
                            tvRemindMessage.setText("请在预约时间段内到门诊！去接种门诊之前，请量好孩子的体温并做好记录。");
                        }
                    } else {
                        llRemindView.setVisibility(View.GONE);
                    }

                    tvYyh.setText(reservationDetailsWithPayInfo.getReservationNo());
                    tvAppointmentName.setText(reservationDetailsWithPayInfo.getChildName());
                    tvAppointmentNumber.setText(reservationDetailsWithPayInfo.getChildCode());
                    tvStationName.setText(reservationDetailsWithPayInfo.getStationName());
                    // Date and range are joined with four spaces and a dash, e.g. date D with
                    // 08:30 and 09:00 gives "D    08:30-09:00".
                    tvTimeRange.setText(reservationDetailsWithPayInfo.getDate() + "    " + reservationDetailsWithPayInfo.getStartTime() + "-" + reservationDetailsWithPayInfo.getEndTime());
                    tvTotalPrice.setText(reservationDetailsWithPayInfo.getTotalPrice());

                    // Without a vaccine list the price rows and the inoculation text keep whatever
                    // they held before.
                    if(reservationDetailsWithPayInfo.getVaccineList() != null) {
                        showVaccineList(reservationDetailsWithPayInfo.getVaccineList());
                    }

                    // 是否可取消
                    if("1".equals(reservationDetailsWithPayInfo.getCancelable())) {
                        // Cancelable shows the button and hides the cancellation details;
                        // otherwise the button is hidden and the details appear only with a doctor
                        // name, so an empty doctor name also hides reason, time and contact.
                        llCancelView.setVisibility(View.GONE);
                        btnCancelAppointment.setVisibility(View.VISIBLE);
                    } else {
                        btnCancelAppointment.setVisibility(View.GONE);
                        if(TextUtils.isEmpty(reservationDetailsWithPayInfo.getDoctorName())) {
                            llCancelView.setVisibility(View.GONE);
                        } else {
                            llCancelView.setVisibility(View.VISIBLE);
                            tvCancelReason.setText(reservationDetailsWithPayInfo.getCancelReason());
                            tvCancelTime.setText(reservationDetailsWithPayInfo.getCancelTime());
                            tvDoctorName.setText(reservationDetailsWithPayInfo.getDoctorName());
                            tvContact.setText(reservationDetailsWithPayInfo.getContact());
                        }
                    }

                    // The remark block is only ever made visible here, so an empty remark leaves
                    // it as the layout has it.
                    if(!TextUtils.isEmpty(reservationDetailsWithPayInfo.getRemark())) {
                        llBzDesc.setVisibility(View.VISIBLE);
                        tvBzDesc.setText(reservationDetailsWithPayInfo.getRemark());
                    }
                }
                showContentView();
                break;
            // 预订详情获取失败
            case 2113:
                // A non-null failure payload is cast to String; null falls back to the default
                // message.
                msg = message.obj != null ? (String)message.obj : "获取疫苗信息失败，请重试！";
                showLoadError(msg);
                break;
            // 取消预订成功
            case 2054:
                // The toast needs a LogicResult payload; without one the screen still moves on to
                // the main page.
                if(message.obj != null) {
                    result = (LogicResult) message.obj;
                    if(!StringUtils.isEmpty(result.getMessage())) {
                        msg =  result.getMessage();
                    } else {
                        msg =  "取消成功";
                    }
                    showToast(msg);
                }
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing main page in the task, clearing
                // the activities above it.
                Intent intent = new Intent(this, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            // 取消预订失败
            case 2055:
                // Failure keeps the user on this screen; a payload String, when present, replaces
                // the default text.
                msg = "取消失败";
                if(message.obj != null) {
                    msg = (String)message.obj;
                }
                showToast(msg);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the main page the same way; super then finishes this screen.
        Intent intent = new Intent(this, MainPageUIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    private void showVaccineList(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> vaccineInfoList) {
        if(vaccineInfoList != null && vaccineInfoList.size() > 0) {
            llVaccineContainer.removeAllViews();
            for(ReservationDetailsWithPayInfo.ReservationVaccineInfo appointMentVaccineInfo : vaccineInfoList) {
                // Each row is its own inflated view, so the ll_vaccine_container_view looked up
                // below is that row's inner container, not the activity's.
                View convertView = LayoutInflater.from(this).inflate(R.layout.select_elm_vaccine_price_list_item_layout, null);
                TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
                TextView tvProjectName = (TextView) convertView.findViewById(R.id.project_name);
                TextView tvProjectSubName = (TextView) convertView.findViewById(R.id.project_sub_name);
                TextView tvProjectCost = (TextView) convertView.findViewById(R.id.project_cost);
                LinearLayout llContainer = (LinearLayout) convertView.findViewById(R.id.ll_vaccine_container_view);
                TextView tvXiaoji = (TextView) convertView.findViewById(R.id.tv_xiaoji);
                ImageButton btnSelect = (ImageButton) convertView.findViewById(R.id.btn_select);
                RelativeLayout rlXiaojiView = (RelativeLayout) convertView.findViewById(R.id.rl_xiaoji_view);

                if("进口".equals(appointMentVaccineInfo.getVaccineType())) {
                    tvType.setVisibility(View.VISIBLE);
                    tvType.setEnabled(true);
                } else if("国产".equals(appointMentVaccineInfo.getVaccineType())){
                    tvType.setVisibility(View.VISIBLE);
                    tvType.setEnabled(false);
                } else {
                    tvType.setVisibility(View.GONE);
                }

                // The name joins the non-empty parts, each followed by a dash, then drops the last
                // dash: name A, empty detail, sub name B and dose 2 give "A-B-(第2剂次)"; no parts
                // give an empty name.
                String projectName = "";
                StringBuilder stringBuilder = new StringBuilder();

                if (!TextUtils.isEmpty(appointMentVaccineInfo.getVaccineName())) {
                    stringBuilder.append(appointMentVaccineInfo.getVaccineName() + "-");
                }
                if (!TextUtils.isEmpty(appointMentVaccineInfo.getVaccineDetail())) {
                    stringBuilder.append(appointMentVaccineInfo.getVaccineDetail() + "-");
                }
                if (!TextUtils.isEmpty(appointMentVaccineInfo.getSubName())) {
                    stringBuilder.append(appointMentVaccineInfo.getSubName() + "-");
                }
                if (!TextUtils.isEmpty(appointMentVaccineInfo.getDoseNumber())) {
                    stringBuilder.append("(第" + appointMentVaccineInfo.getDoseNumber() + "剂次)" + "-");
                }

                if(stringBuilder.toString() != null && stringBuilder.toString().length() > 0) {
                    projectName = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
                } else {
                    projectName = "";
                }

                // Set once per row, so with several vaccines the inoculation text ends with the
                // last vaccine's name.
                tvInoculation.setText(projectName);
                tvProjectName.setText("疫苗费用");
                tvProjectSubName.setText(appointMentVaccineInfo.getSubName());
                tvProjectCost.setText("¥" + appointMentVaccineInfo.getVaccinePrice());

                btnSelect.setVisibility(View.GONE);
                tvType.setVisibility(View.GONE);

                // Each extra cost adds a name and price line inside this row; a null list adds
                // none.
                List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCostList = appointMentVaccineInfo.getOtherCosts();
                if(otherCostList != null) {
                    for(ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCostList) {
                        View item = LayoutInflater.from(this).inflate(R.layout.payment_elm_common_layout_item, null);
                        TextView projectNameTv = (TextView) item.findViewById(R.id.project_name);
                        TextView projectCostTv = (TextView) item.findViewById(R.id.project_cost);
                        projectNameTv.setText(otherCost.getName());
                        projectCostTv.setText("¥" + otherCost.getCost());
                        llContainer.addView(item);
                    }
                }
                tvXiaoji.setText("¥" + appointMentVaccineInfo.getSubtotal());

                convertView.setTag(appointMentVaccineInfo.getItemId());

                // With no price the cost line would show only the currency sign, so it is blanked
                // and the subtotal row hidden.
                if (TextUtils.isEmpty(appointMentVaccineInfo.getVaccinePrice())) {
                    btnSelect.setVisibility(View.GONE);
                    rlXiaojiView.setVisibility(View.GONE);
                    tvProjectCost.setText("");
                }
                llVaccineContainer.addView(convertView);
            }
        }
    }

}
