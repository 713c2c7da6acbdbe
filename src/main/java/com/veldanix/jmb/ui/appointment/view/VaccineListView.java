/*
 * Single-choice list of vaccine products, built as plain child views of a vertical LinearLayout
 * rather than through an adapter. setVaccines and setSelectedId store their state and rebuild
 * every row through render. A click only flips the selected flag on the existing rows and reports
 * the chosen SelectedVaccineInfo to the callback.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.payment.model.SelectedVaccineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选疫苗产品列表（单选）：每行显示疫苗名称、厂家规格与价格；点选一行即标为选中并回调 SelectCallback。
 */
public class VaccineListView extends LinearLayout {

    public interface SelectCallback {
        void onPaymentSelected(SelectedVaccineInfo info);
    }

    /**
     * A private copy, so later changes to the caller's list do not alter the rows.
     */
    private final List<SelectedVaccineInfo> vaccines = new ArrayList<>();
    private String selectedId;
    private SelectCallback selectCallback;

    public VaccineListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public VaccineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    /**
     * @param selectedId product id to show as chosen, or null for none
     */
    public void setVaccines(List<SelectedVaccineInfo> list, String selectedId) {
        vaccines.clear();
        if (list != null) {
            vaccines.addAll(list);
        }
        this.selectedId = selectedId;
        render();
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        render();
    }

    /**
     * Drops all rows and inflates one per product; passing false as attachToRoot lets addView
     * attach each row after it has been filled.
     */
    private void render() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final SelectedVaccineInfo info : vaccines) {
            View row = inflater.inflate(R.layout.vaccine_select_list_item, this, false);
            TextView nameView = row.findViewById(R.id.tv_vaccine_name);
            TextView producerView = row.findViewById(R.id.tv_vaccine_producer);
            TextView priceView = row.findViewById(R.id.tv_vaccine_price);
            String name = info.getVaccineName();
            if (!TextUtils.isEmpty(info.getDoseNumber())) {
                // A dose number "2" turns the name "X" into "X(第2剂次)".
                name = name + "(第" + info.getDoseNumber() + "剂次)";
            }
            nameView.setText(name);
            String producer = info.getManufacturer();
            if (!TextUtils.isEmpty(info.getSpecification())) {
                // Manufacturer "A" with specification "B" gives "A B"; with no manufacturer only
                // "B" is shown.
                producer = (producer == null ? "" : producer + " ") + info.getSpecification();
            }
            producerView.setText(producer);
            // A price of "120" shows as "¥120", and an empty price leaves the label blank.
            priceView.setText(TextUtils.isEmpty(info.getVaccinePrice()) ? "" : "¥" + info.getVaccinePrice());
            // A null selectedId, or a product whose id does not match it, leaves the row
            // unselected.
            row.setSelected(selectedId != null && selectedId.equals(info.getProductId()));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the existing rows instead of calling render, so the clicked view is
                    // not replaced while the callback runs.
                    selectedId = info.getProductId();
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setSelected(getChildAt(i) == v);
                    }
                    if (selectCallback != null) {
                        selectCallback.onPaymentSelected(info);
                    }
                }
            });
            addView(row);
        }
    }
}
