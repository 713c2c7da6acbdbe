package com.veldanix.jmb.framework.ui.base.recycleview;

import android.view.View;

/**
 * 列表项点击回调
 */
public interface OnItemClickListener {
    /**
     * @param view     被点击的列表项视图
     * @param position 列表项位置
     */
    void onItemClick(View view, int position);
}
