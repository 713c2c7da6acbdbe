/*
 * Adapter for the informed consent list, where each row shows a vaccine name, a detail link and an
 * agree button. Agreement is stored per row index in a SparseBooleanArray. That array goes to the
 * listener with every agree click and can come back through refresh, so the screen and the adapter
 * work on the same record. Detail clicks and agree clicks both leave through
 * VaccineHistoryListener.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineHistoryListener;

import java.util.List;

/**
 * 知情同意书列表：每种疫苗一行，可查看疫苗说明，选择签署方式（签名 "0"、手写签名 "1"）表示同意。
 * 已同意的行记在 checkedArray 中，以行号为键。
 */
public class VaccineListAdapter extends HolderListAdapter<NextVaccineInfo, VaccineListAdapter.ViewHolder> {

    /**
     * Keyed by list position, not by vaccine code; a row missing from it reads as not agreed.
     */
    private SparseBooleanArray checkedArray = new SparseBooleanArray();
    private VaccineHistoryListener listener;

    public VaccineListAdapter(Context context, List<NextVaccineInfo> vaccines) {
        super(context, vaccines, R.layout.inform_consent_list_item);
    }

    public void setListener(VaccineHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the list and the answered rows back from the screen, for example after a row's
     * answer was undone.
     */
    public void refresh(List<NextVaccineInfo> vaccines, SparseBooleanArray checkedArray, int position) {
        // Swaps the data and the shared array but starts no redraw, so the caller refreshes the
        // list afterwards. A null array keeps the current one.
        this.data = vaccines;
        if (checkedArray != null) {
            this.checkedArray = checkedArray;
        }
    }

    @Override
    protected ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.nameView = view.findViewById(R.id.tv_vaccine_name);
        holder.detailView = view.findViewById(R.id.tv_vaccine_detail);
        holder.agreeButton = view.findViewById(R.id.rb_agree);
        return holder;
    }

    @Override
    protected void bind(ViewHolder holder, final NextVaccineInfo info, final int position) {
        holder.nameView.setText(info.getVaccine_name());
        // Set on every bind because a recycled row keeps the checked state of the row it showed
        // before.
        holder.agreeButton.setChecked(checkedArray.get(position, false));
        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The false flag is passed with the code on every detail click from this list.
                    listener.onRequestVaccineDetail(info.getVaccine_code(), false);
                }
            }
        });
        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ever stores true; a row reads as unchecked again only when the screen hands
                // back an array without it.
                checkedArray.put(position, true);
                if (listener != null) {
                    listener.onVaccineSelected(info.getVaccine_code(), info.getIs_sign_name(), checkedArray, position);
                }
            }
        });
    }

    static class ViewHolder {
        TextView nameView;
        TextView detailView;
        RadioButton agreeButton;
    }
}
