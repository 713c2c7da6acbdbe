/*
 * Shows a titled notice with only its first item inline, plus an expand button that opens a popup
 * listing every item. The constructor reads the title, content and colour from the
 * ReservationNoticeView styleable, and initViews inflates the layout, applies those values and
 * wires up the expand button. setNotices stores the list, which getAllNoticeContent later numbers
 * for both the expanded inline text and the popup. setContent hides the whole view when given
 * empty text. showAllNoticePopup builds a popup that neither the back key nor an outside tap can
 * close, so only its confirm button dismisses it and clears the popup field.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kproduce.roundcorners.RoundTextView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.util.List;

import razerdp.widget.QuickPopup;

public class ReservationNoticeViewNew extends LinearLayout {

    private String title;

    private String content;

    private List<String> notices;

    private int noticeColor;

    private TextView titleView;

    private TextView contentView;

    private ImageView expandButton;

    private QuickPopup popup;

    private final Context context;

    public ReservationNoticeViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReservationNoticeView);
        title = typedArray.getString(R.styleable.ReservationNoticeView_rn_title);
        content = typedArray.getString(R.styleable.ReservationNoticeView_rn_noticeContent);
        noticeColor = typedArray.getColor(R.styleable.ReservationNoticeView_rn_noticeColor, Color.parseColor("#535B5D"));
        typedArray.recycle();

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_appointment_notice_new, this);
        titleView = findViewById(R.id.text_title);
        expandButton = findViewById(R.id.image_all);
        contentView = findViewById(R.id.text_notices);
        setTitle(title);
        setContent(content);
        setNoticeColor(noticeColor);

        expandButton.setOnClickListener(this::onExpandClick);
    }

    private void onExpandClick(View view) {
        showAllNoticePopup();
    }

    public void setTitle(String title) {
        // With no title given, the field takes the text already in the layout, so it matches what
        // is shown.
        if (TextUtils.isEmpty(title)) {
            this.title = titleView.getText().toString();
            return;
        }
        this.title = title;
        titleView.setText(title);
    }

    public void setNotices(List<String> notices) {
        setNotices(notices, false);
    }

    public void setNotices(List<String> notices, boolean expandAll) {
        // When StringUtils reports the list empty, setContent(null) hides the view and the stored
        // notices keep their old value.
        if (StringUtils.isEmpty(notices)) {
            setContent(null);
        } else {
            this.notices = notices;

            if (expandAll) {
                setContent(getAllNoticeContent());
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                // For example, ["A","B","C"] shows "1：A" with the expand button visible, while
                // ["A"] shows plain "A" with no number. This method only ever shows the button, so
                // its starting visibility comes from the layout.
                if (notices.size() > 1) {
                    expandButton.setVisibility(View.VISIBLE);
                    stringBuilder.append("1").append("：");
                }
                stringBuilder.append(notices.get(0));
                setContent(stringBuilder.toString());
            }
        }
    }

    public void setContent(String content) {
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

    public void applyLineSpacing() {
        contentView.setLineSpacing(0f, 1.2f);
    }

    private String getAllNoticeContent() {
        StringBuilder stringBuilder = new StringBuilder();
        // This reads the stored list, so it relies on setNotices having stored one first. For
        // example, ["A","B"] yields "1：A", a blank line, then "2：B".
        for (int i = 0; i < notices.size(); i++) {
            if (!TextUtils.isEmpty(stringBuilder)) {
                stringBuilder.append("\n\n");
            }
            stringBuilder.append(i + 1).append("：").append(notices.get(i));
        }
        return stringBuilder.toString();
    }

    private void showAllNoticePopup() {
        // Taps while a popup is already open are ignored, so a second popup never stacks on the
        // first.
        if (popup != null && popup.isShowing()) return;

        popup = PopupUtils.createPopup(context, R.layout.pop_reservation_notice_all_layout);
        RoundTextView knowButton = popup.findViewById(R.id.text_has_know);
        TextView titleView = popup.findViewById(R.id.text_title);
        TextView noticeView = popup.findViewById(R.id.text_notices);
        // The popup copies the title text currently on screen rather than the title field.
        titleView.setText(this.titleView.getText().toString());
        // The scrolling movement method lets a long list scroll inside the height cap set below.
        noticeView.setMovementMethod(ScrollingMovementMethod.getInstance());
        noticeView.setText(getAllNoticeContent());

        // a third of the screen height, less 85dp
        int maxHeight = AppDroid.getInstance().displayHeight / 3;
        // For example, a display height of 2400 px gives 800, and subtracting 85dp at a density of
        // 3 (255 px) leaves 545 px.
        noticeView.setMaxHeight(maxHeight - AppUtils.dpToPx(context, 85.0F));

        knowButton.setOnClickListener(this::onKnowClick);

        popup.setBackgroundColor(268435456);
        // With back and outside taps disabled, the confirm button's onKnowClick is the only way to
        // close the popup.
        popup.setBackPressEnable(false);
        popup.setOutSideDismiss(false);
        popup.showPopupWindow();
    }

    private void onKnowClick(View view) {
        // Clearing the field lets the next expand tap build a fresh popup instead of returning
        // early.
        popup.dismiss();
        popup = null;
    }
}
