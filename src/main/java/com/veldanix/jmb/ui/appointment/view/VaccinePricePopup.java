/*
 * Bottom dialog that lists one vaccine's products through a VaccineListView. The hosting activity
 * supplies all the behaviour: if it implements VaccineListView.SelectCallback it receives row
 * picks, and if it implements View.OnClickListener it receives the confirm, cancel and close
 * clicks. The map from vaccine code to product id is only read here. The activity writes to it and
 * then calls updateSelection to redraw the mark.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.payment.model.SelectedVaccineInfo;

import java.util.List;
import java.util.Map;

/**
 * 疫苗价格选择弹框：列出一种疫苗的可选产品及价格。选中一行由 VaccineListView 回调给界面，
 * 确定（tv_confirm）、取消（tv_cancel）、关闭（imgbtn_close）的点击交给界面自己的 onClick 处理。
 * 选择结果记在界面传入的 map 中（疫苗编号 → 所选产品编号）。
 */
public class VaccinePricePopup {

    private final Activity activity;
    private final Map<String, String> selectedMap;
    private final Dialog dialog;
    private final VaccineListView listView;
    private final TextView titleView;
    private String currentVaccineCode;

    public VaccinePricePopup(Activity activity, Map<String, String> selectedMap) {
        this.activity = activity;
        this.selectedMap = selectedMap;
        dialog = new Dialog(activity, R.style.adult_dialog);
        dialog.setContentView(R.layout.dialog_vaccine_price_layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width and content height, anchored to the bottom of the screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        titleView = dialog.findViewById(R.id.tv_title);
        listView = dialog.findViewById(R.id.vaccine_list_view);
        // Without these interfaces the rows and buttons still appear but report to no one.
        if (activity instanceof VaccineListView.SelectCallback) {
            listView.setSelectCallback((VaccineListView.SelectCallback) activity);
        }
        if (activity instanceof View.OnClickListener) {
            View.OnClickListener clickListener = (View.OnClickListener) activity;
            dialog.findViewById(R.id.tv_confirm).setOnClickListener(clickListener);
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
            dialog.findViewById(R.id.imgbtn_close).setOnClickListener(clickListener);
        }
    }

    /**
     * The vaccine whose products are about to be shown; its current choice is looked up in the
     * map.
     */
    public void setCurrentVaccineCode(String vaccineCode) {
        this.currentVaccineCode = vaccineCode;
    }

    public void showPrices(List<SelectedVaccineInfo> prices, String selectedId) {
        // An explicit selectedId wins. A null one falls back to the stored choice for the vaccine
        // set through setCurrentVaccineCode, so that call has to come first.
        if (selectedId == null && currentVaccineCode != null && selectedMap != null) {
            selectedId = selectedMap.get(currentVaccineCode);
        }
        // The title is the first product's name; a null or empty list gives an empty title.
        titleView.setText(prices != null && !prices.isEmpty() ? prices.get(0).getVaccineName() : "");
        listView.setVaccines(prices, selectedId);
        // Showing a dialog for a finishing activity fails, and the isShowing check keeps the
        // reused dialog from being shown twice.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Marks again the product the map now holds for the vaccine.
     */
    public void updateSelection(String vaccineCode) {
        if (selectedMap != null) {
            // A code with no stored entry gives null, which clears the mark.
            listView.setSelectedId(selectedMap.get(vaccineCode));
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
