/*
 * Shows one payment's details in a popup anchored to the bottom of the screen, built on
 * BasePopupWindow. The constructor sets the content layout and popup behaviour, then initViews
 * caches the views and wires the copy and close buttons, and bindData fills them from the
 * PaymnetInfo kept for the popup's lifetime. bindData shows either a refund time or a pay time
 * depending on the pay status. It fills the shot and reservation sections by inflating one row per
 * list item into their containers. The content slides in from the bottom on show and out to the
 * bottom on dismiss.
 */
package com.veldanix.jmb.ui.mine.payment.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kproduce.roundcorners.RoundTextView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.recipient.model.PaymnetInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class PaymentDetailPopup extends BasePopupWindow {

    private TextView orderNoText;
    private TextView payStatusText;
    private TextView refundMoneyText;
    private LinearLayout timeLayout;
    private TextView timeTitleText;
    private TextView timeText;
    private LinearLayout vaccinationRecordLayout;
    private LinearLayout vaccinationRecordContainer;
    private LinearLayout reservationHistoryLayout;
    private LinearLayout reservationHistoryContainer;

    /**
     * Set once in the constructor and read by bindData and by the copy handler, so both use the
     * same payment.
     */
    private final PaymnetInfo payInfo;
    /**
     * Used only to show the copy toast.
     */
    private final BasicActivity activity;

    public PaymentDetailPopup(Context context, PaymnetInfo payInfo) {
        super(context);
        // The layout must be set before initViews runs, because every findViewById there searches
        // this content.
        setContentView(R.layout.pop_payment_detail);
        // The cast requires the caller to pass a BasicActivity; any other Context throws
        // ClassCastException here.
        activity = (BasicActivity) context;
        setBackgroundColor(268435456);
        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
        setAlignBackgroundGravity(Gravity.BOTTOM);
        setBackPressEnable(false);
        setOutSideTouchable(false);

        // Assigned before bindData, which reads it straight away.
        this.payInfo = payInfo;
        initViews();
        bindData();
    }


    private void initViews() {
        LinearLayout rootLayout = findViewById(R.id.ll_root_layout);
        RoundTextView copyRoundTextView = findViewById(R.id.rtv_copy_order_no);
        orderNoText = findViewById(R.id.text_order_no);
        payStatusText = findViewById(R.id.text_pay_status);
        refundMoneyText = findViewById(R.id.text_refund_money);
        timeLayout = findViewById(R.id.ll_time);
        timeTitleText = findViewById(R.id.text_time_title);
        timeText = findViewById(R.id.text_time);
        vaccinationRecordLayout = findViewById(R.id.ll_vaccination_record);
        vaccinationRecordContainer = findViewById(R.id.ll_vaccination_record_container);
        reservationHistoryLayout = findViewById(R.id.ll_reservation_history);
        reservationHistoryContainer = findViewById(R.id.ll_reservation_history_container);
        TextView closeText = findViewById(R.id.text_close);
        // The minimum height is one third of AppDroid's displayHeight value.
        rootLayout.setMinimumHeight(AppDroid.getInstance().displayHeight / 3);

        copyRoundTextView.setOnClickListener(v -> {
            onCopyOrderNoClick(v);
        });

        closeText.setOnClickListener(v -> {
            onCloseClick(v);
        });
    }

    private void onCopyOrderNoClick(View view) {
        // Copies the same pay number that bindData shows in orderNoText.
        StringUtils.copyToClipboard(getContext(), payInfo.getPayNo());
        activity.showToast(getContext().getString(R.string.copy_success));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void bindData() {
        orderNoText.setText(payInfo.getPayNo());
        payStatusText.setText(payInfo.getPayStatusDesc());
        // Hidden first, so only the status branch below can show the refund amount.
        refundMoneyText.setVisibility(View.GONE);
        // status "2005" shows the refund amount and refund time
        if (TextUtils.equals("2005", payInfo.getPayStatus())){
            // For example, status "2005" with refund money "12.50" formats R.string.refund_money
            // with "12.50" and shows the line. Empty refund money leaves it hidden.
            if (!TextUtils.isEmpty(payInfo.getRefundMoney())){
                refundMoneyText.setText(String.format(getContext().getString(R.string.refund_money),payInfo.getRefundMoney()));
                refundMoneyText.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(payInfo.getRefundTime())){
                // timeLayout is only ever made visible in bindData and never hidden. When the
                // chosen time is empty it keeps its visibility from the layout.
                timeLayout.setVisibility(View.VISIBLE);
                timeTitleText.setText(getContext().getString(R.string.refund_time));
                timeText.setText(payInfo.getRefundTime());
            }
        } else {
            // Any status other than "2005" uses the pay time, with the pay time title.
            if (!TextUtils.isEmpty(payInfo.getPayTime())){
                timeLayout.setVisibility(View.VISIBLE);
                timeTitleText.setText(getContext().getString(R.string.pay_time));
                timeText.setText(payInfo.getPayTime());
            }
        }
        // Each section is shown only when StringUtils.isEmpty does not report its list as empty,
        // and it is explicitly hidden otherwise.
        if (!StringUtils.isEmpty(payInfo.getShotList())){
            vaccinationRecordLayout.setVisibility(View.VISIBLE);
            addVaccinationRecords(payInfo.getShotList(), vaccinationRecordContainer);
        } else {
            vaccinationRecordLayout.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(payInfo.getYyList())){
            reservationHistoryLayout.setVisibility(View.VISIBLE);
            addReservationHistory(payInfo.getYyList(), reservationHistoryContainer);
        } else {
            reservationHistoryLayout.setVisibility(View.GONE);
        }
    }

    private void addVaccinationRecords(List<PaymnetInfo.ShotInfo> shotList, LinearLayout vaccinationRecordContainer) {
        // Clearing first keeps a second call from appending duplicate rows.
        vaccinationRecordContainer.removeAllViews();
        for(int i = 0; i < shotList.size(); i++){
            View vaccinationRecordItemView = LayoutInflater.from(getContext()).inflate(R.layout.payment_vaccination_record_item, null);
            TextView vaccineCountText = vaccinationRecordItemView.findViewById(R.id.text_vaccine_count);
            TextView vaccineDateText = vaccinationRecordItemView.findViewById(R.id.text_vaccine_date);
            TextView vaccineNameText = vaccinationRecordItemView.findViewById(R.id.text_vaccine_name);
            View lineView = vaccinationRecordItemView.findViewById(R.id.view_line);
            // The divider shows under every row but the last. With 3 shots, rows 0 and 1 keep the
            // line and row 2 hides it.
            lineView.setVisibility((i == shotList.size() -1) ? View.GONE : View.VISIBLE);

            PaymnetInfo.ShotInfo shotInfo = shotList.get(i);
            vaccineCountText.setText(String.format(getContext().getString(R.string.tv_home_vaccine_jc), shotInfo.getVaccineCount()));
            vaccineDateText.setText(shotInfo.getShotDate());
            StringBuilder vaccineNameBuilder = new StringBuilder();
            // The product name is used when present, otherwise the bact name, and "-" plus the
            // factory name is appended only when one exists. For example, an empty product name,
            // bact name "A" and factory "B" give "A-B".
            vaccineNameBuilder.append((TextUtils.isEmpty(shotInfo.getProductName()))?shotInfo.getBactName():shotInfo.getProductName());
            if (!TextUtils.isEmpty(shotInfo.getFactoryName())){
                vaccineNameBuilder.append("-");
                vaccineNameBuilder.append(shotInfo.getFactoryName());
            }
            vaccineNameText.setText(vaccineNameBuilder);
            vaccinationRecordContainer.addView(vaccinationRecordItemView);
        }
    }

    private void addReservationHistory(List<PaymnetInfo.YyInfo> yyList, LinearLayout reservationHistoryContainer) {
        reservationHistoryContainer.removeAllViews();
        // Adds one row per reservation, in list order, with no divider handling.
        for (PaymnetInfo.YyInfo yyInfo: yyList){
            View bacteriaTimeHistoryItem = LayoutInflater.from(getContext()).inflate(R.layout.payment_bacteria_time_history_item, null);
            TextView vaccineTimeText = bacteriaTimeHistoryItem.findViewById(R.id.tv_vaccine_time);
            // The format string receives the date, the begin time and the end time, in that order.
            vaccineTimeText.setText(String.format(getContext().getString(R.string.specific_appointment_time_show), yyInfo.getReservationDate(), yyInfo.getReservationBeginTime(), yyInfo.getReservationEndTime()));
            reservationHistoryContainer.addView(bacteriaTimeHistoryItem);
        }

    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();

    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss();

    }
}
