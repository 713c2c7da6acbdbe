/*
 * ItemAnimator that keeps the default add, remove and move animations but turns off change
 * animations and sets their duration to zero.
 */
package com.veldanix.jmb.framework.ui.base.recycleview;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * 不做变化动画的 ItemAnimator，局部刷新时列表项不闪烁
 */
public class DefaultItemNoAnimator extends DefaultItemAnimator {

    public DefaultItemNoAnimator() {
        setSupportsChangeAnimations(false);
        setChangeDuration(0);
    }
}
