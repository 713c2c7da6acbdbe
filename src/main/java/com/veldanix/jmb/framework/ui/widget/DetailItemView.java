/*
 * Builds a detail row from an inflated layout holding a title, two alternative content text views
 * and a divider, filled from XML attributes or from the setters. The constructor copies the
 * attributes into fields, then initViews inflates the layout and pushes every field through the
 * public setters. The lineBreak flag decides which of the two content views is visible and
 * receives the content text, colour and size. The fields keep the last values so that setLineBreak
 * can move them onto the other view.
 */
package com.veldanix.jmb.framework.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;

/**
 * 带标题、内容和分割线的详情条目布局
 */
public class DetailItemView extends LinearLayout {

    private String title;
    private String content;
    private int titleColor;
    private int contentColor;
    /**
     * Sizes are held in sp, or -1 when the attribute was absent, because they are passed to
     * TextView.setTextSize(float), which reads its argument as sp.
     */
    private float titleSize;
    private float contentSize;
    private boolean showDivider;
    /**
     * 为true时内容显示在第二个内容控件中
     */
    private boolean lineBreak;

    /**
     * These stay null until initViews runs, and every setter dereferences them, so the setters
     * only work once construction has finished.
     */
    private TextView titleView = null;
    private TextView contentView = null;
    private TextView contentView2 = null;

    public DetailItemView(Context context) {
        this(context,null);
    }

    public DetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DetailItemView);
        title = ta.getString(R.styleable.DetailItemView_div_title);
        content = ta.getString(R.styleable.DetailItemView_div_content);
        titleColor = ta.getColor(R.styleable.DetailItemView_div_titleColor, Color.parseColor("#363A44"));
        contentColor = ta.getColor(R.styleable.DetailItemView_div_contentColor, Color.parseColor("#363A44"));
        // The attribute is read in pixels and divided by scaledDensity to get sp. For example, 42
        // px at a scaledDensity of 3 becomes 14, which setTextSize draws as 14 sp, back at 42 px.
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        titleSize = ta.hasValue(R.styleable.DetailItemView_div_titleSize) ? ta.getDimension(R.styleable.DetailItemView_div_titleSize,-1f) / scaledDensity : -1f;
        contentSize = ta.hasValue(R.styleable.DetailItemView_div_contentSize) ? ta.getDimension(R.styleable.DetailItemView_div_contentSize,-1f) / scaledDensity : -1f;
        lineBreak = ta.getBoolean(R.styleable.DetailItemView_div_contentLineBreak,false);
        showDivider = ta.getBoolean(R.styleable.DetailItemView_div_showDivider,true);
        // Recycling before initViews is possible because every value needed afterwards has already
        // been copied into a field.
        ta.recycle();
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_detail_item, this);
        titleView = findViewById(R.id.text_title);
        contentView = findViewById(R.id.text_content);
        contentView2 = findViewById(R.id.text_content2);
        // INVISIBLE rather than GONE keeps the divider's space in the row when it is hidden.
        findViewById(R.id.view_divider).setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
        // Each setter stores its value and writes it to the view; the content setters pick their
        // target by lineBreak, which has already been read from the attributes at this point.
        setTitle(title);
        setTitleColor(titleColor);
        setTitleSize(titleSize);
        setContent(content);
        setContentColor(contentColor);
        setContentSize(contentSize);
        if(lineBreak){
            contentView.setVisibility(GONE);
            contentView2.setVisibility(VISIBLE);
        }else {
            contentView.setVisibility(VISIBLE);
            contentView2.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * Only the content view that matches the current lineBreak is updated; the other view keeps
     * older text until refreshContent copies the stored field across.
     */
    public void setContent(String content) {
        this.content = content;
        if(lineBreak){
            contentView2.setText(content);
        }else {
            contentView.setText(content);
        }
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        titleView.setTextColor(titleColor);
    }

    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
        if(lineBreak){
            contentView2.setTextColor(contentColor);
        }else {
            contentView.setTextColor(contentColor);
        }
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        titleView.setTextSize(titleSize);
    }

    public void setContentSize(float contentSize) {
        this.contentSize = contentSize;
        if(lineBreak){
            contentView2.setTextSize(contentSize);
        }else {
            contentView.setTextSize(contentSize);
        }
    }

    /**
     * Changing the flag alone would leave the newly visible view with stale text, so
     * refreshContent reapplies the text, colour and size from the fields.
     */
    public void setLineBreak(boolean lineBreak) {
        this.lineBreak = lineBreak;
        refreshContent();
    }

    /**
     * Only the view being shown receives the values; the hidden one is left as it was.
     */
    private void refreshContent() {
        if(lineBreak){
            contentView.setVisibility(GONE);
            contentView2.setVisibility(VISIBLE);
            contentView2.setText(content);
            contentView2.setTextColor(contentColor);
            contentView2.setTextSize(contentSize);
        }else {
            contentView.setVisibility(VISIBLE);
            contentView.setText(content);
            contentView.setTextColor(contentColor);
            contentView.setTextSize(contentSize);
            contentView2.setVisibility(GONE);
        }
    }

}
