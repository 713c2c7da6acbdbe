/*
 * Keeps RadioButtons nested at any depth inside this LinearLayout mutually exclusive. Every child
 * passed through addView is walked by attach, which gives each RadioButton an id if it lacks one,
 * records a pre-checked button in checkedId and installs the shared childListener. childListener
 * then unchecks the previously checked button by id and reports each change to the registered
 * CheckedChangeCallback. The protectFromCheckedChange flag lets attach uncheck a button without
 * that listener reacting.
 */
package com.veldanix.jmb.ui.inquiry.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：RadioButton 可以放在任意层级的子布局里，同一时间只有一个被选中.
 * 每个按钮的选中状态变化（选中和取消）都会回调一次.
 */
public class XRadioGroup extends LinearLayout {

    public interface CheckedChangeCallback {
        void onCheckedChanged(XRadioGroup group, int checkId);
    }

    private CheckedChangeCallback callback;
    private boolean protectFromCheckedChange;
    private int checkedId = View.NO_ID;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (protectFromCheckedChange) {
                return;
            }
            if (isChecked) {
                int previous = checkedId;
                checkedId = buttonView.getId();
                // checkedId is updated before the old button is unchecked, so that nested listener
                // call takes the unchecked branch without clearing it. The callback then fires for
                // the old id first and for the new id second.
                if (previous != View.NO_ID && previous != checkedId) {
                    View old = findViewById(previous);
                    if (old instanceof RadioButton) {
                        ((RadioButton) old).setChecked(false);
                    }
                }
            } else if (checkedId == buttonView.getId()) {
                checkedId = View.NO_ID;
            }
            if (callback != null) {
                callback.onCheckedChanged(XRadioGroup.this, buttonView.getId());
            }
        }
    };

    public XRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        attach(child);
    }

    private void attach(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // A real id is needed because exclusivity is tracked by id and the old button is
                // found again with findViewById.
                button.setId(View.generateViewId());
            }
            if (button.isChecked()) {
                if (checkedId != View.NO_ID && checkedId != button.getId()) {
                    View old = findViewById(checkedId);
                    if (old instanceof RadioButton) {
                        protectFromCheckedChange = true;
                        ((RadioButton) old).setChecked(false);
                        protectFromCheckedChange = false;
                    }
                }
                checkedId = button.getId();
            }
            // Only buttons already inside the child when it is added get the listener, and it
            // replaces any listener the button had before.
            button.setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeCallback callback) {
        this.callback = callback;
    }
}
