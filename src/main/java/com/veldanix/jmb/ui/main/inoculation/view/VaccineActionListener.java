package com.veldanix.jmb.ui.main.inoculation.view;

import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;

/**
 * Callbacks from VaccineHistoryAdapter: onItemClick for a sub-item row, and onBatchClick only when
 * a batch number is present.
 * The screens name these callbacks differently; each default hands on to the next name, so a
 * screen overrides any one name of a chain.
 */
public interface VaccineActionListener {
    default void onItemClick(VaccineHistoryInfo info) {
        showVaccineDetail(info);
    }

    default void showVaccineDetail(VaccineHistoryInfo info) {
        onVaccineHistoryClick(info);
    }

    default void onVaccineHistoryClick(VaccineHistoryInfo info) {
        onHistoryItemClick(info);
    }

    default void onHistoryItemClick(VaccineHistoryInfo info) {
    }

    default void onBatchClick(VaccineHistoryInfo info) {
        onVaccineSelected(info);
    }

    default void onVaccineSelected(VaccineHistoryInfo info) {
        onVaccineHistoryRevoke(info);
    }

    default void onVaccineHistoryRevoke(VaccineHistoryInfo info) {
        onHistoryItemSelected(info);
    }

    default void onHistoryItemSelected(VaccineHistoryInfo info) {
    }
}
