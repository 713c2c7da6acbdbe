package com.veldanix.jmb.ui.main.inoculation.view;

import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;

/**
 * Callbacks from VaccineHistoryAdapter: onItemClick for a sub-item row, and onBatchClick only when
 * a batch number is present.
 */
public interface VaccineActionListener {
    void onItemClick(VaccineHistoryInfo info);

    void onBatchClick(VaccineHistoryInfo info);
}
