package com.veldanix.jmb.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.payment.model.PayMentInfo;

import java.util.List;

/**
 * 缴费记录列表：每条显示接种门诊、受种者、金额、支付时间及支付状态。
 */
public class PaymentListAdapter extends BaseAdapter {

    private final Context context;
    private List<PayMentInfo> payments;

    public PaymentListAdapter(Context context, List<PayMentInfo> payments) {
        this.context = context;
        this.payments = payments;
    }

    public void setData(List<PayMentInfo> payments) {
        this.payments = payments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return payments == null ? 0 : payments.size();
    }

    @Override
    public Object getItem(int position) {
        return payments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.payment_list_item, parent, false);
        }
        PayMentInfo info = payments.get(position);
        ((TextView) convertView.findViewById(R.id.tv_hospital_name)).setText(info.getHospitalName());
        ((TextView) convertView.findViewById(R.id.tv_patient_name)).setText(info.getPatientName());
        ((TextView) convertView.findViewById(R.id.tv_pay_amount)).setText("¥" + info.getPayAmount());
        ((TextView) convertView.findViewById(R.id.tv_pay_time)).setText(info.getPayTime());
        ((TextView) convertView.findViewById(R.id.tv_pay_status)).setText(info.getPayStatus());
        return convertView;
    }
}
