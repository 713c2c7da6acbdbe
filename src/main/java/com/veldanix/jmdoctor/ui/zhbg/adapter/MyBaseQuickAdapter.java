/*
 * Fixes BaseQuickAdapter's holder type to BaseViewHolder so subclasses name only their item type;
 * both constructors pass the layout id, and optionally the starting list, straight to the base
 * class.
 */
package com.veldanix.jmdoctor.ui.zhbg.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Single-layout list adapter: every item is bound by the subclass's convert into the given layout.
 */
public abstract class MyBaseQuickAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    public MyBaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public MyBaseQuickAdapter(int layoutResId) {
        super(layoutResId);
    }
}
