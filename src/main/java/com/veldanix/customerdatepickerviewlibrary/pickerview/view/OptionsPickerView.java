/*
 * Shows one or two linked option wheels in a dialog. init inflates the layout, hides any third
 * wheel, wires the value listeners and builds the dialog. setPicker then fills wheel1, and
 * refreshSecond fills wheel2 from the options2Items sublist at wheel1's position. Moving wheel1
 * refreshes wheel2 and notifies the listener, while moving wheel2 only notifies.
 */
package com.veldanix.customerdatepickerviewlibrary.pickerview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.veldanix.customerdatepickerviewlibrary.R;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnItemSelectedListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnLayoutBindListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项选择器：一级或二级联动滚轮，由 OptionsPickerBuilder 构建。
 * 自定义布局中以 options1/options2/options3 为id放置滚轮，选项文字取 toString()。
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener optionsSelectListener;
    private OnItemSelectedListener itemSelectedListener;
    private OnLayoutBindListener layoutBindListener;
    private int layoutRes;
    /**
     * When true, wheel2 returns to its first item whenever wheel1 moves. When false, wheel2 keeps
     * its index, and styleWheel clamps it to the new list size.
     */
    private boolean restoreItem;

    private List<T> options1Items = new ArrayList<>();
    /**
     * Entry i holds the second-level items for first-level item i; null means a single level and
     * hides wheel2.
     */
    private List<List<T>> options2Items;
    private NumberPicker wheel1;
    private NumberPicker wheel2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.optionsSelectListener = listener;
    }

    public void setLayoutRes(int layoutRes, OnLayoutBindListener listener) {
        this.layoutRes = layoutRes;
        this.layoutBindListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOptions(boolean restoreItem, boolean cyclic, int contentTextSize, int textColorCenter) {
        this.restoreItem = restoreItem;
        this.cyclic = cyclic;
        this.contentTextSize = contentTextSize;
        this.textColorCenter = textColorCenter;
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        wheel1 = view.findViewById(R.id.options1);
        wheel2 = view.findViewById(R.id.options2);
        View wheel3 = view.findViewById(R.id.options3);
        if (wheel3 != null) {
            wheel3.setVisibility(View.GONE);
        }
        if (wheel1 != null) {
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // For example, wheel2 is at index 5 and wheel1 moves to an entry with 3
                    // children; without restore, styleWheel clamps 5 to 2.
                    refreshSecond(restoreItem ? 0 : (wheel2 != null ? wheel2.getValue() : 0));
                    notifySelected();
                }
            });
        }
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    notifySelected();
                }
            });
        }
        if (layoutBindListener != null) {
            layoutBindListener.onLayoutBind(view);
        }
        initDialog(view);
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        // A null first list becomes empty, which styleWheel shows as one blank row.
        this.options1Items = options1Items != null ? options1Items : new ArrayList<T>();
        this.options2Items = options2Items;
        if (wheel1 != null) {
            // Call this only after init: before it, both wheels are null, and since init never
            // refills them, the data would never be shown.
            styleWheel(wheel1, texts(this.options1Items), 0);
        }
        // Fresh data always starts the second wheel at its first item.
        refreshSecond(0);
    }

    private void refreshSecond(int selected) {
        if (wheel2 == null) {
            return;
        }
        if (options2Items == null) {
            // With no second-level data the wheel is hidden, so position reports 0 for it.
            wheel2.setVisibility(View.GONE);
            return;
        }
        wheel2.setVisibility(View.VISIBLE);
        int index = position(wheel1);
        // A first-level index past the end of options2Items gives null, which texts turns into an
        // empty array and styleWheel into one blank row.
        List<T> items = index < options2Items.size() ? options2Items.get(index) : null;
        styleWheel(wheel2, texts(items), selected);
    }

    private void notifySelected() {
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(position(wheel1), position(wheel2), 0);
        }
    }

    private int position(NumberPicker wheel) {
        // Hidden or absent wheels report 0, so the listener never receives a stale index from a
        // wheel that is gone.
        return wheel != null && wheel.getVisibility() == View.VISIBLE ? wheel.getValue() : 0;
    }

    private String[] texts(List<T> items) {
        if (items == null) {
            return new String[0];
        }
        String[] values = new String[items.size()];
        for (int i = 0; i < values.length; i++) {
            // String.valueOf gives "null" for a null item and otherwise uses toString; a Province,
            // for example, shows its name.
            values[i] = String.valueOf(items.get(i));
        }
        return values;
    }
}
