/*
 * An adapter for payment records. HolderListAdapter inflates payment_list_item, and bind fills one
 * row from a PayMentInfo record.
 */
package com.veldanix.jmb.ui.payment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.payment.model.PayMentInfo;

import java.util.List;

/**
 * 缴费记录列表：每条显示接种门诊、受种者、金额、支付时间及支付状态。
 */
public class PaymentListAdapter extends HolderListAdapter<PayMentInfo, View> {

    public PaymentListAdapter(Context context, List<PayMentInfo> payments) {
        super(context, payments, R.layout.payment_list_item);
    }

    /**
     * Every field is set on each call, so a reused row never keeps text from an earlier record.
     * The amount is shown with a ¥ prefix.
     */
    @Override
    protected void bind(View convertView, PayMentInfo info, int position) {
        ((TextView) convertView.findViewById(R.id.tv_hospital_name)).setText(info.getHospitalName());
        ((TextView) convertView.findViewById(R.id.tv_patient_name)).setText(info.getPatientName());
        ((TextView) convertView.findViewById(R.id.tv_pay_amount)).setText("¥" + info.getPayAmount());
        ((TextView) convertView.findViewById(R.id.tv_pay_time)).setText(info.getPayTime());
        ((TextView) convertView.findViewById(R.id.tv_pay_status)).setText(info.getPayStatus());
    }
}
