/*
 * Click listener that hands the view to onPhotoClick when its tag holds a non-empty address and
 * calls onPhotoEmpty otherwise; subclasses supply both.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.text.TextUtils;
import android.view.View;

/**
 * 聊天记录中图片的点击：图片地址放在 View 的 tag 里，没有地址时回调 onPhotoEmpty.
 */
public abstract class PhotoClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Checks the tag's toString, so a non-String tag with non-empty text also counts as an
        // address.
        if (tag != null && !TextUtils.isEmpty(tag.toString())) {
            onPhotoClick(v);
        } else {
            onPhotoEmpty();
        }
    }

    protected abstract void onPhotoClick(View v);

    protected abstract void onPhotoEmpty();
}
