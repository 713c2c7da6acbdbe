/*
 * Reports a grid long press with the in-page position, the overall index and the button.
 */
package com.veldanix.jmb.ui.main.home.view.gridviewpager;

import com.veldanix.jmb.logic.city.model.CityBtnsInfo;

public interface OnGridItemLongClickListener {
    void onGridItemLongClick(int pos, int posInAll, CityBtnsInfo item);
}
