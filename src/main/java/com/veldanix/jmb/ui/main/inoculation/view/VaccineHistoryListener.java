/*
 * Every method has a default, so an implementer overrides only what it handles. Each chain ends in
 * an empty method, so a call that no override catches does nothing. A screen that overrides both
 * an early and a later name of one chain stops the chain at the early one, and the later override
 * is then not reached from that entry.
 */
package com.veldanix.jmb.ui.main.inoculation.view;

import android.util.SparseBooleanArray;

/**
 * Callbacks from the next-vaccine lists: load a vaccine's information, open its detail (informed
 * consent), and the choice among the vaccines of one group.
 * The screens name these callbacks differently; each default hands on to the next name, so a
 * screen overrides any one name of a chain.
 */
public interface VaccineHistoryListener {

    /**
     * 获取疫苗信息
     */
    default void loadVaccineData(String vaccineCode) {
        fetchVaccineDetail(vaccineCode);
    }

    default void fetchVaccineDetail(String vaccineCode) {
        queryVaccineInfo(vaccineCode);
    }

    /**
     * End of the load chain; does nothing unless overridden.
     */
    default void queryVaccineInfo(String vaccineCode) {
    }

    /**
     * 查看疫苗详情；flag 为 true 时详情里不显示签署按钮
     */
    default void onVaccineDetailClick(String vaccineCode, boolean flag) {
        onRequestVaccineDetail(vaccineCode, flag);
    }

    default void onRequestVaccineDetail(String vaccineCode, boolean flag) {
        queryOrAuthenticate(vaccineCode, flag);
    }

    default void queryOrAuthenticate(String vaccineCode, boolean flag) {
        onPendingChange(vaccineCode, flag);
    }

    /**
     * End of the detail chain; the flag reaches it unchanged.
     */
    default void onPendingChange(String vaccineCode, boolean flag) {
    }

    /**
     * 同一组疫苗的选择变化：selected 以组内位置为键，position 为组的位置
     */
    default void onSelectionChanged(String vaccineCode, String extra, SparseBooleanArray selected, int position) {
        onOptionChanged(vaccineCode, extra, selected, position);
    }

    default void onOptionChanged(String vaccineCode, String extra, SparseBooleanArray selected, int position) {
        onVaccineSelected(vaccineCode, extra, selected, position);
    }

    default void onVaccineSelected(String vaccineCode, String extra, SparseBooleanArray selected, int position) {
        onItemChecked(vaccineCode, extra, selected, position);
    }

    /**
     * End of the selection chain; selected is the same object the first call received.
     */
    default void onItemChecked(String vaccineCode, String extra, SparseBooleanArray selected, int position) {
    }

    /**
     * 签署确认
     */
    default void onSignConfirmed(String vaccineCode) {
    }
}
