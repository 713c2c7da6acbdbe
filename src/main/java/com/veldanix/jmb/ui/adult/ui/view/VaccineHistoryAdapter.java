/*
 * Binds one row per vaccine and lists its doses beneath it. Clicking the name reports the vaccine
 * through onVaccineInfoSelected. Each dose view is inflated into the row's container on every bind
 * and reports its own dose through onVaccineSelected. Every shown field takes the first non-null
 * of two getters.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;

import java.util.List;

/**
 * 成人接种记录：每行一种疫苗，下面列出已接种的各剂次（剂次、接种时间、接种单位）。
 */
public class VaccineHistoryAdapter extends HolderListAdapter<AdultVaccineInfo, View> {

    /**
     * Read at click time, so a listener set after binding still receives clicks.
     */
    private VaccineSelectListener listener;

    public VaccineHistoryAdapter(Context context, List<AdultVaccineInfo> data) {
        super(context, data, R.layout.adult_vaccine_history_item_layout);
    }

    public void setOnVaccineSelectListener(VaccineSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View convertView, final AdultVaccineInfo info, int position) {
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_bact_name);
        LinearLayout doseContainer = (LinearLayout) convertView.findViewById(R.id.ll_vaccine_container);
        nameView.setText(info.getBact_name() != null ? info.getBact_name() : info.getName());
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVaccineInfoSelected(info);
                }
            }
        });
        // Empties the container before adding doses. Without this, a row bound again would show
        // its earlier doses plus the new ones.
        doseContainer.removeAllViews();
        List<AdultVaccineInfo.AdultVaccine> doses = info.getVaccine_list();
        if (doses != null) {
            // A null dose list leaves the container empty. Each dose gets a newly inflated view.
            for (final AdultVaccineInfo.AdultVaccine dose : doses) {
                View doseView = LayoutInflater.from(context).inflate(R.layout.adult_vaccine_history_dose_item_layout, doseContainer, false);
                TextView productView = (TextView) doseView.findViewById(R.id.tv_vaccine_product_name);
                TextView countView = (TextView) doseView.findViewById(R.id.tv_vaccine_count);
                TextView timeView = (TextView) doseView.findViewById(R.id.tv_vaccine_time);
                TextView placeView = (TextView) doseView.findViewById(R.id.tv_shot_place);
                productView.setText(dose.getVaccine_product_name() != null ? dose.getVaccine_product_name() : dose.getVaccineName());
                String count = dose.getVaccine_count() != null ? dose.getVaccine_count() : dose.getVaccineCount();
                // A count of "2" shows 第2剂. When both count getters return null, the text is
                // empty.
                countView.setText(count == null ? "" : "第" + count + "剂");
                timeView.setText(dose.getVaccine_time());
                placeView.setText(dose.getShot_place());
                // dose is final per loop pass, so each listener reports its own dose.
                doseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onVaccineSelected(dose);
                        }
                    }
                });
                doseContainer.addView(doseView);
            }
        }
    }
}
