/*
 * Fills each vaccine row with product, age limit, a domestic or import label, spec, factory, stock
 * or registration count, booking window and price. Optional fields are hidden when empty. The two
 * dividers are then set from those visibilities, so the field steps must run before the divider
 * steps. The bespeak flag picks the action button's text and enabled state. Taps on that button go
 * to the shared item click listener, and taps on the guide link go to a separate knowledge
 * listener with the row's knowledge URL.
 */
package com.veldanix.jmb.ui.appointment.specific.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.appointment.model.AppointmentVaccineInfo;

import java.util.List;

public class SameKindVaccineAdapter extends CommonRecycleViewAdapter {

    /**
     * Optional, because when it is null, taps on the user guide link do nothing.
     */
    private OnKnowledgeClickListener knowledgeListener;

    public SameKindVaccineAdapter(Context context, List<AppointmentVaccineInfo> items) {
        super(context, items, R.layout.item_same_kind_vaccine);
    }

    public void setKnowledgeListener(OnKnowledgeClickListener listener) {
        this.knowledgeListener = listener;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, final int position) {
        // There is no null check, so a null item throws at the first getter below.
        final AppointmentVaccineInfo vaccineInfo = (AppointmentVaccineInfo) getItem(position);

        TextView typeView = (TextView) holder.getView(R.id.text_vaccine_type);
        TextView specView = (TextView) holder.getView(R.id.text_spec);
        TextView factoryView = (TextView) holder.getView(R.id.text_factory);
        View line1View = (View) holder.getView(R.id.view_line1);
        View line2View = (View) holder.getView(R.id.view_line2);
        TextView remainNumView = (TextView) holder.getView(R.id.text_remain_num);
        TextView appointmentView = (TextView) holder.getView(R.id.text_appointment_or_register);
        TextView timeLimitView = (TextView) holder.getView(R.id.text_time_limit);

        setText2(holder, R.id.text_product, vaccineInfo.getProductName());
        setText2(holder, R.id.text_age, vaccineInfo.getAgeLimitMsg());

        // Hides the age line when the message is null or empty.
        setVisibility2(holder, R.id.text_age, TextUtils.isEmpty(vaccineInfo.getAgeLimitMsg()) ? View.GONE : View.VISIBLE);

        // The vaccine class is compared to localized string resources, so the data must match that
        // resource text exactly, or the type label is hidden.
        if (TextUtils.equals(vaccineInfo.getVaccineClass(), context.getString(R.string.specific_domestic))) {
            typeView.setVisibility(View.VISIBLE);
            typeView.setText(context.getString(R.string.specific_vaccine_type_domestic));
        } else if (TextUtils.equals(vaccineInfo.getVaccineClass(), context.getString(R.string.specific_import))) {
            typeView.setVisibility(View.VISIBLE);
            typeView.setText(context.getString(R.string.specific_vaccine_type_import));
        } else {
            typeView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(vaccineInfo.getVaccineSpec())) {
            specView.setVisibility(View.VISIBLE);
            specView.setText(vaccineInfo.getVaccineSpec());
        } else {
            specView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(vaccineInfo.getFactoryName())) {
            factoryView.setVisibility(View.VISIBLE);
            factoryView.setText(vaccineInfo.getFactoryName());
        } else {
            factoryView.setVisibility(View.GONE);
        }

        // The first divider needs both type and spec visible. For example, if type is visible and
        // spec is empty, it is hidden.
        if (typeView.getVisibility() != View.VISIBLE || specView.getVisibility() != View.VISIBLE) {
            line1View.setVisibility(View.GONE);
        } else {
            line1View.setVisibility(View.VISIBLE);
        }

        // The second divider shows whenever type is visible, even if spec and factory are both
        // empty. Otherwise it needs both spec and factory. For example, with type hidden, spec
        // shown and factory empty, it is hidden.
        if (typeView.getVisibility() == View.VISIBLE
                || (specView.getVisibility() == View.VISIBLE && factoryView.getVisibility() == View.VISIBLE)) {
            line2View.setVisibility(View.VISIBLE);
        } else {
            line2View.setVisibility(View.GONE);
        }

        // Flag "1" shows the stock count with an enabled appointment button. Flag "2" shows the
        // registered count with an enabled register button. Any other value, including null, shows
        // stock with the appointment button disabled.
        if (TextUtils.equals(vaccineInfo.getBespeakFlag(), "1")) {
            remainNumView.setText(String.format(context.getString(R.string.specific_remain_num_s), vaccineInfo.getStockNum()));
            appointmentView.setText(context.getString(R.string.specific_btn_appointment));
            appointmentView.setEnabled(true);
        } else if (TextUtils.equals(vaccineInfo.getBespeakFlag(), "2")) {
            remainNumView.setText(String.format(context.getString(R.string.specific_has_register_num_s), vaccineInfo.getRegisterNum()));
            appointmentView.setText(context.getString(R.string.specific_btn_qm_register));
            appointmentView.setEnabled(true);
        } else {
            remainNumView.setText(String.format(context.getString(R.string.specific_remain_num_s), vaccineInfo.getStockNum()));
            appointmentView.setText(context.getString(R.string.specific_btn_appointment));
            appointmentView.setEnabled(false);
        }

        // The start time takes priority, and the end time is shown only when there is no start
        // time.
        if (!TextUtils.isEmpty(vaccineInfo.getCanBespeakStartTime())) {
            timeLimitView.setVisibility(View.VISIBLE);
            timeLimitView.setText(vaccineInfo.getCanBespeakStartTime());
        } else if (!TextUtils.isEmpty(vaccineInfo.getCanBespeakEndTime())) {
            timeLimitView.setVisibility(View.VISIBLE);
            timeLimitView.setText(vaccineInfo.getCanBespeakEndTime());
        } else {
            timeLimitView.setVisibility(View.GONE);
        }

        // The total price is formatted through the unit price template string.
        setText2(holder, R.id.text_subtotal, String.format(context.getString(R.string.specific_vaccine_unit_price), vaccineInfo.getTotalPrice()));

        setOnClickListener2(holder, R.id.text_user_guide, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (knowledgeListener != null) {
                    knowledgeListener.onKnowledgeClick(v, vaccineInfo.getKnowledgeUrl());
                }
            }
        });

        // The position is captured at bind time and passed to the shared item click listener,
        // whose owner tells rows apart by position.
        appointmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    public interface OnKnowledgeClickListener {
        void onKnowledgeClick(View view, String url);
    }
}
