/*
 * Shows a titled notice block whose text collapses to a set number of lines, with values read from
 * XML attributes and changeable through setters. The constructor reads the title, content, colour,
 * line count and expand drawable from the ReservationNoticeView styleable. initViews then inflates
 * the layout and pushes each value through its setter, so the fields and child views start out
 * matching. setNotices numbers a list into one string and passes it to setContent, which hides the
 * whole view when the text is empty. A tap on the text's click span goes to the listener set with
 * setNoticeClickListener, or else opens TipsDetailActivity with the type and id from
 * setDetailParams.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.ui.appointment.TipsDetailActivity;
import com.veldanix.jmb.ui.growthrecord.view.CollapsedTextView;

import java.util.List;

@Deprecated
public class ReservationNoticeView extends LinearLayout {

    private String title;

    private String content;

    private int noticeColor;

    private Drawable expandedDrawable;

    private int collapsedLines;

    private TextView titleView;

    private CollapsedTextView contentView;

    private View.OnClickListener clickListener;

    private String detailType;

    private String detailId;

    public ReservationNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReservationNoticeView);
        title = typedArray.getString(R.styleable.ReservationNoticeView_rn_title);
        content = typedArray.getString(R.styleable.ReservationNoticeView_rn_noticeContent);
        // A dark grey is used when the XML gives no colour, and the collapsed text shows two lines
        // when no line count is set.
        noticeColor = typedArray.getColor(R.styleable.ReservationNoticeView_rn_noticeColor, Color.parseColor("#535B5D"));
        collapsedLines = typedArray.getInt(R.styleable.ReservationNoticeView_rn_lines, 2);
        expandedDrawable = typedArray.getDrawable(R.styleable.ReservationNoticeView_rn_expandDrawable);
        // All values are copied into fields first, so the array can be recycled before initViews
        // reads them.
        typedArray.recycle();

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_appointment_notice, this);
        titleView = findViewById(R.id.text_title);
        contentView = findViewById(R.id.text_notices);
        setTitle(title);
        setContent(content);
        setNoticeColor(noticeColor);
        setNoticeLines(collapsedLines);
        setExpandedDrawable(expandedDrawable);

        contentView.setClickSpanListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A custom listener receives this whole view rather than the content view. Without
                // one, the extras come from setDetailParams and are null if it was never called.
                if (clickListener != null) {
                    clickListener.onClick(ReservationNoticeView.this);
                } else {
                    Intent intent = new Intent(getContext(), TipsDetailActivity.class);
                    intent.putExtra("type", detailType);
                    intent.putExtra("bactId", detailId);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public void setNoticeClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitle(String title) {
        // A null or empty title keeps whatever the layout or an earlier call already set.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        this.title = title;
        titleView.setText(title);
    }

    public void setDetailParams(String type, String id) {
        detailType = type;
        detailId = id;
    }

    public void setNotices(List<String> notices) {
        setNotices(notices, false);
    }

    public void setNotices(List<String> notices, boolean expandAll) {
        // A null or empty list hides the view and leaves the previous content field unchanged.
        if (notices == null || notices.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < notices.size(); i++) {
            // The builder is empty at the first item, so a separator goes only between items. For
            // example, ["A","B"] gives "1：A 2：B" collapsed and "1：A", a blank line, then "2：B"
            // with expandAll.
            if (!TextUtils.isEmpty(stringBuilder) && !expandAll) {
                stringBuilder.append(" ");
            } else if (!TextUtils.isEmpty(stringBuilder)) {
                stringBuilder.append("\n\n");
            }
            stringBuilder.append(i + 1).append("：").append(notices.get(i));
        }
        setContent(stringBuilder.toString());
        setVisibility(View.VISIBLE);
    }

    public void setContent(String content) {
        // An empty value hides the view and keeps the old content field. Any non-empty value makes
        // the view visible again, even after setNotices hid it.
        if (TextUtils.isEmpty(content)) {
            setVisibility(View.GONE);
            return;
        }
        this.content = content;
        contentView.setText(content);
        setVisibility(View.VISIBLE);
    }

    public void setNoticeColor(int noticeColor) {
        this.noticeColor = noticeColor;
        contentView.setTextColor(noticeColor);
    }

    public void setNoticeLines(int collapsedLines) {
        this.collapsedLines = collapsedLines;
        contentView.setCollapsedLines(collapsedLines);
    }

    public void setExpandedDrawable(Drawable expandedDrawable) {
        this.expandedDrawable = expandedDrawable;
        contentView.setExpandedDrawable(expandedDrawable);
    }

    public void expandText() {
        // This lifts the line cap set through setNoticeLines and gives the text a 1.2 line-spacing
        // multiplier.
        contentView.setMaxLines(Integer.MAX_VALUE);
        contentView.setMinLines(1);
        contentView.setLineSpacing(0f, 1.2f);
    }
}
