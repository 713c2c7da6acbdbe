/*
 * Limits a numeric EditText to integers no larger than max. A digit-count limit is combined with a
 * filter that tests the text the edit would produce.
 */
package com.veldanix.jmb.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 数字输入框的取值范围限制。
 */
public class InputFilterUtils {

    /**
     * 只能输入 min 到 max 之间的整数：会使结果超出上限的输入被拒绝（下限在输入完成前无法判断，
     * 只限制位数）。
     *
     * @param tip 拒绝输入时提示的文字，为 null 时不提示
     */
    public static void setInputRange(final EditText editText, final int min, final int max, final String tip) {
        if (editText == null) {
            return;
        }
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        final int maxLength = String.valueOf(max).length();
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rebuild the full text as it would be after this edit: the kept prefix, then the
                // inserted range, then the kept suffix.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                if (result.length() == 0) {
                    return null;
                }
                try {
                    int value = Integer.parseInt(result);
                    // Values below min are refused only once the text has as many digits as max,
                    // since shorter text can still grow: with min 10 and max 99, 5 is kept but 05
                    // is refused.
                    boolean tooSmall = result.length() >= String.valueOf(min).length() && value < min
                            && result.length() >= maxLength;
                    if (value <= max && !tooSmall) {
                        return null;
                    }
                } catch (NumberFormatException e) {
                    // not a number: rejected below
                }
                if (tip != null) {
                    Toast.makeText(editText.getContext(), tip, Toast.LENGTH_SHORT).show();
                }
                // Returning an empty string drops the inserted text; returning null above keeps
                // the edit. Text that does not parse as an int, including int overflow, ends up
                // here.
                return "";
            }
        }});
    }
}
