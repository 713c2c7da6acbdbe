/*
 * Reports a grid tap with the in-page position, the overall list index and the tapped button.
 */
package com.veldanix.jmb.ui.main.home.view.gridviewpager;

import com.veldanix.jmb.logic.city.model.CityBtnsInfo;

public interface OnGridItemClickListener {

    void onGridItemClick(int pos, int posInAll, CityBtnsInfo item);

}
