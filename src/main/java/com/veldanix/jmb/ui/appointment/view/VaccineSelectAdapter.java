/*
 * Adapter form of the single-choice product list. Each bind fills the name, producer and price and
 * marks the row whose product id equals selectedId. A click stores the new id, rebinds every row
 * so only that one stays marked, and passes the product to SelectCallback.addVaccineItem.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.payment.model.SelectedVaccineInfo;

import java.util.List;

/**
 * 可选疫苗列表：一种疫苗的各个可选产品（厂家、规格、单价），点一行即选中该产品并回调。
 */
public class VaccineSelectAdapter extends HolderListAdapter<SelectedVaccineInfo, View> {

    public interface SelectCallback {
        void addVaccineItem(SelectedVaccineInfo info);
    }

    /**
     * Shared by every row; null means nothing is marked.
     */
    private String selectedId;
    private SelectCallback selectCallback;

    public VaccineSelectAdapter(Context context) {
        super(context, null, R.layout.vaccine_select_list_item);
    }

    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    /**
     * @param selectedId product id chosen before for this vaccine, or null
     */
    public void setData(List<SelectedVaccineInfo> vaccines, String selectedId) {
        // Set before setData so the rows bound from the new data already show the earlier choice.
        this.selectedId = selectedId;
        setData(vaccines);
    }

    @Override
    protected void bind(View convertView, final SelectedVaccineInfo info, int position) {
        TextView nameView = convertView.findViewById(R.id.tv_vaccine_name);
        TextView producerView = convertView.findViewById(R.id.tv_vaccine_producer);
        TextView priceView = convertView.findViewById(R.id.tv_vaccine_price);
        nameView.setText(info.getVaccineName());
        String producer = info.getManufacturer();
        if (!TextUtils.isEmpty(info.getSpecification())) {
            // A null manufacturer with specification "0.5ml" gives just "0.5ml".
            producer = (producer == null ? "" : producer + " ") + info.getSpecification();
        }
        producerView.setText(producer);
        priceView.setText(TextUtils.isEmpty(info.getVaccinePrice()) ? "" : "¥" + info.getVaccinePrice());
        convertView.setSelected(selectedId != null && selectedId.equals(info.getProductId()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = info.getProductId();
                // Needed because the row marked before keeps its selected state until it is bound
                // again.
                notifyDataSetChanged();
                if (selectCallback != null) {
                    selectCallback.addVaccineItem(info);
                }
            }
        });
    }
}
