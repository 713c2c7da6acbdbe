/*
 * Single callback the paged button grid uses to report the chosen CityBtnsInfo.
 */
package com.veldanix.jmb.ui.main.home.view.gridviewpager;

import com.veldanix.jmb.logic.city.model.CityBtnsInfo;

/**
 * 按钮网格中某一项被选中（x为页码，y为页内位置）
 */
public interface OnGridItemSelectListener {
    void onItemSelect(int x, int y, CityBtnsInfo info);
}
