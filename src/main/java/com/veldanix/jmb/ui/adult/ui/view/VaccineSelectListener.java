/*
 * Callback pair for the vaccine history list: one for a click on a vaccine title, one for a click
 * on a single dose.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;

/**
 * 接种记录列表的点击回调：点击疫苗标题或其中一剂次。
 */
public interface VaccineSelectListener {

    void onVaccineInfoSelected(AdultVaccineInfo info);

    void onVaccineSelected(AdultVaccineInfo.AdultVaccine vaccine);
}
