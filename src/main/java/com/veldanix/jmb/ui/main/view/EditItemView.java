/*
 * Builds a labelled form row: the constructor reads custom XML attributes into fields, then
 * initViews inflates a layout into this LinearLayout and pushes those values onto a title label,
 * an EditText, a date button and a divider. Each setter updates its field and the matching child
 * at once, which only works once initViews has run. A non-focusable row intercepts touches before
 * its children, so it acts as one clickable control rather than a text box.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppUtils;

public class EditItemView extends LinearLayout {

    private String title, text, hint;
    private int maxLength;
    boolean showRightArrow, showDate, focusable;
    private boolean showDivider;
    private int inputType;

    private TextView titleView = null;
    private EditText editText = null;

    private ImageButton dateButton;
    private View divider;
    private Drawable rightArrow;

    public EditItemView(Context context) {
        this(context, null);
    }

    public EditItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        focusable = true;
        showRightArrow = false;
        showDate = false;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditItemView);
        title = ta.getString(R.styleable.EditItemView_edit_title);
        hint = ta.getString(R.styleable.EditItemView_edit_hint);
        text = ta.getString(R.styleable.EditItemView_edit_text);
        // 0 means no limit: initViews installs a LengthFilter only for non-zero values.
        maxLength = ta.getInteger(R.styleable.EditItemView_edit_maxLength, 0);
        // TYPE_TEXT_FLAG_MULTI_LINE doubles as the not-set marker, so an XML value equal to it
        // cannot be told apart from a missing one and is ignored.
        inputType = ta.getInteger(R.styleable.EditItemView_edit_inputType, InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        showRightArrow = ta.getBoolean(R.styleable.EditItemView_edit_rightArrow, false);
        showDate = ta.getBoolean(R.styleable.EditItemView_edit_showDate, false);
        focusable = ta.getBoolean(R.styleable.EditItemView_edit_focusable, true);
        showDivider = ta.getBoolean(R.styleable.EditItemView_edit_showDivider, true);
        ta.recycle();

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_info_item, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        editText = (EditText) findViewById(R.id.edt_item);
        dateButton = (ImageButton) findViewById(R.id.btn_date);
        divider = findViewById(R.id.view_divider);

        // Missing attributes show as empty text while the fields themselves stay null, so getTitle
        // and getHint can still return null.
        titleView.setText(title == null ? "" : title);
        editText.setHint(hint == null ? "" : hint);
        editText.setText(text == null ? "" : text);

        editText.setFocusable(focusable);

        rightArrow = getResources().getDrawable(R.drawable.ic_arrow_right);
        // setCompoundDrawables draws with the drawable's bounds rather than its intrinsic size, so
        // a 10dp square is set before the arrow is attached.
        rightArrow.setBounds(0, 0, AppUtils.dpToPx(getContext(), 10.0F),
                AppUtils.dpToPx(getContext(), 10.0F));
        editText.setCompoundDrawables(null, null, showRightArrow ? rightArrow : null, null);

        dateButton.setVisibility(showDate ? VISIBLE : GONE);
        divider.setVisibility(showDivider ? VISIBLE : GONE);

        if (maxLength != 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
            editText.setFilters(filters);
        }

        // only override the input type when one was set in XML
        if (inputType != InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
            editText.setInputType(inputType);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the whole gesture to this layout, so neither the EditText nor the
        // date button receives it.
        if (!focusable) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Unlike initViews, this always installs a filter: LengthFilter(0) accepts no characters, so 0
     * here blocks input rather than lifting the limit.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(filters);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title == null ? "" : title);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
        editText.setHint(hint == null ? "" : hint);
    }

    /**
     * Reads the EditText, which includes what the user typed, so the result can differ from the
     * text last stored by setText.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        this.text = text;
        editText.setText(text == null ? "" : text);
    }

    public boolean isItemFocusable() {
        return focusable;
    }

    /**
     * Updates the EditText and the interception flag without calling super, so this layout's own
     * focusable state is left unchanged.
     */
    @Override
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
        editText.setFocusable(focusable);
    }

    public boolean isShowRightArrow() {
        return showRightArrow;
    }

    public void setShowRightArrow(boolean showRightArrow) {
        this.showRightArrow = showRightArrow;
        editText.setCompoundDrawables(null, null, showRightArrow ? rightArrow : null, null);
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
        dateButton.setVisibility(showDate ? VISIBLE : GONE);
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        divider.setVisibility(showDivider ? VISIBLE : GONE);
    }
}
