/*
 * Shows a child's suggested next vaccinations, lets the user pick vaccines to book or pay for
 * directly, shows an existing appointment in their place, and runs the informed-consent dialogs.
 * onResume calls refreshData, which asks the host NewInoculationInfoActivity's vaccineLogic for
 * data; public callbacks such as showAppointmentResult, openInformDetails and
 * onPaymentInfoReceived take the results and switch between the list, empty and appointment
 * panels. validateSelection fills selectedVaccines from the adapter's checked map, and later steps
 * (submitAppointment, openInformDetails) read that list, so a validation must come first. The
 * consent dialog shares reactionStates, signedStates, pendingVaccineCode and currentReaction with
 * onActivityResult and closeDetailAndFinish.
 */
package com.veldanix.jmb.ui.main.inoculation.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.kotlin.appointment.InformDetailsActivity;
import com.veldanix.jmb.logic.appointment.model.AppointMentDetailInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentInfo;
import com.veldanix.jmb.logic.children.model.ChildrenAuthenticationInfo;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.appointment.AppointMentActivity;
import com.veldanix.jmb.ui.appointment.AppointMentDescActivity;
import com.veldanix.jmb.ui.appointment.HandWriteActivity;
import com.veldanix.jmb.ui.appointment.PayCheckAppointMentActivity;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.ui.main.elm.activity.ElmAppointMentDetailActivity;
import com.veldanix.jmb.ui.main.elm.activity.FmyghVaccineListActivity;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineHistoryListener;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineListAdapter;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineActionListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接种建议视图类
 */
public class NextInoculationFragment2 extends BasicFragment implements VaccineHistoryListener,
        VaccineActionListener {

    private ListView infoListView;
    private VaccineListAdapter vaccineAdapter;
    private LinearLayout appointmentLayout;
    private Button nextButton;
    private LinearLayout successLayout;
    private LinearLayout remindLayout;
    private RelativeLayout infoPointLayout;
    private LinearLayout noAppointmentLayout;
    private TextView emptyMessageView;
    private TextView appointmentNoView;
    private TextView childNameView;
    private TextView hospitalView;
    private TextView placeView;
    private TextView inoculationTextView;
    private TextView timeView;

    private AppointMentDetailInfo appointmentInfo;
    private LinearLayout directPaymentLayout;
    private Button directPaymentButton;

    private ScrollView successScrollView;
    private Button fmyghButton;

    private Button cancelButton;

    private LinearLayout noteLayout;
    private TextView noteView;
    private TextView instructionView;
    private TextView vaccineDateView;

    /**
     * Rows shown by the list, one inner list per group; replaced by the List result in
     * showAppointmentResult and handed to the adapter through setData.
     */
    private List<List<NextVaccineInfo>> vaccineGroups;
    /**
     * Rebuilt by each validateSelection call and stays null before the first one;
     * submitAppointment and openInformDetails build vaccine codes from it.
     */
    private List<NextVaccineInfo> selectedVaccines;

    /**
     * Copied from the host activity in refreshData and sent to the consent, signing and
     * other-vaccine pages.
     */
    private String childCode;

    /**
     * Maps a vaccine code to the consent option last confirmed for it ("0", "1" or "2"), so
     * reopening that vaccine's dialog preselects the option.
     */
    private Map<String, String> reactionStates;

    /**
     * Option picked in the open consent dialog; closeDetailAndFinish also reads it to decide
     * whether to close the host page.
     */
    private String currentReaction;

    /**
     * Set from hideBottom in onVaccineDetailClick; when true, showVaccineDetail hides the dialog's
     * bottom option area.
     */
    private boolean forceRefresh;
    /**
     * Kept so closeDetailAndFinish can dismiss the consent dialog after the sign-state update
     * finishes.
     */
    private AdultDialog vaccineDetailDialog;

    /**
     * Host's checkStatus; "1" routes detail clicks to the guardian-upgrade dialog, and the value
     * also selects the consent title and whether the bottom options show.
     */
    private String inoculationType;
    private ChildrenAuthenticationInfo authenticationInfo;

    /**
     * Collections are created here so refreshData can clear vaccineGroups and the adapter gets a
     * non-null list before any data arrives.
     */
    public NextInoculationFragment2() {
        vaccineGroups = new ArrayList<>();
        inoculationType = "";
        authenticationInfo = new ChildrenAuthenticationInfo();
        reactionStates = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_bacteria_history_next, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: setupAdapter uses views found by initViews, and bindListeners
        // registers callbacks on the adapter that setupAdapter creates.
        initViews();
        setupAdapter();
        bindListeners();
    }

    private void initViews() {
        appointmentLayout = rootView.findViewById(R.id.ll_next_appoint_ment_view);
        infoPointLayout = rootView.findViewById(R.id.rl_info_point);
        remindLayout = rootView.findViewById(R.id.ll_remind_view);
        successLayout = rootView.findViewById(R.id.ll_success_view);
        vaccineDateView = rootView.findViewById(R.id.tv_vaccine_date);
        nextButton = rootView.findViewById(R.id.btn_next);
        directPaymentLayout = rootView.findViewById(R.id.ll_direct_payment_view);
        directPaymentButton = rootView.findViewById(R.id.btn_direct_payment);
        instructionView = rootView.findViewById(R.id.tv_check_appoint_ment_instruction);
        infoListView = rootView.findViewById(R.id.next_info_list);
        noAppointmentLayout = rootView.findViewById(R.id.ll_no_appoint_ment_view);
        emptyMessageView = rootView.findViewById(R.id.tv_empty_msg);
        fmyghButton = rootView.findViewById(R.id.btn_ck_fmygh);

        successScrollView = rootView.findViewById(R.id.appoint_ment_success_view);
        appointmentNoView = rootView.findViewById(R.id.tv_appointment_no);
        childNameView = rootView.findViewById(R.id.tv_child_name);
        hospitalView = rootView.findViewById(R.id.tv_hospital);
        placeView = rootView.findViewById(R.id.tv_place);
        inoculationTextView = rootView.findViewById(R.id.appointment_inoculation_text);
        timeView = rootView.findViewById(R.id.tv_time);
        // The success message text is always hidden in this fragment, even when an appointment is
        // shown.
        rootView.findViewById(R.id.tv_success_message).setVisibility(View.GONE);

        cancelButton = rootView.findViewById(R.id.btn_cancel_appoint_ment);

        noteLayout = rootView.findViewById(R.id.ll_bz_desc);
        noteView = rootView.findViewById(R.id.tv_bz_desc);
    }

    private void setupAdapter() {
        // Only the exact value "1" shows the info point layout; a missing or other value leaves
        // its layout visibility unchanged.
        String isOn = AppConfig.getInstance().getString("is_ymzd", null);

        if ("1".equals(isOn)) {
            infoPointLayout.setVisibility(View.VISIBLE);
        }

        // The adapter starts with the constructor's empty list; later lists reach it through
        // setData in showAppointmentResult.
        vaccineAdapter = new VaccineListAdapter(hostActivity, vaccineGroups);
        infoListView.setAdapter(vaccineAdapter);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        fmyghButton.setOnClickListener(this);
        directPaymentButton.setOnClickListener(this);
        instructionView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // set the vaccine history clicked listener
        vaccineAdapter.setHistoryListener((VaccineHistoryListener) this);
        vaccineAdapter.setActionListener((VaccineActionListener) this);
    }

    /**
     * refresh the data and reset the views
     */
    public void refreshData() {
        // The progress dialog is only shown while loadingView is gone, so a retry from the
        // load-error view does not show both.
        if (loadingView.getVisibility() == View.GONE) {
            showProgress("数据请求中，请稍等", false);
        }
        // Emptying the current list matters because the List branch of showAppointmentResult
        // ignores a new list while vaccineGroups still has items.
        vaccineGroups.clear();

        // Only a NewInoculationInfoActivity host supplies the status, child code and loader; with
        // another host no request is made.
        if (hostActivity instanceof NewInoculationInfoActivity) {
            inoculationType = ((NewInoculationInfoActivity) hostActivity).checkStatus;

            childCode = ((NewInoculationInfoActivity) hostActivity).childCode;

            ((NewInoculationInfoActivity) hostActivity).vaccineLogic.loadNextVaccines(
                    ((NewInoculationInfoActivity) hostActivity).childCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume updates the panels after returning from booking, payment or
        // consent pages.
        refreshData();
    }

    /**
     * show the appointment result
     */
    public void showAppointmentResult(Object obj, String msg) {
        // Three cases by the type of obj: an AppointMentDetailInfo fills the existing-appointment
        // panel, null shows the empty panel with msg, and a List fills the vaccine list; any other
        // object only dismisses the progress.
        if (obj != null && obj instanceof AppointMentDetailInfo) {
            noAppointmentLayout.setVisibility(View.GONE);
            appointmentLayout.setVisibility(View.GONE);
            successScrollView.setVisibility(View.VISIBLE);

            appointmentInfo = (AppointMentDetailInfo) obj;

            // Status code "1001" hides the remind layout; any other status, including null, shows
            // it.
            if ("1001".equals(appointmentInfo.getStatusCode())) {
                remindLayout.setVisibility(View.GONE);
            } else {
                remindLayout.setVisibility(View.VISIBLE);
            }

            appointmentNoView.setText(appointmentInfo.getAppointmentNo());
            // An empty appointment number overrides the step above and hides both the success and
            // remind layouts.
            if (TextUtils.isEmpty(appointmentInfo.getAppointmentNo())) {
                successLayout.setVisibility(View.GONE);
                remindLayout.setVisibility(View.GONE);
            }

            childNameView.setText(appointmentInfo.getChildName());
            hospitalView.setText(appointmentInfo.getHospitalName());
            placeView.setText(appointmentInfo.getPlace());

            String inoculations = appointmentInfo.getVaccineNames();
            if (inoculations != null) {
                // Comma-separated names become one per line, so "A,B" is shown as "A" and "B" on
                // separate lines.
                inoculations = inoculations.replace(",", "\n").toString();
            }

            inoculationTextView.setText(inoculations);
            // Shown as date, a space, then start and end joined by a hyphen, e.g. "D S-E"; null
            // parts appear as the text "null".
            timeView.setText(appointmentInfo.getDate() + " " + appointmentInfo.getStartTime() + "-"
                    + appointmentInfo.getEndTime());

            // The cancel button shows only when cancelable is exactly "1", and showCancelDialog
            // later reads appointmentInfo set above.
            cancelButton.setVisibility("1".equals(appointmentInfo.getCancelable()) ? View.VISIBLE : View.GONE);

            // The note layout is only made visible here and never hidden, so it keeps whatever
            // state it already had when the remark is empty.
            if (!TextUtils.isEmpty(appointmentInfo.getRemark())) {
                noteLayout.setVisibility(View.VISIBLE);
                noteView.setText(appointmentInfo.getRemark());
            }
        } else if (obj == null) {
            if (TextUtils.isEmpty(msg)) {
                msg = "数据获取异常";
            } else {
                if (msg.startsWith("1_")) {
                    msg = "　　" + msg.substring(2);
                } else if (msg.startsWith("2_")) {
                    fmyghButton.setVisibility(View.VISIBLE);
                    msg = "　　" + msg.substring(2);
                }
            }
            emptyMessageView.setText(msg);
            noAppointmentLayout.setVisibility(View.VISIBLE);
            appointmentLayout.setVisibility(View.GONE);
            successScrollView.setVisibility(View.GONE);
        } else if (obj != null && obj instanceof List<?>) {
            refreshLoadedState();

            // A list arriving while the current groups are non-empty is dropped and the method
            // returns before dismissProgress; refreshData's clear lets the next load through.
            if (vaccineGroups != null && vaccineGroups.size() > 0) {
                // Ignores the request
                return;
            }

            // From here the field points to the received list, so refreshData later clears this
            // list object.
            vaccineGroups = (List<List<NextVaccineInfo>>) obj;

            if (vaccineGroups == null || vaccineGroups.size() == 0) {
                noAppointmentLayout.setVisibility(View.VISIBLE);
                appointmentLayout.setVisibility(View.GONE);
                successScrollView.setVisibility(View.GONE);
            } else {
                // only the first group provides the vaccine date
                for (NextVaccineInfo vaccineInfo : vaccineGroups.get(0)) {
                    if ("0".equals(vaccineInfo.getVaccine_type())) {
                        try {
                            SimpleDateFormat oldSf = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = oldSf.parse(vaccineInfo.getVaccine_time());

                            SimpleDateFormat chineseSf = new SimpleDateFormat(
                                    "yyyy年MM月dd日");
                            vaccineDateView.setText(chineseSf.format(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }

                // The first item of the first group decides the button mode: tag 1 for an existing
                // reservation (view it) and tag 2 for a new selection (next step); onClick
                // branches on this tag.
                if (vaccineGroups.get(0).get(0).isIs_reservation()) {
                    nextButton.setEnabled(true);
                    nextButton.setText("预约信息");
                    nextButton.setTag(1);
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setText("下一步");
                    nextButton.setTag(2);
                }

                // Direct payment flag: "0" hides the layout, "1" shows it enabled, "2" shows it
                // disabled; any other value leaves it as it was.
                if ("0".equals(vaccineGroups.get(0).get(0).getIs_direct_payment())) {
                    directPaymentLayout.setVisibility(View.GONE);
                } else {
                    if ("1".equals(vaccineGroups.get(0).get(0).getIs_direct_payment())) {
                        directPaymentLayout.setVisibility(View.VISIBLE);
                        directPaymentButton.setEnabled(true);
                    } else if ("2".equals(vaccineGroups.get(0).get(0).getIs_direct_payment())) {
                        directPaymentLayout.setVisibility(View.VISIBLE);
                        directPaymentButton.setEnabled(false);
                    }
                }

                // The adapter also gets inoculationType along with the groups, then is told to
                // redraw.
                vaccineAdapter.setData(vaccineGroups, inoculationType);
                vaccineAdapter.notifyDataSetChanged();

                noAppointmentLayout.setVisibility(View.GONE);
                appointmentLayout.setVisibility(View.VISIBLE);
                successScrollView.setVisibility(View.GONE);
            }
        }

        // Reached by every branch except the dropped-list return above.
        dismissProgress();
    }

    /**
     * load failed
     */
    public void onLoadFailed() {
        // Load failures that arrive after the fragment has left its activity are ignored.
        if (!isAdded()) {
            return;
        }

        // The error view shown here is the loading_view that onClick turns into a retry through
        // refreshData.
        showLoadError("数据获取失败,请点击重试！");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_cancel_appoint_ment:
                showCancelDialog(getResources().getString(R.string.appointment_cancel_tips));
                break;
            case R.id.btn_ck_fmygh:
                Intent fIntent = new Intent(getActivity(), FmyghVaccineListActivity.class);
                fIntent.putExtra("child_code", childCode);
                startActivity(fIntent);
                break;
            case R.id.btn_next:
                // Tag 1 is the existing-reservation path, set in showAppointmentResult; any other
                // tag is the new-selection path.
                if ((int) nextButton.getTag() == 1) {
                    // Before data arrives there is no first item to read, so the user is asked to
                    // wait instead.
                    if (vaccineGroups == null || vaccineGroups.size() == 0
                            || vaccineGroups.get(0) == null || vaccineGroups.get(0).size() == 0
                            || vaccineGroups.get(0).get(0) == null) {
                        showToast("请稍等");
                        return;
                    }

                    // A first item of type "1" opens its reservation detail by reservation code;
                    // any other type opens the booking page for the child.
                    if ("1".equals(vaccineGroups.get(0).get(0).getType())) {
                        Intent intent1 = new Intent(getActivity(),
                                ElmAppointMentDetailActivity.class);
                        intent1.putExtra("reservation_code",
                                vaccineGroups.get(0).get(0).getReservation_code());
                        intent1.putExtra("isShowRecod", true);
                        startActivity(intent1);
                        return;
                    }

                    Intent intent = new Intent(getActivity(), AppointMentActivity.class);
                    if (hostActivity instanceof NewInoculationInfoActivity) {
                        intent.putExtra("child_code", ((NewInoculationInfoActivity) hostActivity).childCode);
                    }
                    startActivity(intent);
                } else {
                    // Passing true also blocks when the first selected item carries a warning
                    // message, which is shown as a toast.
                    if (validateSelection(true)) {
                        // Type "0" items contribute their own vaccine code and type "1" items
                        // their replacement code; other types are skipped, so codes A (type 0) and
                        // B (type 1) give "A,B,".
                        StringBuilder vaccineCodes = new StringBuilder();
                        for (NextVaccineInfo vaccineInfo : selectedVaccines) {
                            if ("0".equals(vaccineInfo.getVaccine_type())) {
                                vaccineCodes.append(vaccineInfo.getVaccine_code() + ",");
                            } else if ("1".equals(vaccineInfo.getVaccine_type())) {
                                vaccineCodes
                                        .append(vaccineInfo.getReplace_vaccine_code() + ",");
                            }
                        }

                        // The last character is removed to drop the trailing comma, so "a,b,"
                        // becomes "a,b". If no selected item has vaccine_type "0" or "1", the
                        // builder is empty and nothing is checked.
                        if (vaccineCodes.length() == 0) {
                            showToast("请选择接种疫苗");
                            return;
                        }
                        String code = vaccineCodes.toString().substring(0,
                                vaccineCodes.toString().length() - 1);
                        // The third checkOrder argument tells the booking path ("0") apart from
                        // the direct-payment path ("1").
                        showProgress("正在检查儿童信息", true);

                        if (hostActivity instanceof NewInoculationInfoActivity) {
                            ((NewInoculationInfoActivity) hostActivity).vaccineLogic.checkOrder(
                                    ((NewInoculationInfoActivity) hostActivity).childCode, code, "0");
                        }

                        // The app-wide appointment flag is set as soon as the check is started,
                        // whether or not the host could send it.
                        AppDroid.getInstance().appointmentFlag = "1";
                    }
                }
                break;
            case R.id.btn_direct_payment:
                // Passing false skips the warning-message checks, so items with a message can
                // still go to direct payment.
                if (validateSelection(false)) {
                    StringBuilder vaccineCodes = new StringBuilder();
                    for (NextVaccineInfo vaccineInfo : selectedVaccines) {
                        if ("0".equals(vaccineInfo.getVaccine_type())) {
                            vaccineCodes.append(vaccineInfo.getVaccine_code() + ",");
                        } else if ("1".equals(vaccineInfo.getVaccine_type())) {
                            vaccineCodes
                                    .append(vaccineInfo.getReplace_vaccine_code() + ",");
                        }
                    }

                    if (vaccineCodes.length() == 0) {
                        showToast("请选择接种疫苗");
                        return;
                    }
                    String code = vaccineCodes.toString().substring(0,
                            vaccineCodes.toString().length() - 1);
                    showProgress("正在检查儿童信息", true);

                    if (hostActivity instanceof NewInoculationInfoActivity) {
                        ((NewInoculationInfoActivity) hostActivity).vaccineLogic.checkOrder(
                                ((NewInoculationInfoActivity) hostActivity).childCode, code, "1");
                    }
                }
                break;
            case R.id.tv_check_appoint_ment_instruction:
                startActivity(new Intent(hostActivity, AppointMentDescActivity.class));
                break;
            // Tapping the load-error view retries the load.
            case R.id.loading_view:
                refreshData();
                break;
            default:
                break;
        }
    }

    /**
     * show the payment confirm dialog
     */
    private void showPaymentConfirm() {
        // The child's local record is looked up by the logged-in user code and the host's child
        // code.
        ChildrenDBInfo db = null;
        if (hostActivity instanceof NewInoculationInfoActivity) {
            db = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserCode(),
                    ((NewInoculationInfoActivity) hostActivity).childCode);
        }

        // A record with isdigital "0" submits at once; any other value asks for confirmation
        // first, and only the confirm button submits.
        if ("0".equals(db.getIsdigital())) {
            submitAppointment();
        } else {
            final AdultDialog dialog = new AdultDialog(hostActivity, R.style.adult_dialog);
            dialog.setContentLayout(R.layout.dialog_direct_payment_layout);

            TextView errorTitle = dialog.findViewById(R.id.tv_error_title);
            TextView cancelButton = dialog.findViewById(R.id.tv_cancel);
            TextView confirmButton = dialog.findViewById(R.id.tv_relogin);
            cancelButton.setText("取消");
            confirmButton.setText("确认");

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    submitAppointment();
                }
            });

            dialog.show();
        }
    }

    /**
     * submit the appointment content
     */
    private void submitAppointment() {
        // The host's child code is used first; when it is empty the app's current child is used
        // instead.
        String childId = null;
        if (hostActivity instanceof NewInoculationInfoActivity) {
            childId = ((NewInoculationInfoActivity) hostActivity).childCode;
        }
        if (StringUtils.isEmpty(childId)) {
            childId = AppDroid.getInstance().getCurrentChild().getChild_code();
        }

        // The station code comes from the local child record for this user and child.
        ChildrenDBInfo db = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserCode(), childId);
        String station_code = db.getStation_code();

        // Builds the same comma-joined codes as onClick from selectedVaccines, so a
        // validateSelection call must have filled that list before this runs.
        StringBuilder vaccineCodes = new StringBuilder();
        for (NextVaccineInfo vaccineInfo : selectedVaccines) {
            if ("0".equals(vaccineInfo.getVaccine_type())) {
                vaccineCodes.append(vaccineInfo.getVaccine_code() + ",");
            } else if ("1".equals(vaccineInfo.getVaccine_type())) {
                vaccineCodes.append(vaccineInfo.getReplace_vaccine_code() + ",");
            }
        }

        String code = vaccineCodes.toString().substring(0,
                vaccineCodes.toString().length() - 1);
        // The date is sent as the displayed text, i.e. in the yyyy年MM月dd日 form set in
        // showAppointmentResult.
        String next_vaccine_time = vaccineDateView.getText().toString();
        showProgress("正在提交预约，请稍等", true);

        if (hostActivity instanceof NewInoculationInfoActivity) {
            ((NewInoculationInfoActivity) hostActivity).appointmentPresenter.submitAppointment(childId, station_code, code,
                    next_vaccine_time, "", "", "1", "", "");
        }
    }

    /**
     * Reads the adapter's checked map, keyed by group index and then item position, and collects
     * the checked items into a fresh selectedVaccines list; isNeedMsg adds the warning-message
     * checks.
     */
    private boolean validateSelection(boolean isNeedMsg) {
        selectedVaccines = new ArrayList<>();
        SparseArray<SparseBooleanArray> selectedVaccine = vaccineAdapter.checkedMap;
        // Only group indexes below vaccineGroups.size() are read, and groups with no entry in the
        // map are skipped.
        for (int i = 0; i < vaccineGroups.size(); i++) {
            SparseBooleanArray sparseBooleanArray = selectedVaccine.get(i);
            if (sparseBooleanArray == null) {
                continue;
            }

            // Positions 0 to size()-1 of a group's array are read with get, which returns false
            // for an absent key; e.g. {0:true, 1:false} in group 1 adds only item 0 of group 1.
            for (int j = 0; j < sparseBooleanArray.size(); j++) {
                if (sparseBooleanArray.get(j)) {
                    selectedVaccines.add(vaccineGroups.get(i).get(j));
                }
            }
        }

        // With nothing selected, all checks are cleared and redrawn before the user is prompted,
        // and the method reports failure.
        if (selectedVaccines.size() == 0) {
            vaccineAdapter.checkedMap.clear();
            vaccineAdapter.notifyDataSetChanged();

            showToast("请选择接种疫苗");
            return false;
        }

        // Only the first selected item's msg and then replace_msg are checked; a non-empty one is
        // shown and blocks the step.
        if (isNeedMsg) {
            if (!StringUtils.isEmpty(selectedVaccines.get(0).getMsg())) {
                showToast(selectedVaccines.get(0).getMsg());
                return false;
            }

            if (!StringUtils.isEmpty(selectedVaccines.get(0).getReplace_msg())) {
                showToast(selectedVaccines.get(0).getReplace_msg());
                return false;
            }
        }

        return true;
    }

    /**
     * show the cancel dialog
     */
    private void showCancelDialog(String msg) {
        // The cancel button is only visible after an AppointMentDetailInfo result, so
        // appointmentInfo is set by then; "yes" sends its reservation code to the host's
        // presenter.
        final AdultDialog dialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_forget_gesture_pwd_layout);

        TextView errorTitle = dialog.findViewById(R.id.tv_error_title);
        TextView cancelButton = dialog.findViewById(R.id.tv_cancel);
        TextView confirmButton = dialog.findViewById(R.id.tv_relogin);
        errorTitle.setText(msg);
        cancelButton.setText("否");
        confirmButton.setText("是");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showProgress("正在取消预约 ", true);
                if (hostActivity instanceof NewInoculationInfoActivity) {
                    ((NewInoculationInfoActivity) hostActivity).appointmentPresenter
                            .cancelAppointment(appointmentInfo.getReservationCode());
                }
            }
        });

        dialog.show();
    }

    /**
     * show the payment confirm or open the inform details page
     */
    public void openInformDetails(String status) {
        // Status "1" goes to the payment-confirm path; any other value opens the inform details
        // page for the selected vaccines.
        if ("1".equals(status)) {
            showPaymentConfirm();
        } else {
            Intent intent = new Intent(hostActivity, InformDetailsActivity.class);

            // Unlike the other builders, this one keeps the trailing comma, since substring(0)
            // returns the whole string, e.g. "A,B,".
            StringBuilder vaccineCodes = new StringBuilder();
            for (NextVaccineInfo vaccineInfo : selectedVaccines) {
                if ("0".equals(vaccineInfo.getVaccine_type())) {
                    vaccineCodes.append(vaccineInfo.getVaccine_code() + ",");
                } else if ("1".equals(vaccineInfo.getVaccine_type())) {
                    vaccineCodes
                            .append(vaccineInfo.getReplace_vaccine_code() + ",");
                }
            }

            intent.putExtra("vaccine_code",
                    vaccineCodes.toString().substring(0));
            intent.putExtra("child_code", childCode);
            // The cast works because validateSelection always stores an ArrayList in
            // selectedVaccines.
            intent.putParcelableArrayListExtra("VaccineInfosList",
                    (ArrayList<? extends Parcelable>) selectedVaccines);
            startActivity(intent);
        }
    }

    public void handleAuthMessage(Message msg) {
        // The default text is used when the message carries no object.
        String tip = "信息验证失败";
        if (msg.obj != null) {
            tip = msg.obj.toString();

            // Text containing "@@" goes to a dialog showing only the part before the first "@@",
            // so "note@@rest" shows "note"; other text is shown as a toast.
            if (tip.contains("@@")) {
                String range = tip.split("@@")[0];
                showAuthDialog(range);
                return;
            }
        }
        showToast(tip);
    }

    /**
     * A one-button dialog; the close text only dismisses it.
     */
    private void showAuthDialog(String tip) {
        final AdultDialog dialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_hand_write_authenticate);

        TextView ContentText = dialog.findViewById(R.id.mid_text);
        TextView knowText = dialog.findViewById(R.id.tv_close);

        ContentText.setText(tip);

        knowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onVaccineHistoryClick(VaccineHistoryInfo vaccineHistoryInfo) {
        // Requests history details for the tapped record, passing the child vaccine code, the
        // activity, the child code and "0".
        if (hostActivity instanceof NewInoculationInfoActivity) {
            ((NewInoculationInfoActivity) hostActivity).vaccineLogic.loadHistoryVaccineDetail(
                    vaccineHistoryInfo.getChild_vaccine_code(), getActivity(),
                    ((NewInoculationInfoActivity) hostActivity).childCode, "0");
        }
    }

    @Override
    public void onVaccineHistoryRevoke(final VaccineHistoryInfo vaccineHistoryInfo) {
        // Not implemented
    }

    @Override
    public void loadVaccineData(String code) {
        showProgress("正在获取数据，请稍等！", true);
        if (hostActivity instanceof NewInoculationInfoActivity) {
            ((NewInoculationInfoActivity) hostActivity).vaccineLogic.getVaccineDetail(
                    code, null);
        }
    }

    @Override
    public void onVaccineDetailClick(String code, boolean hideBottom) {
        if (hostActivity instanceof NewInoculationInfoActivity) {
            // only guardians may sign the electronic inform
            if ("1".equals(inoculationType)) {
                showAuthenticateDialog();
                return;
            }
            // Stored before the request so showVaccineDetail, run with the returned detail, can
            // read it.
            forceRefresh = hideBottom;
            showProgress("正在获取数据，请稍等！", true);
            ((NewInoculationInfoActivity) hostActivity).vaccineLogic.getVaccineDetail(
                    code, null);
        }
    }

    @Override
    public void onSelectionChanged(String code, String tempCode, SparseBooleanArray selected,
                                   int groupPos) {
        // nothing to do now
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showVaccineDetail(final VaccineInfo vaccineInfo) {
        // A new dialog is built on each call and kept in the field, replacing any earlier
        // reference.
        vaccineDetailDialog = new AdultDialog(hostActivity,
                R.style.adult_dialog);
        vaccineDetailDialog.setContentLayout(R.layout.vaccine_detail);

        // Restores the option confirmed earlier for this vaccine; with none it is null and the
        // confirm button stays disabled until an option is picked.
        currentReaction = reactionStates.get(vaccineInfo.getVaccine_code());

        final TextView title = vaccineDetailDialog
                .findViewById(R.id.tv_close);
        TextView vaccine_name = vaccineDetailDialog
                .findViewById(R.id.tv_vaccine_name);
        WebView web = vaccineDetailDialog.findViewById(R.id.web_view);
        LinearLayout llBottomView = vaccineDetailDialog.findViewById(R.id.ll_bottom_view);

        // The bottom options show when inoculationType is empty, "0" or "2" and forceRefresh is
        // false; otherwise they are hidden.
        if ((TextUtils.isEmpty(inoculationType) || "0".equals(inoculationType) ||
                "2".equals(inoculationType)) && !forceRefresh) {
            llBottomView.setVisibility(View.VISIBLE);
        } else {
            llBottomView.setVisibility(View.GONE);
        }

        RadioGroup radioGroup = vaccineDetailDialog.findViewById(R.id.rg_tabs);
        RadioButton radio_0 = vaccineDetailDialog.findViewById(R.id.rb_op_0);
        RadioButton radio_1 = vaccineDetailDialog.findViewById(R.id.rb_op_1);
        RadioButton radio_2 = vaccineDetailDialog.findViewById(R.id.rb_op_2);

        final String on_line_check = vaccineInfo.getOn_line_check();
        // on_line_check "1" hides the third option and "0" shows it; an empty or other value
        // leaves the layout default.
        if (!TextUtils.isEmpty(on_line_check)) {
            if ("1".equals(on_line_check)) {
                radio_2.setVisibility(View.GONE);
            } else if ("0".equals(on_line_check)) {
                radio_2.setVisibility(View.VISIBLE);
            }
        }

        final Button confirm = vaccineDetailDialog.findViewById(R.id.btn_confirm);
        confirm.setEnabled(false);

        // Preselecting a stored option also enables confirm, since the change listener is attached
        // only afterwards.
        if ("0".equals(currentReaction)) {
            radio_0.setChecked(true);
            confirm.setEnabled(true);
        } else if ("1".equals(currentReaction)) {
            radio_1.setChecked(true);
            confirm.setEnabled(true);
        } else if ("2".equals(currentReaction)) {
            radio_2.setChecked(true);
            confirm.setEnabled(true);
        }

        // Any option change records its value and enables confirm.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_op_0:
                        currentReaction = "0";
                        break;
                    case R.id.rb_op_1:
                        currentReaction = "1";
                        break;
                    case R.id.rb_op_2:
                        currentReaction = "2";
                        break;
                    default:
                        break;
                }
                confirm.setEnabled(true);
            }
        });

        // 点击签署同意书
        radio_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 需要在线签署时打开手写签名页面
                if (!TextUtils.isEmpty(on_line_check)) {
                    // Starting a signature marks this vaccine as pending ("0"), so any earlier
                    // signed state must be earned again by a new result.
                    pendingVaccineCode = vaccineInfo.getVaccine_code();
                    signedStates.put(pendingVaccineCode, "0");

                    Intent intent = new Intent(getActivity(), HandWriteActivity.class);
                    intent.putExtra("child_code", childCode);
                    intent.putExtra("vaccine_code", vaccineInfo.getVaccine_code());
                    // The result comes back to onActivityResult, matched by the requestCode field.
                    startActivityForResult(intent, requestCode);
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without any option picked only shows a prompt.
                if (StringUtils.isEmpty(currentReaction)) {
                    showToast("请选择是否同意");
                    return;
                }

                if ("0".equals(currentReaction)) {
                    // Option "0" needs the signing page to have returned a signature for
                    // pendingVaccineCode, the vaccine whose signing was started last.
                    if (TextUtils.isEmpty(pendingVaccineCode) || !"1".equals(signedStates.get(pendingVaccineCode))) {
                        showToast("请签署知情告知书！");
                        return;
                    }
                }

                // The choice is saved before the request is sent, so reopening this vaccine
                // preselects it whatever the request's outcome.
                reactionStates.put(vaccineInfo.getVaccine_code(), currentReaction);
                showProgress("正在提交数据", true);

                if (hostActivity instanceof NewInoculationInfoActivity) {
                    ((NewInoculationInfoActivity) hostActivity).vaccineLogic.updateSignState(
                            vaccineInfo.getVaccine_code(), currentReaction);
                }
            }
        });

        vaccineDetailDialog.show();
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // An empty or "0" type gives the consent form title; any other type gives the electronic
        // inform notice title.
        if (TextUtils.isEmpty(inoculationType)
                || "0".equals(inoculationType)) {
            vaccine_name.setText("知情同意书");
        } else {
            vaccine_name.setText("电子知情告知书");
        }
        // The HTML is loaded as data with JavaScript enabled, taken as-is as UTF-8 text.
        web.loadDataWithBaseURL(null, vaccineInfo.getVaccine_remind(),
                "text/html", "UTF-8", null);

        // tv_close, held in the variable title, only closes the dialog.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vaccineDetailDialog.dismiss();
            }
        });
    }

    /**
     * Shares its name with onActivityResult's parameter, which is why that method compares against
     * this.requestCode.
     */
    private final int requestCode = 1000;

    /**
     * Vaccine code whose signing page was opened last; set in the option-0 click handler of
     * showVaccineDetail.
     */
    private String pendingVaccineCode = null;

    /**
     * Maps a vaccine code to "0" while signing is pending and "1" once a matching signed result
     * has come back.
     */
    private Map<String, String> signedStates = new HashMap<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for this fragment's request code with data counts as a signature.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode && data != null) {
            // Signed
            String vaccineCode = data.getStringExtra("vaccine_code");
            // The returned code must equal the pending one before it is marked signed.
            if (!TextUtils.isEmpty(vaccineCode) && pendingVaccineCode.equals(vaccineCode)) {
                signedStates.put(vaccineCode, "1");
            }
        }
    }

    public void closeDetailAndFinish() {
        // Dismisses the dialog built by showVaccineDetail if it is still open.
        if (vaccineDetailDialog.isShowing()) {
            vaccineDetailDialog.dismiss();
        }

        // 选择结果为“1”时延迟关闭该页面
        if ("1".equals(currentReaction)) {
            // The host is finished 300 ms later on the looper of the calling thread; for other
            // choices the page stays open.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hostActivity.finish();
                }
            }, 300);
        }
    }

    public void onSubmitError(Message msg) {
        // The default text is used when the message carries no object.
        String tip = "提交失败";
        if (msg.obj != null) {
            tip = msg.obj.toString();
        }
        showToast(tip);
    }

    /**
     * 当前是否有未完成的预约
     */
    public void onReservationError(String result) {
        // A null result keeps the default text; "1001" is replaced by a fixed message, and any
        // other text is shown as it is.
        String tip = "获取疫苗告知信息失败，请重试！";
        if (result != null) {
            tip = result;

            if ("1001".equals(tip)) {
                tip = "当前有未完成的预约，不能再预约！";
            }
        }

        showToast(tip);
    }

    /**
     * 打开支付页面
     *
     * @param info
     */
    public void onPaymentInfoReceived(AppointMentInfo info) {
        // A null info shows a failure toast; otherwise the pay status decides the outcome.
        if (info != null) {
            ChildrenDBInfo db = null;
            if (hostActivity instanceof NewInoculationInfoActivity) {
                db = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserCode(),
                        ((NewInoculationInfoActivity) hostActivity).childCode);
            }

            // Pay status "1" opens the payment check page only when the child's record has ispay
            // "1"; "2" reports already paid and any other status reports free.
            if ("1".equals(info.getPayStatus())) {
                // 支付提交
                if ("1".equals(db.getIspay())) {
                    Intent intent2 = new Intent(hostActivity,
                            PayCheckAppointMentActivity.class);
                    intent2.putExtra("reservation_code", info.getReservationCode());
                    intent2.putExtra("isSelectPriceBtnVisable", true);
                    startActivity(intent2);
                } else {
                    showToast("暂不支持支付，请返回重试");
                }
            } else if ("2".equals(info.getPayStatus())) {
                showToast("疫苗已支付过，无需重复支付");
            } else {
                showToast("免费疫苗无需支付");
            }
        } else {
            showToast("提交订单信息失败，请重试！");
        }
    }

    /**
     * 设置儿童认证信息
     */
    public void setAuthenticationInfo(ChildrenAuthenticationInfo authenticationInfo) {
        // Replaces the instance created in the constructor.
        this.authenticationInfo = authenticationInfo;
    }

    /**
     * 提示升级为监护人用户的对话框
     */
    private void showAuthenticateDialog() {
        // Only called from onVaccineDetailClick inside its NewInoculationInfoActivity check, which
        // makes the unchecked host cast in the OK handler hold.
        final AdultDialog dialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_authenticate);

        TextView mid_text = dialog.findViewById(R.id.mid_text);
        TextView tv_ok = dialog.findViewById(R.id.tv_ok);
        TextView tv_refuse = dialog.findViewById(R.id.tv_refuse);

        // The prompt asks whether to start the guardian upgrade; OK opens the child authentication
        // page and refuse just closes.
        mid_text.setText("升级为监护人用户才能签订电子知情告知书，您是否愿意进入监护人升级流程？");

        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChildrenAuthenticateActivity.class);
                intent.putExtra("child_code", ((NewInoculationInfoActivity) hostActivity).childCode);
                startActivity(intent);
            }
        });

        tv_refuse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
