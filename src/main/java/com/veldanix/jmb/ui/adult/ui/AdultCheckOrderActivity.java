/*
 * Drives the screen where an adult checks and submits a vaccination booking, from loading prices
 * through the voice-code check to the success dialog. Price data requested in initData comes back
 * through onHandleMessage and is drawn as one row per vaccine. Each row fills priceByVaccine and
 * selectedPriceIds, which feed the total shown and whether submit is enabled. Submitting runs
 * location, then a voice-code download, a 120-second countdown dialog, and finally
 * createReservation. The result of that call decides whether the success dialog is shown.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.image.ImageLoaderBuilder;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultBactOtherCost;
import com.veldanix.jmb.logic.adult.model.AdultBactPriceInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultOrderInfo;
import com.veldanix.jmb.logic.adult.model.StationDayInfo;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.inoculationpoint.logic.LocationManager2;
import com.veldanix.jmb.logic.location.LocationInfo;
import com.veldanix.jmb.logic.location.LocationResultListener;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.ReservationDetailsWithPayInfo;
import com.veldanix.jmb.logic.payment.model.SelectedVaccineInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.adult.ui.view.CommonTextView;
import com.veldanix.jmb.ui.appointment.view.VaccineListView;
import com.veldanix.jmb.ui.appointment.view.VaccinePricePopup;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.pdfview.download.PdfDownloader;
import com.veldanix.jmb.utils.StringUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdultCheckOrderActivity extends AdultBaseActivity implements LocationResultListener, VaccineListView.SelectCallback {
    private static final String LOG_TAG = AdultCheckOrderActivity.class.getSimpleName();
    
    private StationDayInfo stationDayInfo;
    private String bactId;
    private String priceId;
    private String stationCode;
    private String childCode;
    private String vaccineCode;
    private String childName;
    private String beginTime;
    private String endTime;
    private String verifyCode;
    private String[] childNames;
    
    private ScrollView scrollView;
    private TextView tipView;
    private TextView adultNameView;
    private TextView adultIdView;
    private TextView stationNameView;
    private LinearLayout infoContainer;
    private TextView markView;
    private TextView departmentDetailsView;
    private TextView orderTimeView;
    private LinearLayout vaccineContainer;
    private TextView totalPriceView;
    private TextView totalPriceKeyView;
    private LinearLayout adultListLayout;
    private RelativeLayout adultInfoLayout;
    private LinearLayout adultInfoLayoutTop;
    private View adultInfoDivider;
    
    private Button submitButton;
    private VaccinePricePopup vaccineSelectDialog;
    private boolean selectable = true;
    /**
     * Vaccine code to total price for one person, as text. recalcTotalPrice sums these values and
     * multiplies the sum by the number of people.
     */
    private Map<String, String> priceByVaccine = new HashMap<>();
    /**
     * Vaccine code to the price id that will be submitted. An empty value means no product is
     * chosen yet, and that blocks submit. The value "-1" marks a vaccine that needs no choice, and
     * it is sent as an empty id.
     */
    private Map<String, String> selectedPriceIds = new HashMap<>();
    /**
     * The same map instance is handed to VaccinePricePopup's constructor. mergeSelectedVaccines
     * writes into it before the popup is refreshed.
     */
    private Map<String, String> selectedVaccines = new HashMap<>();
    /**
     * Vaccine code to the price id last confirmed in the popup. It starts empty for each
     * reservation row, and mergeSelectedVaccines compares it with selectedVaccines.
     */
    private Map<String, String> originalVaccines = new HashMap<>();

    private AdultDialog progressDialog = null;

    private AppointMentLogic appointmentLogic;
    
    private PayMentLogic payMentLogic;
    private SelectedVaccineInfo selectedVaccine;
    
    private LocationInfo locationInfo;
    /**
     * Counts location requests, so locationError can give up once more than three have been made.
     */
    private int locationAttempts = 0;
    private VoiceFileHandler voiceHandler;
    private String voiceFilePath;
    private MediaPlayer mediaPlayer;
    private AdultDialog voiceDialog;
    private AdultLogic adultLogic;
    private TextView countdownView;
    /**
     * Set when the voice dialog is dismissed. The countdown loop on the io thread reads it to stop
     * early.
     */
    private boolean countdownStopped;
    private final int countdownSeconds = 120;
    private RelativeLayout playLayout;
    private Button getCodeButton;
    
    private EditText verifyCodeInput;
    /**
     * Names collected from booking entries whose status is "0", joined with "，". They are placed
     * at the start of the success text.
     */
    private String failedNames = "";
    private CheckBox playCheckBox;
    private TextView confirmView;

    private TextView cancelView;

    /**
     * The row whose price choice is in progress, set by VaccineClickListener. The price reply and
     * showSelectedVaccine both work on this row.
     */
    private View selectedVaccineView;
    private String selectedVaccineCode;

    private AdultDialog successDialog = null;

    /**
     * Receives the result of the voice-code download posted by PdfDownloader. Because it is built
     * in initData with the default constructor, it runs on the thread that created the activity.
     */
    private class VoiceFileHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismisses the loading dialog first so that it closes whether the download succeeded
            // or failed.
            dismissLoadingDialog();
            // With what == 200, obj is taken as the saved file path. Any other value is treated as
            // a failure, and obj holds the reason, which is not shown.
            if(msg.what == 200)
            {
                voiceFilePath = msg.obj.toString();

                // A reply can report success and still leave no file behind. In that case neither
                // the dialog nor the countdown is started.
                if(!(new File(voiceFilePath).exists()))
                {
                    showToast("数据获取失败，请重试！");
                    return;
                }

                showVoiceDialog();
                startCountdown(countdownSeconds);
            }
            else
            {
                String failReason = msg.obj.toString();
                showToast("数据获取失败，请重试！");
            }
        }
    }

    /**
     * Views must be looked up before initData writes into them, and listeners are bound last, once
     * the fields they use are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_checkorder_layout);

        initViews();
        initData();
        bindListeners();
    }

    private void initViews()
    {
        // Caches every view of the booking layout in fields. Later methods write into these fields
        // without looking the views up again.
        scrollView = (ScrollView) this.findViewById(R.id.scrollview);
        tipView = (TextView) this.findViewById(R.id.tv_tip_view);
        adultNameView = (TextView) this.findViewById(R.id.tv_appointment_adultname);
        adultIdView = (TextView) this.findViewById(R.id.tv_appointment_adultID);
        stationNameView = (TextView) this.findViewById(R.id.tv_appointment_jzmzname);
        infoContainer = (LinearLayout) this.findViewById(R.id.ll_info_container);
        markView = (TextView) this.findViewById(R.id.tv_appointment_mark);
        orderTimeView = (TextView) this.findViewById(R.id.tv_appointment_order_time);
        submitButton = (Button) this.findViewById(R.id.btn_adult_submit_appointment);
        vaccineContainer = (LinearLayout) this.findViewById(R.id.ll_vaccine_container_view);
        totalPriceView = (TextView) this.findViewById(R.id.tv_all_price);
        totalPriceKeyView = (TextView) this.findViewById(R.id.tv_all_price_key);
        adultInfoLayoutTop = (LinearLayout) this.findViewById(R.id.rl_total_price_view);
        
        departmentDetailsView = (TextView) this.findViewById(R.id.tv_yd_department_details);
        adultListLayout = (LinearLayout) this.findViewById(R.id.ll_adult_list_info);
        adultInfoLayout = (RelativeLayout) this.findViewById(R.id.adult_info_rl_view);
        adultInfoDivider = this.findViewById(R.id.adult_info_line);
    }

    /**
     * Reads the booking extras from the Intent, fills the static rows, and starts the price
     * request. If the "StationDayInfo" extra is missing it returns at once, so no fields are set
     * and no request is sent.
     */
    @SuppressLint("NewApi")
    private void initData()
    {
        voiceHandler = new VoiceFileHandler();
        initTitleBar(true, "核对预订单", false);
        Intent intent = this.getIntent();
        stationDayInfo = (StationDayInfo) intent.getSerializableExtra("StationDayInfo");
        if(null == stationDayInfo)
        {
            return;
        }
        bactId = this.getIntent().getStringExtra("bact_id");
        priceId = this.getIntent().getStringExtra("priceId");
        stationCode = getIntent().getStringExtra("station_code");
        childCode = getIntent().getStringExtra("child_code");
        beginTime = getIntent().getStringExtra("beginTime");
        endTime = getIntent().getStringExtra("endTime");

        // The vaccine code from StationDayInfo takes priority. The Intent's "vaccine_code" extra
        // is used only when that code is empty.
        vaccineCode = stationDayInfo.getVaccine_code();
        if(TextUtils.isEmpty(vaccineCode))
            vaccineCode = getIntent().getStringExtra("vaccine_code");
        childName = stationDayInfo.getChild_name();
        // Several people can share one booking as a comma-separated name list. For example, "A,B"
        // gives two name rows, and recalcTotalPrice later doubles the price.
        childNames = childName.split(",");

        if(childNames.length > 0)
        {
            for(int idx=0; idx<childNames.length; idx++)
            {
                View itemView = LayoutInflater.from(this).inflate(R.layout.adult_order_adultlist_info, null);
                TextView adultName = itemView.findViewById(R.id.tv_order_adult_name);
                adultName.setText(childNames[idx]);
                adultListLayout.addView(itemView);
            }
        }
        adultListLayout.setVisibility(View.VISIBLE);

        String child_cid = stationDayInfo.getChild_cid();
        adultIdView.setText(child_cid);
        stationNameView.setText(stationDayInfo.getStation_name());
        String time = getIntent().getStringExtra("time");
        orderTimeView.setText(time + " " + beginTime + "-" + endTime);
        adultInfoLayout.setVisibility(View.GONE);
        adultInfoDivider.setVisibility(View.GONE);

        // The popup is built after the request is sent, but replies arrive later as messages, so
        // it already exists by the time they are handled.
        requestCheckInfo();
        vaccineSelectDialog = new VaccinePricePopup(this, selectedVaccines);
    }

    /**
     * Both views send clicks to this activity's onClick, which switches on the view id.
     */
    private void bindListeners()
    {
        submitButton.setOnClickListener(this);
        departmentDetailsView.setOnClickListener(this);
    }

    /**
     * Asks AdultLogic for the price of the booked vaccine on the booked day. The reply arrives in
     * onHandleMessage, and the loading-view retry calls this again.
     */
    private void requestCheckInfo()
    {
        String time = getIntent().getStringExtra("time");
        adultLogic.queryVaccineDateSimple(bactId, childCode, stationCode, priceId, time);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Before the price list is reopened, puts back into selectedVaccines the value held in
     * originalVaccines, for the first vaccine whose current value differs from it. For example,
     * original {V1:""} and selected {V1:"p2"} set V1 back to "". Only one entry is restored per
     * call because of the break.
     */
    private void mergeSelectedVaccines()
    {
        if(null == selectedVaccines)
        {
            return;
        }
        Set<String> vaccineIds = originalVaccines.keySet();
        for(String vaccineId : vaccineIds)
        {
            String originalCode = originalVaccines.get(vaccineId);
            String nowCode = selectedVaccines.get(vaccineId);
            // The first case: nothing was confirmed for this vaccine, but a value is now present.
            if(TextUtils.isEmpty(originalCode) && (!TextUtils.isEmpty(nowCode)))
            {
                selectedVaccines.put(vaccineId, originalCode);
                break;
            }

            // The second case: both values are set and differ, so the confirmed one is written
            // back.
            if((!TextUtils.isEmpty(originalCode)) && (!TextUtils.isEmpty(nowCode)) && (!originalCode.equals(nowCode)))
            {
                selectedVaccines.put(vaccineId, originalCode);
                break;
            }
        }
    }

    /**
     * Handles clicks for the whole screen, including ids from the price popup and the title bar.
     * The base class sees each click first.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.btn_adult_submit_appointment:
            {
                // validateInput returns a prompt when any vaccine lacks a price id. Submission
                // stops there, with the prompt shown as a toast.
                String content1 = validateInput();
                if(!TextUtils.isEmpty(content1))
                {
                    showToast(content1);
                    return;
                }
                // Cancels any download in progress in the shared downloader before the voice-code
                // download starts.
                PdfDownloader.getInstance().cancel();
                //开始定位  接口获取校验码  提交预订
                showLoadingDialog("正在获取数据，请稍等...");
                // The first step of the submit chain: onLocationResult then fetches the voice
                // code, and the voice dialog's confirm calls submitOrder.
                requestLocation();
                break;
            }
            case R.id.tv_yd_department_details:
            {
                // Opens the clinic detail screen for this station, passing the status value "3".
                Intent intent = new Intent(this, InoculationPointDetialActivity.class);
                intent.putExtra("station_code", stationCode);
                intent.putExtra("currentStatus", "3");
                this.startActivity(intent);
                break;
            }
            // Applies the product last reported through onPaymentSelected to the row being edited.
            case R.id.tv_confirm: {
                showSelectedVaccine();
                break;
            }
            case R.id.tv_cancel:
            case R.id.imgbtn_close: {
                vaccineSelectDialog.dismiss();
                break;
            }
            /*加载失败重试*/
            case R.id.loading_view: {
                // A retry after a failed load sends the same price request again.
                requestCheckInfo();
                break;
            }
            case R.id.title_right_btn: {
                // CLEAR_TOP returns to an existing main page and drops the screens above it.
                Intent intent = new Intent(this, MainPageUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
        }
    }
    
    /**
     * Increments the counter before each request, so the first request counts as 1. The result
     * comes back through onLocationResult or locationError.
     */
    private void requestLocation() {
        locationAttempts++;

        LocationManager2.getInstance().requestLocation(true, this, null);
    }
    
    /**
     * Sends the booking with the location as JSON and the typed voice code. It needs both, and
     * shows a toast and stops if either is missing.
     */
    private void submitOrder(LocationInfo locationInfo) {
        if(locationInfo == null)
        {
            showToast("定位失败，请重试");
            return;
        }
        if(TextUtils.isEmpty(verifyCode))
        {
            showToast("请输入验证码");
            return;
        }
        Gson gson = new Gson();
        String locationJson = gson.toJson(locationInfo);

        // Builds two lists joined by commas, in the same pass over selectedPriceIds, so the
        // positions in each list match. For example, {V1:"p9", V2:"-1"} gives codes "V1,V2" and
        // price ids "p9,". Cutting the last character expects the map to be non-empty, which
        // validateInput checked at submit time.
        if(selectedPriceIds != null) {
            StringBuilder tmpPriceIds = new StringBuilder();
            StringBuilder vaccineCodes = new StringBuilder();
            Set<String> vaccineIds = selectedPriceIds.keySet();
            for (String vaccineId : vaccineIds) {
                vaccineCodes.append(vaccineId + ",");
                String tmpPriceId = selectedPriceIds.get(vaccineId);
                // "-1" marks a vaccine without a product choice, and the server is sent an empty
                // id in its place.
                if ("-1".equals(tmpPriceId))
                    tmpPriceId = "";
                tmpPriceIds.append(tmpPriceId + ",");
            }
            // Overwrites the priceId field that came from the Intent with the joined list.
            priceId = tmpPriceIds.toString().substring(0, tmpPriceIds.toString().length() - 1);
            String vaccineCodeStr = vaccineCodes.toString().substring(0, vaccineCodes.toString().length() - 1);
            showProgressDialog("正在提交预订，请稍等", true);
            // The reply comes back in onHandleMessage as a success with AdultOrderInfo data, or as
            // a failure carrying a reason.
            adultLogic.createReservation(childCode, stationCode, vaccineCodeStr,
                    getIntent().getStringExtra("time"), priceId, beginTime, endTime, locationJson, verifyCode);
        }
        else
        {
            showToast("数据有误，请返回重试");
        }
    }

    /**
     * Handles replies from the three logic objects attached in initLogics. Each case casts msg.obj
     * to the type its request returns.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);

        switch (msg.what)
        {
            // The single-vaccine price reply: the data is an AdultBactPriceInfo. A null payload
            // shows the load-failure view instead of a row.
            case 2516:
                AdultModelObjectBaseInfo adultModelObject = (AdultModelObjectBaseInfo) msg.obj;
                AdultBactPriceInfo priceInfo = (AdultBactPriceInfo) adultModelObject.getData();
                if(null == priceInfo)
                {
                    showLoadFailed("获取数据异常，请返回重试");
                    return;
                }
                hideLoadingView();
                addVaccinePriceItem(priceInfo);
                break;
            // Shows the reason text the logic sent, or a default message when obj is null.
            case 2517:
                showLoadFailed(msg.obj != null ? (String) msg.obj : "获取疫苗价格信息失败");
                break;
            // The reservation-details reply: it replaces every vaccine row and shows the server's
            // total, which recalcTotalPrice then recomputes from the rows.
            case 2122:
                hideLoadingView();
                ReservationDetailsWithPayInfo reservationInfo = (ReservationDetailsWithPayInfo) msg.obj;
                if(reservationInfo != null)
                {
                    if(reservationInfo.getVaccineList() != null)
                    {
                        totalPriceView.setText("¥" + reservationInfo.getTotalPrice());
                        addReservationVaccines(reservationInfo.getVaccineList());
                    }
                }
                break;
            case 2123:
                showLoadFailed(msg.obj != null ? (String) msg.obj : "获取疫苗价格信息失败，请重试！");
                break;

            // The booking reply. Entries with status "0" add their names to failedNames, and the
            // success dialog is shown either way.
            case 2242:
                AdultModelObjectBaseInfo adultModelObjectBaseInfo = (AdultModelObjectBaseInfo) msg.obj;
                if(null != msg.obj)
                {
                    AdultOrderInfo orderInfo = (AdultOrderInfo) adultModelObjectBaseInfo.getData();

                    List<AdultOrderInfo.AdultBeSpeakInfo> beSpeakInfoList = orderInfo.getAdultBespeakList();
                    for (int i = 0; i < beSpeakInfoList.size(); i++) {
                        AdultOrderInfo.AdultBeSpeakInfo beSpeakInfo = beSpeakInfoList.get(i);
                        if (TextUtils.equals("0", beSpeakInfo.getStatus())) {
                            failedNames = failedNames + beSpeakInfo.getAdultName() + "，";
                        }
                    }
                    // Removes the trailing "，" separator. For example, "A，B，" becomes "A，B".
                    if (!TextUtils.isEmpty(failedNames))
                        failedNames = failedNames.substring(0, failedNames.length() - 1);
                    showSuccessDialog(orderInfo);
                }
                else
                {
                    showToast("预订失败，请重试！");
                }
                break;
            // A failure reason of "1001" is replaced by a fixed message. Other reasons are shown
            // as sent, with a default used when obj is null.
            case 2243:
                String failedContent = "提交预订失败，请重试！";
                if(msg.obj != null)
                {
                    failedContent = msg.obj.toString();
                    if("1001".equals(failedContent)){
                        failedContent = "当前有未完成的预约，不能再预约！";
                        showToast(failedContent);
                        return;
                    }
                }
                showToast(failedContent);
                break;
            // The price-list reply for one vaccine. The LogicResult key is compared with
            // selectedVaccineCode, so a reply for a row that is no longer being edited is dropped.
            case 2120:
                LogicResult mainResult = (LogicResult) msg.obj;
                String code = mainResult.getKey();
                if(null == selectedVaccineView)
                {
                    showToast("数据有误，请重试");
                }
                else
                {
                    if(selectedVaccineCode.equals(code))
                    {
                        // Restores confirmed values and marks the current one before the popup
                        // shows the new list.
                        mergeSelectedVaccines();
                        refreshVaccineList(selectedVaccineCode);
                        List pList = (List) mainResult.getData();
                        String priceId = null;
                        // Looks for an entry whose value equals selectedVaccineCode, so that
                        // showPrices can preselect it. It stays null when none matches.
                        Set<String> vaccines = selectedPriceIds.keySet();
                        for(String vaccineId : vaccines)
                        {
                            if(!TextUtils.isEmpty(selectedPriceIds.get(vaccineId)) && selectedPriceIds.get(vaccineId).equals(selectedVaccineCode))
                            {
                                priceId = selectedPriceIds.get(vaccineId);
                                break;
                            }
                        }
                        vaccineSelectDialog.showPrices(pList, priceId);
                    }
                }
                break;
            case 2121:
                showToast(msg.obj != null ? (String) msg.obj : "获取疫苗价格失败");
                break;
            default: break;
        }
    }

    /**
     * Shows the non-cancelable success dialog. Its only exit is the confirm button, which opens
     * the booking list with the order's entries.
     */
    private void showSuccessDialog(final AdultOrderInfo orderInfo)
    {
        successDialog = new AdultDialog(this, R.style.adult_dialog);
        successDialog.initLayout(R.layout.dialog_adult_appointment_success_layout);
        CommonTextView tipsView = successDialog.findViewById(R.id.tv_tips_content);
        Button confirmButton = successDialog.findViewById(R.id.btn_agree_tixing);

        if(null != orderInfo)
        {
            if(null != orderInfo.getAdultBespeakList())
            {
                String date = "";
                // The date is taken from the first booking entry only. The time range comes from
                // the order itself.
                if(orderInfo.getAdultBespeakList().get(0) != null)
                {
                    date = orderInfo.getAdultBespeakList().get(0).getReservationDate();
                }
                // Because failedNames goes first, the text reads as names followed by the success
                // sentence.
                tipsView.setText(failedNames + "已成功预订接种疫苗，请于" + date + "的" + orderInfo.getReservation_begin_time() + "~" + orderInfo.getReservation_end_time() + "，携带好您的身份证前往预订门诊接种！");
            }
        }
        ImageLoaderBuilder imgLoader = new ImageLoaderBuilder();
        ImageView descImageView = successDialog.findViewById(R.id.img_tip);
        imgLoader.loadImage(this, descImageView, R.drawable.order_info_icon);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdultCheckOrderActivity.this, AdultYdListActivity.class);
                intent.putExtra("AdultOrderInfoList", (Serializable) orderInfo.getAdultBespeakList());
                intent.putExtra("from_where", "AdultCheckOrderActivity");
                startActivity(intent);
                successDialog.dismiss();
            }
        });
        // Clearing the field on dismiss lets onBackPressed work again.
        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                successDialog = null;
            }
        });
        successDialog.setCancelable(false);
        successDialog.setCanceledOnTouchOutside(false);
        successDialog.show();
    }

    @Override
    public void onBackPressed() {
        // While the success dialog or progress dialog exists, Back does nothing. When the price
        // popup is open, Back only closes it.
        if (successDialog != null) {
            return;
        }
        if (progressDialog != null) {
            return;
        }
        if(vaccineSelectDialog.isShowing())
        {
            vaccineSelectDialog.dismiss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Draws the one row for a priced vaccine booked directly. It stores the row's total under the
     * activity's vaccineCode and the Intent's priceId, so selectedPriceIds has exactly this entry
     * unless other rows were added.
     */
    private void addVaccinePriceItem(final AdultBactPriceInfo info)
    {
        View itemView = LayoutInflater.from(this).inflate(R.layout.select_vaccine_price_list_item_layout, null);

        TextView vaccineNameView          = itemView.findViewById(R.id.tv_vaccine_name);
        TextView ymspView          = itemView.findViewById(R.id.tv_select_ymsp);
        LinearLayout selectVaccineView          = itemView.findViewById(R.id.ll_select_vaccine_view);

        TextView typeView          = itemView.findViewById(R.id.tv_type);
        TextView projectNameView          = itemView.findViewById(R.id.project_name);
        TextView projectSubNameView          = itemView.findViewById(R.id.project_sub_name);
        TextView projectCostView          = itemView.findViewById(R.id.project_cost);
        LinearLayout otherCostContainerView = itemView.findViewById(R.id.ll_vaccine_other_cost_container_view);
        TextView priceView = itemView.findViewById(R.id.tv_xiaoji);
        ImageButton selectView  = itemView.findViewById(R.id.btn_select);
        RelativeLayout costViewRoot = itemView.findViewById(R.id.rl_xiaoji_view);

        vaccineNameView.setText(info.getBactName());
        String vaccineName = info.getBactName();
        ymspView.setVisibility(View.GONE);

        // The two class values share the type tag and differ only in its enabled state. Any other
        // value hides the tag.
        if("进口".equals(info.getVaccine_class()))
        {
            typeView.setVisibility(View.VISIBLE);
            typeView.setEnabled(true);
        }
        else if("国产".equals(info.getVaccine_class()))
        {
            typeView.setVisibility(View.VISIBLE);
            typeView.setEnabled(false);
        }
        else
        {
            typeView.setVisibility(View.GONE);
        }
        String vaccineProducer = info.getVaccine_producer();

        if(!TextUtils.isEmpty(vaccineProducer))
        {
            vaccineName += "-" + vaccineProducer;
        }

        projectSubNameView.setVisibility(View.GONE);
        // The spec is added to the name as small grey HTML, which Html.fromHtml renders in the
        // TextView.
        if(!TextUtils.isEmpty(info.getVaccine_spec()))
        {
            vaccineName = vaccineName + "<font color='#7B7A7A'> <small>" + info.getVaccine_spec() + "</small></font>";
        }
        projectNameView.setText(Html.fromHtml(vaccineName));
        projectCostView.setText("¥" + info.getVaccine_price() + "/剂次");
        selectView.setVisibility(View.GONE);

        List<AdultBactOtherCost> otherCosts = info.getOther_cost_list();

        if(null != otherCosts)
        {
            for(AdultBactOtherCost otherCost : otherCosts)
            {
                View otherCostItem = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                TextView year = (TextView)otherCostItem.findViewById(R.id.project_name);
                TextView haveYear = (TextView)otherCostItem.findViewById(R.id.project_cost);
                year.setText(otherCost.getOther_cost_name());
                year.setTextColor(Color.parseColor("#2E2D2D"));
                haveYear.setText("¥" + otherCost.getOther_cost_price());
                otherCostContainerView.addView(otherCostItem);
            }
        }
        priceView.setText("¥" + info.getTotal_price());
        // With no unit price, the subtotal block is hidden and the per-dose text is cleared.
        if(TextUtils.isEmpty(info.getVaccine_price()))
        {
            selectView.setVisibility(View.GONE);
            costViewRoot.setVisibility(View.GONE);
            projectCostView.setText("");
        }
        selectVaccineView.setVisibility(View.VISIBLE);
        ymspView.setVisibility(View.GONE);
        priceByVaccine.put(vaccineCode, info.getTotal_price());
        String vPriceId = priceId;

        selectedPriceIds.put(vaccineCode, vPriceId);

        vaccineContainer.addView(itemView);

        // Recalculates in this order, because updateSubmitState reads the total text that
        // recalcTotalPrice just wrote.
        recalcTotalPrice();
        updateSubmitState();
    }

    /**
     * Rebuilds every vaccine row from a reservation reply. Rows that need no choice count toward
     * the total at once. Rows that need a choice start with an empty price id, which keeps submit
     * disabled until one is chosen. An empty or null list leaves the current rows in place.
     */
    @SuppressLint("NewApi")
    private void addReservationVaccines(List<ReservationDetailsWithPayInfo.ReservationVaccineInfo> vaccineInfos)
    {
        if((null == vaccineInfos) || vaccineInfos.size() <= 0)
        {
            return;
        }

        // Clears old rows so a repeated reply does not add duplicates. The maps are not cleared,
        // so entries for codes no longer present remain.
        vaccineContainer.removeAllViews();
        for(ReservationDetailsWithPayInfo.ReservationVaccineInfo vaccineInfo : vaccineInfos)
        {
            View itemView = LayoutInflater.from(this).inflate(R.layout.select_vaccine_price_list_item_layout, null);

            TextView vaccineNameView = (TextView)itemView.findViewById(R.id.tv_vaccine_name);
            TextView ymspView = (TextView)itemView.findViewById(R.id.tv_select_ymsp);
            LinearLayout selectVaccineView = (LinearLayout)itemView.findViewById(R.id.ll_select_vaccine_view);
            TextView typeView = (TextView)itemView.findViewById(R.id.tv_type);
            TextView vaccineSubNameView = (TextView)itemView.findViewById(R.id.project_name);
            TextView vaccineSubNameProducerView = (TextView)itemView.findViewById(R.id.project_sub_name);
            TextView vaccineSinglePriceView = (TextView)itemView.findViewById(R.id.project_cost);
            LinearLayout vaccineOtherCostLayout = (LinearLayout)itemView.findViewById(R.id.ll_vaccine_other_cost_container_view);
            TextView vaccinePriceView = (TextView)itemView.findViewById(R.id.tv_xiaoji);
            ImageButton vaccineSelectButton = (ImageButton)itemView.findViewById(R.id.btn_select);
            RelativeLayout costViewRoot = (RelativeLayout)itemView.findViewById(R.id.rl_xiaoji_view);

            vaccineNameView.setText(vaccineInfo.getBactName());
            // The prompt view opens the price list for this row. The listener gets the row's price
            // id as its code.
            ymspView.setOnClickListener(new VaccineClickListener(itemView, vaccineInfo.getPriceId()));

            if("进口".equals(vaccineInfo.getVaccineClass()))
            {
                typeView.setVisibility(View.VISIBLE);
                typeView.setEnabled(true);
            }
            else if("国产".equals(vaccineInfo.getVaccineClass()))
            {
                typeView.setVisibility(View.VISIBLE);
                typeView.setEnabled(false);
            }
            else
            {
                typeView.setVisibility(View.GONE);
            }

            String vName = vaccineInfo.getBactName();
            if(!TextUtils.isEmpty(vaccineInfo.getVaccineProducer()))
                vName += "-" + vaccineInfo.getVaccineProducer();
            // A state of "0" shows one label and any other non-empty value shows the other. An
            // empty state adds nothing.
            if(!TextUtils.isEmpty(vaccineInfo.getVaccineState()))
            {
                vName += "(" + ("0".equals(vaccineInfo.getVaccineState()) ? "未接种" : "已接种") + ")";
            }
            vaccineSubNameProducerView.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(vaccineInfo.getVaccineSpec()))
            {
                vName += "<font color='#7B7A7A'> <small>" + vaccineInfo.getVaccineSpec() + "</small></font>";
            }
            vaccineSubNameView.setText(Html.fromHtml(vName));

            vaccineSinglePriceView.setText("¥" + vaccineInfo.getVaccinePrice() + "/剂次");

            //是否 可点击-状态
            if(selectable)
            {
                vaccineSelectButton.setBackgroundResource(R.drawable.btn_vaccine_price_selector);
                //是否有选择弹窗标识  0 无 1有
                if("1".equals(vaccineInfo.getSelectFlag()))
                {
                    vaccineSelectButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    vaccineSelectButton.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                vaccineSelectButton.setVisibility(View.GONE);
            }
            // Whatever the branch above chose, the select button ends up hidden here. The prompt
            // view wired above is the way into the price list.
            vaccineSelectButton.setVisibility(View.GONE);

            List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCosts = vaccineInfo.getOtherCostList();

            if(null != otherCosts)
            {
                for(ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCosts)
                {
                    View otherCostItem = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                    TextView year = (TextView)otherCostItem.findViewById(R.id.project_name);
                    TextView haveYear = (TextView)otherCostItem.findViewById(R.id.project_cost);
                    year.setText(otherCost.getName());
                    year.setTextColor(Color.parseColor("#2E2D2D"));
                    haveYear.setText("¥" + otherCost.getPrice());
                    vaccineOtherCostLayout.addView(otherCostItem);
                }
            }

            vaccinePriceView.setText("¥" + vaccineInfo.getTotalPrice());

            // Every code starts with an empty id, meaning nothing is chosen yet, and an empty
            // confirmed value. The branch below fills in rows that need no choice.
            selectedPriceIds.put(vaccineInfo.getVaccineCode(), "");
            originalVaccines.put(vaccineInfo.getVaccineCode(), "");

            vaccineSelectButton.setOnClickListener(new VaccineClickListener(itemView, vaccineInfo.getPriceId()));

            if(TextUtils.isEmpty(vaccineInfo.getVaccinePrice()))
            {
                vaccineSelectButton.setVisibility(View.GONE);
                costViewRoot.setVisibility(View.GONE);
                vaccineSinglePriceView.setText("");
            }

            // An empty or "0" select flag means the row is fixed. Its total counts now, and its
            // price id is used, or "-1" when it has none.
            if(TextUtils.isEmpty(vaccineInfo.getSelectFlag()) || "0".equals(vaccineInfo.getSelectFlag()))
            {
                selectVaccineView.setVisibility(View.VISIBLE);
                ymspView.setVisibility(View.GONE);

                priceByVaccine.put(vaccineInfo.getVaccineCode(), vaccineInfo.getTotalPrice());
                String vPriceId = vaccineInfo.getPriceId();
                if(TextUtils.isEmpty(vaccineInfo.getPriceId()))
                {
                    vPriceId = "-1";
                }

                selectedPriceIds.put(vaccineInfo.getVaccineCode(), vPriceId);
            }
            else
            {
                selectVaccineView.setVisibility(View.GONE);
                ymspView.setVisibility(View.VISIBLE);
            }

            // The row's tag carries its vaccine code, which VaccineClickListener reads when it
            // requests prices.
            itemView.setTag(vaccineInfo.getVaccineCode());
            vaccineContainer.addView(itemView);

            // Runs after each row, so the total and submit state stay correct even if a later row
            // throws.
            recalcTotalPrice();
            updateSubmitState();
        }
    }

    /**
     * Checked before submitting: every vaccine has a product (price id) chosen. Returns the
     * prompt, or null when the check passes.
     */
    private String validateInput()
    {
        // An empty map means no price reply has been applied yet.
        if(selectedPriceIds == null || selectedPriceIds.isEmpty())
        {
            return "数据有误，请返回重试";
        }
        // Stops at the first vaccine with an empty id. "-1" counts as chosen.
        for(String vaccineId : selectedPriceIds.keySet())
        {
            if(TextUtils.isEmpty(selectedPriceIds.get(vaccineId)))
            {
                return "请选择疫苗商品";
            }
        }
        return null;
    }

    /**
     * Also shows the total block once any price id is set. It shows the tip only when the
     * displayed total parses to more than zero. With an empty map, submit ends enabled.
     */
    private void updateSubmitState() //所有疫苗都可接种，且已选择才可点击
    {
        boolean enabled = true;
        Set<String> vaccines = selectedPriceIds.keySet();
        for(String vaccineId : vaccines)
        {
            if(TextUtils.isEmpty(selectedPriceIds.get(vaccineId)))
            {
                enabled = false;
                break;
            }
        }

        for(String vaccineId : vaccines)
        {
            if(!TextUtils.isEmpty(selectedPriceIds.get(vaccineId)))
            {
                adultInfoLayoutTop.setVisibility(View.VISIBLE);
                break;
            }
        }

        // The total text is read back from the view, so recalcTotalPrice must run first.
        submitButton.setEnabled(enabled);
        String totalPrice = totalPriceView.getText().toString().trim();
        if(TextUtils.isEmpty(totalPrice))
        {
            tipView.setVisibility(View.GONE);
        }
        else
        {
            // Removes the first character when the text contains "¥". For example, "¥120.00"
            // becomes 120.0, which is more than zero, so the tip is shown. "¥0.00" hides it.
            String tmpStr = totalPrice.substring(1, totalPrice.length());
            if(totalPrice.contains("¥"))
                totalPrice = tmpStr;
            if(!TextUtils.isEmpty(totalPrice))
            {
                double tPrice = Double.parseDouble(totalPrice);
                if(tPrice > 0)
                {
                    tipView.setVisibility(View.VISIBLE);
                }
                else
                {
                    tipView.setVisibility(View.GONE);
                }
            }
            else
            {
                tipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the price list for one row. It stores the row and code in activity fields, which the
     * price reply and showSelectedVaccine then use.
     */
    class VaccineClickListener implements View.OnClickListener
    {
        private View itemView;
        private String vaccineCode;
        public VaccineClickListener(View view, String bCode) {
            itemView = view;
            vaccineCode = bCode;
        }

        @Override
        public void onClick(View v) {
            // These fields are shared, so clicking a second row before the first reply arrives
            // switches the target row.
            selectedVaccineView = itemView;
            selectedVaccineCode = vaccineCode;
            showLoadingDialog("正在获取数据，请稍等...");
            // The vaccine code comes from the row's tag, so the tag must be set before any click.
            // The reply is handled in onHandleMessage.
            payMentLogic.requestVaccinePriceList(stationCode, itemView.getTag().toString(), selectedVaccineCode, getIntent().getStringExtra("time"), "1");
        }
    }

    /**
     * Passes the code to the popup so it can mark the current choice.
     */
    public void refreshVaccineList(String bactCode)
    {
        vaccineSelectDialog.updateSelection(bactCode);
    }

    /**
     * All three logic objects post to the same handler and follow this activity's lifecycle. That
     * is why every reply arrives in onHandleMessage.
     */
    @Override
    protected void initLogics() {
        appointmentLogic = new AppointMentLogic();
        appointmentLogic.attach(getLogicHandler(), getLifecycle());
        payMentLogic = new PayMentLogic();
        payMentLogic.attach(getLogicHandler(), getLifecycle());
        adultLogic = new AdultLogic();
        adultLogic.attach(getLogicHandler(), getLifecycle());
    }

    /**
     * Only records the popup's choice. Nothing changes on screen until the confirm click calls
     * showSelectedVaccine.
     */
    @Override
    public void onPaymentSelected(SelectedVaccineInfo info) {
        selectedVaccine = info;
    }

    /**
     * Writes the chosen product into the row stored in selectedVaccineView. It then updates the
     * maps, the total and the submit state, and records the choice as confirmed. It returns early
     * when the popup reported no choice.
     */
    @SuppressLint("NewApi")
    private void showSelectedVaccine()
    {
        if(null == selectedVaccine)
            return;
        if(vaccineSelectDialog.isShowing())
        {
            vaccineSelectDialog.dismiss();
        }
        // selectedVaccineView was set by the click that opened the popup. The confirm button
        // cannot be reached without that click.
        LinearLayout selectVaccineView          = (LinearLayout) selectedVaccineView.findViewById(R.id.ll_select_vaccine_view);

        TextView typeView = (TextView)selectedVaccineView.findViewById(R.id.tv_type);
        TextView vaccineSubNameView = (TextView)selectedVaccineView.findViewById(R.id.project_name);
        TextView vaccineSubNameProducerView = (TextView)selectedVaccineView.findViewById(R.id.project_sub_name);
        TextView vaccineSinglePriceView = (TextView)selectedVaccineView.findViewById(R.id.project_cost);
        LinearLayout vaccineOtherCostLayout = (LinearLayout)selectedVaccineView.findViewById(R.id.ll_vaccine_other_cost_container_view);
        TextView vaccinePriceView = (TextView)selectedVaccineView.findViewById(R.id.tv_xiaoji);
        ImageButton vaccineSelectButton = (ImageButton)selectedVaccineView.findViewById(R.id.btn_select);
        RelativeLayout costViewRoot = (RelativeLayout)selectedVaccineView.findViewById(R.id.rl_xiaoji_view);
        View costTopView = (View)selectedVaccineView.findViewById(R.id.view_parent_land);
        costTopView.setVisibility(View.GONE);

        selectVaccineView.setVisibility(View.VISIBLE);

        if("进口".equals(selectedVaccine.getVaccineClass()))
        {
            typeView.setVisibility(View.VISIBLE);
            typeView.setEnabled(true);
        }
        else if("国产".equals(selectedVaccine.getVaccineClass()))
        {
            typeView.setVisibility(View.VISIBLE);
            typeView.setEnabled(false);
        }
        else
        {
            typeView.setVisibility(View.INVISIBLE);
        }

        // This check overrides the one above. An empty class hides the tag, and any non-empty
        // class shows it.
        if(TextUtils.isEmpty(selectedVaccine.getVaccineClass()))
        {
            typeView.setVisibility(View.GONE);
        }
        else
        {
            typeView.setVisibility(View.VISIBLE);
        }
        vaccineSelectButton.setVisibility(View.GONE);
        String projectSingleName = selectedVaccine.getBactName();
        // Both first branches add the producer, and the state is not added to the name. The result
        // is name plus "-producer" whenever a producer is set.
        if(!StringUtils.isEmpty(selectedVaccine.getVaccineState()) && !StringUtils.isEmpty(selectedVaccine.getVaccineProducer()))
        {
            projectSingleName += "-" + selectedVaccine.getVaccineProducer();
        }
        else if(!StringUtils.isEmpty(selectedVaccine.getVaccineProducer()))
        {
            projectSingleName += "-" + selectedVaccine.getVaccineProducer();
        }
        else
        {
            StringUtils.isEmpty(selectedVaccine.getVaccineState());
        }

        vaccineSubNameProducerView.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(selectedVaccine.getVaccineSpec()))
        {
            projectSingleName += "<font color='#7B7A7A'> <small>" + selectedVaccine.getVaccineSpec() + "</small></font>";
        }
        vaccineSubNameView.setText(Html.fromHtml(projectSingleName));
        vaccineSinglePriceView.setText("¥" + selectedVaccine.getVaccinePrice() + "/剂次");

        List<ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost> otherCosts = selectedVaccine.getOtherCostList();

        if(null != otherCosts)
        {
            vaccineOtherCostLayout.removeAllViews();
            for(ReservationDetailsWithPayInfo.ReservationVaccineInfo.OtherCost otherCost : otherCosts)
            {
                View otherCostItem = LayoutInflater.from(this).inflate(R.layout.payment_common_layout_item, null);
                TextView year = (TextView)otherCostItem.findViewById(R.id.project_name);
                TextView haveYear = (TextView)otherCostItem.findViewById(R.id.project_cost);
                year.setText(otherCost.getName());
                year.setTextColor(Color.parseColor("#2E2D2D"));
                haveYear.setText("¥" + otherCost.getPrice());
                vaccineOtherCostLayout.addView(otherCostItem);
            }
        }

        vaccinePriceView.setText("¥" + selectedVaccine.getTotalPrice());

        // These two writes make the row count toward the total and unblock submit for this
        // vaccine.
        priceByVaccine.put(selectedVaccine.getVaccineCode(), selectedVaccine.getTotalPrice());
        selectedPriceIds.put(selectedVaccine.getVaccineCode(), selectedVaccine.getPriceId());

        // From here on, the field holds the chosen price id, which the price reply compares
        // against when the row is edited again.
        selectedVaccineCode = selectedVaccine.getPriceId();

        if(TextUtils.isEmpty(selectedVaccine.getVaccinePrice()))
        {
            costViewRoot.setVisibility(View.GONE);
            vaccineSubNameProducerView.setVisibility(View.GONE);
            vaccineSinglePriceView.setText("");
        }

        // The row's tag goes back to the vaccine code, which the new listener reads on its next
        // click.
        vaccineSelectButton.setTag(selectedVaccineView);
        selectedVaccineView.setTag(selectedVaccine.getVaccineCode());

        vaccineSelectButton.setOnClickListener(new VaccineClickListener(selectedVaccineView, selectedVaccine.getPriceId()));
        recalcTotalPrice();
        updateSubmitState();
        // Recorded after the total is redrawn. mergeSelectedVaccines restores this value the next
        // time the list opens.
        originalVaccines.put(selectedVaccine.getVaccineCode(), selectedVaccine.getPriceId());
        // Posting the scroll lets the rows finish laying out first, so the scroll reaches the real
        // bottom.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

    }

    /**
     * Sums the non-empty per-person totals and multiplies the sum by the number of people. For
     * example, {V1:"120.5", V2:"30"} with two names gives 150.5 × 2 = "¥301.00" and a count of 2.
     * An empty map clears the text.
     */
    private void recalcTotalPrice()
    {
        if(priceByVaccine.size() > 0)
        {
            double totalPrice = 0;
            Set<String> vaccines = priceByVaccine.keySet();
            for(String vaccineId : vaccines)
            {
                if(!TextUtils.isEmpty(priceByVaccine.get(vaccineId)))
                {
                    // A value that is not a number throws NumberFormatException here.
                    totalPrice += Double.parseDouble(priceByVaccine.get(vaccineId));
                }
            }

            // Always prints two decimals. For example, 301 is formatted as "301.00".
            DecimalFormat df = new DecimalFormat("######0.00");

            if(null != childNames && childNames.length > 0)
            {
                totalPriceView.setText("¥" + df.format((totalPrice * childNames.length)));
                totalPriceKeyView.setText("总计（数量：" + childNames.length + "）");
            }
            else
            {
                totalPriceView.setText("¥" + df.format(totalPrice));
            }
        }
        else
        {
            totalPriceView.setText("");
        }
    }

    /**
     * Turns a price string into an integer by removing the first decimal point. For example,
     * "12.34" gives 1234. The string must contain a point, and the result is in cents only when
     * exactly two digits follow it.
     */
    public int priceToCents(String price)
    {
        int ret = 0;
        price = price.substring(0, price.indexOf(".")) + price.substring(price.indexOf(".") + 1);
        ret = Integer.parseInt(price);
        return ret;
    }

    /**
     * Stores the location for submitOrder and moves on to the voice-code download.
     */
    @Override
    public void onLocationResult(LocationInfo location) {
        locationInfo = location;
        requestVoiceCode();
    }

    @Override
    public void locationError(LocationResultListener.ErrorTypes errorType) {
        // The counter counts requests, so with 4 made, the fourth error ends the loop. That allows
        // at most four tries in all.
        if(locationAttempts > 3)
        {
            dismissLoadingDialog();
            showLoadFailed("定位失败,请重试");
        }
        else
        {
            // The location client stops itself once this callback returns, so the retry is
            // posted to run after that.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    requestLocation();
                }
            });
        }
    }
    /**
     * Downloads the voice code for this child as "verCode.mp3". VoiceFileHandler receives the
     * result, closes the loading dialog, and opens the code dialog.
     */
    private void requestVoiceCode()
    {
        PdfDownloader.getInstance().download(adultLogic.buildChildUrl(childCode), voiceHandler, "verCode.mp3");
    }
    /**
     * Builds the voice-code dialog and stores its views in fields that the countdown and player
     * use. When a dialog is already showing it returns, so a second download only restarts the
     * countdown.
     */
    private void showVoiceDialog()
    {
        if(null != voiceDialog && voiceDialog.isShowing())
        {
            return;
        }
        voiceDialog = new AdultDialog(this, R.style.adult_dialog);
        voiceDialog.initLayout(R.layout.dialog_play_mp3_layout);
        playLayout = voiceDialog.findViewById(R.id.rl_play_view);
        cancelView = (TextView) voiceDialog.findViewById(R.id.tv_cancel);
        confirmView = (TextView) voiceDialog.findViewById(R.id.tv_confirm);
        verifyCodeInput = (EditText) voiceDialog.findViewById(R.id.ed_ver_code);
        countdownView = (TextView) voiceDialog.findViewById(R.id.tv_remainder_time);
        getCodeButton = (Button) voiceDialog.findViewById(R.id.btn_get);
        playCheckBox = (CheckBox) voiceDialog.findViewById(R.id.cb_play);

        // Tapping the play area checks the box and starts playback from the downloaded file.
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playCheckBox.toggle();
                playVoiceCode();
            }
        });
        // Fetches a new file. startCountdown then enables this button again only when its
        // countdown ends.
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog("正在获取数据，请稍等...");
                requestVoiceCode();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceDialog.dismiss();
            }
        });
        // Dismisses only after submitOrder has read verifyCode and locationInfo. The dismiss then
        // stops the countdown and deletes the audio file.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode = verifyCodeInput.getText().toString().trim();
                if(TextUtils.isEmpty(verifyCode))
                {
                    showToast("请填写语音验证码");
                    return;
                }
                showLoadingDialog("正在获取数据，请稍等...");
                submitOrder(locationInfo);
                voiceDialog.dismiss();
            }
        });
        // Any close stops the countdown, releases the player and deletes the file, then clears the
        // field so the next download builds a new dialog.
        voiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboard();
                countdownStopped = true;
                releaseVoicePlayer();
                voiceDialog = null;
            }
        });
        voiceDialog.setCanceledOnTouchOutside(false);
        voiceDialog.show();
    }
    /**
     * Counts down on an io thread and updates the dialog on the main thread. While it runs,
     * playback is enabled and the button for a new code is greyed out, and the end reverses both.
     */
    private void startCountdown(final int timeSec)
    {
        countdownStopped = false;
        Consumer<Subscription> doOnSub = new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                playLayout.setEnabled(true);
                playLayout.setClickable(true);
                getCodeButton.setEnabled(false);
                getCodeButton.setTextColor(Color.parseColor("#9C9C9C"));
            }
        };

        FlowableSubscriber<Integer> downSubscriber = new FlowableSubscriber<Integer>() {
            @Override
            public void onError(Throwable t) {
                Log.e("FlowableSubscriber", "onError: " );
            }

            @Override
            public void onNext(Integer integer) {
                countdownView.setText(integer + "秒");
            }

            @Override
            public void onSubscribe(Subscription s) {
                // Requests timeSec + 1 items up front, which is more than the loop ever emits.
                // Every tick is delivered without further requests.
                s.request(timeSec + 1);
            }

            // Runs after both a full countdown and an early stop. It re-enables fetching, releases
            // the player and deletes the audio file.
            @Override
            public void onComplete() {
                Log.d("FlowableSubscriber", "onComplete: " );
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
                releaseVoicePlayer();
                countdownView.setText("请重新获取语音验证码");
                playLayout.setEnabled(false);
                playLayout.setClickable(false);
            }
        };

        // emits the remaining seconds once per second until zero or until the dialog is closed
        Flowable.create(new FlowableOnSubscribe<Integer>() {
                             @Override
                             public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                                 // Emits timeSec down to 1, one value per second. For example, 120
                                 // shows "120秒" through "1秒", and 0 is never emitted.
                                 int ctimeSec = timeSec;
                                 while (ctimeSec > 0) {
                                     if(countdownStopped)
                                     {
                                         break;
                                     }
                                     emitter.onNext(ctimeSec);
                                     ctimeSec--;
                                     Thread.sleep(1000);
                                 }
                                 // Completion is sent even after an early break, so onComplete
                                 // always resets the dialog.
                                 emitter.onComplete();
                             }
                         }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(doOnSub)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downSubscriber);
    }
    /**
     * Plays the downloaded audio. A missing or empty file unchecks the box and asks for a new
     * code. A failure while the player is being set up is caught and shown as a toast.
     */
    private void playVoiceCode()
    {
        File voiceFile = new File(voiceFilePath);
        if(!voiceFile.exists() || voiceFile.length() <= 0)
        {
            playCheckBox.setChecked(false);
            showToast("文件不存在或已被删除，请重新获取");
        }
        else
        {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(voiceFilePath);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The player prepares off the main thread. onPrepared starts it and locks the play
                // area until completion unlocks it.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        playLayout.setEnabled(false);
                        playLayout.setClickable(false);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playLayout.setEnabled(true);
                        playLayout.setClickable(true);
                        playCheckBox.setChecked(false);
                    }
                });
                // Returning false means MediaPlayer then calls the completion listener, which
                // unlocks the play area and unchecks the box.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                showToast("播放失败");
                playCheckBox.setChecked(false);
            }
        }

    }

    /**
     * Stops and frees the player, unchecks the box and deletes the audio file. Once this runs, the
     * old code cannot be played again until it is downloaded once more.
     */
    private void releaseVoicePlayer()
    {
        if(null != mediaPlayer)
        {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(null != playCheckBox)
        {
            playCheckBox.setChecked(false);
        }
        // Deleting the file here means a replay after the countdown ends shows the "file missing"
        // prompt.
        if(!TextUtils.isEmpty(voiceFilePath) && new File(voiceFilePath).exists())
        {
            new File(voiceFilePath).delete();
        }
    }
    /**
     * Releases the player and deletes any voice file before the base class tears the activity
     * down.
     */
    @Override
    protected void onDestroy() {
        releaseVoicePlayer();
        super.onDestroy();
    }
}
