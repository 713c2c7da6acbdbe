/*
 * Labelled row view that inflates layout_item_detail into itself and shows a title, a content text
 * and a divider that can be hidden. The values come from XML attributes at construction and can be
 * changed later through setters, which update both the stored field and the view. A null title or
 * content is shown as empty text.
 */
package com.veldanix.jmb.ui.xgjz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.R;

public class DetailItemView extends LinearLayout {
    private TextView titleView = null;
    private TextView contentView = null;
    private String title;
    private String content;
    private boolean showDivider;
    private View dividerView;

    public DetailItemView(Context context) {
        // With null attrs every attribute takes its default: no title or content, and the divider
        // shown.
        this(context, null);
    }

    public DetailItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DetailItemView);
        title = ta.getString(2);
        content = ta.getString(0);
        // The divider defaults to shown when the attribute is not set.
        showDivider = ta.getBoolean(1, true);
        // The TypedArray is recycled after the reads, and initView runs afterwards so it applies
        // the values just read.
        ta.recycle();
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_item_detail, this);
        titleView = this.findViewById(R.id.tv_title);
        contentView = this.findViewById(R.id.tv_content);
        dividerView = this.findViewById(R.id.view_divider);
        titleView.setText(null != title ? title : "");
        contentView.setText(null != content ? content : "");
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // The getter returns the stored value as given, null included, while the view shows null
        // as empty.
        titleView.setText(null != title ? title : "");
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        contentView.setText(null != content ? content : "");
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }
}
