/*
 * Shows one person's filed record read-only and offers edit and delete actions that first pass a
 * server check. Each resume reloads the detail by personCode, and the reply fills the views in
 * showPersonInfo: one set of sections for the "1002" person type, another for the rest. Edit and
 * delete clicks send a check request typed "1" or "2". The checked reply either runs the action at
 * once, shows its message, or, for delete, opens a confirm dialog that can force a three-second
 * wait and an agreement tick. A successful delete posts a message on EventBus and closes this
 * screen.
 */
package com.veldanix.jmb.ui.mine.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.CheckOptionInfo;
import com.veldanix.jmb.logic.recipient.model.PersonInfo;
import com.veldanix.jmb.ui.bind.FilingBySelfActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * @method 个人已建档信息
 */

public class FilingBySelfDetailActivity extends BasicActivity {
    private TextView nameText;
    private TextView idTypeText;
    private TextView idNoText;
    private TextView birthText;
    private TextView sexText;
    private TextView hukouAddressText;
    private LinearLayout hukouDetailLayout;
    private TextView liveAddressText;
    private LinearLayout liveAddressDetailLayout;
    private TextView phoneText;
    private TextView relationText;
    private TextView covidInfectedText;
    private TextView covidInfectedDateText;
    private LinearLayout childPregnancyLayout;
    private TextView pregnantWeekText;
    private TextView parityText;
    private LinearLayout injectUnitLayout;
    private TextView bacteriaLocationText;
    private LinearLayout otherConditionLayout;
    private TextView guardianRelationText;
    private TextView guardianNameText;
    private TextView guardianPhoneText;
    private TextView guardianIdTypeText;
    private TextView guardianIdNoText;
    private LinearLayout injectConditionLayout;
    private TextView kjmBacteriaDateText;
    private TextView ygyBacteriaDateText;
    private LinearLayout baseDiseaseLayout;
    private TextView baseDiseaseText;

    private LinearLayout editViewLayout;
    private LinearLayout deleteFilingLayout;
    private LinearLayout editFilingLayout;

    // 业务逻辑
    private RecipientLogic recipientLogic;

    private String personCode;
    /**
     * Overwritten in initData from the intent's personType before any data shows; it decides which
     * sections showPersonInfo makes visible.
     */
    public boolean isChild = true;

    /**
     * Non-null only while the confirm dialog is open; the dismiss listener resets it, so at most
     * one dialog exists at a time.
     */
    CommonDialog confirmDialog;
    /**
     * Held so the countdown can be cancelled when the dialog closes or the activity is destroyed.
     */
    CountDownTimer countDownTimer = null;

    /**
     * Last loaded detail, kept for handleOperation to pass to the edit screen; it is null before
     * the first reply and after an empty one.
     */
    private PersonInfo personInfo;

    /**
     * 初始化业务逻辑
     */
    @Override
    protected void initView() {
        // Creates the logic used for every request here and registers this activity's handler and
        // lifecycle with it.
        recipientLogic = new RecipientLogic();
        recipientLogic.register(getHandler(), getLifecycle());
    }

    /**
     * Activity创建
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_filing_layout);

        // No detail request starts in onCreate; onResume, which follows, issues the first
        // loadPersonDetail.
        findViews();
        initData();
        initListeners();
    }

    private void findViews() {
        nameText = (TextView) findViewById(R.id.et_name);
        idTypeText = (TextView) findViewById(R.id.tv_person_id_type);
        idNoText = (TextView) findViewById(R.id.et_person_id_no);
        birthText = (TextView) findViewById(R.id.tv_birthday);
        sexText = (TextView) findViewById(R.id.tv_sex);

        injectUnitLayout = (LinearLayout) findViewById(R.id.lly_inject_unit);
        bacteriaLocationText = (TextView) findViewById(R.id.tv_bacteria_location);
        hukouAddressText = (TextView) findViewById(R.id.tv_huji_address);
        hukouDetailLayout = (LinearLayout) findViewById(R.id.ll_huji_detail_view);
        liveAddressText = (TextView) findViewById(R.id.tv_live_address);
        liveAddressDetailLayout = (LinearLayout) findViewById(R.id.ll_live_address_detail_view);
        phoneText = (TextView) findViewById(R.id.et_person_phone);

        childPregnancyLayout = (LinearLayout) findViewById(R.id.lly_child_pregnant_week_and_child_order);
        pregnantWeekText = (TextView) findViewById(R.id.et_pregnant_week);
        parityText = (TextView) findViewById(R.id.et_parity);
        baseDiseaseLayout = (LinearLayout) findViewById(R.id.lly_adult_base_disease);
        baseDiseaseText = (TextView) findViewById(R.id.tv_base_disease);

        relationText = (TextView) findViewById(R.id.tv_relation_with_self);
        covidInfectedText = (TextView) findViewById(R.id.tv_covid_infected);
        covidInfectedDateText = (TextView) findViewById(R.id.tv_covid_infected_last_date);

        otherConditionLayout = (LinearLayout) findViewById(R.id.lly_other_condition);
        guardianRelationText = (TextView) findViewById(R.id.tv_guardian_relation);
        guardianNameText = (TextView) findViewById(R.id.et_guardian_name);
        guardianPhoneText = (TextView) findViewById(R.id.et_guardian_phone);
        guardianIdTypeText = (TextView) findViewById(R.id.tv_guardian_id_type);
        guardianIdNoText = (TextView) findViewById(R.id.et_guardian_id_no);

        injectConditionLayout = (LinearLayout) findViewById(R.id.lly_inject_condition);
        kjmBacteriaDateText = (TextView) findViewById(R.id.tv_kjm_bacteria_date);
        ygyBacteriaDateText = (TextView) findViewById(R.id.tv_ygy_bacteria_date);

        editViewLayout = (LinearLayout) findViewById(R.id.ll_edit_view);
        deleteFilingLayout = (LinearLayout) findViewById(R.id.ll_del_filing);
        editFilingLayout = (LinearLayout) findViewById(R.id.ll_edit_filing);
    }

    private void initData() {
        setTitleBar(true, getString(R.string.filing_title), false);
        // The loading view stays visible until a reply with data calls closeLoadingView in
        // dispatchMessage.
        loadingView.setVisibility(View.VISIBLE);

        personCode = getIntent().getStringExtra("personCode");
        String personType = getIntent().getStringExtra("personType");
        // True only when personType equals "1002"; a missing personType gives false.
        isChild = TextUtils.equals("1002", personType);
    }

    /**
     * Called on every resume and on a tap on loading_view, so it also serves as the retry after an
     * error tip.
     */
    public void loadPersonDetail() {
        getIntent().getBooleanExtra("isFromChildList", false);
        recipientLogic.loadListByType(personCode, "1");
    }

    private void initListeners() {
        deleteFilingLayout.setOnClickListener(this);
        editFilingLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the views after returning from the edit screen that
        // handleOperation starts.
        loadPersonDetail();
    }

    private void requestOperationCheck(String type) {
        String tips = getString(R.string.common_loading_tips);
        showProgress(tips, true);
        // Type "2" is used for delete and "1" for edit; for the 2216 reply, dispatchMessage reads
        // the type from the result's param.
        recipientLogic.loadRecordsByType(personCode, type);
    }

    @Override
    public void onClick(View view) {
        // Base click handling runs first for every view; taps on loading_view retry the detail
        // load.
        super.onClick(view);

        int id = view.getId();
        if (id == R.id.ll_del_filing) {
            requestOperationCheck("2");
        } else if (id == R.id.ll_edit_filing) {
            requestOperationCheck("1");
        } else if (id == R.id.loading_view) {
            loadPersonDetail();
        }
    }

    /**
     * Outcomes: an empty msg runs the operation at once; a msg with type "1" is shown through
     * showLoading and the edit does not start; a msg with any other type opens the confirm dialog,
     * where showThree equal to "1" adds the countdown and the agreement box.
     */
    private void handleCheckOption(CheckOptionInfo info, String type) {
        if (!TextUtils.isEmpty(info.getMsg())) {
            boolean showThree = TextUtils.equals("1", info.getShowThree());
            String msg = info.getMsg();

            if (TextUtils.equals("1", type)) {
                showLoading(msg);

            } else {
                showConfirmDialog(showThree, msg, type);
            }

        } else {
            handleOperation(type);
        }
    }

    private void showConfirmDialog(boolean showThree, String msg, String type) {
        // Ignores a second request while a dialog is showing, for example when a double tap
        // produced two check replies.
        if (confirmDialog != null) {
            return;
        }
        confirmDialog = new CommonDialog(this, R.style.adult_dialog);
        confirmDialog.setContentLayout(R.layout.dialog_has_time_btn_layout);
        TextView tvErrorTitle = confirmDialog.findViewById(R.id.tv_error_title);
        LinearLayout llAgreeLayout = confirmDialog.findViewById(R.id.ll_cb);
        CheckBox cbAgreeProfile = confirmDialog.findViewById(R.id.cb_agree);
        final TextView tvCancel = confirmDialog.findViewById(R.id.tv_cancel);
        final TextView tvConfirm = confirmDialog.findViewById(R.id.tv_relogin);

        tvErrorTitle.setText(msg);
        tvCancel.setText(getString(R.string.person_dialog_cancel));
        llAgreeLayout.setVisibility(showThree ? View.VISIBLE : View.GONE);
        // With showThree, the agreement box starts disabled and only the countdown's onFinish
        // enables it; after that, the confirm button's state follows the box through
        // toggleAgreement.
        if (showThree) {
            cbAgreeProfile.setEnabled(false);
            startCountDown(tvConfirm, cbAgreeProfile);

            cbAgreeProfile.setOnClickListener(v ->
                    toggleAgreement(cbAgreeProfile, tvConfirm, v));

        } else {
            // Without showThree, confirm is usable straight away, in the enabled blue style.
            tvConfirm.setEnabled(true);
            tvConfirm.setTextColor(Color.parseColor("#2A85FF"));
            tvConfirm.setText(getString(R.string.person_dialog_confirm));
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // Confirm runs the operation only for delete; for other types it just closes the
                // dialog.
                if (TextUtils.equals("2", type)) {
                    handleOperation(type);
                }
            }
        });
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Each dismissal stops the countdown and clears the field, so the next check can open
            // a new dialog.
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelCountDown();
                confirmDialog = null;
            }
        });
        confirmDialog.show();
    }

    /**
     * Uses the selected state, not the checked state. Selecting enables confirm in blue and
     * deselecting disables it in grey, so a delete can be confirmed only while the box is
     * selected.
     */
    private static void toggleAgreement(CheckBox cbAgreeProfile,
                                        TextView tvConfirm,
                                        View v) {
        if (cbAgreeProfile.isSelected()) {
            tvConfirm.setEnabled(false);
            cbAgreeProfile.setSelected(false);
            tvConfirm.setTextColor(Color.parseColor("#ADB1B9"));

        } else {
            cbAgreeProfile.setSelected(true);
            tvConfirm.setEnabled(true);
            tvConfirm.setTextColor(Color.parseColor("#2A85FF"));
        }
    }

    private void startCountDown(TextView tvConfirm, CheckBox cbAgreeProfile) {
        // 3100 ms in 1000 ms steps: the first tick sees about 3100 ms left and shows 3 after
        // integer division, whereas a 3000 ms timer would start just under 3000 and show 2.
        countDownTimer = new CountDownTimer(3100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = String.valueOf(millisUntilFinished / 1000);
                SpannableString spannableString = new SpannableString(String.format(
                        FilingBySelfDetailActivity.this.getResources().getString(R.string.person_dialog_confirm_has_time), time));
                // Colours characters 0 to 3 with flag 33 (SPAN_EXCLUSIVE_EXCLUSIVE), so the
                // formatted text must be at least four characters long or setSpan throws.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9152")),
                        0, 4, 33);
                tvConfirm.setText(spannableString);
            }

            @Override
            public void onFinish() {
                // The box can be ticked only after the wait, and only a ticked box enables
                // confirm.
                cbAgreeProfile.setEnabled(true);

                String confirm = FilingBySelfDetailActivity.this.getString(R.string.person_dialog_confirm);
                tvConfirm.setText(confirm);
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a countdown that is still running if the activity goes away with the dialog open,
        // so its ticks no longer update the dialog's views.
        cancelCountDown();
    }

    /**
     * Reached only through handleOperation with type "2": either directly when the check returned
     * no message, or from the confirm dialog.
     */
    private void deleteFiling() {
        String deleteMsg = getString(R.string.delete_ing_msg);
        showProgress(deleteMsg, true);
        recipientLogic.unbindPerson(personCode);
    }

    private void handleOperation(String type) {
        if (TextUtils.equals("2", type)) {
            deleteFiling();

        } else if (TextUtils.equals("1", type)) {
            // Reuses this activity's own intent, so its extras, such as personCode and personType,
            // carry over to the edit screen along with the extras added here.
            Intent intent = getIntent();
            intent.setClass(this, FilingBySelfActivity.class);
            // When no detail has loaded yet, the edit screen gets hasInfo but no person_info.
            if (personInfo != null) {
                // The flag is recomputed from the loaded record's own type rather than copied from
                // this activity's isChild.
                personInfo.isChild = TextUtils.equals("1002", personInfo.getPersonType());
                intent.putExtra("person_info", personInfo);
            }
            intent.putExtra("hasInfo", true);
            startActivity(intent);
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 2014: {
                // msg.obj is an AdultModelObjectBaseInfo whose data is the PersonInfo; personInfo
                // is replaced even when that data is null.
                PersonInfo data = (PersonInfo) ((AdultModelObjectBaseInfo) msg.obj).getData();
                personInfo = data;
                if (data != null) {
                    showPersonInfo(data);
                    closeLoadingView();

                } else {
                    // With no data the loading view is left open and the error tip is shown;
                    // onClick retries on a tap on loading_view.
                    showErrorTip(getString(R.string.common_empty_tip));
                }
            }
            break;

            case 2015: {
                String string = getString(R.string.common_request_failure_and_retry);
                // The reply's text is preferred; the generic retry message is used only when
                // msg.obj is null.
                showErrorTip(msg.obj == null ? string : msg.obj.toString());
            }
            break;

            case 2010: {
                String string = getString(R.string.delete_success_msg);
                showToast(msg.obj == null ? string : msg.obj.toString(), true);

                // A fresh Message, whose what is a resource id, goes on the default EventBus for
                // any subscriber before finish closes this screen.
                Message message = Message.obtain();
                message.what = R.id.event_bus_clear_cache_home_kd_list;
                EventBus.getDefault().post(message);

                finish();
            }
            break;

            case 2011: {
                String string = getString(R.string.delete_failure_msg);
                // Delete failure text is shown through showLoading rather than a toast, with the
                // resource message as the fallback for a null obj.
                showLoading(msg.obj == null ? string : msg.obj.toString());
            }
            break;

            case 2216: {
                // Nested unwrapping: the LogicResult's data is an AdultModelObjectBaseInfo whose
                // data is the CheckOptionInfo, and the result's param supplies the operation type.
                LogicResult rlt = (LogicResult) msg.obj;
                AdultModelObjectBaseInfo objInfo = (AdultModelObjectBaseInfo) rlt.getData();
                CheckOptionInfo info = (CheckOptionInfo) objInfo.getData();
                handleCheckOption(info, rlt.getParam());
            }
            break;

            default:
                break;
        }
    }

    private void showPersonInfo(PersonInfo personInfo) {
        if (personInfo == null) {
            return;
        }

        String name = personInfo.getName();
        String idType = personInfo.getIdTypeName();
        String idTypeCode = personInfo.getIdType();
        String idNo = personInfo.getCid();
        String birth = personInfo.getBirth();
        String sex = personInfo.getSex();
        String sexId = personInfo.getSexId();
        String adimissionStation = personInfo.getStationName();
        String adimissionStationCode = personInfo.getStationCode();
        String hukouAddress = personInfo.getHjAddress();
        String liveAddress = personInfo.getAddress();
        String phoneNumber = personInfo.getMobPhone();

        String baseDisease = personInfo.getDiseaseCode();
        String baseDiseaseName = personInfo.getDisease();
        String pregnantWeek = personInfo.getGestationalWeeks();
        String pregnantDay = personInfo.getGestationalDays();
        String parity = personInfo.getParity();
        String selfRelation = personInfo.getRelationshipCode();
        String selfRelationName = personInfo.getRelationshipName();
        String covidInfected = personInfo.getHasInfectionId();
        String covidInfectedName = personInfo.getHasInfection();
        String covidInfectedDate = personInfo.getInfectionTime();
        String guardianRelation = personInfo.getParentsType();
        String guardianRelationShipName = personInfo.getParentsTypeName();
        String guardianName = personInfo.getParentsName();
        String guardianPhoneNumber = personInfo.getParentsPhone();
        String guardianIdType = personInfo.getParentsIdType();
        String guardianIdTypeShipName = personInfo.getParentsIdTypeName();
        String guardianIdNo = personInfo.getParentsCid();

        String kjmInjectDate = personInfo.getBCGShotDate();
        String ygyInjectDate = personInfo.getHEPBShotDate();

        nameText.setText(name);
        idTypeText.setText(idType);
        // Each code is kept as the tag of the view that shows its name.
        idTypeText.setTag(idTypeCode);
        idNoText.setText(idNo);
        birthText.setText(birth);
        sexText.setText(sex);
        sexText.setTag(sexId);
        bacteriaLocationText.setText(adimissionStation);
        bacteriaLocationText.setTag(adimissionStationCode);
        // Every "." is removed from both addresses, so "A.B" shows as "AB"; these two values must
        // be non-null here.
        hukouAddressText.setText(hukouAddress.replace(".", ""));
        liveAddressText.setText(liveAddress.replace(".", ""));
        phoneText.setText(phoneNumber);
        baseDiseaseText.setText(baseDiseaseName);
        baseDiseaseText.setTag(baseDisease);

        // Week and day parts are formatted only when present and are joined with no separator.
        // With an empty week and a day value, only the day text shows; with both empty, the view
        // is cleared.
        String pw = TextUtils.isEmpty(pregnantWeek) ?
                "" : String.format(getString(R.string.msg_person_child_pregnant_week), pregnantWeek);
        String pd = TextUtils.isEmpty(pregnantDay) ?
                "" : String.format(getString(R.string.str_format_day), pregnantDay);
        pregnantWeekText.setText(String.format("%s%s", pw, pd));
        parityText.setText(parity);

        relationText.setText(selfRelationName);
        relationText.setTag(selfRelation);
        covidInfectedText.setText(covidInfectedName);
        covidInfectedText.setTag(covidInfected);
        covidInfectedDateText.setText(covidInfectedDate);

        guardianRelationText.setText(guardianRelationShipName);
        guardianRelationText.setTag(guardianRelation);
        guardianNameText.setText(guardianName);
        guardianPhoneText.setText(guardianPhoneNumber);
        guardianIdTypeText.setText(guardianIdTypeShipName);
        guardianIdTypeText.setTag(guardianIdType);
        guardianIdNoText.setText(guardianIdNo);

        kjmBacteriaDateText.setText(kjmInjectDate);
        ygyBacteriaDateText.setText(ygyInjectDate);

        // The address detail rows are hidden in every case.
        hukouDetailLayout.setVisibility(View.GONE);
        liveAddressDetailLayout.setVisibility(View.GONE);

        // isChild shows the four child-only sections and hides the base disease row; otherwise the
        // reverse applies.
        if (isChild) {
            injectUnitLayout.setVisibility(View.VISIBLE);
            childPregnancyLayout.setVisibility(View.VISIBLE);
            otherConditionLayout.setVisibility(View.VISIBLE);
            injectConditionLayout.setVisibility(View.VISIBLE);
            baseDiseaseLayout.setVisibility(View.GONE);

        } else {
            injectUnitLayout.setVisibility(View.GONE);
            childPregnancyLayout.setVisibility(View.GONE);
            otherConditionLayout.setVisibility(View.GONE);
            injectConditionLayout.setVisibility(View.GONE);
            baseDiseaseLayout.setVisibility(View.VISIBLE);
        }

        // The edit and delete bar appears only once a record has been shown, so neither action is
        // offered before a successful load.
        editViewLayout.setVisibility(View.VISIBLE);
    }
}
