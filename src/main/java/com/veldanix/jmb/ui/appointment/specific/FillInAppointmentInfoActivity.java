/*
 * Collects the details of one vaccination appointment or registration and submits it. It starts
 * from the ParamsInfo handed over by start and asks AppointMentLogic for the vaccine list. Each
 * successful response sets the mode (appointment "1" or register "3"), rebuilds the two fragments
 * and joins their price IDs into paramsInfo. The fragments report time, station, vaccine-count and
 * price changes through the listener callbacks, which reset fields on the shared paramsInfo and
 * reload the list. A direct submit from an expired or rescheduled appointment goes through a
 * location permission, a location fix and then getSaveBespeak, whose result comes back through
 * dispatchMessage.
 */
package com.veldanix.jmb.ui.appointment.specific;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AppointmentVaccineInfo;
import com.veldanix.jmb.logic.appointment.model.SaveOrderInfo;
import com.veldanix.jmb.logic.appointment.model.VaccineCountInfo;
import com.veldanix.jmb.logic.inoculationpoint.logic.LocationManager2;
import com.veldanix.jmb.logic.location.LocationInfo;
import com.veldanix.jmb.logic.location.LocationResultListener;
import com.veldanix.jmb.logic.specific.model.AppointmentTimeInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.kotlin.appointment.InformDetailsActivity;
import com.veldanix.jmb.ui.appointment.fragment.JzAppointmentInfoFillFragment;
import com.veldanix.jmb.ui.appointment.specific.voice.VoiceCodeController;
import com.veldanix.jmb.ui.appointment.specific.fragment.AppointmentInfoFillFragment;
import com.veldanix.jmb.ui.appointment.specific.fragment.SpecificBaseFragment;
import com.veldanix.jmb.ui.appointment.specific.fragment.VaccineInfoFragment;
import com.veldanix.jmb.utils.StringUtils;

import java.util.List;

/**
 * @Description: 填写预约信息
 */

public class FillInAppointmentInfoActivity extends BasicActivity implements PermissionHelper.PermissionCallback, LocationResultListener, VoiceCodeController.VoiceCodeCallback, SpecificBaseFragment.OnSpecificActionListener {

    /**
     * Intent extra key for the sign flag; a value of "1" sends a new appointment to the
     * informed-consent details page instead of the check page.
     */
    public static final String NEED_SIGN = "needSign";

    private LinearLayout bottomLayout;
    private TextView nextButton;

    private SpecificBaseFragment infoFragment;
    private VaccineInfoFragment vaccineFragment;

    private ParamsInfo paramsInfo;

    /**
     * Starts as the intent value, but handleBespeakFlag overwrites it on every loaded list, so
     * after the first response it is "1" (appointment) or "3" (register).
     */
    private String showType;
    private String nextShotTime;
    private String needSign;
    private String stationCode;
    /**
     * Taken from the first entry of each server response and copied back onto lists the fragments
     * hand over in onVaccinesChanged.
     */
    private String canChangeCount;
    private FragmentManager fragmentManager;
    private boolean stationChanged;//预约有签署的接种门诊是否变化，一旦变化则进入到知情告知界面
    private boolean stationIsPay;//接种门诊是否收费
    private boolean needPayment;//是否需要支付
    /**
     * These old* fields and stationCode hold the original appointment's values; readIntent fills
     * them only for expired or rescheduled entries, so they stay null for a new appointment.
     */
    private AppointmentTimeInfo oldAppointmentTime;
    private String oldAllPrice;
    private String oldBespeakPayStatus;
    private String oldPriceId;

    private AppointMentLogic appointmentLogic;

    private List<AppointmentVaccineInfo> vaccineInfos;

    /**
     * Defaults showType to "1", the appointment mode.
     */
    public static void start(Context context, ParamsInfo paramsInfo, String nextShotTime,String needSign) {
        start(context, paramsInfo, nextShotTime, needSign, "1");
    }

    /**
     * An empty nextShotTime or needSign is left out of the intent, so readIntent reads it back as
     * null.
     */
    public static void start(Context context, ParamsInfo paramsInfo, String nextShotTime,
                             String needSign,String showType) {
        Intent intent = new Intent(context, FillInAppointmentInfoActivity.class);
        intent.putExtra("paramsInfo", paramsInfo);
        if (!TextUtils.isEmpty(nextShotTime))
            intent.putExtra("nextShotTime", nextShotTime);
        if (!TextUtils.isEmpty(needSign))
            intent.putExtra(FillInAppointmentInfoActivity.NEED_SIGN, needSign);
        intent.putExtra("showType", showType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_in_appointment_info);
        bindViews();
        // readIntent must run before loadData, because loadData reads paramsInfo and readIntent
        // creates the permission helper used on submit.
        readIntent();
        loadData(false);
    }

    @Override
    protected void initView() {
        (appointmentLogic = new AppointMentLogic()).bindHandler(getHandler(),getLifecycle());
    }

    private void bindViews() {
        bottomLayout=findViewById(R.id.ll_bottom_layout);
        nextButton = findViewById(R.id.text_next);
        nextButton.setOnClickListener(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        paramsInfo = (ParamsInfo) intent.getSerializableExtra("paramsInfo");
        nextShotTime = intent.getStringExtra("nextShotTime");
        showType = intent.getStringExtra("showType");
        needSign = intent.getStringExtra(NEED_SIGN);
        // stationCode is copied only here and never updated, so later comparisons with
        // paramsInfo.getStationCode() detect a station switch made on this screen.
        if (paramsInfo.isFromGqOrReAppointment()) {//是过期预约或者修改预约的入口
            stationCode = paramsInfo.getStationCode();
            oldAppointmentTime = paramsInfo.getAppointmentTime();
            oldAllPrice = paramsInfo.getOldAllPrice();
            oldBespeakPayStatus = paramsInfo.getOldBespeakPayStatus();
            oldPriceId = paramsInfo.getPriceId();
        }
        updateTitle();
        fragmentManager = getSupportFragmentManager();
        permissionRequester = new PermissionHelper(this);
    }

    private void updateTitle() {
        if (isAppointmentMode()) {
            setTitleBar(true, getString(R.string.specific_fill_in_appointment_info), false);
        } else {
            setTitleBar(true, getString(R.string.specific_fill_in_register_info), false);
        }
    }

    /**
     * Sends the current paramsInfo fields, and the answer arrives later as the
     * get_fill_appointment_info success or failure message. The callbacks pass true so a loading
     * dialog covers the reload, while the first load and the retry tap pass false.
     */
    private void loadData(boolean needShowLoadingDialog) {
        if (needShowLoadingDialog)
            showLoadingDialog(getString(R.string.common_request_data_loading));
        appointmentLogic.getFillAppointmentInfo(paramsInfo.getPersonCode(), paramsInfo.getStationCode(), paramsInfo.getVaccineCode(), paramsInfo.getProductNo(),
            paramsInfo.getYyType(), paramsInfo.getOldBespeakId(), paramsInfo.getYyDate(), paramsInfo.getPriceId(), paramsInfo.getFactoryNo());
    }

    /**
     * Routing for the next button: without a chosen time it prompts and opens the time picker, and
     * register mode goes to CheckRegisterInfoActivity. New appointments go to the details or check
     * page according to needSign. Expired or rescheduled ones are checked in this order:
     * unchanged, station changed, payment needed, and only then submitted directly.
     */
    @Override
    public void onClickEffective(View view) {
        super.onClickEffective(view);
        if (view.getId() == R.id.text_next) {
            if (isAppointmentMode()) {//预约模式
                if (paramsInfo.getAppointmentTime() == null) {//还没有选择预约时间
                    showTip(getString(R.string.specific_appointment_time_null_tip), true);
                    if (infoFragment != null) {
                        infoFragment.openAppointTime();//打开预约时间选择弹框
                    }
                    return;
                }
                if (paramsInfo.isFromGqOrReAppointment()) {//是从过期预约进入的或是改约入口进入的
                    // Rejects a resubmission whose price IDs, station and time slot all match the
                    // original.
                    if (isAppointmentUnchanged()) {//预约没有发生变化
                        showToast(getString(R.string.specific_appointment_info_not_change));
                        return;
                    }
                    // A switch to a station that needs signing takes priority over payment, so the
                    // consent page comes first.
                    if (stationChanged) {
                        openDetails();//打开详情页面
                        return;
                    }
                    if (needPayment) {//需要支付
                        CheckAppointmentInfoActivity.start(this,paramsInfo);
                        return;
                    }
                    // The direct submit path starts here: onGranted fetches a location and
                    // onLocationResult calls submitAppointment.
                    requestPermission(PermissionHelper.REQUEST_CODE_LOCATION);
                } else {
                    if (TextUtils.equals(needSign, "1")) {//如果该接种门诊需要签署告知
                        openDetails();//打开详情页面
                    } else {
                        CheckAppointmentInfoActivity.start(this,paramsInfo);
                    }
                }
            } else {
                CheckRegisterInfoActivity.start(this, paramsInfo);
            }
        } else if (view.getId() == R.id.loading_view) {
            loadData(false);
        }
    }

    private void openDetails() {
        Intent intent = new Intent(this, InformDetailsActivity.class);
        intent.putExtra("paramsInfo", paramsInfo);
        startActivity(intent);
    }

    /**
     * The save messages re-enable the next button that onGranted disabled before locating.
     */
    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case R.id.get_fill_appointment_info_action_failure:
                showErrorTip(getErrorMessage(msg.obj));
                break;
            case R.id.get_fill_appointment_info_action_success://获取填写预约信息成功
                vaccineInfos = (List<AppointmentVaccineInfo>) msg.obj;
                // An empty list is treated as a failure and returns before hideLoadingView,
                // because handleBespeakFlag and updatePriceIds read element 0.
                if (StringUtils.isEmpty(vaccineInfos)) {//接口返回数据为空
                    showErrorTip(getString(R.string.common_request_data_error));
                    return;
                }
                hideLoadingView();
                // Station payment and the change count come only from the first entry;
                // stationIsPay is true only for "1".
                stationIsPay = TextUtils.equals(vaccineInfos.get(0).getStationIsPay(), "1");
                canChangeCount = vaccineInfos.get(0).getCanChangeCount();
                handleBespeakFlag();
                updatePriceIds();
                break;
            case R.id.save_appointment_action_failure:
                nextButton.setEnabled(true);
                showToast(getErrorMessageOrDefault(msg.obj, getString(R.string.appointment_submit_failure)));
                break;
            case R.id.save_appointment_action_success:
                nextButton.setEnabled(true);
                AppointmentSuccessActivity.start(this, (SaveOrderInfo) msg.obj, -1L);
                break;
        }
    }

    @Override
    public void onPriceChanged(String totalPrice) {
        if (!paramsInfo.isFromGqOrReAppointment()) {//普通预约入口进入
            return;
        }
        needPayment = stationIsPay && !TextUtils.equals(totalPrice, "0.00") &&
                (!TextUtils.equals(oldAllPrice, totalPrice)
                        || TextUtils.equals(oldBespeakPayStatus, "2002")
                        || !TextUtils.equals(stationCode, paramsInfo.getStationCode()));//接种门诊发生变化
        updateNextButton();
    }

    @Override
    public void onRequestCode() {
    }

    @Override
    public void onSubmitCode(String voiceCode) {
    }

    @Override
    public void onVaccinesChanged(List<AppointmentVaccineInfo> infoList) {
        vaccineInfos = infoList;//原始疫苗列表数据发生变化
        if (StringUtils.isEmpty(infoList)) {
            return;
        }
        vaccineInfos.get(0).setCanChangeCount(canChangeCount);
        handleBespeakFlag();
        updatePriceIds();
    }

    @Override
    public void onTimeSelected(AppointmentTimeInfo timeInfo) {
        if (TextUtils.equals(timeInfo.getDate(), paramsInfo.getYyDate())) {//预约日期没有发生变化
            paramsInfo.setAppointmentTime(timeInfo);
        } else {
            paramsInfo.setAppointmentTime(timeInfo);
            loadData(true);//重新获取疫苗列表
        }
    }

    @Override
    public void onParamsChanged(String code, String name, String needSign,String factoryNo) {
        this.needSign = needSign;
        paramsInfo.updateStationInfo(code, name);
        paramsInfo.setFactoryNo(factoryNo);
        paramsInfo.setAppointmentTime(null);
        paramsInfo.setPriceId(null);
        if (paramsInfo.isFromGqOrReAppointment()) {//过期预约或者改约进入确定是否发生变化
            // Recomputed on every station pick, so switching back to the original station clears
            // it. Example: original "A" and new "B" with needSign "1" give true; picking "A" again
            // gives false.
            stationChanged = (paramsInfo.isJzYy() || TextUtils.equals(needSign, "1")) &&
                    !TextUtils.equals(stationCode, paramsInfo.getStationCode());
        }
        loadData(true);//重新获取疫苗列表
    }

    @Override
    public void onVaccineCountChanged(VaccineCountInfo vaccineCountInfo) {
        paramsInfo.setVaccineCode(vaccineCountInfo.getVaccineCode());
        paramsInfo.setAppointmentTime(null);
        paramsInfo.setPriceId(null);
        loadData(true);//重新获取疫苗列表
    }

    /**
     * Sets the mode from the first entry's bespeakFlag: "2" or "5" gives register mode "3", and
     * anything else gives appointment mode "1". Register mode drops any chosen time, and the title
     * follows the mode.
     */
    private void handleBespeakFlag() {
        AppointmentVaccineInfo oldVaccineInfo = vaccineInfos.get(0);
        String bespeakFlag = oldVaccineInfo.getBespeakFlag();
        if (TextUtils.equals(bespeakFlag, "2") || TextUtils.equals(bespeakFlag, "5")) {
            showType = "3";
        } else {
            showType = "1";
        }
        if (TextUtils.equals(showType, "3")) {//将预约时间置空
            paramsInfo.setAppointmentTime(null);
        }
        updateTitle();
    }

    /**
     * Refreshes the fragments and the button first. It then rebuilds paramsInfo's price ID from
     * the non-empty IDs joined by commas, so "11", "" and "12" give "11,12", and a list with no
     * IDs gives "".
     */
    private void updatePriceIds() {
        updateFragments();
        updateButtonState(vaccineInfos);
        StringBuilder builder = new StringBuilder();
        for (AppointmentVaccineInfo info : vaccineInfos) {
            String priceId = info.getPriceId();
            if (TextUtils.isEmpty(priceId)) {
                continue;
            }
            if (!TextUtils.isEmpty(builder))
                builder.append(",");
            builder.append(info.getPriceId());
        }
        paramsInfo.setPriceId(builder.toString());
    }

    /*
     * 更新按钮状态
     */
    private void updateButtonState(List<AppointmentVaccineInfo> vaccines) {
        // Expired or rescheduled entries only get their button relabelled. Otherwise, a first
        // entry flagged "4" or "5" shows a disabled "next" button.
        if (paramsInfo.isFromGqOrReAppointment()) {//过期预约或者改约进入
            updateNextButton();
            return;
        }
        if (isNotOpenFlag( vaccines.get(0).getBespeakFlag())) {//疫苗预约状态是不能预约
            bottomLayout.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.next));
            nextButton.setEnabled(false);
        } else {
            String bespeakFlag = "";
            // Stops at the first entry flagged "3"; when there is none, bespeakFlag ends as the
            // last entry's flag. Example: flags "1","3","1" stop at "3" and, in appointment mode,
            // show the disabled not-open label.
            for (AppointmentVaccineInfo info : vaccines) {
                bespeakFlag = info.getBespeakFlag();
                if (TextUtils.equals(info.getBespeakFlag(), "3")) {
                    break;
                }
            }
            if (TextUtils.equals(bespeakFlag, "3") && isAppointmentMode()) {//预约模式下暂未开放预约
                nextButton.setText(getString(R.string.specific_btn_appointment_not_open));
                nextButton.setEnabled(false);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                nextButton.setText(getString(R.string.next));
                if(bottomLayout.getVisibility()==View.GONE){
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                nextButton.setEnabled(true);
            }
        }
    }

    /**
     * The info fragment is created once, as the Jz variant when isJzYy is set, and is rebound on
     * later loads; if it exists but is not added, it is left untouched. The vaccine fragment
     * exists only while the first entry's flag is not "4" or "5", so it is removed or created as
     * that flag changes.
     */
    private void updateFragments() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        AppointmentVaccineInfo mainVaccine = vaccineInfos.get(0);
        if (infoFragment == null) {//还未添加过信息Fragment
            if (paramsInfo.isJzYy()) {
                infoFragment = JzAppointmentInfoFillFragment.newInstance(showType, paramsInfo);
            } else {
                infoFragment = AppointmentInfoFillFragment.newInstance(showType, paramsInfo, nextShotTime, mainVaccine);
            }
            infoFragment.setListener(this);
            ft.add(R.id.frame_appointment_layout, infoFragment, "AppointmentInfoFillFragment");
        } else if (infoFragment.isAdded()) {//已经添加过信息Fragment
            infoFragment.bindData(showType, vaccineInfos);
        }
        if (vaccineFragment != null && vaccineFragment.isAdded()) {//已经添加过疫苗Fragment
            if (isNotOpenFlag(mainVaccine.getBespeakFlag())) {//疫苗预约未开启
                ft.remove(vaccineFragment);
            } else {
                vaccineFragment.bindData(showType, vaccineInfos);
            }
        } else {
            if (!isNotOpenFlag(mainVaccine.getBespeakFlag())) {//疫苗预约已开启
                vaccineFragment = VaccineInfoFragment.newInstance(showType, paramsInfo, vaccineInfos, null);
                vaccineFragment.setListener(this);
                ft.add(R.id.frame_vaccine_layout, vaccineFragment, "VaccineInfoFragment");
            }
        }
        // Running the transaction at once makes isAdded true before the next response arrives, so
        // a quick reload rebinds instead of adding a second fragment under the same tag.
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    private boolean isAppointmentMode() {
        return TextUtils.equals(showType, "1");
    }

    /**
     * Flags "4" and "5" both block booking; "5" also switches the screen to register mode through
     * handleBespeakFlag.
     */
    private boolean isNotOpenFlag(String bespeakFlag) {
        return TextUtils.equals(bespeakFlag, "4") || TextUtils.equals(bespeakFlag, "5");
    }

    /**
     * 更新底部按钮状态
     */
    private void updateNextButton() {
        // Shows "next" when a consent page or payment still follows, and the direct submit label
        // otherwise.
        if (stationChanged || needPayment) {
            nextButton.setText(getString(R.string.next));
        } else {
            nextButton.setText(getString(R.string.specific_appointment_submit));
        }
        if(bottomLayout.getVisibility()==View.GONE){
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no original time it reports a change, so the submit is not blocked. It is reached only
     * after the click handler has checked that a new time exists.
     */
    private boolean isAppointmentUnchanged() {
        if (oldAppointmentTime == null) {
            return false;
        }
        AppointmentTimeInfo newTime = paramsInfo.getAppointmentTime();
        return TextUtils.equals(oldPriceId, paramsInfo.getPriceId())
                && TextUtils.equals(stationCode, paramsInfo.getStationCode())
                && TextUtils.equals(oldAppointmentTime.getDate(), newTime.getDate())
                && TextUtils.equals(oldAppointmentTime.getBeginTime(), newTime.getBeginTime())
                && TextUtils.equals(oldAppointmentTime.getEndTime(), newTime.getEndTime());
    }

    /**
     * Records which request onGranted is answering; only the location code triggers anything.
     */
    private int pendingRequest;
    /**
     * Counts granted location attempts and is never reset.
     */
    private int retryCount = 0;

    private PermissionHelper permissionRequester;

    private void requestPermission(int type) {
        this.pendingRequest = type;
        permissionRequester.request(type, this);
    }

    @Override
    public void onGranted() {
        if (this.pendingRequest == PermissionHelper.REQUEST_CODE_LOCATION) {
            retryCount++;
            nextButton.setEnabled(false);
            showLoadingDialog(getString(R.string.common_request_data_loading));
            LocationManager2.getInstance().requestLocation(true, this, null);
        }
    }

    @Override
    public void onDenied() {
        dismissLoadingDialog();
        nextButton.setEnabled(true);
    }

    private LocationInfo location;

    @Override
    public void onLocationResult(LocationInfo locationInfo) {
        this.location = locationInfo;
        showLoadingDialog(getString(R.string.common_request_data_loading));
        submitAppointment();//提交预约
    }

    @Override
    public void locationError(LocationResultListener.ErrorTypes errorType) {
        dismissLoadingDialog();
        nextButton.setEnabled(true);
        if (retryCount > 3) {
            showErrorTip(getString(R.string.common_location_failure));
        }
    }

    /*
     * 开始提交预约
     */
    private void submitAppointment() {
        // Sends the location as Gson JSON together with the chosen date and time range;
        // appointmentTime is non-null here because the click handler checked it.
        if (location == null) {
            showToast(getString(R.string.common_location_failure));
            return;
        }
        String locationInfoStr = ((new Gson()).toJson(location));
        AppointmentTimeInfo appointmentTime = paramsInfo.getAppointmentTime();
        showProgressDialog(getString(R.string.common_save_data_loading), true);
        appointmentLogic.getSaveBespeak(paramsInfo.getPersonCode(), paramsInfo.getStationCode(), paramsInfo.getVaccineCode(),
                paramsInfo.getPriceId(), paramsInfo.getOldBespeakId(), locationInfoStr, appointmentTime.getDate(),
                appointmentTime.getBeginTime(), appointmentTime.getEndTime(), paramsInfo.getYyType(),
                null, paramsInfo.getProductNo());
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
